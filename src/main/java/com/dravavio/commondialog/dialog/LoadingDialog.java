/*
 * Rounded, wrap-content dialog that shows a text message and cannot be cancelled by default. The
 * message can be set before the view exists. onDialogCreate looks up the text view by name and
 * shows the stored message again.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavio.commondialog.R;
import com.dravavio.commondialog.dialog.base.BaseDialog;

public class LoadingDialog extends BaseDialog<LoadingDialog> {
    public static int loadingLayout = R.layout.layout_loadingdialog;

    private TextView loadingView;
    /**
     * Shown when the caller sets no message.
     */
    private CharSequence message = "loading";

    public LoadingDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        useLoadingLayout();
        setDialogCancelable(false);
    }

    public CharSequence getMessage() {
        return message;
    }

    public LoadingDialog setMessage(CharSequence message) {
        // The message is kept in this field so onDialogCreate can show it once loadingView exists.
        // Until then loadingView is null.
        this.message = message;
        setTextOrHide(loadingView, message, View.GONE);
        return this;
    }

    public LoadingDialog useLoadingLayout() {
        setStyleType(STYLE_ROUNDED);
        setContentLayout(loadingLayout);
        useWrapContentSize();
        applyStyle();
        return this;
    }

    @Override
    public void onDialogCreate(Bundle savedInstanceState) {
        super.onDialogCreate(savedInstanceState);
        // Finds the id by the resource name loadingView in the app's package at run time.
        loadingView = (TextView) findView(getContext().getResources().getIdentifier("loadingView", "id", getContext().getPackageName()));
        setMessage(message);
    }
}
