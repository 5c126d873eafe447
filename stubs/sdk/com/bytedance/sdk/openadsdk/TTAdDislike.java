/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTAdDislike, holder of the dislike callback interface.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
