/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi): IWXAPIEventHandler, which
 * IWXAPI.handleIntent calls with the answer it finds in the intent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
