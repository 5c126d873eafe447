/*
 * Shows short toasts with the app context on the main thread, so any thread may call it.
 */
package com.dravavio.tool.utils;

import android.widget.Toast;

public class ToastUtils {

    /** Short toast, from any thread. */
    public static void showShort(final CharSequence text) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called on the main thread this runs at once; from other threads it runs later,
                // after the caller has returned.
                Toast.makeText(AppContextHolder.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(CharSequence text) {
        showShort(text);
    }
}
