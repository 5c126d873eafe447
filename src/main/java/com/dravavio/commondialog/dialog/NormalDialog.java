/*
 * Titled dialog with three content layouts: xq (the default), material and big image. Each style
 * method sets normal style, the layout and default size, then applies the style.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.R;
import com.dravavio.commondialog.dialog.base.BaseTitledDialog;

public class NormalDialog extends BaseTitledDialog<NormalDialog> {
    public static int normalXqLayout = R.layout.layout_normaldialog_xq;
    public static int normalMaterialLayout = R.layout.layout_normaldialog_material;
    /**
     * These fields are public and static, so reassigning one changes the layout used by later
     * style calls in every NormalDialog.
     */
    public static int normalBigImageLayout = R.layout.layout_normaldialog_big_image;

    public NormalDialog(@NonNull Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        useXqStyle();
    }

    public NormalDialog useBigImageStyle() {
        setStyleType(STYLE_NORMAL);
        setContentLayout(normalBigImageLayout);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public NormalDialog useMaterialStyle() {
        setStyleType(STYLE_NORMAL);
        setContentLayout(normalMaterialLayout);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public NormalDialog useXqStyle() {
        setStyleType(STYLE_NORMAL);
        setContentLayout(normalXqLayout);
        useDefaultSize();
        applyStyle();
        return this;
    }
}
