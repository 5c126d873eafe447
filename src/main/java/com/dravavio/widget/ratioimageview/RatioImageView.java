/*
 * Turns a width-to-height ratio into an exact measure spec for the other side before ImageView
 * measures. The ratio is read once from attributes in the constructor and can be replaced by
 * setRatio, which requests a new layout pass.
 */
package com.dravavio.widget.ratioimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravavio.widget.R;

/**
 * ImageView kept at a width/height ratio: app:ratio, or app:ratioWidth / app:ratioHeight. The
 * side measured EXACTLY drives the other one; with no ratio it measures as a plain ImageView.
 */
public class RatioImageView extends ImageView {
    private float ratio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyleAttr, 0);
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0);
        // Zero means app:ratio was not set, so ratioWidth / ratioHeight is used, with ratioHeight
        // defaulting to 1; without ratioWidth the ratio stays 0.
        if (ratio == 0) {
            ratio = a.getFloat(R.styleable.RatioImageView_ratioWidth, 0) / a.getFloat(R.styleable.RatioImageView_ratioHeight, 1);
        }
        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int padW = getPaddingLeft() + getPaddingRight();
            int padH = getPaddingTop() + getPaddingBottom();
            // Width wins when both sides are EXACTLY, and the parent's height spec is then
            // replaced.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                // Padding stays out of the ratio: width 400 with 20 of horizontal padding and
                // ratio 2 gives (400 - 20) / 2 = 190, plus vertical padding.
                int height = Math.round((MeasureSpec.getSize(widthMeasureSpec) - padW) / ratio) + padH;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                // Height 300 with no padding and ratio 1.5 gives width 450, plus horizontal
                // padding.
                int width = Math.round((MeasureSpec.getSize(heightMeasureSpec) - padH) * ratio) + padW;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        // With a ratio of zero or below, or neither side exact, the specs reach ImageView
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
