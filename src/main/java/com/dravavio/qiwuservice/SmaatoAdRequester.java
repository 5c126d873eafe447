/*
 * Sends HTTP requests through one shared HttpClient, mainly ad requests to the Smaato endpoint.
 * requestAd builds headers and query parameters, request wraps the caller's callback to watch
 * error codes, and sendRequest builds the HttpRequest, tags it with a random business id and turns
 * the response text into a JSONObject or DataWrapper. Errors whose source code is 30001 or 30007
 * first fire the VoidCallback set through setListener, and then reach the caller. init must run
 * before requestAd, because the RequestConfig that holds the base URL is only created there and
 * getConfig returns null until then.
 */
package com.dravavio.qiwuservice;

import android.util.Log;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.DataWrapper;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.http.HttpClient;
import com.dravavio.tool.utils.http.HttpRequest;
import com.dravavio.tool.utils.http.HttpResponse;
import com.dravavio.tool.utils.http.ResponseCallback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SmaatoAdRequester {
    /**
     * One client per requester instance; every request sent by this object goes through it.
     */
    private final HttpClient httpClient = new HttpClient();

    private static final String TAG = "SmaatoRequester";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_PUT = "PUT";


    private static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * Fired by handleLoginExpired; while it is null, login-expiry codes only reach the request's
     * own callback.
     */
    private VoidCallback listener;

    private String appId;
    private String appSecret;
    private String clientToken;

    /**
     * Null until init; each init replaces it with a fresh RequestConfig, so baseUrl returns to its
     * default value.
     */
    private RequestConfig config2;

    public RequestConfig getConfig() {
        return config2;
    }

    public class RequestConfig {
        public String baseUrl = "https://api.ad.smaato.net/oapi/v6/ad";
    }


    /**
     * Returns the business id from sendRequest, not the ad, which arrives later as a JSONObject in
     * callback; for example publisherId 1234 is sent as the query parameter pub=1234.
     */
    public String requestAd(String ua, String ip, int publisherId, int adSpaceId, String format, String extensions, RequestCallback<JSONObject> callback) {
        LogUtils2.log("请求Smaato广告");

        // The caller's ua and ip are passed on as User-Agent and X-Forwarded-For, so the request
        // carries the end device's values instead of this client's own.
        Map<String, String> header = new HashMap<>();
        header.put("Accept-Encoding", "gzip");
        header.put("User-Agent", ua);
        header.put("X-Forwarded-For", ip);
        LogUtils2.log("header = " + header);
        Map<String, String> param = new HashMap<>();
        param.put("pub", String.valueOf(publisherId));
        param.put("adspace", String.valueOf(adSpaceId));
        param.put("format", format);
        param.put("extensions", extensions);
        LogUtils2.log("param = " + param);
        // A GET carries no body, so the parameters go in the query string; the needIntercepted
        // flag is passed on but never read.
        return request(METHOD_GET, getConfig().baseUrl, header, param,false, JSONObject.class, callback);

    }

    /**
     * 初始化
     *
     * @param appId
     * @param appSecret
     */
    public void init(String appId, String appSecret, String clientToken) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.clientToken = clientToken;
        // Only the config is built here; appId, appSecret and clientToken are stored but not read
        // by any method shown.
        config2 = new RequestConfig();

    }

    /**
     * Adds login-expiry handling on top of sendRequest and returns the same business id; success
     * results are handed to the caller unchanged.
     */
    public String request(String method, String url, Map<String, String> header, Object body, boolean intercepted, Type type,
                          RequestCallback callback) {

        return sendRequest(method, url, header, body, intercepted,type, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess(o);
                // Logged after the caller's onSuccess returns, so the log line comes after
                // whatever work the callback does.
                LogUtils2.log(" url = " + url + " Object o=" + o.toString());

            }

            @Override
            public void onError(QiWuError error) {
                String retCode = error.getSourceCode();
                LogUtils2.logTagged("LOGIN_TEST", "onError retCode = " + retCode + " url = " + url);
                // getSourceCode returns a String, so each code is turned into text before
                // comparing; "30001" or "30007" fires the listener, while codes such as "-1" from
                // a cancelled request do not.
                if (String.valueOf(30001).equals(retCode)
                        || String.valueOf(30007).equals(retCode)) {
                    handleLoginExpired();

                }   else if (String.valueOf(30003).equals(retCode)) {
                    // 30003 is recognised but not handled here
                }
                // Runs for every error, including 30001 and 30007, and always after the login
                // listener has been called.
                callback.onError(error);
            }
        });
    }


    public void handleLoginExpired() {
        // Copied to a local first, so a setListener(null) on another thread between the null check
        // and the call cannot cause a NullPointerException.
        VoidCallback listener = this.listener;
        if (listener != null) {
            listener.onResult();
        }
    }


    public void setListener(VoidCallback listener) {
        this.listener = listener;
    }

    /**
     * 完整的网络请求基础方法
     *
     * @param method          请求method
     * @param url             请求地址
     * @param headerInfoMap   header对象
     * @param body            body
     * @param callback        回调
     * @return 请求业务ID
     */
    public String sendRequest(String method, String url,
                              Map<String, String> headerInfoMap, Object body,
                              boolean needIntercepted,Type type, RequestCallback callback) {
        // A fresh UUID per call; it is both the id given to httpClient.call and the value returned
        // to the caller.
        final String businessId = UUID.randomUUID().toString();
        final HttpRequest finalRequest = HttpRequest.create()
                .setUrl(url)
                .addHeaders(headerInfoMap)
                .setBody(body)
                .setMethod(method);

        LogUtils2.log("finalRequest =" + finalRequest + " businessId=" + businessId);
        httpClient.call(businessId, finalRequest, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) throws Exception {
                // The whole response is read as text before any parsing, which also lets it be
                // logged in full.
                String srcString = response.readText();

                Log.d(TAG, String.format(
                        "response = \n url = %s \n header = %s \n srcString = %s",
                        url, response.getHeaders(), srcString));
                // Class objects are compared by identity; only JSONObject.class and
                // DataWrapper.class produce an onSuccess, and for any other type no callback is
                // made. A body that is not valid JSON makes new JSONObject throw, and that
                // exception leaves this onSuccess, which declares throws Exception.
                if (type== JSONObject.class){
                    callback.onSuccess(new JSONObject(srcString));
                }else if (type==DataWrapper.class){
                    callback.onSuccess(new DataWrapper(srcString));

                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, String.format("onCancel: \n url = %s", url));
                // Cancellation is reported through onError rather than a callback of its own, with
                // "-1" as the code, so request passes it on without calling the login listener.
                callback.onError(new QiWuError("请求已取消", "Cancel", TAG, "-1"));
            }

            @Override
            public void onFailure(Exception ex, int code) {
                Log.d(TAG, String.format(
                        "onFailed: \n url = %s \n code = %s , exception = %s",
                        url, code, ex.getMessage()));
                // The failure code is stored as a string and the exception is kept only by its
                // class name, so a code such as 404 arrives as "404".
                callback.onError(new QiWuError(
                        "网络异常，请检查网络", null,
                        ex.getClass().getName(), String.valueOf(code)));
            }
        });
        return businessId;
    }


    /**
     * Serializable holder for a publisher id and an ad space id as ints, the same pair that
     * requestAd sends as pub and adspace.
     */
    static public class AdRequestParams implements Serializable{
        private int pub;
        private int adSpace;
    }


}
