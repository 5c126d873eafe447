/*
 * A row click flips the row's compound button; the button's change listener, a
 * CheckedChangeListener, then updates the selection.
 */
package com.dravavio.commondialog.dialog.base;

import android.view.View;
import android.widget.CompoundButton;

/**
 * 用于响应选项布局的点击动作
 */
class ToggleClickListener implements View.OnClickListener {
    private final SelectAdapter adapter;
    private final CompoundButton button;

    ToggleClickListener(SelectAdapter adapter, CompoundButton button) {
        this.adapter = adapter;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.toggle();
    }
}
