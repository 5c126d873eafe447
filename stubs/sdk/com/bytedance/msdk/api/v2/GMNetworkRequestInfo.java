/*
 * Stand-in for the GroMore (com.bytedance.msdk) ad SDK: GMNetworkRequestInfo, the base of a per-network
 * request info (see MintegralNetworkRequestInfo).
 */
package com.bytedance.msdk.api.v2;

public class GMNetworkRequestInfo {
}
