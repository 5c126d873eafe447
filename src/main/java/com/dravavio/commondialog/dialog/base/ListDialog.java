/*
 * Shows a list of ItemInfo entries in a RecyclerView and tracks which of them are selected.
 * Builder-style setters only store settings. onCreate then finds the RecyclerView, applies the
 * layout manager, picks an item decoration from the stored settings, and attaches a SelectAdapter.
 * The dialog and the adapter share the items and selectedItems lists. The adapter reads both lists
 * while binding, and its toggle rewrites selectedItems when the user changes a row. Setters that
 * touch the list after onCreate notify the adapter so the rows are drawn again.
 */
package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavio.commondialog.bean.ItemInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * T is the concrete subclass, so that chained setters return it without a cast at the call site.
 */
public class ListDialog<T extends ListDialog> extends BaseTitledDialog<T> {
    /**
     * selectMode is a maximum selection count, so 1 means single selection: choosing a new item
     * replaces the old one.
     */
    public static final int MODE_SINGLE = 1;
    /**
     * A maximum count no list size can exceed, so selection is never limited.
     */
    public static final int UNLIMITED = Integer.MAX_VALUE;

    /**
     * Used only by DividerDecoration; when null, a transparent drawable is used instead.
     */
    public Drawable decorationDrawable;
    /**
     * Null means no minimum. In single mode, null also stops the user from clearing the last
     * selected item (see SelectAdapter.toggle).
     */
    public Integer minCount;
    /**
     * When set, this decoration is used and decorationSizes is ignored.
     */
    public RecyclerView.ItemDecoration itemDecoration;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Holds one or two pixel sizes; onCreate uses them to build a decoration when itemDecoration
     * is null.
     */
    public int[] decorationSizes;

    /**
     * Row layout that SelectAdapter inflates for each item.
     */
    public int itemLayoutRes;
    public List<ItemInfo> items = new LinkedList<>();
    /**
     * Matched against items with contains, so ItemInfo equality decides which rows show as
     * selected.
     */
    public List<ItemInfo> selectedItems = new LinkedList<>();
    public int selectMode = MODE_SINGLE;
    public ItemSelectListener selectListener;
    public ItemChildClickListener itemChildClickListener;

    /**
     * Click callback that receives a copy of the current selection instead of the dialog's own
     * list.
     */
    public abstract static class ItemsCallback extends Callback {
        @Override
        public void onClick(BaseDialog dialog) {
            ListDialog listDialog = (ListDialog) dialog;
            onBind(listDialog, listDialog.getSelectedItems());
        }

        public abstract void onBind(ListDialog dialog, List<ItemInfo> items);
    }

    /**
     * Called by SelectAdapter.toggle only after a user change has passed the count limits and been
     * committed.
     */
    public abstract static class ItemSelectListener {
        public abstract void onItemSelected(ListDialog dialog, ItemInfo selectedItem);

        public void onItemDeselected(ListDialog dialog, ItemInfo deselectedItem) {
        }
    }

    public ListDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 获取列表项内容
     *
     * @return 列表项内容
     */
    public List<ItemInfo> getItems() {
        // Returns a copy, so changing the returned list does not change the dialog.
        return new LinkedList<>(items);
    }

    /**
     * 获取选中的项
     *
     * @return 选中的项
     */
    public ItemInfo getSelectedItem() {
        // Returns the earliest-added selected item, or null when nothing is selected. Each call to
        // getSelectedItems makes a fresh copy.
        return getSelectedItems().isEmpty() ? null : getSelectedItems().get(0);
    }

    /**
     * 获取选中项列表
     *
     * @return 选中项列表
     */
    public List<ItemInfo> getSelectedItems() {
        return new LinkedList<>(selectedItems);
    }

    /**
     * 设置列表项的点击选择模式
     *
     * @param selectMode 选择模式
     * @return 当前对象，用于链式调用
     */
    public T selectMode(int selectMode) {
        setSelectMode(selectMode);
        return (T) this;
    }

    /**
     * @see #setStyleAndLayout(int, int)
     * @see #setStyleLayoutAndMode(int, int, int)
     */
    @Override
    public T setStyle(int style) {
        // Only narrows the return type so the call can be chained.
        return (T) super.setStyle(style);
    }

    /**
     * Set  style and adapter layout for the item.<br>
     * <br>
     *
     * @param style         the style of the dialog
     * @param itemLayoutRes the layout for the item
     * @return the dialog itself
     * @see #setStyleLayoutAndMode(int, int, int) for another method also sets the dialog's selection mode.<br>
     */
    public T setStyleAndLayout(int style, int itemLayoutRes) {
        setStyle(style);
        // Read by SelectAdapter.onCreateViewHolder, so it must be set before the dialog creates
        // its rows.
        this.itemLayoutRes = itemLayoutRes;
        return (T) this;
    }

    /**
     * Set  style, adapter layout for the item and selection mode for the dialog.<br>
     * <br>
     * this is a combination of {@link #setStyleAndLayout(int, int)} and {@link #selectMode(int)}<br>
     *
     * @param style         the style of the dialog
     * @param itemLayoutRes the layout for the item
     * @param selectMode    selection mode. eg: {@link #MODE_SINGLE}, {@link #UNLIMITED} or some given number
     * @return the dialog itself
     */
    public T setStyleLayoutAndMode(int style, int itemLayoutRes, int selectMode) {
        setStyleAndLayout(style, itemLayoutRes);
        selectMode(selectMode);
        return (T) this;
    }

    /**
     * 设置分割线/分割物
     *
     * @param drawable 分割线/分割物
     * @return 当前对象，用于链式调用
     */
    public T setDecorationDrawable(Drawable drawable) {
        this.decorationDrawable = drawable;
        return (T) this;
    }

    /**
     * 设置单项尺寸，会自动根据布局管理器确定分割样式
     *
     * @param dividerSize 单项尺寸
     * @return 当前对象，用于链式调用
     */
    public T setDecorationSize(int dividerSize) {
        return setDecorationSizes(new int[]{dividerSize});
    }

    /**
     * 设置分割尺寸(单个值用于线性布局的分割线,两个值设定横向和纵向间距)
     *
     * @param dividerSizes 单项尺寸
     * @return 当前对象，用于链式调用
     */
    public T setDecorationSizes(int[] dividerSizes) {
        // The array is stored as given and read only in onCreate, so later changes to it before
        // then still take effect.
        this.decorationSizes = dividerSizes;
        return (T) this;
    }

    /**
     * 设置装饰类，会覆盖 {@link #setDecorationSize(int)}设置的装饰类
     *
     * @param itemDecoration 装饰类
     * @return 当前对象，用于链式调用
     */
    public T setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        return (T) this;
    }

    /**
     * 设置列表项
     *
     * @param items 列表项
     * @return 当前对象，用于链式调用
     */
    public T setItems(List<? extends ItemInfo> items) {
        // Drops selected entries that are not in the new list. Example: selected [A, C] and new
        // items [A, B] leave the selection as [A].
        Iterator<ItemInfo> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            if (!items.contains(iterator.next())) {
                iterator.remove();
            }
        }
        // The existing list object is kept and only its contents are replaced.
        this.items.clear();
        this.items.addAll(items);

        // recyclerView is set only in onCreate; before that, the new items are simply stored and
        // shown when the dialog is created.
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
            refresh();
        }
        return (T) this;
    }

    /**
     * 设置布局管理器
     *
     * @param layoutManager 布局管理器
     * @return 当前对象，用于链式调用
     */
    public T setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Applied only in onCreate; setting it after creation does not change the RecyclerView.
        this.layoutManager = layoutManager;
        return (T) this;
    }

    /**
     * 设置选择模式
     *
     * @param selectMode eg: {@link #MODE_SINGLE}, {@link #UNLIMITED} and any int number greater than 0
     * @return 当前对象，用于链式调用
     */
    public T setSelectMode(int selectMode) {
        // SelectAdapter.toggle reads this value on every change, so a new mode affects the next
        // user toggle.
        this.selectMode = selectMode;
        return (T) this;
    }

    /**
     * 设置已选择数量的最小值
     *
     * @param count eg: 0, 1, ...
     * @return 当前对象，用于链式调用
     */
    public T setMinCount(int count) {
        this.minCount = count;
        return (T) this;
    }

    /**
     * 设置选择监听器
     *
     * @param selectListener 选择监听器
     * @return 当前对象，用于链式调用
     */
    public T setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
        return (T) this;
    }

    /**
     * 设置列表项内部控件回调
     *
     * @param itemChildClickListener 列表项内部控件回调
     * @return 当前对象，用于链式调用
     */
    public T setItemChildClickListener(ItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
        return (T) this;
    }

    /**
     * 选中指定索引的列表项
     *
     * @param index 选中项索引
     * @return 当前对象，用于链式调用
     */
    public T selectItemAt(int index) {
        // An index outside items throws IndexOutOfBoundsException from LinkedList.get.
        return selectItem(items.get(index));
    }

    /**
     * 选中指定列表项
     *
     * @param item 选中项
     * @return 当前对象，用于链式调用
     */
    public T selectItem(ItemInfo item) {
        // Replaces the whole selection without checking selectMode, minCount or membership in
        // items, and does not call selectListener.
        selectedItems.clear();
        selectedItems.add(item);
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        return (T) this;
    }

    /**
     * 选中列表项集合
     *
     * @param selectedItems 选中项集合
     * @return 当前对象，用于链式调用
     */
    public T selectItems(List selectedItems) {
        // Same as selectItem: no count checks and no listener call. The raw List's elements are
        // copied in as they are.
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        return (T) this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is looked up by the resource name "recyclerView" in the app's package, so the
        // style's layout must declare that id.
        recyclerView = (RecyclerView) findView(getContext().getResources().getIdentifier("recyclerView", "id", getContext().getPackageName()));
        if (layoutManager == null) {
            // Default is a vertical list.
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            if (decorationSizes != null && decorationSizes.length > 0) {
                // GridLayoutManager extends LinearLayoutManager, so a grid given a single size
                // also gets DividerDecoration here. Only StaggeredGridLayoutManager, or a grid
                // with two sizes, reaches the next branch.
                if (layoutManager instanceof LinearLayoutManager && decorationSizes.length == 1) {
                    recyclerView.addItemDecoration(new DividerDecoration(decorationSizes[0], decorationDrawable == null ? new ColorDrawable(Color.TRANSPARENT) : decorationDrawable));
                } else if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
                    // Reads two values; a single size is used for both directions.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(decorationSizes[0], decorationSizes[decorationSizes.length > 1 ? 1 : 0]));
                } else {
                    // Reached by a linear manager with two sizes or by any other manager. Example:
                    // sizes {8, 4} on a LinearLayoutManager give 8px left and right and 4px top
                    // and bottom around every item.
                    recyclerView.addItemDecoration(new SpacingDecoration(decorationSizes[0], decorationSizes[decorationSizes.length > 1 ? 1 : 0]));
                }
            }
        }

        // Attached last, so the layout manager and decoration are already in place for the first
        // layout pass.
        recyclerView.setAdapter(new SelectAdapter(this));

        if (selectMode == 1) {
            List<ItemInfo> items = selectedItems;
            if (items != null && !items.isEmpty()) {
                // Brings the first selected item into view when the dialog opens in single mode.
                recyclerView.scrollToPosition(this.items.indexOf(items.get(0)));
            }
        }
    }

    /**
     * SelectAdapter calls this during each bind, once for every view in the row that has a
     * non-zero id.
     */
    public interface ItemChildClickListener {
        void onItemChildClick(ListDialog dialog, View view, ItemInfo item);
    }

    /**
     * Leaves a gap of dividerSize pixels after every item except the last one in the adapter, and
     * draws the divider drawable into those gaps.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private int dividerSize;
        private Drawable divider;

        public DividerDecoration(int dividerSize) {
            this(dividerSize, new ColorDrawable(Color.TRANSPARENT));
        }

        public DividerDecoration(int dividerSize, Drawable divider) {
            this.dividerSize = dividerSize;
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position of the last item. It gets no gap so that nothing trails the list; for
            // example, with 5 items, positions 0 to 3 get the gap.
            int lastIndex = parent.getAdapter().getItemCount() - 1;
            if (isVertical(parent)) {
                if (parent.getChildAdapterPosition(view) < lastIndex) {
                    outRect.set(0, 0, 0, dividerSize);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            } else {
                if (parent.getChildAdapterPosition(view) < lastIndex) {
                    outRect.set(0, 0, dividerSize, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }

        /**
         * Only LinearLayoutManager and its subclasses report their orientation; any other manager
         * is treated as horizontal.
         */
        private boolean isVertical(RecyclerView parent) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                return linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
            }
            return false;
        }

        @Override
        public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (isVertical(parent)) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * The divider spans the padded width. It is drawn below each visible child except the last
         * visible one, and also in a band just above the first visible child.
         */
        private void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Margin and translation are added so the divider follows children that are offset
                // or animating.
                final int top = child.getBottom() + params.bottomMargin + Math .round( ViewCompat.getTranslationY(child));
                final int bottom = top + dividerSize;
                if (i < childCount - 1) {
                    divider.setBounds(left, top, right, bottom );
                    divider.draw(c);
                }
                if (i == 0) {
                    final int top2 = child.getTop() - params.topMargin + Math.round(ViewCompat.getTranslationY(child));
                    // bottom2 is smaller than top2, so the band [top2 - dividerSize, top2] sits
                    // above the child.
                    final int bottom2 = top2 - dividerSize;
                    divider.setBounds(left, bottom2,right, top2 );
                    divider.draw(c);
                }
            }
        }

        /**
         * Mirror of drawVertical: the divider spans the padded height and sits to the right of
         * each child.
         */
        private void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
                final int right = left + dividerSize;
                if (i < childCount - 1) {
                    divider.setBounds(left, top,  right, bottom);
                    divider.draw(c);
                }
                if (i == 0) {
                    final int left2 = child.getLeft() - params.leftMargin + Math.round(ViewCompat.getTranslationX(child));
                    final int right2 = left2 - dividerSize;
                    // right2 is less than left2, so the bounds are passed as (right2, left2) to
                    // keep left smaller than right.
                    divider.setBounds(right2, top, left2, bottom);
                    divider.draw(c);
                }
            }
        }
    }
    
    
    //四周统一的分隔  横向边距 , 纵向边距
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;

        public SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
            outRect.bottom = verticalSpacing;
            outRect.top = verticalSpacing;
        }
    }
    
    

    /**
     * Puts spacing between grid cells only, so no outer margin is added on the leading or trailing
     * edges. The edge tests work from the adapter position and the span count.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int horizontalSpacing;
        private int verticalSpacing;

        public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        /**
         * Only the two grid managers are checked; any other manager counts as horizontal.
         */
        private boolean isVerticalGrid(RecyclerView parent) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager linearLayoutManager = (GridLayoutManager) manager;
                return linearLayoutManager.getOrientation() == GridLayoutManager.VERTICAL;
            } else if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) manager;
                return linearLayoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL;
            }
            return false;
        }

        /**
         * Vertical grid: the last column, e.g. span 3 gives positions 2, 5, 8. Horizontal grid:
         * positions from childCount - childCount % spanCount on; with 7 items and span 3 that is
         * position 6 only.
         */
        private boolean isRightEdge(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
            if (isVerticalGrid(parent)) {
                if ((itemPosition + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                if (itemPosition >= childCount - childCount % spanCount) {
                    return true;
                }
            }
            return false;
        }

        private boolean isBottomEdge(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
            if (isVerticalGrid(parent)) {
                // Start of this item's row plus spanCount reaching childCount marks the last row.
                // Span 3 with 7 items: position 6 gives 6+3=9≥7 (edge); position 4 gives 3+3=6<7
                // (not an edge).
                if (itemPosition - itemPosition % spanCount + spanCount >= childCount) {
                    return true;
                }
            } else {
                // In a horizontal grid, spans run top to bottom, so the last span in each column
                // counts as the bottom edge.
                if ((itemPosition +1) % spanCount  == 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int childCount = parent.getAdapter().getItemCount();
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            // Assumes one of the two grid managers, which is how onCreate chooses this decoration;
            // any other manager fails the cast.
            int spanCount = manager instanceof StaggeredGridLayoutManager
                    ? ((StaggeredGridLayoutManager) manager).getSpanCount()
                    : ((GridLayoutManager) manager).getSpanCount();
            int left = 0;
            int bottom = 0;

            // Every cell not in the first span gets leading space; with span 3, positions 1, 2, 4
            // and 5 get horizontalSpacing on the left.
            if (position % spanCount != 0) {
                left = horizontalSpacing;
            }

            // Used only for horizontal grids: every cell except the last span in its column gets
            // bottom spacing.
            if ((position+1) % spanCount != 0) {
                bottom = verticalSpacing;
            }
            if (isVerticalGrid(parent)) {
                if (!isBottomEdge(parent, position, spanCount, childCount)) {
                    // Vertical grid: rows are separated by bottom spacing except on the last row.
                    // Example, span 3 with 7 items: position 4 gets (left, 0, 0, verticalSpacing),
                    // and position 6 gets (0, 0, 0, 0).
                    outRect.set(left, 0, 0, verticalSpacing);
                } else {
                    outRect.set(left, 0, 0, 0);
                }
            } else {
                if (!isRightEdge(parent, position, spanCount, childCount)) {
                    // Horizontal grid: columns are separated by right spacing except on the last
                    // column.
                    outRect.set(0, 0, horizontalSpacing, bottom);
                } else {
                    outRect.set(0, 0, 0, bottom);
                }
            }
        }

    }


}
