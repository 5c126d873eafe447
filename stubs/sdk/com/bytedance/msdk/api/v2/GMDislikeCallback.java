/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMDislikeCallback.
 */
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void onSelected(int position, String value);

    void onCancel();

    void onShow();

    void onRefuse();
}
