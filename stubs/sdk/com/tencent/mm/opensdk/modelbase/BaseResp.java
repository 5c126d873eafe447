/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelbase): BaseResp, the answer
 * IWXAPI.handleIntent hands to IWXAPIEventHandler.onResp (errCode, errStr, transaction).
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
