/*
 * Passes a button's checked-state change to the adapter's selection toggle, and puts the button
 * back to its previous state when the adapter rejects the change.
 */
package com.dravavio.commondialog.dialog.base;

import android.widget.CompoundButton;

import com.dravavio.commondialog.bean.ItemInfo;

/**
 * 选项状态变化监听器
 */
class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final SelectAdapter adapter;
    private final ItemInfo item;

    CheckedChangeListener(SelectAdapter adapter, ItemInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (!adapter.toggle(item)) {
            // The button has already changed, so a rejected toggle (limit reached) must undo it on
            // screen.
            adapter.dialog.setChecked(view, !isChecked);
        }
    }
}
