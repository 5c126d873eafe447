/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: TToast, a plain short Toast.
 */
package com.bytedance.msdk.api;

import android.content.Context;
import android.widget.Toast;

public final class TToast {

    private TToast() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
