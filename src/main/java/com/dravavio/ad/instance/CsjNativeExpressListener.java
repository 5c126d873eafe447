/*
 * Receives the load result of an express feed ad request from openadsdk and decides whether to
 * render the ad, drop it, or fall back to the next source through adManager.retryNextPriority.
 * Every outcome is set on the shared ChatAdDaoEntity and saved with AdDataBaseAction. A loaded ad
 * is stored in adManager.ttNativeAd and its app name is read by reflection for AdStrategyManager's
 * repetition check. A CsjAdInteractionListener built from this object then takes over the render,
 * click and dismiss events. The expectedTag given at construction is compared with
 * adManager.adPosition, so an ad that arrives after the position changed is dropped.
 */
package com.dravavio.ad.instance;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.tool.utils.LogUtils2;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * --------------------------------------------
 * 功能描述：穿山甲原生广告加载回调监听
 * --------------------------------------------
 */
public class CsjNativeExpressListener implements TTAdNative.NativeExpressAdListener{
    /**
     * Shared manager; this class and the interaction listener read and write its ttNativeAd and
     * adPosition fields.
     */
    public final ChatAdManager adManager ;
    public final ChatAdDaoEntity entity ;
    public final Context context ;
    public final AdData2 adData ;
    public final ViewGroup container ;
    public final ViewGroup parentContainer ;
    public final AdSettings.InfoStream.InfoStreamConfig config ;
    public final AbstractAdLoader.AdCallback callback ;
    /**
     * The adPosition value at request time; a later mismatch marks the result as stale.
     */
    public final String expectedTag ;

    public CsjNativeExpressListener(ChatAdManager adManager, ChatAdDaoEntity entity, Context context, AdData2 adData, ViewGroup container, ViewGroup parentContainer, AdSettings.InfoStream.InfoStreamConfig infoStreamConfig, AbstractAdLoader.AdCallback callback, String expectedTag) {
        this.adManager = adManager;
        this.entity = entity;
        this.context = context;
        this.adData = adData;
        this.container = container;
        this.parentContainer = parentContainer;
        this.config = infoStreamConfig;
        this.callback = callback;
        this.expectedTag = expectedTag;
    }


    // 通过反射从广告对象中读取应用名
    private String findAppName(TTNativeExpressAd ad){
        // Scans the fields of the ad's runtime class for one named "l", whose object holds the
        // candidate name fields.
        Class<?> aClass = ad.getClass();
        try {
            Field[] declaredFields = aClass.getDeclaredFields();
            // Only the ad's own class and its direct superclass are searched. If both have no
            // fields, null is returned.
            while (true){
                // The direct superclass is tried only when the ad's own class declares no fields,
                // and no higher class is ever searched.
                if(declaredFields.length == 0){
                    if(aClass.getSuperclass() != null){
                        declaredFields = aClass.getSuperclass().getDeclaredFields();
                        if(declaredFields.length == 0)
                            return null;
                    }else{
                        LogUtils2.F("aClass.getSuperclass(): null");
                        return null;
                    }
                }
                LogUtils2.F("declaredFields size:" + declaredFields.length);
                for(int i=0;i< declaredFields.length;i++){
                    Field field = declaredFields[i];
                    field.setAccessible(true);
                    // Only the first "l" field is used. A null value ends the scan, and the method
                    // returns null.
                    if("l".equals(field.getName())){
                        Object lObject = field.get(ad);
                        if(lObject == null)
                            break;
                        Field[] lFields = lObject.getClass().getDeclaredFields();
                        for(int li=0;li<lFields.length;li++){
                            Field lField = lFields[li];
                            lField.setAccessible(true);
                            // appName restarts empty for each field of the "l" object, so values
                            // are never combined. The first of kt, j, yi or q in declaration order
                            // with a non-empty value wins, and for kt the name is the app_name key
                            // of its JSON.
                            String appName = "";
                            if("kt".equals(lField.getName())){
                                String lValue = (String)lField.get(lObject);
                                LogUtils2.F(ChatAdManager.getTag(),"json:" + lValue);
                                if(!TextUtils.isEmpty(lValue)){
                                    // A malformed kt string throws JSONException, which is caught
                                    // below, so the method returns null.
                                    JSONObject jsonObject = new JSONObject(lValue);
                                    appName = jsonObject.optString("app_name");
                                    LogUtils2.F(ChatAdManager.getTag(),"title:" + appName);
                                }
                            }

                            if("j".equals(lField.getName()) && TextUtils.isEmpty(appName)){
                                appName = (String)lField.get(lObject);
                                LogUtils2.F("j: " + appName);
                            }
                            if("yi".equals(lField.getName()) && TextUtils.isEmpty(appName)){
                                appName = (String)lField.get(lObject);
                                LogUtils2.F("yi: " + appName);
                            }

                            if("q".equals(lField.getName()) && TextUtils.isEmpty(appName)){
                                appName = (String)lField.get(lObject);
                                LogUtils2.F("q: " + appName);
                            }

                            if(!TextUtils.isEmpty(appName))
                                return appName;
                        }

                    }
                }
                // The loop body always runs once; this break leaves it whether or not a name was
                // found.
                break;
            }

        }catch (Exception e){
            // Reflection errors, JSON errors and a ClassCastException on a non-String field all
            // end here and give null.
            e.printStackTrace();
            LogUtils2.F("xpDeclaredField :" + e.getMessage());
        }
        return null;
    }


    @Override
    public void onError(int code, String message) {
        LogUtils2.F("穿山甲 广告请求失败 code："+code +"  message:"+message);
        entity.setCode(String.valueOf(code));
        entity.setError(message);
        AdDataBaseAction.getInstance().update(entity);
        // A failed request moves on to the next configured source, reusing the same container and
        // callback.
        adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), callback);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // Load is marked before the list is checked, so an empty result still saves isLoad=1
        // together with error 50004.
        entity.setIsLoad(1);
        AdDataBaseAction.getInstance().update(entity);
        if (ads.size() > 0){
            // Only the first ad is used; any further ads in the list are neither kept nor
            // destroyed here.
            adManager.ttNativeAd = ads.get(0) ;
            //添加重复判断
            String appName = findAppName(ads.get(0)) ;
            // The name can be null when reflection found nothing, and the repetition check
            // receives that same value.
            entity.setAd_title(appName);
            // A stale result is destroyed at once and gets no interaction listener, so no render
            // callback follows for it.
            if (!adManager.adPosition.equals(expectedTag)){
                entity.setCode("50011");
                entity.setError("穿山甲进行广告下载完成但是bot已经切换 不进行展示");
                AdDataBaseAction.getInstance().update(entity);
                adManager.ttNativeAd.destroy();
                adManager.ttNativeAd = null ;
            }else {
                AdStrategyManager.getInstance().checkRepetition(entity, appName,"csjplatform",config.getPriority(),config.getAdId(),true);
                // The listener is attached before render() so that onRenderSuccess and
                // onRenderFail reach it.
                adManager.ttNativeAd.setExpressInteractionListener(new CsjAdInteractionListener(this));

                ChatAdManager.setupDislike(adManager, context, container, adManager.ttNativeAd, false);
                adManager.ttNativeAd.render();

                callback.onAdFailed(adData);
            }
        }else {
            // An empty list is treated like a request error: code 50004 is saved and the next
            // priority is tried.
            entity.setCode("50004");
            entity.setError("穿山甲进行广告加载回调 onADLoaded 没有加载广告信息");
            AdDataBaseAction.getInstance().update(entity);
            adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), callback);
        }
    }
}
