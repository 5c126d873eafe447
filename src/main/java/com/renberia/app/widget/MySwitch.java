/*
 * Wraps a SwitchCompat, inflated from a fixed layout, as a wrap-content child of a FrameLayout.
 * All three constructors run initView. setSwitchListener passes a checked-change listener through
 * to the public switchWidget.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.renberia.app.R;

public class MySwitch extends FrameLayout {

    public SwitchCompat switchWidget;

    public MySwitch(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_switch, null);
        // -2 is WRAP_CONTENT, so the inflated switch keeps its natural size inside the frame.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        addView(rootView, layoutParams);
        switchWidget = (SwitchCompat) findViewById(R.id.switchWidget);

    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        // Skipped if the inflated layout had no view with that id.
        if (switchWidget != null) {
            switchWidget.setOnCheckedChangeListener(listener);
        }
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }




}
