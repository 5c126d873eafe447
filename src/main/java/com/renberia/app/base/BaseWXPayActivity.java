/*
 * Receives WeChat OpenSDK payment callbacks. onCreate builds an IWXAPI with the app id read from
 * ConfigRegistry and hands it the launching intent, which leads to onResp with the result.
 * onNewIntent does the same for a later intent delivered to the running instance. onResp saves the
 * error code in SpHelper and finishes, so the result stays readable after this screen is gone.
 */
package com.renberia.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.SpHelper;
import com.renberia.app.appconst.AppConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXPayActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "BaseWXPayActivity";

    private IWXAPI wxApi;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId =
                ConfigRegistry.getInstance().getString(AppConstants.weChatPayAppIdPath);
        // The false argument turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        wxApi.registerApp(appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @RequiresApi(21)
    @Override public void onDestroy() {
        super.onDestroy();
        // finishAndRemoveTask needs API 21, hence the annotation; it also removes this activity's
        // task.
        finishAndRemoveTask();
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq baseReq) {}

    @Override public void onResp(BaseResp resp) {
        Log.d("支付回调", "onPayFinish, errCode = " + resp.errCode + "  " + resp.errStr + "   "
                + resp.transaction);
        SpHelper.getInstance().putInt(AppConstants.wxResultKey, resp.errCode);
        finish();
    }
}
