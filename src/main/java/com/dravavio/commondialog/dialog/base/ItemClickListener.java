/*
 * Click handler for rows that contain no compound button; a click changes the item's selection
 * through the adapter.
 */
package com.dravavio.commondialog.dialog.base;

import android.view.View;

import com.dravavio.commondialog.bean.ItemInfo;

class ItemClickListener implements View.OnClickListener {
    private final SelectAdapter adapter;
    private final ItemInfo item;

    ItemClickListener(SelectAdapter adapter, ItemInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The result is ignored because there is no button to put back.
        adapter.toggle(item);
    }
}
