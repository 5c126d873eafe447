package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class StatusBarUtils {

    /**
     * Lays content out behind the status bar. STABLE keeps insets unchanged while bars hide and
     * show.
     */
    private static final int LAYOUT_BEHIND_STATUS_BAR =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /** Views already pushed below the status bar, so a second call adds nothing. */
    private static final Set<View> FITTED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * Pushes the view's content below the status bar by its height (top padding; a fixed height
     * grows by the same amount), for layouts drawn behind a transparent status bar.
     */
    public static void fitViewToStatusBar(View view) {
        // FITTED holds views weakly, so detached views can still be collected. add returns false
        // on a repeat.
        if (view == null || !FITTED.add(view)) {
            return;
        }
        int height = getStatusBarHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only fixed pixel heights grow; MATCH_PARENT and WRAP_CONTENT are negative and stay as
        // they are. Example: bar 72px, height 168px becomes 240px and top padding 0 becomes 72.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitStatusBar(View view) {
        fitViewToStatusBar(view);
    }

    /** Transparent status bar with dark icons, for the light app theme. */
    public static void applyStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT);
        // The light-status-bar flag exists from API 23; older versions keep light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Immersive: content is laid out behind a transparent status bar. */
    public static void setImmersive(Activity activity, boolean immersive) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (immersive) {
            setStatusBarColor(activity, Color.TRANSPARENT);
            decor.setSystemUiVisibility(flags | LAYOUT_BEHIND_STATUS_BAR);
        } else {
            // Clears only these two bits; other visibility flags stay.
            decor.setSystemUiVisibility(flags & ~LAYOUT_BEHIND_STATUS_BAR);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    /** A dialog window with no background of its own and a transparent status bar. */
    public static void adjustDialogWindow(Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStatusBarColor(window, Color.TRANSPARENT);
    }

    /** Hides (true) or shows (false) the status bar while the window is in front. */
    public static void setWindowFullscreen(Window window, boolean fullscreen) {
        if (window == null) {
            return;
        }
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static void setStatusBarColor(Window window, int color) {
        // A translucent status bar would override the color, and the color is only drawn with
        // DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    private static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no such dimension, so fitting adds nothing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
