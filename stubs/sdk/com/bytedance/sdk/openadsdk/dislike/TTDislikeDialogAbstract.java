/*
 * Stand-in for the Pangle (CSJ) ad SDK: dislike.TTDislikeDialogAbstract, the base of a custom dislike
 * dialog (the type TTNativeExpressAd.setDislikeDialog takes). A plain Dialog.
 */
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
