/*
 * Input dialog that starts with the xq content layout and can switch to the material layout. Each
 * switch sets normal style, then the layout, then default size, and applies the style last.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.R;
import com.dravavio.commondialog.dialog.base.BaseInputDialog;

public class EditDialog extends BaseInputDialog<EditDialog> {
    /**
     * These layout ids are public static fields, so reassigning one changes the layout for every
     * later dialog that picks it.
     */
    public static int xqLayout = R.layout.layout_editdialog_xq;
    public static int materialLayout = R.layout.layout_editdialog_material;

    public EditDialog(@NonNull Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        useXqLayout();
    }

    public EditDialog useMaterialLayout() {
        setStyleType(STYLE_NORMAL);
        setContentLayout(materialLayout);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public EditDialog useXqLayout() {
        setStyleType(STYLE_NORMAL);
        setContentLayout(xqLayout);
        useDefaultSize();
        applyStyle();
        return this;
    }
}
