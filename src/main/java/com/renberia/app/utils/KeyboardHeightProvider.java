package com.renberia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renberia.app.R;

/**
 * The keyboard height provider, this class uses a PopupWindow
 * to calculate the window height when the floating keyboard is opened and closed.
 */
public class KeyboardHeightProvider extends PopupWindow {

  private static final String LOG_TAG = "sample_KeyboardHeightProvider";
  /** The keyboard height observer */
  private KeyboardHeightListener heightListener;

  /** The cached landscape height of the keyboard */
  private int landscapeKeyboardHeight;

  /** The cached portrait height of the keyboard */
  private int portraitKeyboardHeight;

  /** The parent view */
  private View anchorView;

  private View contentView;

  private Activity activity;

  private int lastKeyboardHeight = 0;

  /**
   * Skips work after release, which nulls contentView.
   */
  public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener  =  new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if(contentView==null){
        return;
      }
      measureKeyboardHeight();
    }
  };
  /**
   * Construct a new KeyboardHeightProvider
   *
   * @param activity The parent activity
   */
  public KeyboardHeightProvider(Activity activity) {
    super(activity);
    this.activity = activity;
    LayoutInflater inflator =
            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Configure the pop up window, just like for any other pop up window
    setContentView((contentView = inflator.inflate(R.layout.layout_popupwindow, null, false)));
    // ADJUST_RESIZE makes this popup's window shrink when the keyboard opens. Its visible frame
    // then reveals the keyboard height.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setInputMethodMode(INPUT_METHOD_NEEDED);
    anchorView = activity.findViewById(android.R.id.content);
    // Set the keyboard size calculator
    setWidth(0);
    // Zero width with full height lets the popup track the screen's height without covering
    // anything.
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

  }


  /** Measure keyboard height when layout is changed. */
  private void measureKeyboardHeight() {
    // determine screen size
    Display display = activity.getWindowManager().getDefaultDisplay();

    Point screenSize = new Point();
    display.getSize(screenSize);
    // calculate rectangle
    Rect rect = new Rect();
    // Keyboard height is the screen height minus the visible frame's bottom, e.g. 2200 - 1400 =
    // 800 px. A result of 0 means closed.
    contentView.getWindowVisibleDisplayFrame(rect);
    // get current orientation
    int orientation = getOrientation();
    // calculate difference
    int keyboardHeight = screenSize.y - rect.bottom;
    // Only changes are reported, so repeated layouts with the same height notify nothing.
    if (lastKeyboardHeight == keyboardHeight) {
      return;
    }
    lastKeyboardHeight = keyboardHeight;
    if (keyboardHeight == 0) {
      notifyHeightChanged(0, orientation);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      portraitKeyboardHeight = keyboardHeight;
      notifyHeightChanged(portraitKeyboardHeight, orientation);
    } else {
      landscapeKeyboardHeight = keyboardHeight;
      notifyHeightChanged(landscapeKeyboardHeight, orientation);
    }
  }

  /**
   * Get current orientation configuration.
   *
   * @return configuration of current orientation.
   */
  private int getOrientation() {
    Resources resources = activity.getResources();
    Configuration configuration = resources.getConfiguration();
    return configuration.orientation;
  }

  /** Clears the listener and dismisses the popup window. */
  public void dismissAndClear() {
    // The layout listener stays registered, so the provider can be shown again. release is the
    // final teardown.
    heightListener = null;
    dismiss();
  }

  /** Call this when your activity is done and should be closed. */
  public void release() {
    // After this the provider cannot be shown or measured again.
    dismiss();
    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    heightListener = null;
    activity = null;
    anchorView = null;
    contentView = null;
  }

  /**
   * Register KeyboardHeightListener.
   *
   * @param heightListener KeyboardHeightListener
   */
  public void setListener(KeyboardHeightListener heightListener) {
    this.heightListener = heightListener;
  }

  /**
   * Notify listener about changes in keyboard height.
   *
   * @param height in pixels
   * @param orientation portrait or landscape
   */
  private void notifyHeightChanged(int height, int orientation) {
    if (heightListener != null) {
      heightListener.onKeyboardHeightChanged(height, orientation);
    }
  }

  /** Show the provider popup window */
  public void showAtAnchor() {
    if (isShowing()) {
      return;
    }

    // The anchor has a window token only once attached. Before that nothing is shown, and the call
    // must be repeated later.
    if (anchorView.getWindowToken() != null) {
      // A transparent background keeps the invisible popup from drawing anything.
      this.setBackgroundDrawable(new ColorDrawable(0));
      showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }
  }

}
