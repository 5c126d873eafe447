package com.dravavio.commondialog.popupwindow.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.dravavio.commondialog.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * T is the concrete subclass so chained setters return it; every "return (T) this" is an unchecked
 * cast that holds only if a subclass passes itself as T.
 */
public abstract class BasePopupBuilder<T extends BasePopupBuilder> {

    /**
     * Fade in/out animation
     */
    public static int animAlpha = R.style.Animate_Alpha;
    /**
     * Move up from the bottom animation
     */
    public static int animBottom = R.style.Animate_Bottom;
    /**
     * Move down from the top animation
     */
    public static int animTop = R.style.Animate_Top;
    /**
     * Move from left to right animation
     */
    public static int animLeft = R.style.Animate_Left;
    /**
     * Move from right to left animation
     */
    public static int animRight = R.style.Animate_Right;
    /**
     * Context that should be used to create the popup.
     */
    private Context activity;
    /**
     * Time in milliseconds the popup is visible before it is auto dismissed. Leaving this null means it won't automatically dismiss.
     */
    public Integer autoDismissDuration;
    /**
     * Number of ticks over the auto dismiss duration; onAnimate is called on each tick.
     */
    public int tickCount = 1000;
    /**
     * The anchorer view
     */
    public View anchorView;
    /**
     * Specify the animation style of the popup
     */
    public int animationStyle = animAlpha;
    /**
     * Specify the location of the popup
     */
    public int gravity = Gravity.CENTER;
    /**
     * Alpha applied to the popup's content view after inflating the layout.
     */
    public Float alpha = 1f;
    /**
     * The corner radius of the popup.
     */
    public float radius = 0;
    /**
     * The shadow height of the popup. (Enables compat padding.)
     */
    public float elevation = 0;
    /**
     * The height in pixels of the popup.
     */
    public Integer height;
    /**
     * The maximum height in pixels of the popup.
     */
    public Integer maxHeight;
    /**
     * The width in pixels of the popup.
     */
    public Integer width;
    /**
     * The maximum width in pixels of the popup.
     */
    public Integer maxWidth;
    /**
     * The content view of the popup that was created.
     */
    private View contentView;
    /**
     * The popupwindow that was created.
     */
    private PopupWindow popupWindow;
    /**
     * Whether the popup is outside touchable and focusable.
     */
    public boolean outsideTouchable = false;
    /**
     * Sets the tag associated with this popup.
     */
    public Object tag;
    /**
     * Listeners called when the popup is dismissed.
     */
    public List<DismissListener> dismissListeners = new LinkedList<>();
    /**
     * Listeners called when the popup is shown.
     */
    public List<ShowListener> showListeners = new LinkedList<>();
    /**
     * Indicates whether popup is built.
     */
    private boolean built = false;
    /**
     * The inflated layout resource id, used for creating the inflated view.
     */
    public int layoutRes;
    /**
     * The x offset of the popup when it is shown without an anchor view.
     */
    public int xOffset;
    /**
     * The y offset of the popup when it is shown without an anchor view.
     */
    public int yOffset;
    /**
     * The inflated view.
     */
    private View inflatedView;
    /**
     * The view cache used by findCachedView(int).
     */
    public SparseArray<View> viewCache = new SparseArray<>();
    /**
     * The CountDownTimer that runs from the show method until the auto dismiss.
     */
    public CountDownTimer dismissTimer;

    /**
     * Construct a new BasePopupBuilder. The context must belong to an Activity.
     *
     * @param context The context which you want to create the popup window with.
     */
    public BasePopupBuilder(@NonNull Context context) {
        // Throws IllegalStateException when no Activity is found, so a builder can never exist
        // without one; show() and dismiss2() rely on this when they cast getContext() to Activity.
        activity = findActivity(context);
    }

    /**
     * Sets real animation style
     *
     * @param animResId The desired animation style.
     * @return The BasePopupBuilder instance called on.
     */
    public T setAnimationStyle2(int animResId) {
        animationStyle = animResId;
        return (T) this;
    }

    /**
     * Specify the time in milliseconds to dismiss the popup.
     *
     * @param duration The time in milliseconds to dismiss the popup.
     * @return The BasePopupBuilder instance called on.
     */
    public T setAutoDismissDuration(int duration) {
        autoDismissDuration = duration;

        return (T) this;
    }

    /**
     * Configure the outside touchable value.
     *
     * @param outsideTouchable True to enable outside touch, false to disable. Default is false.
     * @return The BasePopupBuilder instance called on.
     */
    public T setOutsideTouchable2(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return (T) this;
    }

    /**
     * Configure a click listener to run the callback when clicked.
     *
     * @param view     The view to attach the click listener to.
     * @param callback The callback to run when the view is clicked.
     */
    public void setOnClickCallback(View view, final ClickCallback callback) {
        if (view == null) return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick2(BasePopupBuilder.this);
                }
            }
        });
    }

    /**
     * Sets the layout resource that is inflated for the popup content.
     *
     * @param layoutRes The layout resource id.
     * @return The BasePopupBuilder instance called on.
     */
    public T setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;

        return (T) this;
    }

    /**
     * Sets the inflated view of the popup.
     *
     * @param inflatedView View The inflated view that should be used for the popup content.
     * @return The BasePopupBuilder instance called on.
     */
    public T setInflatedView(View inflatedView) {
        this.inflatedView = inflatedView;

        return (T) this;
    }

    /**
     * Configure the elevation value. Enables compat padding as well.
     *
     * @param elevation The height of the shadow applied to the popup. (Enables usePadding)
     * @return The BasePopupBuilder instance called on.
     */
    public T setElevation(float elevation) {
        this.elevation = elevation;

        return (T) this;
    }

    /**
     * Specify a custom gravity value for your popup.
     *
     * @param gravity The gravity that should be used.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Sets the height in pixels of the popup.
     *
     * @param h The height in pixels.
     * @return The BasePopupBuilder instance called on.
     */
    public T setHeight2(int h) {
        this.height = h;

        return (T) this;
    }

    /**
     * Sets match_parent for the height.
     *
     * @return The BasePopupBuilder instance called on.
     */
    public T setHeightMatchParent() {
        this.height = ViewGroup.LayoutParams.MATCH_PARENT;

        return (T) this;
    }

    /**
     * Sets wrap_content for the height.
     *
     * @return The BasePopupBuilder instance called on.
     */
    public T setHeightWrapContent() {
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return (T) this;
    }

    /**
     * Set Image on the specified ImageView.
     *
     * @param view    The {@link ImageView} that will display the image.
     * @param image   The image {@link Drawable}.
     * @param gone_if The visibility applied to the view if the image is null.
     */
    public void setImage(ImageView view, Drawable image, int gone_if) {
        if (view == null) return;

        if (image == null) {
            setVisibilityRecursive(view, gone_if);
        } else {
            view.setImageDrawable(image);

            makeVisible(view);
        }
    }

    /**
     * Set the maximum height in pixels of the popup.
     *
     * @param maxHeight The maximum height in pixels.
     * @return The BasePopupBuilder instance called on.
     */
    public T setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

        return (T) this;
    }

    /**
     * Configure the maximum width of the popup.
     *
     * @param maxWidth the maximum width of the popup.
     * @return The BasePopupBuilder instance called on.
     */
    public T setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;

        return (T) this;
    }

    /**
     * Specify the popup gravity value to {@link Gravity#CENTER}. This will display the popup in the middle of the screen.
     *
     * @return The BasePopupBuilder instance called on.
     */
    public T setCenter() {
        return setGravityWithAnimation(Gravity.CENTER);
    }

    /**
     * Specify a custom gravity for your popup. This will also configure animation style for the value.
     *
     * @param gravity The gravity that needs to be used.
     * @return The BasePopupBuilder instance called on.
     */
    public T setGravityWithAnimation(int gravity) {
        setGravity(gravity);

        if (gravity == Gravity.CENTER) {
            setAnimationStyle2(animAlpha);
        }
        if (gravity == Gravity.BOTTOM) {
            setAnimationStyle2(animBottom);
        } else if (gravity == Gravity.TOP) {
            setAnimationStyle2(animTop);
        } else if (gravity == Gravity.LEFT) {
            setAnimationStyle2(animLeft);
        } else if (gravity == Gravity.RIGHT) {
            setAnimationStyle2(animRight);
        }

        return (T) this;
    }

    /**
     * Has no effect on the popup.
     *
     * @param anchor The anchorer view
     * @return The BasePopupBuilder instance called on.
     */
    public T setAnchor(View anchor) {
        return (T) this;
    }

    /**
     * Link the popup to an anchorer view, with the popup appearing at the bottom of the anchorer view.
     *
     * @param anchor anchorer view
     * @return The BasePopupBuilder instance called on.
     */
    public T anchorToBottom(View anchor) {
        anchorToGravity(anchor, Gravity.BOTTOM);

        return (T) this;
    }

    /**
     * Link the popup to an anchorer view, the said view must be inside the BasePopupBuilder's context.
     *
     * @param anchor  The anchorer view
     * @param gravity The gravity that needs to be used.
     * @return The BasePopupBuilder instance called on.
     */
    public T anchorToGravity(View anchor, int gravity) {
        this.anchorView = anchor;
        setGravity(gravity);

        if (gravity == Gravity.BOTTOM) {
            setAnimationStyle2(animTop);
        } else if (gravity == Gravity.TOP) {
            setAnimationStyle2(animBottom);
        } else if (gravity == Gravity.LEFT) {
            setAnimationStyle2(animRight);
        } else if (gravity == Gravity.RIGHT) {
            setAnimationStyle2(animLeft);
        }

        return (T) this;
    }

    /**
     * Set the corner radius of the popup content.
     *
     * @param radius The corner radius.
     * @return The BasePopupBuilder instance called on.
     */
    public T setRadius(float radius) {
        this.radius = radius;

        return (T) this;
    }

    /**
     * Sets a tag on the popup
     *
     * @param tag The tag the popup should keep
     * @return The BasePopupBuilder instance called on.
     */
    public T setTag(Object tag) {
        this.tag = tag;

        return (T) this;
    }

    /**
     * Set Text on the specified TextView.
     *
     * @param view   The {@link TextView} that will display the text.
     * @param text   The {@link CharSequence} for the text.
     * @param isGone The visibility applied to the view if the text is null, for example View.GONE or View.INVISIBLE.
     */
    public void setText(TextView view, CharSequence text, int isGone) {
        if (view == null) return;

        if (text == null) {
            setVisibilityRecursive(view, isGone);
        } else {
            view.setText(text);

            makeVisible(view);
        }
    }

    /**
     * Sets the width in pixels of the popup.
     *
     * @param w The width in pixels.
     * @return The BasePopupBuilder instance called on.
     */
    public T setWidth2(int w) {
        this.width = w;

        return (T) this;
    }

    /**
     * Sets match_parent for the width.
     *
     * @return The BasePopupBuilder instance called on.
     */
    public T setWidthMatchParent() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT;

        return (T) this;
    }

    /**
     * Sets wrap_content for the width.
     *
     * @return The BasePopupBuilder instance called on.
     */
    public T setWidthWrapContent() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        return (T) this;
    }

    /**
     * Sets the x offset used when the popup is shown without an anchor view.
     *
     * @param xOffset The x position of the popup on the screen.
     */
    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    /**
     * Adds a dismiss listener to the popup that is called when it is dismissed.
     *
     * @param listener DismissListener The listener to call when the popup is dismissed.
     * @return The BasePopupBuilder instance called on.
     */
    public T addDismissListener(@Nullable DismissListener listener) {
        dismissListeners.add(listener);

        return (T) this;
    }

    /**
     * Sets the yOffset of the popup.
     *
     * @param yOffset The y position of the popup on the screen.
     */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Adds a show listener to the popup that is called when it is shown.
     *
     * @param listener ShowListener The listener to call when the popup is shown.
     * @return The BasePopupBuilder instance called on.
     */
    public T addShowListener(@Nullable ShowListener listener) {
        showListeners.add(listener);

        return (T) this;
    }

    /**
     * Builds and displays the popup
     */
    public void show() {
        // Showing a window for a finishing Activity can fail, so the call is skipped silently.
        if (((Activity) getContext()).isFinishing()) return;

        // Build the popup if it isn't built yet
        if (!built) build();

        // Sizes must be set before showPopup(), because the anchored path reads the PopupWindow's
        // width and height to position it.
        applyLayoutParams();

        showPopup();

        // Notify the listeners
        for (ShowListener listener : showListeners) {
            listener.onShow(this);
        }

        // Is the popup supposed to auto dismiss
        if (autoDismissDuration != null) startAutoDismiss();
    }

    /**
     * Starts the timer that will auto dismiss the popup.
     */
    public void startAutoDismiss() {
        // The tick interval is the duration divided by tickCount. For example, 3000 ms with 1000
        // ticks gives (long) 3.0 = 3 ms per tick. A duration shorter than tickCount would truncate
        // the interval to 0, so the interval is kept at 1 ms or more.
        dismissTimer = new CountDownTimer(autoDismissDuration, Math.max(1L, (long) (autoDismissDuration / (float) tickCount))) {
            @Override
            public void onFinish() {
                dismiss2();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Passes the elapsed fraction from 0 to 1. For example, 3000 ms total with 750 ms
                // left gives 2250 / 3000 = 0.75.
                onAnimate((autoDismissDuration - millisUntilFinished) / (float) autoDismissDuration);
            }
        };

        dismissTimer.start();
    }

    public void showPopup() {
        if (anchorView != null) {
            // Find the view to use as the window token
            View windowToken = anchorView.getRootView();

            int[] screenPos = new int[2];
            int[] windowPos = new int[2];
            int[] location = new int[2];

            windowToken.getLocationOnScreen(windowPos);
            anchorView.getLocationOnScreen(screenPos);

            // Converts the anchor's screen position into coordinates relative to the root view's
            // window, since showAtLocation is given that root as its parent.
            location[0] = screenPos[0] - windowPos[0];
            location[1] = screenPos[1] - windowPos[1];

            // A 0, 0 measure spec is UNSPECIFIED, so the measured size is the content's natural
            // size, which is used when the window size is not a positive pixel value.
            contentView.measure(0, 0);

            int popupWidth;
            int popupHeight;

            // A positive value means exact pixels. MATCH_PARENT (-1) maps to the screen size, and
            // any other value (WRAP_CONTENT) falls back to the measured content.
            if (getPopupWindow().getWidth() > 0) {
                popupWidth = getPopupWindow().getWidth();
            } else if (getPopupWindow().getWidth() == ViewGroup.LayoutParams.MATCH_PARENT) {
                popupWidth = this.getScreenWidth();
            } else {
                popupWidth = contentView.getMeasuredWidth();
            }

            if (getPopupWindow().getHeight() > 0) {
                popupHeight = getPopupWindow().getHeight();
            } else if (getPopupWindow().getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
                popupHeight = this.getScreenHeight();
            } else {
                popupHeight = contentView.getMeasuredHeight();
            }

            int anchorWidth = anchorView.getMeasuredWidth();
            int anchorHeight = anchorView.getMeasuredHeight();

            // Positioning anchored
            if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                location[0] += anchorWidth;
                location[1] += anchorHeight;
            } else if (gravity == Gravity.BOTTOM) {
                // Centers the popup horizontally on the anchor. For example, a 200 px anchor with
                // a 100 px popup shifts it right by 50; a popup wider than the anchor gets a
                // negative shift.
                location[0] += (anchorWidth - popupWidth) / 2;
                location[1] += anchorHeight;
            } else if (gravity == Gravity.TOP) {
                location[0] += (anchorWidth - popupWidth) / 2;
                location[1] -= popupHeight;
            } else if (gravity == Gravity.LEFT) {
                location[0] -= popupWidth;
                location[1] += (anchorHeight - popupHeight) / 2;
            } else if (gravity == Gravity.RIGHT) {
                location[0] += anchorWidth;
                location[1] += (anchorHeight - popupHeight) / 2;
            }

            // TOP | START makes the computed x and y absolute offsets from the window's top-left
            // corner.
            getPopupWindow().showAtLocation(windowToken, Gravity.TOP | Gravity.START, location[0], location[1]);
        } else {
            // Find the root view for positioning and showing
            View rootView = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);

            int[] location = new int[2];

            location[0] = xOffset;
            location[1] = yOffset;

            // Without an anchor, the gravity is applied relative to the Activity content view, and
            // xOffset and yOffset are offsets from that gravity position.
            getPopupWindow().showAtLocation(rootView, gravity, location[0], location[1]);
        }
    }

    /**
     * Builds the popup. This will be called internally.
     *
     * @return The BasePopupBuilder instance called on.
     */
    public T build() {
        if (built) return (T) this;

        // Create the base popupWindow
        popupWindow = new PopupWindow(getContext());

        // Initialize the popup
        initPopup(null);

        built = true;

        return (T) this;
    }

    /**
     * Make the View visible, including all its parents.
     *
     * @param view View The view to make visible.
     */
    public void makeVisible(View view) {
        // A detached view is left unchanged; this also stops the walk at the root.
        if (view.getParent() == null) return;

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            // The walk goes up only when a group was hidden. A visible group ends the recursion,
            // even if an ancestor above it is hidden.
            if (group.getVisibility() != View.VISIBLE) {
                group.setVisibility(View.VISIBLE);

                makeVisible((ViewGroup) group.getParent());
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismiss the popup
     */
    public void dismiss2() {
        if (getPopupWindow() == null) return;
        // Nothing is dismissed while the Activity is finishing, so onDismissed() does not run in
        // that case either.
        if (((Activity) getContext()).isFinishing()) return;

        // Stops the timer so onTick and onFinish no longer fire after a manual dismiss.
        if (autoDismissDuration != null && dismissTimer != null) dismissTimer.cancel();

        getPopupWindow().dismiss();

        // Runs after PopupWindow.dismiss(), which has already triggered the registered dismiss
        // listeners.
        onDismissed();
    }

    /**
     * Called on each tick of the auto dismiss timer.
     *
     * @param animatedValue float The elapsed fraction of the auto dismiss duration.
     */
    public void onAnimate(float animatedValue) {
    }

    /**
     * Callback for a dismissed popup.
     */
    public void onDismissed() {
    }

    /**
     * Draw the given drawable to a bitmap.
     *
     * @param drawable the {@link Drawable} to be converted to a {@link Bitmap} instance.
     * @return the {@link Bitmap} constructed from the {@link Drawable}.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            // A BitmapDrawable's own bitmap is returned directly, not copied, so changes to the
            // result affect the drawable.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // Drawables with no intrinsic size, such as colors, are rendered into a 1x1 bitmap.
        // Non-opaque drawables use ARGB_8888 to keep alpha, and opaque ones use RGB_565.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1,
                    drawable.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Find a View in the content view.
     *
     * @param resId int The R.id. of the View that needs to be found.
     * @return View The found View.
     */
    public <T_VIEW extends View> T_VIEW findViewById2(int resId) {
        // Fails with a NullPointerException before build(), because contentView is only set by
        // initPopup().
        return contentView.findViewById(resId);
    }

    // ------------------- Generic methods

    /**
     * Get the activity that is linked to the BasePopupBuilder.
     *
     * @return The activity that is linked to the BasePopupBuilder.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * Recursively collects the child views that match the given class.
     *
     * @param v View        The view whose children should be collected into the list.
     * @param c Class<T> Filter for what kind of View the list should contain.
     */
    public List findChildViews(View v, Class c) {
        List<View> views = new ArrayList<>();

        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;

            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);

                // A match is added before its descendants are searched, so the list is in
                // depth-first pre-order. The starting view itself is never included.
                if (c.isAssignableFrom(child.getClass())) views.add(child);

                views.addAll(findChildViews(child, c));
            }
        }

        return views;
    }

    // ------------------- Getter methods

    /**
     * Retrieves the screen height in pixels.
     *
     * @return Screen height in pixels, -1 if an error occurred.
     */
    public int getScreenHeight() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) return -1;

        Point size = new Point();

        // The display size may exclude system decorations, so MATCH_PARENT sizes derived from it
        // can differ from the real window.
        windowManager.getDefaultDisplay().getSize(size);

        return size.y;
    }

    /**
     * Retrieves the screen width in pixels.
     *
     * @return Screen width in pixels, -1 if an error occurred.
     */
    public int getScreenWidth() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) return -1;

        Point size = new Point();

        windowManager.getDefaultDisplay().getSize(size);

        return size.x;
    }

    /**
     * Get the view inflated from the BasePopupBuilder's layout resource.
     *
     * @return The view inflated from the BasePopupBuilder's layout resource.
     */
    public View getInflatedView() {
        return inflatedView;
    }

    /**
     * Get the popupwindow that was created.
     *
     * @return The popupwindow that was created.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Walk up the context chain until we find an Activity.
     *
     * @param exception Context The context to start from.
     * @throws IllegalStateException if the context did not have an Activity.
     */
    public Activity findActivity(Context exception) {
        Context context = exception;

        // Unwraps nested ContextWrappers until an Activity is reached. A non-wrapper base context,
        // such as the application's ContextImpl, ends the loop with the exception.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        throw new IllegalStateException("The Context is not an Activity.");
    }

    /**
     * Get the View of the popup that was created.
     *
     * @return The View of the popup that was created.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Get the tag value
     *
     * @return The tag value
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Finds a View that was identified by the id attribute from the view cache, stores the view if it was't in the cache.
     *
     * @param resId int The resource id of the view to find.
     * @return The view that was found.
     */
    public <T_VIEW extends View> T_VIEW findCachedView(int resId) {
        View view = viewCache.get(resId);

        // The view isn't cached yet
        if (view == null) {
            // Find the view
            view = findViewById2(resId);

            // Cache the view
            viewCache.put(resId, view);
        }

        return (T_VIEW) view;
    }

    // ------------------- View Helper methods

    /**
     * Inflate the view of the popup layout.
     *
     * @param layoutRes int The int layout resource id.
     */
    public BasePopupBuilder<T>.InflatedLayout inflate2(int layoutRes) {
        // The temporary parent lets the inflater produce layout params from the root attributes;
        // false keeps the view detached so it can be re-parented later.
        FrameLayout rootView = new FrameLayout(getContext());

        // Inflate the layout
        View inflatedView = LayoutInflater.from(getContext()).inflate(layoutRes, rootView, false);

        ViewGroup.LayoutParams params = inflatedView.getLayoutParams();

        // The root's layout_width and layout_height become the default popup size, in pixels or as
        // MATCH_PARENT / WRAP_CONTENT.
        return new InflatedLayout(inflatedView, params.width, params.height);
    }

    /**
     * Wraps the given view in the given ViewGroup, which takes the view's place in its parent.
     *
     * @param toWrap View The view that should be wrapped.
     * @param wrapIn ViewGroup The ViewGroup that contains the wrapped view.
     */
    public void wrapViewIn(View toWrap, ViewGroup wrapIn) {
        // toWrap must already have a parent, or this fails with a NullPointerException.
        ViewGroup parent = (ViewGroup) toWrap.getParent();
        int index = parent.indexOfChild(toWrap);

        // Remove the old view from the parent
        parent.removeView(toWrap);

        // Configure the wrapped view
        wrapIn.setLayoutParams(toWrap.getLayoutParams());

        // Configure the layout params so it aligns in the wrapper
        toWrap.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Add the original view into the wrapped view
        wrapIn.addView(toWrap);

        // Add the wrapped view to the parent
        parent.addView(wrapIn, index, wrapIn.getLayoutParams());
    }

    /**
     * Apply the visibility state to the View, and to each parent that has no visible child left.
     *
     * @param view  View The view such as a text or image view.
     * @param state int The View visibility state, View.GONE or View.INVISIBLE
     */
    public void setVisibilityRecursive(View view, int state) {
        if (view == null) return;

        // A group is hidden only when none of its children is visible. The check runs once, at the
        // last child, and then the same rule is applied to its parent. A group with no children is
        // never hidden.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            // Search for a child that is visible
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // View is still visible
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) break;

                // Are we at the end of the childs?
                if (i == group.getChildCount() - 1) {
                    group.setVisibility(state);

                    setVisibilityRecursive((ViewGroup) group.getParent(), state);
                }
            }
        } else {
            view.setVisibility(state);
        }
    }

    /**
     * Checks if the popup is showing on the screen.
     *
     * @return Returns true if the popup is shown, false if the popup is not shown.
     */
    public boolean isShowing2() {
        if (getPopupWindow() == null) return false;

        return getPopupWindow().isShowing();
    }

    /**
     * Set the width and height of the popup
     */
    public void updateSize() {
        // Must run after build(), since width, height and contentView are set in initPopup(); a
        // null width or height would fail when unboxed.
        contentView.measure(0, 0);
        int valueWidth;
        if (width > 0) {
            valueWidth = width;
        } else if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            valueWidth = getScreenWidth();
        } else {
            valueWidth = contentView.getMeasuredWidth();
        }
        // The max limits apply only when the resolved size exceeds them. Otherwise the raw value,
        // including MATCH_PARENT or WRAP_CONTENT, is passed on to the PopupWindow. For example, a
        // width of -1 on a 1080 px screen with maxWidth 800 gives a width of 800.
        if (null != maxWidth && valueWidth > maxWidth) {
            getPopupWindow().setWidth(maxWidth);
        } else {
            getPopupWindow().setWidth(width);
        }

        int valueHeight;
        if (height > 0) {
            valueHeight = height;
        } else if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            valueHeight = getScreenHeight();
        } else {
            valueHeight = contentView.getMeasuredHeight();
        }
        if (null != maxHeight && valueHeight > maxHeight) {
            getPopupWindow().setHeight(maxHeight);
        } else {
            getPopupWindow().setHeight(height);
        }
    }

    /**
     * Initialize the popup views and attach listeners.
     *
     * @param savedInstanceState Bundle The saved or restored state.
     */
    public void initPopup(Bundle savedInstanceState) {
        // Inflate the layout if we need to
        if (inflatedView == null) {
            // Relies on layoutRes being set when no view was supplied; the default of 0 is not a
            // valid layout.
            InflatedLayout layout = inflate2(layoutRes);

            inflatedView = layout.view;

            // Get the layout params and configure the width and height of the popup if we need to
            if (width == null) width = layout.width;
            if (height == null) height = layout.height;
        }
        // Use wrap_content if we don't need to specify the width and height
        else {
            if (width == null) width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == null) height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Configure the corner radius and shadow
        CardView wrapper = new CardView(getContext());

        // Apply corner radius and shadow settings
        wrapper.setRadius(radius);
        wrapper.setCardBackgroundColor(Color.TRANSPARENT);
        wrapper.setCardElevation(elevation);

        // Compat padding leaves room for the shadow and is used only when elevation is non-zero.
        wrapper.setUseCompatPadding(elevation != 0);

        // Wrap the inflated view into a popup body container
        ViewGroup contentLayout = inflatedView.findViewById(getContext().getResources().getIdentifier("contentLayout", "id", getContext().getPackageName()));

        if (contentLayout == null || contentLayout.getParent() == null) {
            // Without a contentLayout, the whole inflated view goes inside the card, and the card
            // becomes the popup's content.
            wrapper.addView(inflatedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Configure the content view
            contentView = wrapper;
        } else {
            wrapViewIn(contentLayout, wrapper);

            // Configure the content view
            contentView = inflatedView;
        }

        // Configure the popup with the content view
        getPopupWindow().setContentView(contentView);

        // Configure the alpha
        if (alpha != null) contentView.setAlpha(alpha);

        // Apply the animation style
        getPopupWindow().setAnimationStyle(animationStyle);

        // Configure popup settings
        getPopupWindow().setTouchable(true);
        getPopupWindow().setOutsideTouchable(outsideTouchable);
        // Focus follows outsideTouchable. Together they let outside touches and the back key
        // dismiss the popup.
        getPopupWindow().setFocusable(outsideTouchable);

        // We are going to handle the background ourselves
        getPopupWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Set the dismiss listener
        getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                for (DismissListener listener : dismissListeners) {
                    // Listeners are called from the PopupWindow callback, so they also run when
                    // the system dismisses the popup, not only through dismiss2().
                    listener.onDismiss2(BasePopupBuilder.this);
                }
            }
        });
    }

    /**
     * Apply the layout params to the popup
     */
    public void applyLayoutParams() {
        updateSize();
    }

    /**
     * Percentage value of the opacity for a view (0.0 - 1.0).
     *
     * @param alpha The opacity of the view.
     * @return The BasePopupBuilder instance called on.
     */
    public T setAlpha(float alpha) {
        this.alpha = alpha;

        return (T) this;
    }

    // ------------------- Inflated layout class

    public class InflatedLayout {

        public View view;
        public int width;
        public int height;

        public InflatedLayout(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    // ------------------- Interfaces

    /**
     * Interface for when the popup is dismissed.
     */
    public interface DismissListener {

        void onDismiss2(BasePopupBuilder builder);
    }

    /**
     * Interface for when the popup is shown.
     */
    public interface ShowListener {

        void onShow(BasePopupBuilder builder);
    }

    /**
     * Abstract class for when a view is clicked.
     */
    public static abstract class ClickCallback {

        public abstract void onClick2(BasePopupBuilder build);
    }
}
