package com.dravavio.commondialog.popupwindow;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.popupwindow.base.BasePopupBuilder;

/**
 * Builder subclass that can tear down the popup's views once it has been dismissed.
 */
public class ClearingPopup extends BasePopupBuilder<ClearingPopup> {

    public boolean removeViewsOnDismiss = true;

    public ClearingPopup(@NonNull Context context) {
        super(context);
    }

    /**
     * Set whether the popup's view is removed from the view hierarchy when the popup is dismissed. Default is true.
     *
     * @param removeViewsOnDismiss boolean True to remove the views, false otherwise.
     * @return ClearingPopup The popup itself.
     */
    public ClearingPopup setRemoveViewsOnDismiss(boolean removeViewsOnDismiss) {
        this.removeViewsOnDismiss = removeViewsOnDismiss;
        return this;
    }

    @Override
    public void onDismissed() {
        super.onDismissed();

        // Clears every child of the inflated view's parent, not just the inflated view;
        // getInflatedView() must already have a parent here or the cast call fails with a
        // NullPointerException.
        if (removeViewsOnDismiss) {
            ((ViewGroup) getInflatedView().getParent()).removeAllViews();
        }
    }
}
