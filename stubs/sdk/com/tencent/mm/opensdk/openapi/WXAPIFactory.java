/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi): WXAPIFactory and its IWXAPI.
 * A billing stand-in that answers UNPAID. It plays the WeChat app too, so isWXAppInstalled() is
 * true. sendReq(PayReq) takes no money: it answers at once by starting
 * <package>.wxapi.WXPayEntryActivity (package of the Context given to createWXAPI) with the answer
 * in its intent extras; that activity's handleIntent(intent, handler) then calls
 * handler.onResp(BaseResp) and returns true (false for an intent without an answer).
 * The answer's errCode is ERR_USER_CANCEL (-2, not paid), or ERR_COMM (-1) when the app id was not
 * registered or differs from req.appId, or prepayId or sign is empty; transaction is the prepayId.
 * Test hook: WXAPIFactory.setTestPaid(true), called by a test itself, makes a valid PayReq answer
 * ERR_OK (0, paid); setTestPaid(false) undoes it.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_err_code";
    private static final String EXTRA_ERR_STR = "_wxapi_stand_in_err_str";
    private static final String EXTRA_TRANSACTION = "_wxapi_stand_in_transaction";
    private static volatile boolean testPaid;

    private WXAPIFactory() {
    }

    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * checkSignature is ignored here. In the WeChat SDK it controls whether the installed WeChat
     * app's signature is checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private final String appId;
        private String registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registered = TextUtils.isEmpty(id) ? null : id;
            return registered != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || context == null) {
                return false;
            }
            PayReq pay = (PayReq) req;
            int code;
            String err;
            if (registered == null || !registered.equals(pay.appId) || (appId != null && !appId.equals(registered))) {
                code = BaseResp.ErrCode.ERR_COMM;
                err = "app id not registered or not the one of the request";
            } else if (TextUtils.isEmpty(pay.prepayId) || TextUtils.isEmpty(pay.sign)) {
                code = BaseResp.ErrCode.ERR_COMM;
                err = "prepayId or sign missing";
            } else if (testPaid) {
                code = BaseResp.ErrCode.ERR_OK;
                err = null;
            } else {
                code = BaseResp.ErrCode.ERR_USER_CANCEL;
                err = "not paid";
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_ERR_CODE, code)
                    .putExtra(EXTRA_ERR_STR, err)
                    .putExtra(EXTRA_TRANSACTION, pay.prepayId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
