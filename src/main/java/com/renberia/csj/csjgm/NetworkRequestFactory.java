/*
 * Builds one fixed Mintegral request entry for the mediation SDK from an app id, an app key and an
 * ad unit id, and returns it.
 */
package com.renberia.csj.csjgm;

import com.bytedance.msdk.adapter.mintegral.MintegralNetworkRequestInfo;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;

public class NetworkRequestFactory {


    public static GMNetworkRequestInfo createRequestInfo() {
        GMNetworkRequestInfo requestInfo = null;
            // Mintegral
            requestInfo = new MintegralNetworkRequestInfo("YOUR_MINTEGRAL_APP_ID", "YOUR_MINTEGRAL_APP_KEY", "YOUR_MINTEGRAL_AD_UNIT_ID");
        return requestInfo;
    }
}
