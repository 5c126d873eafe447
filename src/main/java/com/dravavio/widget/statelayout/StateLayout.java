/*
 * Switches between its direct children like pages, making one child VISIBLE and every other child
 * GONE; the child to show is picked by id, by tag or by reference.
 */
package com.dravavio.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StateLayout extends FrameLayout {
    public StateLayout(@NonNull Context context) {
        super(context);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void showChildById(@IdRes int id) {
        // findViewById can return a deeper descendant or this layout itself. Such a view matches
        // no direct child, so every child ends up GONE.
        showOnlyChild(findViewById(id));
    }

    public void showOnlyChild(View view) {
        // Compares by identity against direct children only, so a null view hides every child.
        for(int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView == view) {
                childView.setVisibility(VISIBLE);
            } else {
                childView.setVisibility(GONE);
            }
        }
    }

    public void showChildByTag(String tag) {
        showOnlyChild(findViewWithTag(tag));
    }
}
