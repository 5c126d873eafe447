/*
 * Sets up and serves the ad features. Callers set app ids with the chained setters, then call
 * init, which starts the three ad SDKs and the local database and uploads pending tracking rows
 * for a logged-in user. Every query method first checks sdkInitialized and fails at once without
 * it. queryAdInfo and loadNativeAds answer through callbacks after server requests, while
 * queryLaunchAd answers on the caller's thread. Native ads are grouped by ad unit, loaded in
 * parallel, counted as each load answers, and reported once through reportNativeAds. Work config
 * lookups go through a one-entry cache filled by AdInfoQueryTask and AdInfoQueryCallback on a
 * single-thread executor.
 */
package com.dravavio.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dravavio.addata.abstractClass.AbstractAdContainer;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.ad.bytedance.BytedanceAdHelper;
import com.dravavio.ad.instance.ChatAdManager;
import com.dravavio.ad.instance.SplashAdManager;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.Util.DataBeseManager;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.qiwuentity.AdLabel;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdInfoManager {

    private final static String LOG_TAG = "AdInfoManager";
    /**
     * Created by the first getInstance call and kept for the process.
     */
    private static AdInfoManager instance;
    private static String DATABASE_NAME = "QIWU_AD_DataBase_V1";
    /**
     * Set true only as the last step of init, so if an SDK init throws, the flag stays false and
     * init can run again.
     */
    public boolean sdkInitialized = false;
    /**
     * Filled in init from the service client, not from the int passed to init; it is sent with
     * uploaded tracking rows.
     */
    public String channelId = "";
    /**
     * Kept from init and sent with each tracking upload.
     */
    public String jso = "";
    // 优量汇相关配置信息

    public String gdtAppId = "";

    /**
     * 头条
     */
    public String bytedanceAppId = "";

    public String adUnitId = "";

    public String extraParam = "";

    /**
     * 快手媒体ID
     */
    public String kuaishouAppId = "";

    public String trackingId = "";
    /**
     * One thread, so queued AdInfoQueryTask runs happen one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    // key: workId, value: 查询失败时为null
    public Map<String, AdSettings> adInfoCache = new HashMap<>();  // 缓存结果

    public static AdInfoManager getInstance() {
        if(instance == null) instance = new AdInfoManager();
        return instance;
    }

    /**
     * The app ids must be set before this call, since the SDKs read them here. The int channelId
     * goes to the GDT global setting, while the field takes the service client's channel. Calls
     * after a successful init only log and return.
     */
    public void init(Context context, int channelId, String jso) {

        LogUtils2.debug("[AD_TEST]: ad init");

        if(sdkInitialized) return;
        this.jso = jso;
        this.channelId = QiWuServiceClient.getInstance().getChannelId();
        GDTAdSdk.init(context, gdtAppId);      // 优量汇广告SDK
        GlobalSetting.setChannel(channelId);
        // Empty strings are passed as they are if the setters were never called.
        BytedanceAdHelper.init(context,bytedanceAppId);
        //快手
        SdkConfig config = new SdkConfig.Builder()
                .appId(kuaishouAppId)
                .appName(AppUtils.getAppName())
                .showNotification(true)
                .debug(true)
                .build();
        KsAdSDK.init(context, config);


        //数据库初始化
        DataBeseManager.getInstance();
        // The database must be ready before uploadBuriedPoints below, which queries it.
        DataBeseManager.init(context,DATABASE_NAME);

        // The upload sends the current user id, so it only runs for a logged-in user.
        if(QiWuServiceClient.getInstance().isLoggedIn()) {
            this.uploadBuriedPoints();
        }
        sdkInitialized = true;
    }

    public String getTrackingId(){
        return this.trackingId;
    }

    public String getKuaishouAppId(){
        return  this.kuaishouAppId;
    }

    public String getExtraParam() {
        return this.extraParam;
    }

    public String getGdtAppId(){
        return this.gdtAppId;
    }

    public String getAdUnitId(){
        return  this.adUnitId;
    }

    public String getBytedanceAppId(){
        return this.bytedanceAppId;
    }

    public boolean isSdkInitialized(){
        return this.sdkInitialized;
    }


    /**
     * Fails at once when init has not run. On success the config is built on a background thread,
     * and the callback runs on the UI thread.
     */
    public void queryAdInfo(
            @NonNull Context context,
            @NonNull String bookId,
            @NonNull AdResultCallback<AbstractAdLoader> callback) {
        if(!sdkInitialized) {
            callback.onFailure();
            return;
        }

        LogUtils2.log("查询广告信息");
        QiWuServiceClient.getInstance().fetchWorkDialogConfig(
                bookId,
                new RequestCallback<AdSettings>() {
                    @Override
                    public void onSuccess(AdSettings settings) {
                        LogUtils2.log("获取信息流广告数据 " + JsonUtils.toJson2(settings));
                        // A successful reply with no settings is reported as a failure, and no
                        // config is built.
                        if(settings == null) {
                            callback.onFailure();
                            return;
                        }
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Each call gets a fresh random id for the config.
                                ChatAdManager.getInstance().initConfig(UUID.randomUUID().toString(), settings);
                                // the callers show the ad in their views: the loader goes back to the UI thread
                                AbstractAdLoader base = ChatAdManager.getInstance().getBase();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(base);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(QiWuError error) {
                        callback.onFailure();
                    }
                }
        );
    }

    /**
     * On a cache hit, including a cached failure (null), the consumer runs at once on the caller's
     * thread. Otherwise the work goes to the executor, where the task checks the cache again
     * before fetching.
     */
    private void queryWorkInfo(
            @NonNull String workId,
            @NonNull Consumer<AdSettings> consumer
    ) {
        if(adInfoCache.containsKey(workId)) {
            LogUtils2.log("已有作品信息");
            consumer.accept(adInfoCache.get(workId));
            return;
        }
        executor.execute(new AdInfoQueryTask(this, workId, consumer));
    }

    /**
     * Returns at once whatever the client had cached for an empty work id, possibly null. The
     * fetch started below runs without waiting, and its result is only logged here, so this call's
     * return value never includes it.
     */
    private SplashAdConfig fetchSplashAdConfig() {
        SplashAdConfig config = null;
        LogUtils2.log("获取广告信息");
        String workId = "";
        config = QiWuServiceClient.getInstance().getCachedSplashAdConfig(workId);
        QiWuServiceClient.getInstance().fetchSplashAdConfig(
                new RequestCallback<SplashAdConfig>() {
                    @Override
                    public void onSuccess(SplashAdConfig config) {
                        LogUtils2.log("SplashAdConfig 获取广告数据 " + JsonUtils.toJson2(config));
                    }

                    @Override
                    public void onError(QiWuError error) {

                    }
                }
        );
        return config;
    }

    public interface AdResultCallback<T> {
        void onFailure();
        void onSuccess(T data);
    }

    /**
     * Wraps the key as the "custom_key" dev extra of GDT load parameters.
     */
    public static LoadAdParams buildLoadAdParams(String key) {
        Map<String, String> extra = new HashMap<>();
        extra.put("custom_key", key);
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extra);
        return loadAdParams;
    }

    /**
     * Rounds a millisecond time down to local midnight using the zone's raw offset, which leaves
     * out daylight saving. For UTC+8 the offset is 28,800,000. A start of 1,000,000,000 gives
     * (1,000,000,000 + 28,800,000) % 86,400,000 = 78,400,000, and the result is 921,600,000. The
     * day length, 86,400,000, fits in an int.
     */
    public static  long startOfDay(long startTime){
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getRawOffset();
        return startTime - (startTime + offset)%(1000*60*60*24);
    }

    /**
     * Runs synchronously, and the callback fires on the caller's thread. A logged-out user gets
     * onFailure even after init.
     */
    public void queryLaunchAd(AdResultCallback<AbstractAdContainer> callback) {

        LogUtils2.debug(LOG_TAG,"queryLaunchAd --IsSDkInit:"+sdkInitialized);

        if(!sdkInitialized){
            callback.onFailure();
            return;
        }
        LogUtils2.debug(LOG_TAG,"queryLaunchAd --isLogin:"+QiWuServiceClient.getInstance().isLoggedIn());
        if(QiWuServiceClient.getInstance().isLoggedIn()) {
            // May be null when nothing was cached. It is passed to updateConfig and success is
            // reported anyway.
            SplashAdConfig config = fetchSplashAdConfig();
            LogUtils2.log("广告信息 " + JsonUtils.toJson2(config));
            SplashAdManager.getInstance().updateConfig(config);
            callback.onSuccess(SplashAdManager.getInstance().asBaseAd());
        } else {
            callback.onFailure();
        }
    }

    /**
     * Fetches the ad labels, keeps those whose label type equals bookId, and groups them by ad
     * unit id. It starts one GDT native load per group and gives a single answer once every load
     * has answered. A failed label fetch ends in onNoAd, not onError.
     */
    public void loadNativeAds(
            @NonNull Context context,
            @NonNull String bookId,
            @NonNull ManualRenderAdHelper adHelper,
            @NonNull AdLoadCallback<List<AdDataItem>> callback) {

        if(!sdkInitialized) {
            callback.onNoAd();
            return;
        }
        QiWuServiceClient.getInstance().fetchLabelTypes(new RequestCallback<List<AdLabel>>() {
            @Override
            public void onSuccess(List<AdLabel> result) {
                Map<String, List<AdLabel>> groupMap = new HashMap<>();
                // Labels with another type never create or join a group. For example, (A, bookId),
                // (A, other), (B, bookId) gives A with one label and B with one.
                for(AdLabel label : result) {
                    if(groupMap.containsKey(label.getAdId())){
                        if(label.getLabelType().equals(bookId)){
                            groupMap.get(label.getAdId()).add(label);
                        }
                    } else {
                        if(label.getLabelType().equals(bookId)) {
                            List<AdLabel> labels = new ArrayList<>();
                            labels.add(label);
                            groupMap.put(label.getAdId(),labels);
                        }
                    }
                }

                // A one-element array so the listener classes can change the count; total is the
                // number of loads to wait for. firstError keeps the first failure for the one report.
                final int[] adLoadIndex = {0};
                final String[] firstError = {null};
                int total = groupMap.size();
                List<AdDataItem> items=new ArrayList<>();
                Map<String ,NativeUnifiedADData> dataMap = new HashMap<>();

                // 查询无广告
                if(groupMap.size() == 0) {
                    callback.onNoAd();
                    return;
                }

                for (Map.Entry<String ,List<AdLabel>> entry: groupMap.entrySet()){
                    // Each group's load asks for as many ads as the group has labels, read when
                    // loadData is called. Both listener methods count one answer, and whichever
                    // brings the count to total reports.
                    new NativeUnifiedAD(context, entry.getKey(), new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> list) {
                            adLoadIndex[0] += 1;
                            if(list.size() > 0) {
                                for (NativeUnifiedADData data:list){
                                    // Each ad takes the group's first remaining label, and ads
                                    // beyond the label count are dropped. A group with two labels
                                    // that gets three ads yields two items.
                                    if(entry.getValue().size() > 0) {
                                        AdDataItem item = new AdDataItem();
                                        //去除广告ID重复
                                        item.setAdId(entry.getKey()+entry.getValue().get(0).getPosition());
                                        item.setWorkId(entry.getValue().get(0).getPosition());
                                        item.setChapterId(entry.getValue().get(0).getOpen());
                                        item.setTitle(data.getTitle());
                                        item.setDescription(data.getDesc());
                                        item.setIconUrl(data.getIconUrl());
                                        item.setPatternType(data.getAdPatternType());
                                        // Keyed by the item id, so the render helper can find the
                                        // ad data for an item.
                                        dataMap.put(item.getAdId(), data);
                                        // Removing the used label makes the next ad take the next
                                        // one.
                                        entry.getValue().remove(0);
                                        items.add(item);
                                    }
                                }
                            }

                            if(adLoadIndex[0] == total){
                                reportNativeAds(items, dataMap, firstError[0], adHelper, callback);
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // Only the first failure text is kept. Later failures still count
                            // toward total but change nothing.
                            if (firstError[0] == null) {
                                firstError[0] = "错误码： "+ adError.getErrorCode() + "  错误信息" + adError.getErrorMsg();
                            }
                            // Counted after the error is stored, so a report started here already
                            // sees it.
                            adLoadIndex[0] += 1;
                            if(adLoadIndex[0] == total){
                                reportNativeAds(items, dataMap, firstError[0], adHelper, callback);
                            }
                        }
                    }).loadData(entry.getValue().size());


                }

                }

            @Override
            public void onError(QiWuError error) {
                callback.onNoAd();
            }
        });

    }

    /**
     * The one answer of a loadNativeAds call, once every load has answered: the ads, whose data
     * goes to the helper first so that they can be bound; else the first failure; else no ad.
     */
    private static void reportNativeAds(List<AdDataItem> items, Map<String, NativeUnifiedADData> dataMap, String error,
                                        ManualRenderAdHelper adHelper, AdLoadCallback<List<AdDataItem>> callback) {
        // Ads win over errors. If three units load and one fails, the two with ads still reach
        // onLoaded and the error is dropped.
        if (items.size() > 0) {
            adHelper.updateAds(dataMap);
            callback.onLoaded(items);
        } else if (error != null) {
            callback.onError(error);
        } else {
            callback.onNoAd();
        }
    }

    public interface AdLoadCallback<T> {
        void onLoaded(T data);
        void onNoAd();

        /**
         * Receives the first failed load's code and message text.
         */
        void onError(String message);
    }

    public interface AdVideoCallback<T> {
        void onVideoLoaded(T data, TTFullScreenVideoAd videoAd);
        void onInterstitialLoaded(T data, UnifiedInterstitialAD interstitialAD);
        void onVideoClosed();
        void onNoAd();
        void onError(String message);
    }

    public interface AdPlaybackListener {
        void onPlaybackStart();
        void onPlaybackEnd();
        void onTimeUpdate(long timeMs);
        void onDurationUpdate(long durationMs);
    }

    /**
     * Each setter returns this for chaining. Only the GDT, Bytedance and Kuaishou ids reach the
     * SDKs, and only when set before init. The ad unit id, extra param and tracking id are only
     * stored and returned.
     */
    public AdInfoManager setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public AdInfoManager setKuaishouAppId(String kuaishouAppId) {
        this.kuaishouAppId = kuaishouAppId;
        return this;
    }

    public AdInfoManager setExtraParam(String extraParam) {
        this.extraParam = extraParam;
        return this;
    }

    public AdInfoManager setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
        return this;
    }

    public AdInfoManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdInfoManager setBytedanceAppId(String bytedanceAppId) {
        this.bytedanceAppId = bytedanceAppId;
        return this;
    }

    /**
     * On a background task, reads the rows whose IsPutDown is 0 and sends them in one JSON body
     * with system, jso, channel and user id. On success it marks each of them 1, so later calls
     * skip them.
     */
    public void uploadBuriedPoints(){
        ThreadUtils.execute(new ThreadUtils.Task(new Runnable() {
            @Override
            public void run() {
                LogUtils2.log("开发埋点请求 " + System.currentTimeMillis());
                List<ChatAdDaoEntity> entityList = AdDataBaseAction.getInstance().queryByQueryBuilder(ChatAdDaoEntityDao.Properties.IsPutDown.eq(0));
                // No pending rows means no request.
                if(entityList.size() <= 0) return;
                LogUtils2.log("提交数据  "+entityList.size());
                Map< String ,Object> params=new HashMap<>();
                params.put("buriedPoint", entityList);
                params.put("equipmentSystem", "android");
                params.put("jso", jso);
                params.put("channelId",channelId);
                params.put("userId",QiWuServiceClient.getInstance().getCurrentUserId());
                LogUtils2.trace("uploadAdData param:" +  JsonUtils.toJson2(params));
                QiWuServiceClient.getInstance().uploadAdData(
                        JsonUtils.toJson2(params),
                        new RequestCallback<List<String>>() {
                            @Override
                            public void onSuccess(List<String> result) {
                                LogUtils2.log("获取结果 " + result.size()+"   list.size():"+entityList.size());
                                // Every row read is marked, whatever the returned list holds.
                                for(int i=0;i<entityList.size();i++){
                                    ChatAdDaoEntity entity=entityList.get(i);
                                    entity.setIsPutDown(1);
                                    AdDataBaseAction.getInstance().update(entity);
                                }
                                LogUtils2.log("结束埋点请求 " + System.currentTimeMillis());
                            }

                            // On failure the rows stay at 0 and are sent again by the next call.
                            @Override
                            public void onError(QiWuError error) {

                            }
                        }
                );
            }
        }));
    }
}
