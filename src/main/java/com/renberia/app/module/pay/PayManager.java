/*
 * Starts a payment through Alipay or WeChat and reports the outcome to a PayCallback. pay picks
 * the channel by its display string, and the Alipay path runs the blocking SDK call on a new
 * thread and posts the callback to the main looper. The WeChat path stores the callback in the
 * static callbacks map under a random request id, then drives the request from a helper activity:
 * onCreated sends the request, and onResumed reads the result code kept in SpHelper under
 * WX_RESULT1. The WeChat path removes the request id before notifying, so its callback fires at
 * most once.
 */
package com.renberia.app.module.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.SpHelper;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.utils.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    public interface PayCallback extends Serializable {
        void onSuccess();
        void onFailure(QiWuError error);
    }

    private static PayManager instance;
    /**
     * Holds pending WeChat callbacks keyed by request id. An entry is removed when its result is
     * reported, so a lingering entry means the outcome is still unknown.
     */
    public static Map<String,PayCallback> callbacks = new HashMap<>();
    public static PayManager getInstance(){
        // Created lazily on the first call and reused afterwards.
        if(instance == null){
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * 支付宝支付
     */
    private void payAlipay(final String payInfo, final PayCallback callback){
        // Bound to the main looper so the callbacks run on the UI thread, even though payV2 runs
        // on the worker thread below.
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ActivityUtils.getTopActivity());
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);

                PayResult payResult = new PayResult(result);
                LogUtils2.log("支付宝支付 " + payResult.getResult());
                String resultInfo = payResult.getResultStatus();
                final Message msg = new Message();
                msg.obj = payResult.getResult();
                handler.sendMessage(msg);
                String resultStatus = resultInfo;

                // 判断resultStatus 为9000则代表支付成功
                LogUtils2.log(resultStatus);
                LogUtils2.log(payResult.getMemo());
                // Only status "9000" counts as success. Any other value, null included, goes to
                // onFailure with the status as the last error field.
                if (TextUtils.equals(resultStatus, "9000")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new QiWuError("支付宝支付失败","-2","Ali",resultStatus));
                        }
                    });
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 微信支付
     */
    private static void payWechat(final String payInfo, final PayCallback callback){
        //通过此requestId来确定是哪一个回调
        final String requestId = UUID.randomUUID().toString();
        // The request id ties this callback to the delegate below, which looks it up so that it
        // reports exactly once.
        callbacks.put(requestId,callback);
        // The delegate's lifecycle drives the flow: onCreated sends the request, and each
        // onResumed checks for a result.
        UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
            // Stays false until the first onResumed finishes, so a later resume can be told apart
            // from the one right after onCreated.
            public boolean isOpen = false;
            @Override
            public void onCreated(@NonNull UtilsTransActivity transActivity, @Nullable Bundle savedInstanceState) {
                super.onCreated(transActivity, savedInstanceState);
                //重置
                SpHelper.getInstance().put("WX_RESULT1",999);
                // WX_RESULT1 was just set to the sentinel 999, which matches none of the checked
                // ErrCode values, so a code left over from an earlier payment cannot settle this
                // one.
                try {
                    // AppId
                    String WX_APP_ID = ConfigRegistry.getInstance().getString("/Pay/WeChatPay/AppId");
                    // The app id comes from the config registry path /Pay/WeChatPay/AppId.
                    final IWXAPI api = WXAPIFactory.createWXAPI(transActivity, WX_APP_ID, false);
                    // 判断是否安装了微信客户端
                    if (!api.isWXAppInstalled()) {
                        //如果 回调信息中存在该 该次请求记录
                        if(callbacks.containsKey(requestId)){
                            PayCallback payCallback = callbacks.remove(requestId);
                            // Without the WeChat client the payment fails at once with code "4",
                            // and the helper activity closes.
                            payCallback.onFailure(new QiWuError("不支持微信支付","-2","Wx","4"));
                        }
                        transActivity.finish();
                        return;
                    }else{
                        api.registerApp(WX_APP_ID);
                        LogUtils2.log("支付信息 " + payInfo);
                        JSONObject jsonObject = new JSONObject(payInfo);
                        // payInfo must be JSON with an "xml" object holding the PayReq fields; a
                        // missing object or field throws JSONException, answered below as a failure.
                        JSONObject xml = jsonObject.getJSONObject("xml");
                        PayReq req = new PayReq();
                        req.appId = xml.getString("appid");
                        req.partnerId = xml.getString("partnerid");
                        req.prepayId = xml.getString("prepayid");
                        req.nonceStr = xml.getString("noncestr");
                        req.timeStamp = xml.getString("timestamp");
                        req.packageValue = xml.getString("package");
                        req.sign = xml.getString("sign");
                        // extData is a fixed string and does not come from payInfo.
                        req.extData = "watch data";
                        // sendReq hands control to WeChat, and the result is picked up in
                        // onResumed when the user returns.
                        api.sendReq(req);
                        LogUtils2.log("微信请求发送");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callbacks.containsKey(requestId)) {
                        // Malformed payInfo reports failure code "-1" and closes the helper
                        // activity.
                        callbacks.remove(requestId).onFailure(new QiWuError("微信支付失败", "-2", "Wx", "-1"));
                    }
                    transActivity.finish();
                }
            }

            @Override
            public void onResumed(@NonNull UtilsTransActivity transActivity) {
                super.onResumed(transActivity);
                // The default of 999 also serves as the "no result yet" value written in
                // onCreated.
                int WX_RESULT = SpHelper.getInstance().getInt("WX_RESULT1",999);
                LogUtils2.log("界面可见");
                // 支付失败或取消
                if (WX_RESULT == BaseResp.ErrCode.ERR_COMM || WX_RESULT == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    //如果 回调信息中存在该 该次请求记录
                    if(callbacks.containsKey(requestId)){
                        LogUtils2.log("支付失败" + requestId + " resultCode " + WX_RESULT);
                        PayCallback payCallback = callbacks.remove(requestId);
                        payCallback.onFailure(new QiWuError("微信支付失败","-2","Wx",WX_RESULT + ""));
                    }
                    //通知Activity关闭
                    transActivity.finish();
                }
                // ERR_OK reports success. After a success or failure branch, the isOpen check
                // below finds no entry, so only finish runs again.
                if(WX_RESULT == BaseResp.ErrCode.ERR_OK ){
                    if(callbacks.containsKey(requestId)){
                        PayCallback payCallback = callbacks.remove(requestId);
                        payCallback.onSuccess();
                    }
                    //通知Activity关闭
                    transActivity.finish();
                }
                // 第二次回到界面时，若回调仍未处理则按放弃支付处理
                if(isOpen){
                    // For example, a user who comes back from WeChat before any result is written
                    // returns with WX_RESULT1 still 999, so this reports abandonment with code
                    // "999".
                    if(callbacks.containsKey(requestId)){
                        PayCallback payCallback = callbacks.remove(requestId);
                        payCallback.onFailure(new QiWuError("放弃支付","-2","Wx",WX_RESULT + ""));
                    }
                    //通知Activity关闭
                    transActivity.finish();
                }
                // Set after all the checks, so the resume right after onCreated, when WX_RESULT1
                // is still 999, never takes the abandon branch.
                isOpen = true;
            }
        });

    }

    /**
     * 调用支付
     * @param payInfo 支付信息
     */
    public void pay(String way, String payInfo,PayCallback callback){
        // Matches the channel display strings; any other way calls neither path, so the callback
        // is never invoked.
        switch (way){
            case "支付宝支付":
                payAlipay(payInfo,callback);
                break;
            case "微信支付":
                payWechat(payInfo,callback);
                break;
        }
    }
}
