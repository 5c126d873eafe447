/*
 * Sends a POST whose JSON body is a fixed set of device fields plus the requested ad type, to the
 * URL stored in ConfigRegistry under URL_KEY. The call goes through this object's own HttpClient
 * under a random request id. Its callback passes failure and success on to the AdLoader listener
 * and only logs cancellation. cancel has an empty body.
 */
package com.dravavio.advertising.data;

import android.view.ViewGroup;

import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.http.HttpClient;
import com.dravavio.tool.utils.http.HttpRequest;
import com.dravavio.tool.utils.http.HttpResponse;
import com.dravavio.tool.utils.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds and posts one ad request; the listener gets the reply's JSON or the failure.
 */
public class AdRequest {
   /** ConfigRegistry key of the ad server's request URL (POST /v3/ad/ltad). */
   public static final String URL_KEY = "/Advertising/RequestUrl";
   private static final String TAG = "YuqueAD";
   /**
    * Each AdRequest owns its own client, and AdLoader makes a new AdRequest for every call.
    */
   private final HttpClient client;

   public AdRequest() {
      this.client = new HttpClient();
   }

   public void request(int type, ViewGroup creativeArea, AdLoader.AdLoadListener listener) {
      Map<String, String> headers = new HashMap<>();
      headers.put("Content-Type", "application/json");
   
      // Only ad_type depends on the arguments; every other field is a constant, mostly an empty
      // string or 0.
      Map<String, Object> data = new HashMap<>();
      data.put("channel_id", "test001");
      data.put("ad_type", type);
      data.put("ip", "");
      data.put("os", 2);
      data.put("osv", "");              //操作系统版本号
      data.put("carrier", 0);
      data.put("network", 0);
      data.put("resolution", "");       //分辨率信息 如：1080*2160
      data.put("density", "");
      data.put("adid", "");
      data.put("oaid", "");
      data.put("imei", "");
      data.put("imei_md5", "");
      data.put("imsi", "");
      data.put("idfa", "");
      data.put("idfv", "");
      data.put("mac", "");              //Mac地址
      data.put("orientation", 0);
      data.put("vendor", "");           //生产商
      data.put("model", "");            //机型
      data.put("brand", "");            //品牌
      data.put("lan", "");              //语言
      data.put("name", "");             //app名称
      data.put("package_name", "");
      data.put("app_version", "");
      data.put("app_version_code", "");
      data.put("media_type", "");
      data.put("user_agent", "");
      data.put("height", "");
      data.put("width", "");
      data.put("adslot_height", "");
      data.put("adslot_width", "");
      data.put("device_type", 1);
      data.put("dpi", "");
      data.put("api_level", "");
      data.put("serial_id", "");

      // The URL is read from ConfigRegistry on every call, so a changed registry value applies to
      // the next request.
      HttpRequest request = HttpRequest.create()
                        .setUrl(ConfigRegistry.getInstance().getString(URL_KEY))
                        .addHeaders(headers)
                        .setBody(JsonUtils.toJson2(data))
                        .setMethod("POST");
      // Each call gets a fresh random UUID as its id in the client.
      String requestId = UUID.randomUUID().toString();
      client.call(requestId, request, new ResponseCallback() {
         // Cancellation is only logged; the listener hears neither success nor failure.
         @Override
         public void onCancel() {
            LogUtils2.F(TAG, "onCancel");
         }

         @Override
         public void onFailure(Exception e, int id) {
            LogUtils2.F(TAG, "onFailed:" + e.getMessage());
            // The id the client supplies becomes the listener's errorCode, and the exception
            // message becomes errorMsg.
            listener.onFail(id, e.getMessage());
         }

         @Override
         public void onSuccess(HttpResponse response) throws Exception {
            // If readText throws, the exception leaves this method before listener.onSuccess runs.
            String json = response.readText();
            LogUtils2.F(TAG, "onResponse:" + json);
            listener.onSuccess(json);
         }
      });
   }

   public void cancel() {
   }

}
