/*
 * Collects every view of a given class in a view tree by a recursive walk that visits each view
 * before its children, and the children in index order.
 */
package com.dravavio.tool.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /** The root and every descendant that is a T, depth first. */
    public static <T> List<T> findViewsOfType(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    public static <T> List<T> findViewsByType(View root, Class<T> type) {
        return findViewsOfType(root, type);
    }

    /**
     * A null view adds nothing, so a null root yields an empty list.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (view == null) {
            return;
        }
        // isInstance matches subclasses too, so asking for TextView also finds each Button.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
