/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMAdEcpmInfo (only the network name is read).
 */
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String adnName;

    public GMAdEcpmInfo(String adnName) {
        this.adnName = adnName;
    }

    public String getAdnName() {
        return adnName;
    }
}
