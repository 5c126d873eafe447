/*
 * Stand-in for the Pangle (CSJ) ad SDK: TTAdLoadType (only LOAD is used).
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
