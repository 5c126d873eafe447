/*
 * List dialog whose style methods each set a style type, a container layout, an item layout and a
 * choice mode, then a size, and apply the style last. The constructor starts in xq style. Every
 * no-argument style method uses mode 1. Bottom and menu styles pin the dialog to the screen
 * bottom. The menu style also sets a divider decoration drawable. The rounded style sets a corner
 * radius of 8 and wraps its content instead of using the default size.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.R;

public class ListDialog extends com.dravavio.commondialog.dialog.base.ListDialog<ListDialog> {
    /**
     * These ids are public and static. Reassigning one changes what later style calls inflate in
     * every ListDialog.
     */
    public static int listXqLayout = R.layout.layout_listdialog_xq;
    public static int listMaterialLayout = R.layout.layout_listdialog_material;
    public static int listBottomLayout = R.layout.layout_listdialog_bottom;
    public static int listMenuLayout = R.layout.layout_listdialog_menu;
    public static int itemClassicalLayout = R.layout.item_classical;
    public static int itemClassicalLargeLayout = R.layout.item_classical_large;
    public static int itemMaterialSingleLayout = R.layout.item_material_single;
    public static int itemMaterialMultiLayout = R.layout.item_material_multi;

    public ListDialog(@NonNull Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        useXqStyle();
    }

    public ListDialog useBottomStyle() {
        return useBottomStyle(1);
    }

    public ListDialog useBottomStyle(int mode) {
        setStyleType(STYLE_BOTTOM);
        // Bottom style always uses the classical item layout, whatever the mode.
        setStyleLayoutAndMode(listBottomLayout, itemClassicalLayout, mode);
        useDefaultSize();
        applyStyle();

        // Gravity is set after applyStyle, as a separate step on the styled dialog.
        setGravity(Gravity.BOTTOM);
        return this;
    }

    public ListDialog useMaterialStyle() {
        return useMaterialStyle(1);
    }

    public ListDialog useMaterialStyle(int mode) {
        setStyleType(STYLE_NORMAL);
        // mode 1 is single choice, Integer.MAX_VALUE is unlimited multiple choice
        setStyleLayoutAndMode(listMaterialLayout, mode == 1 ? itemMaterialSingleLayout : mode == Integer.MAX_VALUE ? itemMaterialMultiLayout : 0, mode);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public ListDialog useMenuStyle() {
        return useMenuStyle(1);
    }

    public ListDialog useMenuStyle(int mode) {
        setStyleType(STYLE_BOTTOM);
        // Menu style uses the large classical item layout.
        setStyleLayoutAndMode(listMenuLayout, itemClassicalLargeLayout, mode);
        useDefaultSize();
        applyStyle();

        setGravity(Gravity.BOTTOM);
        // The divider is loaded from this library's resources each time the menu style is chosen.
        setDecorationDrawable(getContext().getResources().getDrawable(R.drawable.line_divider));
        return this;
    }

    public ListDialog useRoundedStyle() {
        return useRoundedStyle(1);
    }

    public ListDialog useRoundedStyle(int mode) {
        setStyleType(STYLE_ROUNDED);
        // The radius is set before applyStyle so the rounded style takes it into account.
        setCornerRadius(8);
        setStyleLayoutAndMode(listXqLayout, itemClassicalLayout, mode);
        useWrapContentSize();
        applyStyle();
        return this;
    }

    public ListDialog useXqStyle() {
        return useXqStyle(1);
    }

    public ListDialog useXqStyle(int mode) {
        setStyleType(STYLE_NORMAL);
        setStyleLayoutAndMode(listXqLayout, itemClassicalLayout, mode);
        useDefaultSize();
        applyStyle();
        return this;
    }
}
