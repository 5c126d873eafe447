/*
 * Holds the root LinearLayout and the button from activity_test, so screens reach them as fields
 * instead of calling findViewById. inflate always inflates without attaching, then adds the root
 * to parent itself when asked. Both inflate paths end in bind, which does the cast and the lookup.
 */
package com.renberia.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renberia.app.R;

/**
 * The class view binding generates from res/layout/activity_test.xml, written by hand in the
 * generated shape (Maven has no view binding generator).
 */
public final class ActivityTestBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button button;

    private ActivityTestBinding(@NonNull LinearLayout rootView, @NonNull Button button) {
        this.rootView = rootView;
        this.button = button;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // and bind needs that root to cast to LinearLayout.
        View root = inflater.inflate(R.layout.activity_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTestBinding bind(@NonNull View rootView) {
        // The cast requires the layout's root to be a LinearLayout, and findViewById returns null
        // if R.id.button is absent from the layout.
        return new ActivityTestBinding((LinearLayout) rootView, rootView.findViewById(R.id.button));
    }
}
