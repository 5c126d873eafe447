package com.dravavio.commondialog.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's dialogs: a layout (setContentLayout) shown in a window sized and placed by
 * the style steps (setStyleType, useDefaultSize / useWrapContentSize / setWidth, setGravity,
 * applyStyle). Setters return T so the steps chain. Hooks run in this order on show: onCreate
 * (views inflated), onDialogCreate (once, after the whole onCreate chain), onDialogStart; and
 * onDismiss on dismiss, before the DismissListener.
 */
public class BaseDialog<T extends BaseDialog> extends android.app.Dialog {
    /** Plain window; the layout draws its own background. */
    public static final int STYLE_NORMAL = 0;
    /** White window with rounded corners (setCornerRadius, in dp). */
    public static final int STYLE_ROUNDED = 1;
    /** Full width at the bottom, sliding in. */
    public static final int STYLE_BOTTOM = 2;

    /** The maximum of a progress bar showing setProgress's 0..1 value. */
    public int maxProgress = 100;

    private int styleType = STYLE_NORMAL;
    /**
     * Zero until setContentLayout; onCreate inflates it, so set it before show, or inflating
     * fails.
     */
    private int contentLayout;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;
    private float cornerRadius;
    private View dialogView;
    private DismissListener dismissListener;
    /**
     * Kept so onStart can hand onCreate's state to onDialogCreate.
     */
    private Bundle createdState;
    /**
     * Makes onDialogCreate run once per instance, even when the same dialog is shown again.
     */
    private boolean dialogCreated;

    /** What a button does when clicked (setClickListener and the titled dialogs' buttons). */
    public abstract static class Callback {
        public abstract void onClick(BaseDialog dialog);
    }

    public interface DismissListener {
        void onDismiss(BaseDialog dialog);
    }

    public BaseDialog(@NonNull Context context) {
        super(context);
        // A window feature must be requested before any content is set, so it is done here, ahead
        // of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public T setStyleType(int styleType) {
        this.styleType = styleType;
        // The unchecked cast holds only when T is the subclass's own type.
        return (T) this;
    }

    public T setContentLayout(int layoutRes) {
        this.contentLayout = layoutRes;
        return (T) this;
    }

    /** The library's name for the layout step, kept for ListDialog and ProgressDialog's "style" layouts. */
    public T setStyle(int layoutRes) {
        return setContentLayout(layoutRes);
    }

    /** Applies a theme style (windowIsFloating, backgroundDimEnabled...) to this dialog; call it before show. */
    public T setThemeStyle(int themeRes) {
        getContext().getTheme().applyStyle(themeRes, true);
        return (T) this;
    }

    /** 80% of the screen width (full width for STYLE_BOTTOM), height wrapping the content. */
    public T useDefaultSize() {
        // Reads styleType now, so call setStyleType first. E.g. a 1080 px wide screen gives 864
        // px.
        width = styleType == STYLE_BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return (T) this;
    }

    public T useWrapContentSize() {
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return (T) this;
    }

    public T setWidth(int width) {
        this.width = width;
        return (T) this;
    }

    public T matchParentWidth() {
        return setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public T setGravity(int gravity) {
        this.gravity = gravity;
        // Also written to the window at once, not only at applyStyle.
        getWindow().setGravity(gravity);
        return (T) this;
    }

    public T centerInWindow() {
        return setGravity(Gravity.CENTER);
    }

    public T setCornerRadius(float cornerRadiusDp) {
        // Stored in dp and turned into pixels at applyStyle; only STYLE_ROUNDED draws it.
        this.cornerRadius = cornerRadiusDp;
        return (T) this;
    }

    /** Writes the style, size and gravity set so far to the window; showing applies them again. */
    public T applyStyle() {
        Window window = getWindow();
        // Transparent unless rounded, so the layout's own background and shape show instead of the
        // window's default frame.
        Drawable background = new ColorDrawable(Color.TRANSPARENT);
        if (styleType == STYLE_ROUNDED) {
            GradientDrawable rounded = new GradientDrawable();
            rounded.setColor(Color.WHITE);
            // E.g. 8 dp at density 2.75 gives a 22 px radius.
            rounded.setCornerRadius(cornerRadius * getContext().getResources().getDisplayMetrics().density);
            background = rounded;
        }
        window.setBackgroundDrawable(background);
        window.setWindowAnimations(styleType == STYLE_BOTTOM ? R.style.Animate_Bottom : R.style.Animate_Alpha);
        window.setLayout(width, height);
        window.setGravity(gravity);
        return (T) this;
    }

    /** Back key and outside touches close the dialog only when cancelable. */
    public T setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return (T) this;
    }

    public T setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return (T) this;
    }

    /** Shows the dialog unless its activity is already finishing (a late callback's dialog would leak). */
    public void showDialog() {
        Context context = getContext();
        // Unwraps wrappers such as a ContextThemeWrapper until an Activity; an application context
        // ends the loop and the dialog shows anyway.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        show();
    }

    /** The inflated content layout, or null before onCreate. */
    public View getDialogView() {
        return dialogView;
    }

    /** The window's content frame holding the dialog view, or null before onCreate. */
    public View getContentView() {
        // setContentView puts the view in the window's content frame, so its parent is that frame.
        return dialogView == null ? null : (View) dialogView.getParent();
    }

    /** A view of the content layout, or null before onCreate or when absent (id 0 included). */
    public View findView(int id) {
        // Id 0 is what getIdentifier returns for an unknown name, so that case yields null.
        return dialogView == null || id == 0 ? null : dialogView.findViewById(id);
    }

    /** The root and every view under it that is an instance of type, depth first. */
    public <V extends View> List<V> findViewsByType(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (root == null) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion as deep as the view tree; each level gathers its own list.
                found.addAll(findViewsByType(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** Shows the text, or gives the view visibilityIfEmpty when the text is empty. */
    public void setTextOrHide(TextView textView, CharSequence text, int visibilityIfEmpty) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(visibilityIfEmpty);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setImageOrHide(ImageView imageView, Drawable drawable, int visibilityIfNull) {
        if (imageView == null) {
            return;
        }
        if (drawable == null) {
            imageView.setVisibility(visibilityIfNull);
        } else {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(View view, final Callback callback) {
        if (view == null) {
            return;
        }
        // A null callback clears any click listener on the view.
        view.setOnClickListener(callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(BaseDialog.this);
            }
        });
    }

    /** Sets the button's state without telling its OnCheckedChangeListener. */
    public void setChecked(CompoundButton button, boolean checked) {
        Object listener = null;
        Field field = null;
        try {
            // Reads a private framework field; when it can't be read, the listener stays attached
            // and does hear the change.
            field = CompoundButton.class.getDeclaredField("mOnCheckedChangeListener");
            field.setAccessible(true);
            listener = field.get(button);
        } catch (ReflectiveOperationException | RuntimeException e) {
            field = null;
        }
        if (field != null) {
            // Detach, set, reattach: in this order the listener misses just this one change.
            button.setOnCheckedChangeListener(null);
        }
        button.setChecked(checked);
        if (field != null) {
            button.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listener);
        }
    }

    /** Lays the content out again after it changed. */
    public void refresh() {
        if (dialogView != null) {
            dialogView.requestLayout();
        }
    }

    /** A 0..1 progress of the dialog's work; dialogs that show one override this. */
    public void setProgress(float progress) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's layout size attributes are ignored;
        // applyStyle's setLayout sizes the window.
        dialogView = LayoutInflater.from(getContext()).inflate(contentLayout, null);
        setContentView(dialogView);
        createdState = savedInstanceState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done on every show, so a size or style changed between shows takes effect.
        applyStyle();
        if (!dialogCreated) {
            dialogCreated = true;
            // Runs here rather than in onCreate so that every subclass's onCreate has already
            // found its views.
            onDialogCreate(createdState);
        }
        onDialogStart();
    }

    /** Runs once, after onCreate has found the views. */
    public void onDialogCreate(Bundle savedInstanceState) {
    }

    /** Runs each time the dialog is shown. */
    public void onDialogStart() {
    }

    /** Runs when the dialog is dismissed, before the DismissListener. */
    public void onDismiss() {
    }

    @Override
    public void dismiss() {
        // Off the main thread the call is reposted, so onDismiss and the listener always run on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        // A second dismiss, or one of a dialog never shown, fires neither hook.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing) {
            onDismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }
}
