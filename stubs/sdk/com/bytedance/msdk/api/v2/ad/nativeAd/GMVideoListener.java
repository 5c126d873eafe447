/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMVideoListener. The placeholder ads have no
 * video, so it is never called.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import com.bytedance.msdk.api.AdError;

public interface GMVideoListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);

    void onProgressUpdate(long current, long duration);
}
