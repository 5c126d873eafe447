/*
 * Progress dialog with two horizontal and two circular layouts, each in an xq or material form.
 * The circular styles set the indeterminate flag to true and the horizontal ones set it to false.
 * Each style method sets normal style, then layout and flag, then default size, and applies the
 * style last. New dialogs use horizontal xq and cannot be cancelled.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.R;

public class ProgressDialog extends com.dravavio.commondialog.dialog.base.ProgressDialog<ProgressDialog> {
    public static int horizontalXqLayout = R.layout.layout_horizontalprogressdialog_xq;
    public static int horizontalMaterialLayout = R.layout.layout_horizontalprogressdialog_material;
    public static int circleXqLayout = R.layout.layout_circleprogressdialog_xq;
    public static int circleMaterialLayout = R.layout.layout_circleprogressdialog_material;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        useHorizontalXqStyle();
        // Set after the style so the dialog cannot be cancelled from the start.
        setDialogCancelable(false);
    }

    public ProgressDialog useCircleMaterialStyle() {
        setStyleType(STYLE_NORMAL);
        setStyleAndIndeterminate(circleMaterialLayout, true);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public ProgressDialog useCircleXqStyle() {
        setStyleType(STYLE_NORMAL);
        setStyleAndIndeterminate(circleXqLayout, true);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public ProgressDialog useHorizontalMaterialStyle() {
        setStyleType(STYLE_NORMAL);
        setStyleAndIndeterminate(horizontalMaterialLayout, false);
        useDefaultSize();
        applyStyle();
        return this;
    }

    public ProgressDialog useHorizontalXqStyle() {
        setStyleType(STYLE_NORMAL);
        setStyleAndIndeterminate(horizontalXqLayout, false);
        useDefaultSize();
        applyStyle();
        return this;
    }
}
