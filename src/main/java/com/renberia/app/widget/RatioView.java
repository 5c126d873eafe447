/*
 * Measures a RelativeLayout to a fixed width-to-height ratio. If one measure spec is EXACTLY, the
 * other side is derived from the ratio and forced to EXACTLY before RelativeLayout measures its
 * children. The ratio comes from styled attributes, either directly or as a width divided by a
 * height. setRatio or setRatioFromSize can replace it later, and each requests a new layout. The
 * public contentWidth and contentHeight fields are updated on every measure.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.FloatRange;

import com.dravavio.widget.R;

public class RatioView extends RelativeLayout {

    private static final String TAG = RatioView.class.getSimpleName();

    public int contentWidth;
    public int contentHeight;

    private float ratio;

    public RatioView(Context context) {
        this(context, null);
    }

    public RatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyleAttr, 0);
        // Index 0 is the ratio. A value of 0 means it was not given, so the width and height
        // attributes are tried next.
        ratio = a.getFloat(0, 0);
        if (ratio == 0) {
            float width = a.getFloat(2, 0);
            float height = a.getFloat(1, 1);
            // Index 2 divided by index 1, for example 3 and 2 give 1.5. With neither attribute
            // set, 0 / 1 leaves the ratio at 0 and sizing is left to RelativeLayout.
            ratio = width / height;
        }
        a.recycle();
    }

    /**
     * For example (16, 9) gives about 1.78. The annotation marks h as at least 0.1.
     */
    public void setRatioFromSize(float w, @FloatRange(from = 0.1) float h) {
        setRatio(w / h);
        invalidate();
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int pWidth = getPaddingLeft() + getPaddingRight();
        int pHeight = getPaddingTop() + getPaddingBottom();

        contentWidth = MeasureSpec.getSize(widthMeasureSpec) - pWidth;
        contentHeight = MeasureSpec.getSize(heightMeasureSpec) - pHeight;

        if (ratio != 0) {
            // The width branch is checked first, so it decides when both sides are exact. With no
            // exact side the specs are not touched.
            if (widthMode == MeasureSpec.EXACTLY) {
                int measuredHeight = (int) ((contentWidth / ratio) + 0.5f) + pHeight;
                contentHeight = measuredHeight;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                // Example: height spec 300 with no padding and ratio 1.5 gives 300 × 1.5 + 0.5,
                // which truncates to a width of 450.
                int measuredWidth = (int) ((contentHeight * ratio) + 0.5f) + pWidth;
                // In this branch the field holds the full derived width, including any horizontal
                // padding.
                contentWidth = measuredWidth;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            }
        }

        // RelativeLayout measures with the rewritten specs, so children fit the derived size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Asks for a new layout, so the view is measured again with the new ratio.
     */
    public void setRatio(float ratio) {
        // Setting 0 turns off ratio sizing from the next measure pass.
        this.ratio = ratio;
        requestLayout();
    }

}
