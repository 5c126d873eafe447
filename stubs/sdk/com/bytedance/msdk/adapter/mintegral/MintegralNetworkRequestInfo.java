/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: MintegralNetworkRequestInfo (Mintegral ids
 * for a mediated request). It only holds the ids.
 */
package com.bytedance.msdk.adapter.mintegral;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;

public class MintegralNetworkRequestInfo extends GMNetworkRequestInfo {
    private final String appId;
    private final String appKey;
    private final String adUnitId;

    public MintegralNetworkRequestInfo(String appId, String appKey, String adUnitId) {
        this.appId = appId;
        this.appKey = appKey;
        this.adUnitId = adUnitId;
    }
}
