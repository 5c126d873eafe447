/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelpay): PayReq, the payment request
 * built from the server's prepay answer.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
