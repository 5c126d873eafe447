/*
 * Binds the dialog's items into rows inflated from the dialog's itemLayoutRes, and shows each
 * row's selection from the dialog's selectedItems. A row with compound buttons follows this chain:
 * row click, ToggleClickListener, button.toggle, CheckedChangeListener, then toggle, and a
 * rejected change is undone on the button. A row without buttons goes straight to toggle through
 * ItemClickListener. toggle is the one place where user input changes the selection. It enforces
 * selectMode and minCount before calling selectListener.
 */
package com.dravavio.commondialog.dialog.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.commondialog.bean.ItemInfo;

import java.util.LinkedList;
import java.util.List;

public class SelectAdapter extends RecyclerView.Adapter {
    /**
     * Package-private so the listener classes can reach the dialog, for example dialog.setChecked.
     */
    final ListDialog dialog;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up by the resource name "titleView" and may be null when
            // the row layout lacks it.
            titleView = (TextView) itemView.findViewById( dialog.getContext().getResources().getIdentifier("titleView", "id",  dialog.getContext().getPackageName()) );
        }
    }

    public SelectAdapter(ListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return dialog.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ItemInfo item = (ItemInfo) dialog.items.get(position);
        if (viewHolder.titleView != null) {
            if (item.getTitle() != null) {
                viewHolder.titleView.setText(item.getTitle());
            } else {
                // Cleared explicitly so a recycled row does not keep the previous item's title.
                viewHolder.titleView.setText("");
            }
        }

        List<CompoundButton> buttons = dialog.findViewsByType(viewHolder.itemView, CompoundButton.class);
        if (buttons != null && !buttons.isEmpty()) {
            // A single listener instance for this item, shared by all of the row's buttons.
            CheckedChangeListener changedListener = new CheckedChangeListener(this, item);
            for (CompoundButton button : buttons) {
                // The row's click listener is replaced on every pass, so a row click toggles the
                // last button in the list.
                viewHolder.itemView.setOnClickListener(new ToggleClickListener(this, button));
                // The checked state is applied before this item's change listener is attached to
                // the button.
                dialog.setChecked(button, dialog.selectedItems.contains(item));
                button.setOnCheckedChangeListener(changedListener);
            }
        } else {
            // Rows without a button select their item on a plain click.
            viewHolder.itemView.setOnClickListener(new ItemClickListener(this, item));
        }

        // 将列表项内的子控件逐个交给回调处理
        if (dialog.itemChildClickListener != null) {
            // This runs on every bind, including rebinds after notifyDataSetChanged. Views with id
            // 0 are skipped.
            List<View> childViews = (List<View>) dialog.findViewsByType(viewHolder.itemView, View.class);
            for (View child : childViews) {
                if (child.getId() != 0) {
                    dialog.itemChildClickListener.onItemChildClick(dialog, child, item);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(dialog.itemLayoutRes, parent, false);
        return new ViewHolder(itemView);
    }

    // 切换选中状态，不满足选择数量限制时不做修改并返回 false
    boolean toggle(ItemInfo item) {
        // The change is worked out on a copy, so a rejected change leaves the dialog's selection
        // untouched.
        List<ItemInfo> newSelectedItems = new LinkedList<>(dialog.selectedItems);
        if (!newSelectedItems.contains(item)) {
            if (dialog.selectMode == ListDialog.MODE_SINGLE) {
                // Single mode drops the previous choice before adding the new one.
                newSelectedItems.clear();
            }
            newSelectedItems.add(item);
        } else {
            newSelectedItems.remove(item);
        }
        // Rejects more than selectMode items, clearing the only item in single mode without
        // minCount, or going below minCount.
        if (newSelectedItems.size() > dialog.selectMode
                || (dialog.selectMode == ListDialog.MODE_SINGLE && dialog.minCount == null && newSelectedItems.size() < 1)
                || (dialog.minCount != null && newSelectedItems.size() < dialog.minCount)) {
            return false;
        }

        // Committed in place, so the dialog's list object stays the same one that the adapter
        // reads.
        dialog.selectedItems.clear();
        dialog.selectedItems.addAll(newSelectedItems);

        if (dialog.selectListener != null) {
            // Membership after the commit tells whether this toggle selected or deselected the
            // item.
            if (dialog.selectedItems.contains(item)) {
                dialog.selectListener.onItemSelected(dialog, item);
            } else {
                dialog.selectListener.onItemDeselected(dialog, item);
            }
        }

        return true;
    }
}
