/*
 * Serves chat ads from one shared instance: in-line feed ads shown in a chat item container,
 * interstitials, and a rewarded video. initConfig fills priority-sorted config lists and turns the
 * feed and interstitial paths on through enableCache and isLoading. requestAd picks a feed config,
 * stores a new ChatAdDaoEntity row and passes it to loadChatAd, which checks app ids, calls the
 * platform's SDK loader and falls to lower priority levels through retryNextPriority. showAd rolls
 * a show chance and loads a weighted interstitial, moving along the list through
 * selectNextInterstitial after failures. SDK callbacks update that row through AdDataBaseAction
 * and report to the caller's AdCallback.
 */
package com.dravavio.ad.instance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dravavio.ad.AdInfoManager;
import com.dravavio.ad.bytedance.DislikeDialog;
import com.dravavio.ad.qiwuAd.QiWuAdLoader;
import com.dravavio.addata.AdInfoBean;
import com.dravavio.addata.AdParameterBean;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings.InfoStream;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings.InfoStream.InfoStreamConfig;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings.Interstitial;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ScreenUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsScene;
import com.renberia.csj.csjgm.GroMoreAdImpl;
import com.renberia.csj.csjgm.base.InfoAdCallback;
import com.renberia.csj.csjgm.base.NativeAdCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The flags enableCache and isLoading, plus adPosition, adUnitId, maxRetryCount, timeoutSeconds,
 * loadAdWithDefaults and the AdCallback type, are not declared here and so come from
 * AbstractAdLoader. The listener objects built below receive this manager as their first argument,
 * so they can reach its public fields.
 */
public class ChatAdManager extends AbstractAdLoader {
    /**
     * Feed configs, created empty by initConfig and kept sorted from highest to lowest priority,
     * so index 0 holds a config of the top level. requestAd, retryNextPriority and the weighted
     * draw all depend on that order.
     */
    public List<AdSettings.InfoStream.InfoStreamConfig> infoStreamConfigs;

    /**
     * Appends the given configs and re-sorts the whole list, so calling it twice merges both
     * batches into one order. The list must already exist, because initConfig creates it, and must
     * end up non-empty, since get(0) is read afterwards; initConfig only calls it with a non-empty
     * batch.
     */
    public void addInfoStreamConfigs(List<AdSettings.InfoStream.InfoStreamConfig> infoStreamConfigs) {
        this.infoStreamConfigs.addAll(infoStreamConfigs);
        // Collections.sort is stable, so configs of equal priority keep their incoming order, and
        // that order is what the weighted draw and the next-level walk see. Example: incoming
        // priorities 1, 3, 2 become 3, 2, 1.
        Collections.sort(this.infoStreamConfigs, new Comparator<AdSettings.InfoStream.InfoStreamConfig>() {
            @Override
            public int compare(AdSettings.InfoStream.InfoStreamConfig o1, AdSettings.InfoStream.InfoStreamConfig o2) {
                return o2.getPriority() - o1.getPriority();
            }
        });
        // The retry count is set to the top priority value itself; with the example above it
        // becomes 3.
        setRetryCount(this.infoStreamConfigs.get(0).getPriority());
    }


    /**
     * Interstitial configs, kept sorted from highest to lowest priority like the feed list;
     * selectNextInterstitial walks them by index in this order.
     */
    public List<AdSettings.Interstitial.InterstitialConfig> interstitialConfigs;

    /**
     * Same merge-and-sort as the feed configs, and it also needs a non-empty result for get(0).
     */
    public void addInterstitialConfigs(List<AdSettings.Interstitial.InterstitialConfig> interstitialConfigs) {
        this.interstitialConfigs.addAll(interstitialConfigs);
        Collections.sort(this.interstitialConfigs, new Comparator<AdSettings.Interstitial.InterstitialConfig>() {
            @Override
            public int compare(AdSettings.Interstitial.InterstitialConfig o1, AdSettings.Interstitial.InterstitialConfig o2) {
                return o2.getPriority() - o1.getPriority();
            }
        });
        // adUnitId takes the suitation string of the top-priority interstitial, not its ad id.
        adUnitId = this.interstitialConfigs.get(0).getSuitation();

    }


    public Map<String, Integer> weightMap;
    public Map<String, Integer> priceMap;


    /**
     * Created lazily by getInstance; every later call returns this same object, so configuration
     * set by initConfig is shared by all callers.
     */
    private static ChatAdManager instance;

    /**
     * The new instance has no config lists until initConfig creates them.
     */
    public static ChatAdManager getInstance() {
        if (instance == null) {
            instance = new ChatAdManager();
        }
        return instance;
    }

    /**
     * Resets and rebuilds all configuration from one AdSettings object. Each ad kind counts as
     * enabled only when its section exists, its open flag is exactly 1 and it holds at least one
     * config; any other open value leaves it off.
     */
    public void initConfig(String adPosition, AdSettings mAdSettings) {
        this.adPosition = adPosition;
        // Both flags start off, so a section that is closed in the new settings stays disabled
        // even if an earlier call had enabled it.
        enableCache = false;
        isLoading = false;

        // Fresh lists drop any configs from a previous call instead of merging with them.
        infoStreamConfigs = new ArrayList<>();
        interstitialConfigs = new ArrayList<>();
        bannerConfigs = new ArrayList<>();
        if (mAdSettings.getInfoStream() != null && mAdSettings.getInfoStream().getOpen() == 1 && mAdSettings.getInfoStream().getConfigs().size() > 0) {
            enableCache = true;
            LogUtils2.log("初始化信息流广告信息 ");
            // These inherited values feed every AdData2 built in loadChatAd: maxRetryCount comes
            // from the cmd ad count and configId from the show interval, while timeoutSeconds
            // takes the screen limit.
            this.maxRetryCount = mAdSettings.getInfoStream().getCmdAd();
            this.timeoutSeconds = mAdSettings.getInfoStream().getScreenLimits();
            LogUtils2.log("获取屏幕限制 " + mAdSettings.getInfoStream().getScreenLimits());
            this.configId = mAdSettings.getInfoStream().getShowTimeInterval();
            addInfoStreamConfigs(mAdSettings.getInfoStream().getConfigs());
        }

        // isLoading acts as the interstitial switch: showAd refuses to run while it is false.
        if (mAdSettings.getInterstitial() != null && mAdSettings.getInterstitial().getOpen() == 1 && mAdSettings.getInterstitial().getConfigs().size() > 0) {
            isLoading = true;

            addInterstitialConfigs(mAdSettings.getInterstitial().getConfigs());
        }

        // Bot-trigger configs are only collected; they are not sorted and no flag is set for them,
        // so on their own they do not keep the manager from being destroyed below.
        if (mAdSettings.getBotTrigger() != null && mAdSettings.getBotTrigger().getOpen() == 1 && mAdSettings.getBotTrigger().getConfigs().size() > 0) {
            bannerConfigs.addAll(mAdSettings.getBotTrigger().getConfigs());

        }

        // 如果都没开启， 则destroy
        if (!enableCache && !isLoading) {
            // With neither feed nor interstitial enabled, destroy clears both config lists and
            // releases any held ads, leaving bannerConfigs untouched.
            destroy();
        }
    }

    /**
     * Passed into each AdData2; initConfig overwrites it with the feed's show interval.
     */
    public String configId = "0";
    public List<AdSettings.BotTrigger.BotTriggerConfig> bannerConfigs;


    /**
     * Turns both paths off and releases held ads, so requestAd and showAd each answer 50001 until
     * initConfig runs again. It calls clear on both config lists, so it expects initConfig to have
     * created them.
     */
    @Override
    public void destroy() {
        enableCache = false;
        isLoading = false;
        adPosition = "";
        interstitialConfigs.clear();
        infoStreamConfigs.clear();

        // adView and fullScreenVideoAd are only dropped, while the express views, the
        // TTNativeExpressAd and the interstitial get destroy called before being dropped.
        if (adView != null) {
            adView = null;
        }
        if (nativeExpressView != null) {
            nativeExpressView.destroy();
            nativeExpressView = null;
        }
        if (ttNativeAd != null) {
            ttNativeAd.destroy();
            ttNativeAd = null;
        }
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // The info ad loaded through GroMoreAdImpl is held by that singleton rather than by a
        // field here, so it is released there.
        GroMoreAdImpl.getInstance().destroyInfoAd();
    }

    public void preload(Context context, AdCallback adCallback) {

    }


    /**
     * 加载聊天信息流广告
     *
     * @param activity
     */
    @Override
    public void requestAd(Context activity, InfoStreamConfig infoStreamConfig, String currentId, String targetAdUnitId, ViewGroup view, ViewGroup itemView, AdCallback adCallback) {
        LogUtils2.logWithTag(TAG, "updateInfoStreamAd 更新信息流广告");
        // enableCache is the feed switch set by initConfig; when it is off, no row is written and
        // the callback gets 50001 at once.
        if (enableCache) {
            if (infoStreamConfig == null) {
                // Without a config, the top of the sorted list is used, so the draw below happens
                // within the highest priority level.
                infoStreamConfig = infoStreamConfigs.get(0);
            }
            AdSettings.InfoStream.InfoStreamConfig necessaryConfig = null;
            // A non-empty targetAdUnitId pins the config with that exact ad id; if none has it,
            // findInfoStreamById hands back infoStreamConfig itself. Otherwise
            // pickWeightedInfoStream draws among the configs on infoStreamConfig's priority level.
            if (!TextUtils.isEmpty(targetAdUnitId)) {
                necessaryConfig = findInfoStreamById(infoStreamConfig, targetAdUnitId);
            } else {
                necessaryConfig = pickWeightedInfoStream(infoStreamConfig);
            }
            // A config chosen by AdStrategyManager overrides both choices above; it is cleared
            // after loadChatAd is called, so it applies to one request only.
            if (AdStrategyManager.getInstance().getSelectedAd() != null) {
                necessaryConfig = AdStrategyManager.getInstance().getSelectedAd();
            }
            LogUtils2.log("选取高优先级---- " + necessaryConfig.getAdPlatformId());
            // The row is stored before loading starts, keyed by a random UUID, so every later SDK
            // callback can update the same record with load, render, exposure, click or error
            // data.
            ChatAdDaoEntity chatAdDaoEntity = new ChatAdDaoEntity();
            chatAdDaoEntity.setUuid(UUID.randomUUID().toString());
            chatAdDaoEntity.setAdType("InfoStream");
            chatAdDaoEntity.setCreateTime(System.currentTimeMillis());
            chatAdDaoEntity.setIsContains(1);

            /** 存入广告位的平台类型，*/
            chatAdDaoEntity.setAdPlatform(necessaryConfig.getAdPlatformId());
            /** 存入广告位的广告 appId */
            chatAdDaoEntity.setAdAPPId(necessaryConfig.getAdAppId());
            /** 存入广告位的广告广告位id*/
            chatAdDaoEntity.setThirdAdID(necessaryConfig.getAdId());
            AdDataBaseAction.getInstance().addOne(chatAdDaoEntity);

            loadChatAd(activity, chatAdDaoEntity, view, itemView, currentId, necessaryConfig, adCallback);
            AdStrategyManager.getInstance().setSelectedAd(null);
        } else {
            adCallback.onAdLoaded(null, new QiWuError("当前广告没有开启","50001","",""));
        }
    }

    /**
     * Dispatches one feed request by platform id. Each known platform first records the local app
     * id and compares it with the config's; on a match the platform loader takes over and the
     * method returns early, leaving further row updates and callbacks to that loader's listener.
     * On a mismatch the row gets 50003, the callback gets an error, and the row is saved at the
     * end.
     */
    public void loadChatAd(Context activity, ChatAdDaoEntity chatAdDaoEntity, ViewGroup containerView, ViewGroup itemView, String currentUnitId, InfoStreamConfig infoStreamConfig, AdCallback adCallback) {
        // An empty platform id returns with no callback and no row update, so the caller hears
        // nothing for that request.
        if (TextUtils.isEmpty(infoStreamConfig.getAdPlatformId())) {
            return;
        }
        LogUtils2.log("加载对话广告");
        // A new AdData2 per request carries maxRetryCount and configId from initConfig to the
        // listeners and callbacks.
        AdData2 adData = new AdData2(this.maxRetryCount, this.configId);
        chatAdDaoEntity.setAdPlatform(infoStreamConfig.getAdPlatformId());
        if (infoStreamConfig.getAdPlatformId().equals("qqadnet")) {

            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getGdtAppId());

            if (infoStreamConfig.getAdAppId().equals(AdInfoManager.getInstance().getGdtAppId())) {
                LogUtils2.log("加载优量汇广告");
                loadQqNativeAd(activity, currentUnitId, chatAdDaoEntity, containerView, itemView, infoStreamConfig, adData, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地:" + AdInfoManager.getInstance().getGdtAppId());
                adCallback.onAdLoaded(null, new QiWuError("广告设置APPID不匹配","50003","",""));
            }

        } else if (infoStreamConfig.getAdPlatformId().equals("csjplatform")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getBytedanceAppId());
            if (infoStreamConfig.getAdAppId().equals(AdInfoManager.getInstance().getBytedanceAppId())) {
                LogUtils2.log("加载穿山甲广告");
                loadCsjNativeExpressAd(activity, currentUnitId, chatAdDaoEntity, containerView, itemView, infoStreamConfig, adData, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地:" + AdInfoManager.getInstance().getBytedanceAppId());
                adCallback.onAdLoaded(null, new QiWuError("广告设置APPID不匹配","50003","",""));
            }
        } else if (infoStreamConfig.getAdPlatformId().equals("qiwuadplatform")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getExtraParam());
            if (infoStreamConfig.getAdAppId().equals(AdInfoManager.getInstance().getExtraParam())) {
                LogUtils2.log("加载齐悟广告");
                loadQiwuAd(activity, currentUnitId, chatAdDaoEntity, containerView, itemView, infoStreamConfig, adData, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地:" + AdInfoManager.getInstance().getExtraParam());
                adCallback.onAdLoaded(null, new QiWuError("广告设置APPID不匹配","50003","",""));
            }
        } else if (infoStreamConfig.getAdPlatformId().equals("ksplatform")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getKuaishouAppId());
            if (infoStreamConfig.getAdAppId().equals(AdInfoManager.getInstance().getKuaishouAppId())) {
                loadKsFeedAd(activity, currentUnitId, chatAdDaoEntity, containerView, itemView, infoStreamConfig, adData, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地:" + AdInfoManager.getInstance().getKuaishouAppId());
                adCallback.onAdLoaded(null, new QiWuError("广告设置APPID不匹配","50003","",""));
            }
        } else if (infoStreamConfig.getAdPlatformId().equals("smaatoAdnet")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getAdUnitId());
            if (infoStreamConfig.getAdAppId().equals(AdInfoManager.getInstance().getAdUnitId())) {
                LogUtils2.log("加载Smaato广告");
                // No Smaato SDK is wired in: the slot is recorded as having no ad and the next
                // priority level is tried, which ends in a callback either way.
                chatAdDaoEntity.setCode("50004");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50004 错误信息： Smaato 没有获取到广告信息");
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
                retryNextPriority(activity, adData, containerView, itemView, infoStreamConfig.getAdId(), adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地:" + AdInfoManager.getInstance().getAdUnitId());
                adCallback.onAdLoaded(null, new QiWuError("广告设置APPID不匹配","50003","",""));
            }
        } else if (infoStreamConfig.getAdPlatformId().equals("csjgromore")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getTrackingId());
            if (infoStreamConfig.getAdAppId().equals(AdInfoManager.getInstance().getTrackingId())) {
                LogUtils2.log("加载穿山甲聚合平台广告");
                loadCsjGroMoreAd(activity, currentUnitId, chatAdDaoEntity, containerView, itemView, infoStreamConfig, adData, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地:" + AdInfoManager.getInstance().getTrackingId());
                adCallback.onAdLoaded(null, new QiWuError("广告设置APPID不匹配","50003","",""));

            }
        } else {
            // Any platform id not matched above ends here with 50002; equals is case-sensitive, so
            // ids differing only in letter case also land here.
            chatAdDaoEntity.setCode("50002");
            chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50002 错误信息： 没有找到广告位平台 本地:" + AdInfoManager.getInstance().getBytedanceAppId());
            adCallback.onAdLoaded(null, new QiWuError("没有找到广告位平台","50002","",""));
        }
        // Reached only by the mismatch and unknown-platform branches; the matching branches and
        // the smaatoAdnet branch return before it.
        AdDataBaseAction.getInstance().update(chatAdDaoEntity);
    }

    /**
     * Loads a feed ad through GroMoreAdImpl into containerView, using the config's ad id as the
     * unit id. The context is cast to Activity, so it must be one; any other Context throws
     * ClassCastException here.
     */
    private void loadCsjGroMoreAd(Context activity, String currentUnitId, ChatAdDaoEntity chatAdDaoEntity, ViewGroup containerView, ViewGroup itemView, InfoStreamConfig infoStreamConfig, AdData2 adData, AdCallback adCallback) {
        AdParameterBean adParameterBean = new AdParameterBean();
        adParameterBean.setAdUnitId(infoStreamConfig.getAdId());
        GroMoreAdImpl.getInstance().loadInfoAd(containerView, (Activity) activity, adParameterBean, new InfoAdCallback() {
            @Override
            public void onLoadSuccess(AdInfoBean adInfoBean) {
                LogUtils2.logWithTag(getTag(), "loadCSJInfoAd onAdLoaded:" + adInfoBean);

                chatAdDaoEntity.setAd_title(adInfoBean.getTitle());
                chatAdDaoEntity.setAdType("InfoStream");
                // Hands the title, this config's priority and its ad id to
                // AdStrategyManager.checkRepetition before the row is saved.
                AdStrategyManager.getInstance().checkRepetition(chatAdDaoEntity, chatAdDaoEntity.getAd_title(), "csjgromore", infoStreamConfig.getPriority(), infoStreamConfig.getAdId(), true);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
                if (adCallback != null) {
                    // On success the caller is notified through onAdFailed with adData, the
                    // AdData2 built in loadChatAd.
                    adCallback.onAdFailed(adData);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                LogUtils2.logWithTag(getTag(), "loadCSJInfoAd onAdLoadedFail code:" + code + "  msg:" + msg);

                chatAdDaoEntity.setCode("" + code);
                chatAdDaoEntity.setMessage(msg);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
                // A failed load is reported to the caller first, and then retryNextPriority starts
                // the next lower level, which ends in a callback of its own.
                if (adCallback != null) {
                    adCallback.onAdLoaded(adData, new QiWuError(msg,""+code,"",""));
                }
                retryNextPriority(activity, adData, containerView, itemView, infoStreamConfig.getAdId(), adCallback);
            }


        }, new NativeAdCallback() {
            @Override
            public void onCancel() {
                // Cancelling empties the container and resets its height to WRAP_CONTENT so the
                // slot collapses instead of keeping the ad's height; an already empty container is
                // left as it is.
                if (containerView.getChildCount() > 0) {
                    containerView.removeAllViews();
                    ViewGroup.LayoutParams params = containerView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    containerView.setLayoutParams(params);
                }
            }

            @Override
            public void onAdShow() {
                LogUtils2.logWithTag(getTag(), "loadCSJInfoAd onAdShow");
                // Render and exposure are marked together because onAdShow is the only display
                // signal this path receives.
                chatAdDaoEntity.setIsRender(1);
                chatAdDaoEntity.setIsExposure(1);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            @Override
            public void onAdClick() {
                LogUtils2.logWithTag(getTag(), "loadCSJInfoAd onAdClick");
                chatAdDaoEntity.setIsClick(1);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }
        });

    }


    /**
     * Requests one express feed ad from TTAdSdk. The result, rendering and failures are handled by
     * CsjNativeExpressListener, which receives this manager and all the request state.
     */
    public void loadCsjNativeExpressAd(Context activity, String currentUnitId, ChatAdDaoEntity chatAdDaoEntity, ViewGroup containerView, ViewGroup itemView, InfoStreamConfig infoStreamConfig, AdData2 adData, AdCallback adCallback) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The accepted width is the screen width in dp so the template fills the row; only the
        // width is fixed, with the height passed as 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(infoStreamConfig.getAdId()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(ScreenUtils.getScreenWidthDp(), 0) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        CsjNativeExpressListener csjNativeExpressListener = new CsjNativeExpressListener(this, chatAdDaoEntity, activity, adData, containerView, itemView, infoStreamConfig, adCallback, currentUnitId);

        mTTAdNative.loadNativeExpressAd(adSlot, csjNativeExpressListener);
    }

    /**
     * Released by destroy, which calls destroy on it before dropping the reference; ttNativeAd
     * below is handled the same way.
     */
    public NativeExpressADView nativeExpressView;

    public TTNativeExpressAd ttNativeAd;

    // 为模板广告绑定负反馈处理，用户选择后移除容器中的广告
    public static void setupDislike(ChatAdManager chatAdManager, Context context, ViewGroup containerView, TTNativeExpressAd ad, boolean useCustomDialog) {
        chatAdManager.bindDislikeCallback(context, containerView, ad, useCustomDialog);
    }

    /**
     * Attaches a dislike handler to an express ad. With useCustomDialog, a DislikeDialog is built
     * only when the ad offers at least one filter word; with no words the method returns without
     * binding any handler. Otherwise the SDK's own dislike callback is used, which needs context
     * to be an Activity.
     */
    private void bindDislikeCallback(Context context, ViewGroup containerView, TTNativeExpressAd ad, boolean useCustomDialog) {
        if (useCustomDialog) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
            dislikeDialog.setFilterWordListener(new DislikeDialog.FilterWordListener() {
                @Override
                public void onFilterWordSelected(FilterWord filterWord) {
                    // Choosing a filter word clears the ad from its container and restores
                    // WRAP_CONTENT height, the same collapse used on cancel.
                    if (containerView.getChildCount() > 0) {
                        containerView.removeAllViews();
                        ViewGroup.LayoutParams params = containerView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        containerView.setLayoutParams(params);
                    }
                }
            });

            dislikeDialog.setPersonalizationListener(new DislikeDialog.PersonalizationListener() {
                @Override
                public void onPersonalizationSelected(PersonalizationPrompt promptInfo) {
                }
            });
            // The custom dialog takes the place of the SDK's own, and the return keeps the default
            // callback below from also being set.
            ad.setDislikeDialog(dislikeDialog);
            return;
        }

        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                if (containerView.getChildCount() > 0) {
                    containerView.removeAllViews();
                    ViewGroup.LayoutParams params = containerView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    containerView.setLayoutParams(params);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    public View adView;

    /**
     * Draws one config from the priority level of infoStreamConfig, each with odds proportional to
     * its select probability. The argument only chooses the level and serves as the result when no
     * interval holds the draw.
     */
    public AdSettings.InfoStream.InfoStreamConfig pickWeightedInfoStream(InfoStream.InfoStreamConfig infoStreamConfig) {
        List<InfoStreamConfig> configs = getInfoStreamsByLevel(infoStreamConfig.getPriority());
        int size = 0;
        for (InfoStreamConfig config : configs) {
            LogUtils2.log("广告id  " + config.getAdId() + "     " + config.getSelectProbability());
            size += config.getSelectProbability();
        }
        // random lies in [1, size + 1), and each config owns the interval (start, end] of
        // cumulative weights. Example: weights 30 and 70 give size 100 and intervals (0, 30] and
        // (30, 100]; a draw of 30.0 picks the first, 30.5 the second. When every weight is 0,
        // random is exactly 1, every interval is (0, 0], and the argument is returned.
        double random = Math.random() * (size) + 1;
        LogUtils2.log("起始随机数为  " + random + "  " + size);
        // The LinkedHashMap keeps list order, so the intervals are laid out in sorted list order.
        Map<InfoStreamConfig, Integer> statusMap = new LinkedHashMap<>();
        for (InfoStreamConfig config : configs) {
            statusMap.put(config, config.getSelectProbability());
        }
        int count = 0;
        Iterator iterator = statusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int value = (int) entry.getValue();
            int start = count;
            int end = start + value;
            LogUtils2.log(((InfoStreamConfig) entry.getKey()).getAdId() + " 随机数为 " + random + "应大于 " + start + "  小于等于" + end);
            if (start < random && random <= end) {
                infoStreamConfig = ((InfoStreamConfig) entry.getKey());
                LogUtils2.log("选择的广告位是 " + ((InfoStreamConfig) entry.getKey()).getAdId());
                break;
            } else {
                count += (int) entry.getValue();
            }
        }
        return infoStreamConfig;
    }

    /**
     * Same interval draw as pickWeightedInfoStream, over the interstitial configs on
     * interstitialConfigTemp's level; the argument is returned when no interval holds the draw.
     */
    public AdSettings.Interstitial.InterstitialConfig pickWeightedInterstitial(Interstitial.InterstitialConfig interstitialConfigTemp) {
        List<Interstitial.InterstitialConfig> interstitialConfigs = getInterstitialsByLevel(interstitialConfigTemp.getPriority());
        int size = 0;
        for (Interstitial.InterstitialConfig config : interstitialConfigs) {
            LogUtils2.log("广告id  " + config.getAdId() + "     " + config.getSelectProbability());
            size += config.getSelectProbability();
        }
        double random = Math.random() * (size) + 1;
        LogUtils2.log("总和为 " + size);
        Map<Interstitial.InterstitialConfig, Integer> statusMap = new LinkedHashMap<>();
        for (Interstitial.InterstitialConfig config : interstitialConfigs) {
            statusMap.put(config, config.getSelectProbability());
        }
        int count = 0;
        Iterator iterator = statusMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int value = (int) entry.getValue();
            int start = count;
            int end = start + value;
            LogUtils2.log("随机数为 " + random + "应大于 " + start + "  小于等于" + end);
            if (start < random && random <= end) {
                interstitialConfigTemp = ((Interstitial.InterstitialConfig) entry.getKey());
                LogUtils2.log("选择的广告位是 " + ((Interstitial.InterstitialConfig) entry.getKey()).getAdId());
                break;
            } else {
                count += (int) entry.getValue();
            }
        }
        return interstitialConfigTemp;
    }

    /**
     * 加载优量汇广告
     *
     * @param activity
     */
    public void loadQqNativeAd(Context activity, String currentUnitId, final ChatAdDaoEntity chatAdDaoEntity, ViewGroup containerView, ViewGroup itemView, InfoStreamConfig infoStreamConfig, AdData2 adData, AdCallback adCallback) {
        LogUtils2.log("加载优量汇对话广告 " + infoStreamConfig.getAdId());
        // FULL_WIDTH and AUTO_HEIGHT make the express view span the container with its height left
        // to the ad; QqNativeExpressListener takes over all result handling with the request state
        // passed here.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), infoStreamConfig.getAdId(), new QqNativeExpressListener(this, chatAdDaoEntity, containerView, infoStreamConfig, currentUnitId, activity, adData, itemView, adCallback));
        // Requests a single ad, with extra load parameters built by AdInfoManager for the
        // native_express type.
        nativeExpressAD.loadAD(1, AdInfoManager.buildLoadAdParams("native_express"));
    }

    /**
     * Builds a summary of the title, description and pattern type of the ad bound to an express
     * view, logging its eCPM fields on the way; returns null when the view has no bound data.
     */
    private String describeAd(NativeExpressADView ad) {
        AdData adData = ad.getBoundData();
        if (adData != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("title:");
            builder.append(adData.getTitle());
            builder.append(",");
            builder.append("desc:");
            builder.append(adData.getDesc());
            builder.append(",");
            builder.append("patternType:");
            builder.append(adData.getAdPatternType());
            LogUtils2.log("eCPMLevel = " + adData.getECPMLevel() +
                    ", ECPM: " + adData.getECPM() + ", videoDuration = " + adData.getVideoDuration() + ", testExtraInfo:" + adData.getExtraInfo().get("mp")
            + ", request_id:" + adData.getExtraInfo().get("request_id") + "  " + builder.toString());
            return builder.toString();
        }
        return null;
    }

    // 激励视频广告
    private RewardVideoAD rewardVideoAd;
    /**
     * Set to true when the loaded reward video is shown from onADLoad.
     */
    public boolean rewardAdShown = false;

    /**
     * Loads a rewarded video with server-side verification options for userId and shows it as soon
     * as it has loaded.
     */
    @Override
    public void loadAd(final Activity activity, String userId, String transId, AdCallback adCallback) {
        rewardVideoAd = new RewardVideoAD(activity, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Shows only an ad that has not been shown yet and is still valid, so a repeated
                // load event cannot show it twice.
                if (!rewardVideoAd.hasShown() && rewardVideoAd.isValid()) {
                    rewardAdShown = true;
                    rewardVideoAd.showAD(activity);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                String transId = (String) map.get("transId");
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    LogUtils2.log("获取激励回调  KEY：" + entry.getKey() + "   VALUE:" + entry.getValue());
                }
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
            }

            @Override
            public void onError(AdError adError) {
            }
        }, false);
        rewardVideoAd.setNegativeFeedbackListener(new NegativeFeedbackListener() {
            @Override
            public void onComplainSuccess() {
                Log.i("反馈成功", "onComplainSuccess");
            }
        });
        // The options carry userId and a fixed JSON custom data string to the SDK's server-side
        // reward verification.
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                // userId
                .setUserId(userId)
                // 自定义参数
                .setCustomData("{\"controlId\":\"changweiba2\",\"workName\":\"长尾巴兔子\", \"channelId\":\"sample-channel-sdk-test\"}")
                .build();
        rewardVideoAd.setServerSideVerificationOptions(options);
        rewardVideoAd.loadAD();
    }


    /**
     * Returns, in sorted list order, the feed configs whose priority equals level exactly; the
     * list is empty when none match, which leaves the weighted draw nothing to choose.
     */
    public List<AdSettings.InfoStream.InfoStreamConfig> getInfoStreamsByLevel(int level) {
        List<AdSettings.InfoStream.InfoStreamConfig> infoStreamConfigs = new ArrayList<>();
        for (AdSettings.InfoStream.InfoStreamConfig config : this.infoStreamConfigs) {
            if (config.getPriority() == level) {
                infoStreamConfigs.add(config);
            }
        }
        return infoStreamConfigs;
    }

    /**
     * Interstitial counterpart of getInfoStreamsByLevel, with the same order and the same empty
     * result.
     */
    public List<AdSettings.Interstitial.InterstitialConfig> getInterstitialsByLevel(int level) {
        List<AdSettings.Interstitial.InterstitialConfig> interstitialConfigs = new ArrayList<>();
        for (Interstitial.InterstitialConfig config : this.interstitialConfigs) {
            if (config.getPriority() == level) {
                interstitialConfigs.add(config);
            }
        }
        return interstitialConfigs;
    }


    /**
     * Counts retries after error 5010: 0 means the switched-mode retry has not been tried yet. It
     * is shared across loads and is reset on render success or once that retry also fails with
     * 5010.
     */
    public int retryCount2 = 0;


    /**
     * One interstitial is held at a time: loadUnifiedInterstitial closes and destroys any previous
     * one before replacing it, and destroy releases it.
     */
    public UnifiedInterstitialAD interstitialAd;

    /**
     * Loads an interstitial through UnifiedInterstitialAD and shows it once it has rendered at an
     * acceptable price. isLanscape picks both the load call and the show call: loadFullScreenAD
     * pairs with showFullScreenAD, and loadAD with showAsPopupWindow.
     */
    public void loadUnifiedInterstitial(Activity activity, ChatAdDaoEntity chatAdDaoEntity, boolean isLanscape, Interstitial.InterstitialConfig interstitialConfig, AdCallback adCallback) {
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
        }

        LogUtils2.log("加载广告 " + interstitialConfig.getAdId());
        interstitialAd = new UnifiedInterstitialAD(activity, interstitialConfig.getAdId(), new UnifiedInterstitialADListener() {
            @Override
            public void onADExposure() {
                chatAdDaoEntity.setIsExposure(1);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            @Override
            public void onADClicked() {
                /**
                 * 用户点击
                 */
                chatAdDaoEntity.setIsClick(1);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            /**
             * 广告加载成功
             */
            @Override
            public void onADReceive() {
                chatAdDaoEntity.setIsLoad(1);
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            @Override
            public void onNoAD(AdError error) {
                chatAdDaoEntity.setCode(String.valueOf(error.getErrorCode()));
                chatAdDaoEntity.setError("SDK接口报错 错误码" + error.getErrorCode() + " 错误信息：" + error.getErrorMsg());
                // Once the activity is finishing, neither a retry nor the next config is tried;
                // the row just records the closed screen.
                if (!activity.isFinishing()) {
                    // 错误码 5010 时先切换全屏/弹窗方式重试一次，再失败则换下一个广告位
                    if (error.getErrorCode() == 5010) {
                        // Example with error 5010: the first failure finds retryCount2 at 0,
                        // raises it to 1 and reloads with isLanscape flipped. If that reload also
                        // fails with 5010, retryCount2 is 1, so it is reset to 0 and the next
                        // config is tried.
                        if (retryCount2 != 0) {
                            retryCount2 = 0;
                            selectNextInterstitial(activity, interstitialConfig.getAdId(), adCallback);
                            return;
                        } else {
                            retryCount2++;
                            LogUtils2.log("切换状态加载");
                            loadUnifiedInterstitial(activity, chatAdDaoEntity, !isLanscape, interstitialConfig, adCallback);
                        }
                    } else {
                        selectNextInterstitial(activity, interstitialConfig.getAdId(), adCallback);
                        return;
                    }
                } else {
                    chatAdDaoEntity.setMessage("界面已经关闭了");
                }
                // Reached after the switched-mode reload has been started or when the activity is
                // finishing; the other paths return before saving.
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            @Override
            public void onADOpened() {
            }

            /**
             * 插屏广告关闭
             */
            @Override
            public void onADClosed() {
                adCallback.onAdDismissed();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onVideoCached() {
            }

            // Records price, content type, video duration and the APK info URL, then decides by
            // eCPM whether to show. retryCount2 is reset so a later 5010 on another load gets its
            // own switched-mode retry.
            @Override
            public void onRenderSuccess() {
                chatAdDaoEntity.setIsRender(1);
                chatAdDaoEntity.setEcpm(String.valueOf(interstitialAd.getECPM()));

                String adType = "";
                if (interstitialAd.getAdPatternType() == 2) {
                    adType = "Video";
                } else {
                    adType = "Image";
                }
                chatAdDaoEntity.setAd_content_type(adType);
                chatAdDaoEntity.setAd_video_duration(String.valueOf(interstitialAd.getVideoDuration()));
                chatAdDaoEntity.setAd_desc(interstitialAd.getApkInfoUrl());

                retryCount2 = 0;
                // Example: with a configured eCPM of 100, an ad priced 120 or with the unknown
                // price -1 sends a win notice and is shown; an ad priced 80 sends a loss notice,
                // and the caller gets 50010 with no further config tried.
                if (interstitialAd.getECPM() == -1 || interstitialAd.getECPM() >= interstitialConfig.getEcpm()) { // 广告价格未知或不低于配置价格，上报竞胜并展示
                    Map<String, Object> winReportInfo = new HashMap<>();
                    winReportInfo.put("expectCostPrice", interstitialAd.getECPM()); // 期望扣费价格
                    winReportInfo.put("highestLossPrice", interstitialConfig.getEcpm()); // 竞败方出价
                    interstitialAd.sendWinNotification(winReportInfo);

                    if (!activity.isFinishing()) {
                        // If the activity is finishing by render time, nothing is shown and no
                        // callback is made; only the row records it.
                        if (isLanscape) {
                            interstitialAd.showFullScreenAD(activity);
                        } else {
                            interstitialAd.showAsPopupWindow(activity);
                        }
                    } else {
                        chatAdDaoEntity.setMessage("广告展示的时候 界面已经被关闭");
                    }
                } else { // 广告返回价格低于配置价格，上报竞败
                    Map<String, Object> lossReportInfo = new HashMap<>();
                    lossReportInfo.put("winPrice", interstitialConfig.getEcpm()); // 竞胜方价格
                    lossReportInfo.put("lossReason", 1); // 竞败原因
                    lossReportInfo.put("adnId", 3); // 竞胜方 ADN ID
                    interstitialAd.sendLossNotification(lossReportInfo);

                    chatAdDaoEntity.setMessage("ECPM 竞价失败 广告ecpm：" + interstitialAd.getECPM() + "  配置ecpm：" + interstitialConfig.getEcpm());
                    adCallback.onAdLoaded(null, new QiWuError("ECPM 竞价失败 广告ecpm：" + interstitialAd.getECPM() + "  配置ecpm：" + interstitialConfig.getEcpm(),"50010","",""));
                }
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            @Override
            public void onRenderFail() {
                chatAdDaoEntity.setIsRender(0);
                chatAdDaoEntity.setMessage("sdk广告渲染失败 onRenderFail");
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
                // A render failure ends the request with 50006 and does not move on to another
                // config.
                adCallback.onAdLoaded(null, new QiWuError("SDK广告渲染失败", "50006","",""));
            }
        });

        interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady(long l) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError(AdError error) {
                chatAdDaoEntity.setError(String.valueOf(error.getErrorCode()));
                chatAdDaoEntity.setMessage(error.getErrorMsg());
                AdDataBaseAction.getInstance().update(chatAdDaoEntity);
            }

            @Override
            public void onVideoPageOpen() {
            }

            @Override
            public void onVideoPageClose() {
            }
        });

        // Video plays with sound both inside the ad and on its detail page.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false) // 是否关闭音频播放
                .setAutoPlayPolicy(1) // 设置视频自动播放的网络场景
                .setDetailPageMuted(false) // 详情页是否关闭音频播放
                .build();

        interstitialAd.setVideoOption(videoOption);
        // 设置最小视频时长
        interstitialAd.setMinVideoDuration(5);

        // 设置最大视频时长
        interstitialAd.setMaxVideoDuration(60);

        if (isLanscape) {
            interstitialAd.loadFullScreenAD();
        } else {
            interstitialAd.loadAD();
        }

    }


    /**
     * Moves to the config right after currentId in the sorted interstitial list, crossing priority
     * levels, and passes it to showAd. If the next entry has the same ad id, the loop goes on and
     * repeats the check from that duplicate, so a run of equal ids is skipped: ids A, A, B with
     * currentId A yield B. If currentId is last or absent, the caller gets 50005.
     */
    public void selectNextInterstitial(Activity activity, String currentId, AdCallback adCallback) {
        Interstitial.InterstitialConfig interstitialConfig = null;
        for (int i = 0; i < interstitialConfigs.size(); i++) {
            if (currentId.equals(interstitialConfigs.get(i).getAdId())) {
                int nextIndex = i + 1;
                if (nextIndex < interstitialConfigs.size()) {
                    if (!interstitialConfigs.get(nextIndex).getAdId().equals(interstitialConfigs.get(i).getAdId())) {
                        interstitialConfig = interstitialConfigs.get(nextIndex);
                        LogUtils2.log("当前下标是 " + i + "选取广告id： " + currentId + "  候选id为： " + interstitialConfigs.get(nextIndex).getAdId());
                        break;
                    }
                } else {
                    LogUtils2.log("选取广告id： " + currentId + " 当前优先级已经是最后一个");
                    break;
                }
            }
        }
        if (interstitialConfig != null) {
            // showAd rolls the show chance again and draws by weight within the chosen config's
            // level, so the config actually loaded may be another one on that level.
            showAd(activity, interstitialConfig, adCallback);
        } else {
            adCallback.onAdLoaded(null, new QiWuError("优先级筛选完成","50005","已经选到最低优先级",""));
        }
    }

    /**
     * Entry point for interstitials. Gives 50001 when the interstitial path is off or has no
     * configs; otherwise it decides by chance whether to show at all, and only then creates a row
     * and loads.
     */
    @Override
    public void showAd(Activity activity, Interstitial.InterstitialConfig interstitialConfig, AdCallback adCallback) {
        if (!isLoading || interstitialConfigs == null || interstitialConfigs.size() <= 0) {
            adCallback.onAdLoaded(null, new QiWuError("没有获取到广告信息", "50001","",""));
            return;
        }
        // Without a config, the top-priority one decides both the chance and the level.
        if (interstitialConfig == null) {
            interstitialConfig = interstitialConfigs.get(0);
        }
        // random is in [0, 100), and the ad is shown only when random < chance. With chance 30,
        // 30% of calls show an ad; chance 0 never shows, and chance 100 always shows.
        double random = Math.random() * 100;
        int chance = 0;
        // A probability string that does not parse falls back to 100, meaning the ad always
        // shows.
        if (!TextUtils.isEmpty(interstitialConfig.getProbability())) {
            try {
                chance = Integer.parseInt(interstitialConfig.getProbability());
            } catch (NumberFormatException e) {
                LogUtils2.log("转换出错" + interstitialConfig.getProbability());
                chance = 100;
            }
        } else {
            // With no probability string, the suitation decides: open-work-before is dismissed
            // right away, open-work-after gets chance 50, and any other suitation gets 0, which
            // never shows.
            if (interstitialConfig.getSuitation().equals("open-work-before")) {
                adCallback.onAdDismissed();
                return;
            } else if (interstitialConfig.getSuitation().equals("open-work-after")) {
                chance = 50;

            } else {
                chance = 0;
            }
        }

        // 随机数大于展示几率时不展示广告
        if (random >= chance) {
            LogUtils2.log("随机数 " + random + "   随机几率" + chance);
            adCallback.onAdDismissed();
            return;
        }

        // The chance came from interstitialConfig, but the ad actually loaded is drawn by weight
        // from that config's priority level.
        Interstitial.InterstitialConfig interstitialConfigTemp = pickWeightedInterstitial(interstitialConfig);

        // As on the feed path, the row exists before loading so every listener can update it.
        ChatAdDaoEntity chatAdDaoEntity = new ChatAdDaoEntity();
        chatAdDaoEntity.setUuid(UUID.randomUUID().toString());

        chatAdDaoEntity.setAdType("Interstitial");
        chatAdDaoEntity.setCreateTime(System.currentTimeMillis());

        /** 存入广告位的平台类型，*/
        chatAdDaoEntity.setAdPlatform(interstitialConfigTemp.getAdPlatformId());
        /** 存入广告位的广告 appId */
        chatAdDaoEntity.setAdAPPId(interstitialConfigTemp.getAdAppId());
        /** 存入广告位的广告广告位id*/
        chatAdDaoEntity.setThirdAdID(interstitialConfigTemp.getAdId());
        chatAdDaoEntity.setIsContains(1);
        AdDataBaseAction.getInstance().addOne(chatAdDaoEntity);

        loadInterstitialByPlatform(activity, chatAdDaoEntity, interstitialConfigTemp, adCallback);
    }


    /**
     * ** 通过广告平台加载任务
     *
     * @param chatAdDaoEntity
     */
    public void loadInterstitialByPlatform(Activity activity, ChatAdDaoEntity chatAdDaoEntity, Interstitial.InterstitialConfig interstitialConfig, AdCallback adCallback) {
        // Only qqadnet, ksplatform and csjplatform are handled for interstitials; any other
        // platform, including those used only for feed ads, ends with 50002. A matching app id
        // hands over to that platform's loader and returns; a mismatch records 50003.
        if (interstitialConfig.getAdPlatformId().equals("qqadnet")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getGdtAppId());

            if (interstitialConfig.getAdAppId().equals(AdInfoManager.getInstance().getGdtAppId())) {
                LogUtils2.log("加载优量汇广告");
                loadUnifiedInterstitial(activity, chatAdDaoEntity, false, interstitialConfig, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配  本地:" + AdInfoManager.getInstance().getGdtAppId());
            }
        } else if (interstitialConfig.getAdPlatformId().equals("ksplatform")) {

            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getKuaishouAppId());

            if (interstitialConfig.getAdAppId().equals(AdInfoManager.getInstance().getKuaishouAppId())) {
                LogUtils2.log("加载快手广告");
                loadKsInterstitialAd(activity, chatAdDaoEntity, interstitialConfig, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配  本地:" + AdInfoManager.getInstance().getKuaishouAppId());
            }
        } else if (interstitialConfig.getAdPlatformId().equals("csjplatform")) {
            chatAdDaoEntity.setLocalAdAppId(AdInfoManager.getInstance().getBytedanceAppId());

            if (interstitialConfig.getAdAppId().equals(AdInfoManager.getInstance().getBytedanceAppId())) {
                LogUtils2.log("加载穿山甲广告");
                loadCsjFullScreenAd(activity, chatAdDaoEntity, interstitialConfig, adCallback);
                return;
            } else {
                chatAdDaoEntity.setCode("50003");
                chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配  本地:" + AdInfoManager.getInstance().getBytedanceAppId());
            }

        } else {
            chatAdDaoEntity.setCode("50002");
            chatAdDaoEntity.setError(chatAdDaoEntity.getAdType() + "  错误码：50002 错误信息： 没有找到广告位平台");
        }
        // Mismatch and unknown platform both report the row's own error text and code to the
        // caller, then stamp the end time and save the row.
        adCallback.onAdLoaded(null, new QiWuError(chatAdDaoEntity.getError(), chatAdDaoEntity.getCode(),"",""));

        chatAdDaoEntity.setEndTime(System.currentTimeMillis());
        AdDataBaseAction.getInstance().update(chatAdDaoEntity);
    }

    /**
     * Requests a full-screen video from TTAdSdk for the config's ad id; TtFullScreenLoadListener
     * handles load, display and failure.
     */
    private void loadCsjFullScreenAd(Activity activity, ChatAdDaoEntity chatAdDaoEntity, Interstitial.InterstitialConfig interstitialConfig, AdCallback adCallback) {
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(new AdSlot.Builder()
                        .setCodeId(interstitialConfig.getAdId()) //广告位id
                        .setSupportDeepLink(true)
                        .setAdLoadType(TTAdLoadType.LOAD)
                        .build(),
                new TtFullScreenLoadListener(this, chatAdDaoEntity, activity, interstitialConfig, adCallback));
    }

    /**
     * Released by destroy, which only drops the reference.
     */
    public TTFullScreenVideoAd fullScreenVideoAd;
    public KsInterstitialAd ksInterstitialAd;

    /**
     * Loads a KsAdSDK interstitial for the row's third-party ad id, which must be a decimal
     * number, because Long.parseLong throws NumberFormatException otherwise.
     * KsInterstitialLoadListener handles the result.
     */
    private void loadKsInterstitialAd(Activity activity, ChatAdDaoEntity chatAdDaoEntity, Interstitial.InterstitialConfig interstitialConfig, AdCallback adCallback) {
        KsScene scene = new KsScene.Builder(Long.parseLong(chatAdDaoEntity.getThirdAdID()))
                .build();

        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsInterstitialLoadListener(this, chatAdDaoEntity, activity, interstitialConfig, adCallback));
    }

    /**
     * * 加载信息流
     *
     * @param containerView
     */
    public void loadKsFeedAd(Context activity, String currentId, ChatAdDaoEntity chatAdDaoEntity, ViewGroup containerView, ViewGroup itemView, InfoStreamConfig infoStreamConfig, AdData2 adData, AdCallback adCallback) {
        LogUtils2.log("[KS_TEST]: 加载快手广告 " + chatAdDaoEntity.getThirdAdID());
        // As with interstitials, the stored ad id must parse as a long; one feed ad is requested
        // and KsFeedLoadListener handles the result.
        KsScene scene = new KsScene.Builder(Long.parseLong(chatAdDaoEntity.getThirdAdID()))
                .adNum(1) // 请求广告数量
                .build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsFeedLoadListener(this, chatAdDaoEntity, activity, adData, containerView, itemView, infoStreamConfig, adCallback, currentId));
    }

    /**
     * Loads a house ad through QiWuAdLoader; HouseAdCallback receives this manager and the request
     * state and handles the result.
     */
    public void loadQiwuAd(Context activity, String currentId, ChatAdDaoEntity chatAdDaoEntity, ViewGroup containerView, ViewGroup itemView, InfoStreamConfig infoStreamConfig, AdData2 adData, AdCallback adCallback) {

        LogUtils2.log("加载齐悟广告 " + chatAdDaoEntity.getThirdAdID());
        QiWuAdLoader qiWuAdLoader = new QiWuAdLoader();
        // The loader's slot id, ad type and position take the row's platform, app id and
        // third-party ad id, in that order.
        qiWuAdLoader.setSlotId(chatAdDaoEntity.getAdPlatform())
                .setAdType(chatAdDaoEntity.getAdAPPId())
                .setAdPosition(chatAdDaoEntity.getThirdAdID());

        //加载广告
        qiWuAdLoader.loadAd(activity, new HouseAdCallback(this, currentId, chatAdDaoEntity, infoStreamConfig, adData, containerView, itemView, adCallback));
    }

    /**
     * Looks for a config on a lower priority level after lastIdTmp fails. Starting after the
     * failed entry, it walks forward to the first entry whose id differs from lastIdTmp and whose
     * priority differs from the failed entry's. Because the list is sorted from high to low, this
     * is the first entry of the next lower level. Past the lowest level there is none, and 50003 is
     * reported with adData.
     */
    public void retryNextPriority(Context activity, AdData2 adData, ViewGroup parent, ViewGroup itemController, String lastIdTmp, AdCallback adCallback) {
        LogUtils2.logWithTag(TAG, "lastId:" + lastIdTmp);
        LogUtils2.logWithTag(TAG, "infoStreamConfigs:" + infoStreamConfigs);

        /**
         * 当前同级目录全部失败， 取下一个优先级
         */
        InfoStreamConfig infoStreamConfigTemp = null;
        // Example: ids A, B, C, D with priorities 3, 3, 2, 1. If A fails, B is skipped for sharing
        // level 3 and C is chosen; if D fails, nothing follows and the caller gets 50003. The
        // outer loop does not stop at the first match, so with a repeated id the last match that
        // finds a lower level wins.
        for (int i = 0; i < infoStreamConfigs.size(); i++) {
            InfoStreamConfig config = infoStreamConfigs.get(i);
            if (config != null && lastIdTmp.equals(config.getAdId())) {
                // Walks down to the first entry of the next lower level. Past the lowest level
                // there is none: the request ends there instead of starting again at the top (or
                // circling for ever when every entry shares one level).
                for (int nextIndex = i + 1; nextIndex < infoStreamConfigs.size(); nextIndex++) {
                    InfoStreamConfig next = infoStreamConfigs.get(nextIndex);
                    LogUtils2.logWithTag(TAG, "infoStreamConfig:" + next);
                    if (!next.getAdId().equals(lastIdTmp) && next.getPriority() != config.getPriority()) {
                        infoStreamConfigTemp = next;
                        break;
                    }
                }
            }
        }

        LogUtils2.logWithTag(TAG, "infoStreamConfigTemp:" + infoStreamConfigTemp);
        if (infoStreamConfigTemp != null) {
            LogUtils2.logWithTag(TAG, "优先级降低--重新加载广告");
            // The lower-level config goes to the inherited loadAdWithDefaults with no target id,
            // together with the original containers and callback.
            loadAdWithDefaults(activity, infoStreamConfigTemp, null, parent, itemController, adCallback);
        } else {
            // adData is passed back so the caller gets the request's AdData2 along with the final
            // error.
            adCallback.onAdLoaded(adData, new QiWuError("已经查找到最低优先级", "50003","",""));
        }
    }


    /**
     * Linear search for the config whose ad id equals targetAdUnitId; the first match wins, and
     * the given config is returned when none matches.
     */
    public AdSettings.InfoStream.InfoStreamConfig findInfoStreamById(AdSettings.InfoStream.InfoStreamConfig infoStreamConfig, String targetAdUnitId) {
        for (AdSettings.InfoStream.InfoStreamConfig config : infoStreamConfigs) {
            if (config.getAdId().equals(targetAdUnitId)) {
                return config;
            }
        }
        return infoStreamConfig;
    }

    public KsFeedAd ksFeedAd;


    /**
     * Returns this manager typed as its AbstractAdLoader base.
     */
    public AbstractAdLoader getBase() {
        return this;
    }

    public void release(Context context) {

    }

    /**
     * Log tag for this class; getTag exposes it to the anonymous listeners above and to other
     * classes.
     */
    private static final Object TAG = "ChatAdObject";

    public static Object getTag() {
        return TAG;
    }
}
