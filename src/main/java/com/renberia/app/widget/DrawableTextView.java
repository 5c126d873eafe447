/*
 * Extends AppCompatTextView so each of the four compound drawables can be given its own size, and
 * the text can be drawn with a stroke. The three-argument constructor reads the sizes and the
 * stroke width from styled attributes. Any missing size defaults to -1 dp in pixels. initStyle
 * then applies the stroke, and setDrawableBounds resizes each current compound drawable before the
 * set is handed back to the view. The shorter constructors delegate down the chain and then call
 * initStyle again, so that work repeats once per extra constructor layer.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.renberia.app.R;

/**
 * 可以设置 Compound Drawables宽高的TextView
 */
public class DrawableTextView extends AppCompatTextView {

    /**
     * The four index constants follow getCompoundDrawables order: left, top, right, bottom. They
     * serve as switch labels in setDrawableBounds.
     */
    private final int leftIndex = 0;
    private final int topIndex = 1;
    private final int rightIndex = 2;
    private final int bottomIndex = 3;
    private final int leftDrawableHeight;
    /**
     * This holds the raw attribute value. The width after the intrinsic fallback is stored in
     * leftDrawableWidth; the same split applies on the right side.
     */
    private final int leftDrawableWidthAttr;
    private final int rightDrawableHeight;
    private final int rightDrawableWidthAttr;
    private final int topDrawableHeight;
    private final int topDrawableWidth;
    private final int bottomDrawableHeight;
    private final int bottomDrawableWidth;
    /**
     * Read from attribute index 0 with default 0. Any nonzero value switches the paint to
     * fill-and-stroke.
     */
    private final float strokeWidth;
    private int leftDrawableWidth;
    private int rightDrawableWidth;
    private Context context;

    /**
     * This path goes through both longer constructors, so initStyle runs three times. Each run
     * recomputes the same bounds from the same final fields.
     */
    public DrawableTextView(Context context) {
        this(context, null);
        initStyle(context);
    }

    private void initDrawables() {
        // The array always has four slots, and any side without a drawable is null.
        Drawable[] drawables = getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            setDrawableBounds(drawables[i], i);
        }
        // setCompoundDrawables keeps the bounds just assigned instead of resetting them to
        // intrinsic sizes. Null slots leave that side empty.
        setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
    }



    private void initStyle(Context context) {
        // 描边宽度不为0时，添加描边效果，使字体加粗
        if (strokeWidth != 0) {
            TextPaint paint = getPaint();
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        initDrawables();
    }

    /**
     *
     * @param drawable drawable对象
     */
    private void setDrawableBounds(Drawable drawable, int which) {
        // A null slot gets no bounds and stays null when passed back.
        if (drawable == null) {
            return;
        }

        int width;
        int height;

        switch (which) {
            case leftIndex:
                width = leftDrawableWidthAttr;
                height = leftDrawableHeight;
                break;
            case topIndex:
                width = topDrawableWidth;
                height = topDrawableHeight;
                break;
            case rightIndex:
                width = rightDrawableWidthAttr;
                height = rightDrawableHeight;
                break;
            case bottomIndex:
                width = bottomDrawableWidth;
                height = bottomDrawableHeight;
                break;
            default:
                width = height = 0;
                break;
        }

        // A negative value means no size was set. For example, the default -3 at density 3 becomes
        // the drawable's intrinsic width, such as 48 for a 48 px icon.
        if (width < 0) {
            width = drawable.getIntrinsicWidth();
        }
        if (height < 0) {
            height = drawable.getIntrinsicHeight();
        }

        //获取设置的宽高值
        if (which == leftIndex) {
            leftDrawableWidth = width;
        } else if (which == rightIndex) {
            rightDrawableWidth = width;
        }

        // Bounds start at the origin. TextView places the drawable beside the text by its width
        // and height.
        drawable.setBounds(0, 0, width, height);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initStyle(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // compound drawables宽高默认未设置（复用原本大小）
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView, defStyleAttr, 0);
        // Attribute indices 1 to 8 hold the four height/width pairs. The fallback is -1 dp
        // converted to pixels, for example -2 at density 2.
        leftDrawableHeight = array.getDimensionPixelSize(
                3,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        leftDrawableWidthAttr = array.getDimensionPixelSize(
                4,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        rightDrawableHeight = array.getDimensionPixelSize(5, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        rightDrawableWidthAttr = array.getDimensionPixelSize(6,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        topDrawableHeight = array.getDimensionPixelSize(7,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        topDrawableWidth = array.getDimensionPixelSize(8,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        bottomDrawableHeight = array.getDimensionPixelSize(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        bottomDrawableWidth = array.getDimensionPixelSize(2,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, getResources().getDisplayMetrics()));
        strokeWidth = array.getFloat(0,0);
        array.recycle();
        // This runs only after every final field is assigned, because initStyle and
        // setDrawableBounds read them.
        initStyle(context);
    }
}
