package com.renberia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a row (the story detail's labels): each item but the first gets
 * spacing dp on each side of a line dividerWidth dp wide, drawn in the given colour at its left edge.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int dividerWidth;
    private final int spacing;
    private final Paint paint = new Paint();

    public ItemSpacingDecoration(Context context, int dividerWidthDp, int spacingDp, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        // At least 1 px so a thin line never rounds to zero. For example, 0.4 dp at density 1
        // gives round(0.4)=0, which is raised to 1.
        this.dividerWidth = Math.max(1, Math.round(dividerWidthDp * density));
        this.spacing = Math.round(spacingDp * density);
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view with no adapter position (-1).
        if (parent.getChildAdapterPosition(view) > 0) {
            // Gap = spacing + line + spacing. For example, 4 dp spacing at density 1.5 gives 6 px,
            // so with a 1 px line the gap is 6*2+1 = 13 px.
            outRect.left = spacing * 2 + dividerWidth;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) > 0) {
                // The line ends spacing px left of the item and starts dividerWidth px before
                // that, leaving spacing px on both sides, centred in the gap.
                int right = child.getLeft() - spacing;
                // A quarter of the item's height is trimmed top and bottom, so the line spans the
                // middle half.
                int top = child.getTop() + child.getHeight() / 4;
                c.drawRect(right - dividerWidth, top, right, child.getBottom() - child.getHeight() / 4, paint);
            }
        }
    }
}
