package com.dravavio.widget.commonadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: rows are inflated from the layout the constructor
 * names, or from the one getLayoutForPosition gives for a view type, and bound by bindItem.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private final int layoutRes;
    private final List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(CommonViewHolder viewHolder, int position);
    }

    public CommonAdapter() {
        this(0);
    }

    public CommonAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    /** Called once per new row, before any bind; the place to set up the row's own views. */
    public void onViewHolderCreated(CommonViewHolder holder) {
    }

    /**
     * The layout (an Integer layout id) for rows of this view type; null means the constructor's
     * layout, or an empty row when there is none.
     */
    public Object getLayoutForPosition(int viewType) {
        return null;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object layout = getLayoutForPosition(viewType);
        // getLayoutForPosition is passed the view type, not a position. Anything but an Integer
        // falls back to layoutRes, and 0 there gives an empty Space row.
        int res = layout instanceof Integer ? (Integer) layout : layoutRes;
        View itemView = res != 0
                ? LayoutInflater.from(parent.getContext()).inflate(res, parent, false)
                : new Space(parent.getContext());
        final CommonViewHolder holder = new CommonViewHolder(itemView, viewType);
        // One listener per holder, set at creation. The position is read at click time, so it
        // stays right after inserts and removals.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                // NO_POSITION while the row is being removed, or when the data changed before the
                // next layout.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder, position);
                }
            }
        });
        onViewHolderCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        // position comes from RecyclerView and is within getItemCount.
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Held for getRecyclerView and getContext. It is cleared on detach so the adapter does not
        // keep the view alive.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** The RecyclerView showing this adapter, or null while it is not attached. */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The attached RecyclerView's context, or null while it is not attached. */
    public Context getContext() {
        return recyclerView == null ? null : recyclerView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The adapter's own list; change it through the methods below so the rows follow. */
    public List<T> getItems() {
        return items;
    }

    /** The rows become newItems; the adapter's own list (getItems) handed back keeps its rows. */
    public void replaceItems(List<T> newItems) {
        // When the same list is handed back, clearing first would empty it, so it is only
        // refreshed.
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        // Always a full refresh, with no item animations.
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // Rows from the old size onward are new: 3 rows plus 2 added notifies the range 3..4.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void addItem(T item) {
        addItemAt(items.size(), item);
    }

    public void addItemAt(int position, T item) {
        // Positions outside 0..size throw IndexOutOfBoundsException before any notify.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void setItem(int position, T item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
