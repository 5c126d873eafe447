/*
 * Dialog that, when dismissed, can empty the view group that holds its view. The clearing runs
 * after the base dismiss handling and only while the public flag is true.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.dialog.base.BaseDialog;

public class RemovableDialog extends BaseDialog<RemovableDialog> {

    /**
     * Defaults to true. When it is false, dismissing leaves the parent container as it is.
     */
    public boolean removeParentOnDismiss = true;

    public RemovableDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // clears every child of the container that holds the dialog view
        if (removeParentOnDismiss)
            ((ViewGroup) getDialogView().getParent()).removeAllViews();
    }

    public RemovableDialog setRemoveParentOnDismiss(boolean removeParentOnDismiss) {
        this.removeParentOnDismiss = removeParentOnDismiss;
        return this;
    }
}
