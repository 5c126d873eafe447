package com.renberia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A button's placeholder image (the first child) with its word laid over it (the other children,
 * neither clickable nor focusable, so a finger on the word reaches the image). The word shows only
 * while the image does, so it follows the code that shows or hides the image.
 */
public class IconWordLayout extends FrameLayout {

    public IconWordLayout(Context context) {
        super(context);
    }

    public IconWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reached when the image turns GONE or back while this layout is laid out. */
    @Override
    public void requestLayout() {
        super.requestLayout();
        followIcon();
    }

    /** Reached on the next pass when the image changed while a layout was already due. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure so the words' new visibility counts in this same measure
        // pass.
        followIcon();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Starts at 1 because child 0 is the image. Every later child copies its visibility, GONE
     * included; with only the image, nothing changes.
     */
    private void followIcon() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(0).getVisibility());
        }
    }
}
