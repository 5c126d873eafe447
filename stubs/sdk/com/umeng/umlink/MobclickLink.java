/*
 * Stand-in for the Umeng U-Link SDK (com.umeng.umlink): MobclickLink. There is no link server:
 * handleUMLinkURI reads the link's own path and query parameters and reports them to onLink (a null
 * link is ignored); getInstallParams has no install record to fetch and reports onError. Callbacks run
 * on the main thread.
 */
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MobclickLink {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MobclickLink() {
    }

    public static void handleUMLinkURI(Context context, Uri uri, final UMLinkListener listener) {
        if (uri == null || listener == null) {
            return;
        }
        final String path = uri.getPath() == null ? "" : uri.getPath();
        final HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        MAIN.post(() -> listener.onLink(path, params));
    }

    public static void getInstallParams(Context context, final UMLinkListener listener) {
        MAIN.post(() -> listener.onError("no install parameters: no link server"));
    }
}
