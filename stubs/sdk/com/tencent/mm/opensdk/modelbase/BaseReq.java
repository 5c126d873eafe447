/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelbase): BaseReq, the base of the
 * requests sent with IWXAPI.sendReq (PayReq).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
