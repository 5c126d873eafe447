/*
 * Stand-in for the Kuaishou ad SDK: core.response.model.AdInfo, read (by reflection on KsFeedAd's
 * mAdInfo field) for the advertiser's name. The placeholder ads name no advertiser.
 */
package com.kwad.sdk.core.response.model;

public class AdInfo {
    public AdvertiserInfo advertiserInfo = new AdvertiserInfo();

    public static class AdvertiserInfo {
        public String userName = "";
        public String brief = "";
    }
}
