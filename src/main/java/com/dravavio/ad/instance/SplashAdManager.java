/*
 * Chooses, loads and shows a splash ad from one of four ad SDKs, and keeps one ChatAdDaoEntity
 * record per attempt in the ad database. updateConfig fills adList sorted by descending priority
 * and sets hasError, and bindAdViews supplies the container and sets hasShown; showAd2 loads
 * nothing until both have run. showAd2 picks an item by weighted draw within the top priority, and
 * loadSplashAdByPlatform checks its app id and dispatches it to the matching SDK loader. Most SDK
 * load or display failures call tryNextAd, which moves to the next distinct ad id in the list and
 * re-enters showAd2, ending with the callback's onStart when no candidate is left.
 */
package com.dravavio.ad.instance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dravavio.ad.AdInfoManager;
import com.dravavio.addata.AdInfoSimpleBean;
import com.dravavio.addata.AdParameterBean;
import com.dravavio.addata.abstractClass.AbstractAdContainer;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.renberia.csj.csjgm.base.SplashAdCallback;
import com.renberia.csj.csjgm.base.SplashLoadCallback;
import com.renberia.csj.csjgm.GroMoreAdImpl;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SplashAdManager extends AbstractAdContainer {
    /**
     * Log tag used by the GroMore path's logWithTag calls and exposed through getSplashTag.
     */
    private static final Object splashTag = "SplashAdObject";
    /**
     * Lazily created on the first getInstance call; later calls return the same object, so adList,
     * the containers and the inherited flags are shared by every caller.
     */
    private static SplashAdManager instance;
    /**
     * Timeout handed to the SplashAD constructor in loadQqSplashAd; that is the only path here
     * that reads it.
     */
    public Integer splashTimeout = 5000;
    /**
     * Null until updateConfig runs, which replaces it with a new list each time; addAds keeps it
     * in descending priority order, which showAd2 and tryNextAd depend on.
     */
    public List<SplashAdConfig.SplashAdItem> adList;
    /**
     * Set by bindAdViews; the loaders put the SDK ad view into it and destroy empties it.
     */
    private ViewGroup adContainer;
    private ViewGroup topContainer;
    private ViewGroup bottomContainer;
    public TTSplashAd ttSplashAd;

    public static Object getSplashTag() {
        return splashTag;
    }

    /**
     * Static accessor so KsSplashListener can reach the private container; it reads the field at
     * call time, so a container bound later is the one used.
     */
    public static ViewGroup getAdContainer(SplashAdManager splashAdManager) {
        return splashAdManager.adContainer;
    }

    public static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    /**
     * GroMore path: the GroMore wrapper is handed adContainer and renders into it itself, so this
     * method only relays load and display events to the record, the enabled state and the
     * callback. A load failure reports 50004 to the callback without trying another ad, while a
     * display failure does fall back through tryNextAd.
     */
    private void loadCsjgmSplashAd(Activity activity, ChatAdDaoEntity dbBean, SplashAdConfig.SplashAdItem splashItem, @Nullable AdRequestCallback adRequestCallback) {
        AdParameterBean adParameterBean = new AdParameterBean();
        adParameterBean.setAdUnitId(splashItem.getAdId());
        GroMoreAdImpl.getInstance().loadSplashAd(adContainer, activity, adParameterBean,
                new SplashLoadCallback() {
                    @Override
                    public void onLoadSuccess(AdInfoSimpleBean adInfo) {
                        dbBean.setIsLoad(1);
                        LogUtils2.logWithTag(splashTag, "loadCSJGMSplashAd--onAdLoaded:" + adInfo);
                        if (adRequestCallback != null) {
                            adRequestCallback.onSuccess(null);
                        }
                            AdDataBaseAction.getInstance().update(dbBean);
                    }

                    @Override
                    public void onLoadFail(int code, String msg) {
                        LogUtils2.logWithTag(splashTag, "loadCSJGMSplashAd--onAdLoadedFail code:" + code + "  msg:" + msg);
                        if (adRequestCallback != null) {
                            adRequestCallback.onError(null, new QiWuError("SDK没有获取到广告信息", "50004", "", ""));
                        }
                            AdDataBaseAction.getInstance().update(dbBean);
                    }
                }, new SplashAdCallback() {
                    @Override
                    public void onAdClicked() {
                        LogUtils2.logWithTag(splashTag, "loadCSJGMSplashAd--onAdClicked ");
                        dbBean.setIsClick(1);
                            AdDataBaseAction.getInstance().update(dbBean);
                        // Clicks call setEnabled(false); dismiss and skip below call
                        // setEnabled(true) before onStart, the same pairing the other three
                        // platforms use.
                        setEnabled(false);
                    }

                    @Override
                    public void onAdDismiss() {
                        LogUtils2.logWithTag(splashTag, "loadCSJGMSplashAd--onAdDismiss");
                            AdDataBaseAction.getInstance().update(dbBean);

                        setEnabled(true);
                        if (adRequestCallback != null) {
                            adRequestCallback.onStart();
                        }
                    }

                    @Override
                    public void onAdShowFail(int code, String msg) {
                        dbBean.setCode("" + code);
                        dbBean.setError(msg);
                            AdDataBaseAction.getInstance().update(dbBean);
                        // A display failure falls back to the next distinct ad id after this item
                        // in adList.
                        tryNextAd(activity, splashItem.getAdId(), adRequestCallback);
                    }

                    @Override
                    public void onAdShow() {
                        dbBean.setIsRender(1);
                        dbBean.setIsExposure(1);
                            AdDataBaseAction.getInstance().update(dbBean);
                    }

                    @Override
                    public void onAdSkip() {
                            AdDataBaseAction.getInstance().update(dbBean);
                        setEnabled(true);
                        if (adRequestCallback != null) {
                            adRequestCallback.onStart();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Only the ad views are removed; the bound containers and flags stay, so showAd2 can still
        // run afterwards.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }

    }

    /**
     * Needed before showAd2: this is the only place in this class that sets hasShown, and without
     * it showAd2 reports 50007.
     */
    @Override
    public void bindAdViews(@NonNull ViewGroup adContainer, @NonNull ViewGroup topContainer, @NonNull ViewGroup bottomContainer) {
        this.adContainer = adContainer;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.hasShown = true;
    }

    /**
     * Every call, including each fallback from tryNextAd, creates and inserts a new record with a
     * random UUID before any check, so each attempt leaves its own row. A missing container gives
     * 50007 and a closed or empty config gives 50001 to the callback; otherwise a null splashItem
     * is replaced by a weighted pick and the item is dispatched by platform.
     */
    @Override
    public void showAd2(@NonNull Activity activity, @Nullable SplashAdConfig.SplashAdItem splashItem, @Nullable AdRequestCallback adRequestCallback) {
        ChatAdDaoEntity dbBean = new ChatAdDaoEntity();
        dbBean.setUuid(UUID.randomUUID().toString());
        dbBean.setAdType("Splash");
        dbBean.setCreateTime(System.currentTimeMillis());
            AdDataBaseAction.getInstance().addOne(dbBean);
        if (!hasShown) {
            dbBean.setCode("50007");
            dbBean.setError(dbBean.getAdType() + "  错误码：50007 错误信息： 没有设置广告容器");
            if (adRequestCallback != null) {
                adRequestCallback.onError(null, new QiWuError("没有设置广告容器", "50007", "", ""));
            }
            return;
        }
        LogUtils2.log("当前广告状态 " + hasError);
        // hasError is true only after updateConfig saw an open config with at least one item, so
        // here it decides whether loading may start.
        if (hasError) {
            if (splashItem == null) {
                // adList is sorted by descending priority, so index 0 holds the highest priority.
                // Example: priorities 3, 3, 1 give a draw between the two priority-3 items only.
                splashItem = pickWeightedAd(adList.get(0));
            }
            loadSplashAdByPlatform(activity, dbBean, splashItem, adRequestCallback);
        } else {
            dbBean.setCode("50001");
            dbBean.setError(dbBean.getAdType() + "  错误码：50001 错误信息： 当前广告没有开启");
            if (adRequestCallback != null) {
                adRequestCallback.onError(null, new QiWuError("当前广告没有开启", "50001", "", ""));
            }
                AdDataBaseAction.getInstance().update(dbBean);
        }
    }

    /**
     * The Kuaishou scene needs a numeric position id, so a non-numeric ad id makes Long.parseLong
     * throw NumberFormatException before any request. Later events go through KsSplashListener,
     * which holds this record, item and callback.
     */
    public void loadKsSplashAd(Activity activity, ChatAdDaoEntity dbBean, SplashAdConfig.SplashAdItem splashItem, @Nullable AdRequestCallback adRequestCallback) {
        KsScene scene = new KsScene.Builder(Long.parseLong(splashItem.getAdId()))
                .needShowMiniWindow(false)
                .build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsSplashListener(this, dbBean, activity, splashItem, adRequestCallback));
    }

    /**
     * Finds the first item whose id equals adID and picks the item after it, skipping following
     * items with the same id; priority is not checked, so the pick is simply the next entry in
     * descending-priority order. Example: ids A, A, B with adID A: index 0 matches, index 1 is
     * also A so the loop advances, index 1 matches and B is chosen. If adID is absent or only
     * copies of it follow, the callback's onStart runs instead.
     */
    public void tryNextAd(Activity activity, String adID, AdRequestCallback adRequestCallback) {
        SplashAdConfig.SplashAdItem splashItem = null;
        int index = 0;
        while (index < adList.size()) {
            if (adID.equals(adList.get(index).getAdId())) {
                LogUtils2.log("当前广告选择 " + index + "广告总个数 " + adList.size());
                if (index + 1 < adList.size()) {
                    if (!adList.get(index + 1).getAdId().equals(adList.get(index).getAdId())) {
                        splashItem = adList.get(index + 1);
                        LogUtils2.log("当前下标是 " + index + "选取广告id： " + adID + "  候选id为： " + adList.get(index + 1).getAdId());
                        break;
                    } else {
                        LogUtils2.log("选取广告id： " + adList.get(index + 1).getAdId() + " 和下一个广告id相同 " + adList.get(index + 1).getAdId());
                        // index++ then continue re-tests the duplicate at the new index, which
                        // matches adID again, so the comparison moves one entry further.
                        index++;
                        continue;
                    }
                } else {
                    LogUtils2.log("选取广告id： " + adID + " 当前优先级已经是最后一个");
                    break;
                }
            }
            index++;
        }
        if (splashItem != null) {
            // showAd2 receives a non-null item, so no weighted draw happens and a fresh record is
            // inserted for this attempt.
            showAd2(activity, splashItem,adRequestCallback);
        } else {
            if (adRequestCallback != null) {
                adRequestCallback.onStart();
            }
        }
    }

    /**
     * Pangle path: requests a splash sized to the full screen, in pixels for images and converted
     * to dp for the express view. An error falls back to the next ad, while a timeout reports
     * 50008 and a null ad reports 50004 to the callback without fallback.
     */
    public void loadCsjSplashAd(Activity activity, ChatAdDaoEntity dbBean, SplashAdConfig.SplashAdItem splashItem, @Nullable AdRequestCallback adRequestCallback) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(splashItem.getAdId())
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                .setExpressViewAcceptedSize(ScreenUtils.px2dp(ScreenUtils.getScreenWidth()), ScreenUtils.px2dp(ScreenUtils.getScreenHeight())).setAdLoadType(TTAdLoadType.LOAD);
        mTTAdNative.loadSplashAd(builder.build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        dbBean.setCode(String.valueOf(i));
                        dbBean.setError(s);
                            AdDataBaseAction.getInstance().update(dbBean);
                        LogUtils2.log("广告错误 " + s);
                        tryNextAd(activity, splashItem.getAdId(),adRequestCallback);
                    }

                    @Override
                    public void onTimeout() {
                        dbBean.setCode(String.valueOf(50008));
                        dbBean.setError("广告请求超时");
                            AdDataBaseAction.getInstance().update(dbBean);
                        if (adRequestCallback != null) {
                            adRequestCallback.onError(null,new QiWuError("广告请求超时","50008","",""));
                        }
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        // A null ad is saved with isLoad 0 and code 50004 and stops here, so no
                        // view or interaction listener is set up.
                        if (ttSplashAd == null) {
                            dbBean.setIsLoad(0);
                            dbBean.setCode(String.valueOf(50004));
                            dbBean.setError("SDK没有获取到广告信息");
                            AdDataBaseAction.getInstance().update(dbBean);
                            if (adRequestCallback != null) {
                                adRequestCallback.onError(null, new QiWuError("SDK没有获取到广告信息", "50004", "", ""));
                            }
                            return;
                        } else {
                            dbBean.setIsLoad(1);
                        }
                        //获取SplashView
                        View view = ttSplashAd.getSplashView();

                        // The view goes in only when it exists, the container is bound and the
                        // activity is not finishing; otherwise 50009 is recorded and reported, and
                        // the interaction listener below is registered in both cases.
                        if (view != null && getAdContainer(SplashAdManager.this) != null && !activity.isFinishing()) {
                            // Old children are removed so the container shows only this ad.
                            if (getAdContainer(SplashAdManager.this).getChildCount() > 0) {
                                getAdContainer(SplashAdManager.this).removeAllViews();
                            }
                            getAdContainer(SplashAdManager.this).addView(view);
                        } else {
                            dbBean.setCode(String.valueOf(50009));
                            dbBean.setError("广告请求完成 承载广告的界面已经销毁，不在进行加载");
                            AdDataBaseAction.getInstance().update(dbBean);
                            if (adRequestCallback != null) {
                                adRequestCallback.onError(null,new QiWuError("启动页消失","50009","",""));
                            }
                        }
                        //设置SplashView的交互监听器
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {

                                dbBean.setIsClick(1);
                                    AdDataBaseAction.getInstance().update(dbBean);
                                setEnabled(false);
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                dbBean.setIsRender(1);
                                dbBean.setIsExposure(1);
                                    AdDataBaseAction.getInstance().update(dbBean);
                            }

                            @Override
                            public void onAdSkip() {
                                // The skip path stores a message on the record before saving;
                                // onAdTimeOver below ends the ad the same way without touching the
                                // record.
                                dbBean.setMessage("视频跳过播放 onAdSkip");
                                    AdDataBaseAction.getInstance().update(dbBean);
                                setEnabled(true);
                                if (adRequestCallback != null) {
                                    adRequestCallback.onStart();
                                }
                            }

                            @Override
                            public void onAdTimeOver() {
                                setEnabled(true);
                                if (adRequestCallback != null) {
                                    adRequestCallback.onStart();
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Linear filter over adList that keeps list order, so matches come back in the order addAds
     * sorted them; an unmatched priority gives an empty list.
     */
    public List<SplashAdConfig.SplashAdItem> getAdsByPriority(int priority) {
        List<SplashAdConfig.SplashAdItem> results = new ArrayList<>();
        for (SplashAdConfig.SplashAdItem ad : adList) {
            if (ad.getPriority() == priority) {
                results.add(ad);
            }
        }
        return results;
    }

    /**
     * Appends, then sorts the whole list by descending priority: the comparator returns o2 minus
     * o1, so priorities 1, 3, 2 become 3, 2, 1. Collections.sort is stable, so items of equal
     * priority keep their insertion order, which both the weighted draw and tryNextAd see.
     */
    public void addAds(List<SplashAdConfig.SplashAdItem> ads) {
        adList.addAll(ads);
        Collections.sort(adList, new Comparator<SplashAdConfig.SplashAdItem>() {
            @Override
            public int compare(SplashAdConfig.SplashAdItem o1, SplashAdConfig.SplashAdItem o2) {
                return o2.getPriority() - o1.getPriority();
            }
        });
    }

    /**
     * Resets state for a new config: hasError becomes false and adList a new empty list first, so
     * a null config, one whose getOpen() is not 1, or one with no items leaves showAd2 answering
     * 50001. Only an open config with at least one item sets hasError true and adds its items.
     */
    public void updateConfig(@Nullable SplashAdConfig config) {
        hasError = false;
        adList = new ArrayList<>();
        if (config != null && config.getOpen() == 1) {
            LogUtils2.log("广告个数 " + config.getConfigs().size());
            if (config.getConfigs().size() > 0) {
                hasError = true;
                addAds(config.getConfigs());
            }
        }
    }


    /**
     * Fills the record with the item's platform, app id and ad id, then matches the platform id
     * against four fixed strings. For each platform the item's app id must equal the one
     * AdInfoManager holds locally; only then is that SDK's loader called and the method returns.
     * An app id mismatch sets 50003 and an unknown platform 50002; both reach the shared tail,
     * which reports the record's code and error to the callback and saves it, without trying
     * another ad.
     */
    public void loadSplashAdByPlatform(Activity activity, ChatAdDaoEntity dbBean, SplashAdConfig.SplashAdItem splashItem, @Nullable AdRequestCallback adRequestCallback) {
        LogUtils2.log("加载启动广告");
        dbBean.setIsContains(1);
        dbBean.setAdPlatform(splashItem.getAdPlatformId());
        dbBean.setAdAPPId(splashItem.getAdAppId());
        dbBean.setThirdAdID(splashItem.getAdId());

        if (splashItem.getAdPlatformId().equals("qqadnet")) {
            // The local app id is stored before the comparison, so a mismatch record holds both
            // the configured and the local value.
            dbBean.setLocalAdAppId(AdInfoManager.getInstance().getGdtAppId());
            if (splashItem.getAdAppId().equals(AdInfoManager.getInstance().getGdtAppId())) {
                LogUtils2.log("加载优量汇广告");
                loadQqSplashAd(activity, dbBean, splashItem, adRequestCallback);
                return;
            } else {
                dbBean.setCode("50003");
                dbBean.setError(dbBean.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配  本地:" + AdInfoManager.getInstance().getGdtAppId());
            }
        } else if (splashItem.getAdPlatformId().equals("csjplatform")) {
            dbBean.setLocalAdAppId(AdInfoManager.getInstance().getBytedanceAppId());
            if (splashItem.getAdAppId().equals(AdInfoManager.getInstance().getBytedanceAppId())) {
                LogUtils2.log("加载穿山甲广告");
                loadCsjSplashAd(activity,dbBean,splashItem,adRequestCallback);
                return;
            } else {
                dbBean.setCode("50003");
                dbBean.setError(dbBean.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地" + AdInfoManager.getInstance().getBytedanceAppId());
            }

        } else if (splashItem.getAdPlatformId().equals("ksplatform")) {
            dbBean.setLocalAdAppId(AdInfoManager.getInstance().getKuaishouAppId());
            if (splashItem.getAdAppId().equals(AdInfoManager.getInstance().getKuaishouAppId())) {
                LogUtils2.log("加载快手广告");
                loadKsSplashAd(activity,dbBean,splashItem,adRequestCallback);
                return;
            } else {
                dbBean.setCode("50003");
                dbBean.setError(dbBean.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地" + AdInfoManager.getInstance().getKuaishouAppId());
            }
        } else if (splashItem.getAdPlatformId().equals("csjgromore")) {
            dbBean.setLocalAdAppId(AdInfoManager.getInstance().getTrackingId());
            if (splashItem.getAdAppId().equals(AdInfoManager.getInstance().getTrackingId())) {
                LogUtils2.log("加载穿山甲聚合平台广告");
                loadCsjgmSplashAd(activity, dbBean, splashItem, adRequestCallback);
                return;
            } else {
                dbBean.setCode("50003");
                dbBean.setError(dbBean.getAdType() + "  错误码：50003 错误信息： 广告设置APPID不匹配 本地" + AdInfoManager.getInstance().getTrackingId());
            }
        } else {
            dbBean.setCode("50002");
            dbBean.setError(dbBean.getAdType() + "  错误码：50002 错误信息： 没有找到广告位平台");
        }
        // Only the 50002 and 50003 cases reach this point, since every successful dispatch
        // returned above.
        if (adRequestCallback != null) {
            adRequestCallback.onError(null, new QiWuError(dbBean.getError(), dbBean.getCode(), "", ""));
        }
            AdDataBaseAction.getInstance().update(dbBean);
    }

    /**
     * Weighted random choice among every item sharing itemBean's priority, using
     * getSelectProbability as the weight. Items are laid end to end in list order and the one
     * whose range holds the draw is returned. If none matches, for example when all weights are 0
     * so total and random are both 0 and start < random fails, itemBean itself comes back.
     */
    public SplashAdConfig.SplashAdItem pickWeightedAd(SplashAdConfig.SplashAdItem itemBean) {
        List<SplashAdConfig.SplashAdItem> items = getAdsByPriority(itemBean.getPriority());
        int total = 0;
        for (SplashAdConfig.SplashAdItem ad : items) {
            LogUtils2.log("广告id  " + ad.getAdId() + "     " + ad.getSelectProbability());
            total += ad.getSelectProbability();
        }


        // random lies in (0, total]. An entry with weights spanning (start, end] wins when
        // random falls in that range.
        double random = Math.random() * total ;
        // Example: weights 3 and 2 give total 5 and random in (0, 5]. The first ad wins for (0, 3]
        // and the second for (3, 5].
        random = total - random;
        LogUtils2.log("总和为 " + total);
        // LinkedHashMap keeps iteration in list order, so the ranges built below follow the
        // filtered items in sorted order.
        Map<SplashAdConfig.SplashAdItem, Integer> map = new LinkedHashMap<>();
        for (SplashAdConfig.SplashAdItem ads : items) {
            map.put(ads, ads.getSelectProbability());
        }

        int start = 0;
        for (Map.Entry<SplashAdConfig.SplashAdItem, Integer> entry : map.entrySet()) {
            LogUtils2.log("广告位比例  " + entry.getKey().getAdId() + "   " + entry.getKey());
            int end = start + entry.getValue();
            LogUtils2.log("随机数为 " + random + "应大于 " + start + "  小于等于" + end);

            if (start < random && random <= end) {
                itemBean = entry.getKey();
                LogUtils2.log("选择的广告位是 " + entry.getKey().getAdId());
                break;
            }
            // start grows only after a miss, so each entry's range begins where the previous one
            // ended.
            start += entry.getValue();

        }


        return itemBean;
    }


    /**
     * Tencent ad network path: the SplashAD is built with a listener and splashTimeout, then only
     * fetched; it is shown from onADLoaded once the eCPM check passes. No-ad errors and lost bids
     * fall back through tryNextAd, and dismissal re-enables and calls onStart.
     */
    public void loadQqSplashAd(Activity activity, ChatAdDaoEntity dbBean, SplashAdConfig.SplashAdItem splashItem, @Nullable AdRequestCallback adRequestCallback) {
        // One-element array so the anonymous listener can reach the SplashAD it is passed to,
        // which is assigned only after the constructor returns.
        final SplashAD[] splashAD = new SplashAD[1];
        splashAD[0] = new SplashAD(activity, splashItem.getAdId(), new SplashADZoomOutListener() {
            @Override
            public void onADClicked() {

                // 用户点击
                dbBean.setIsClick(1);
                    AdDataBaseAction.getInstance().update(dbBean);
                setEnabled(false);
            }

            @Override
            public void onADDismissed() {
                    AdDataBaseAction.getInstance().update(dbBean);
                setEnabled(true);
                if (adRequestCallback != null) {
                    adRequestCallback.onStart();
                }
            }

            @Override
            public void onADExposure() {

                // 用户展示广告
                dbBean.setIsRender(1);
                dbBean.setIsExposure(1);
                    AdDataBaseAction.getInstance().update(dbBean);

            }

            // 无广告
            @Override
            public void onNoAD(AdError adError) {
                // The SDK error code and message are saved, then the next distinct ad id is tried.
                dbBean.setCode(String.valueOf(adError.getErrorCode()));
                dbBean.setError(adError.getErrorMsg());
                    AdDataBaseAction.getInstance().update(dbBean);

                LogUtils2.log("广告报错 " + adError.getErrorMsg());
                tryNextAd(activity, splashItem.getAdId(),adRequestCallback);
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

            // 广告加载完毕，下面开始展示
            @Override
            public void onADLoaded(long expireTimestamp) {
                dbBean.setIsLoad(1);
                LogUtils2.log("广告加载完成  " + expireTimestamp);
                dbBean.setEcpm(String.valueOf(splashAD[0].getECPM()));
                dbBean.setAd_desc(splashAD[0].getApkInfoUrl());
                // A known eCPM (not -1) below the configured value loses the bid. Example: eCPM 80
                // against a configured 100 sends a loss notice with 100 as winPrice, saves the
                // message and tries the next ad; eCPM -1 or 120 continues to the win path.
                if (splashAD[0].getECPM() != -1 && splashAD[0].getECPM() < splashItem.getEcpm()) {
                    HashMap<String, Object> biddingResult = new HashMap<>();
                    biddingResult.put("winPrice", splashItem.getEcpm());
                    biddingResult.put("lossReason", 1);
                    biddingResult.put("adnId", 3);
                    splashAD[0].sendLossNotification(biddingResult);
                    dbBean.setMessage("ECPM 竞价失败 广告ecpm：" + splashAD[0].getECPM() + "  配置ecpm：" + splashItem.getEcpm());
                        AdDataBaseAction.getInstance().update(dbBean);
                    tryNextAd(activity, splashItem.getAdId(),adRequestCallback);
                    return;
                }

                // 竞胜成功
                HashMap<String, Object> biddingResult = new HashMap<>();
                // The win notice reports this ad's own eCPM as the expected cost and the
                // configured eCPM as the highest losing price.
                biddingResult.put("expectCostPrice", splashAD[0].getECPM());
                biddingResult.put("highestLossPrice", splashItem.getEcpm());
                splashAD[0].sendWinNotification(biddingResult);
                // The show call must match the fetch mode chosen at the end of loadQqSplashAd:
                // showFullScreenAd pairs with fetchFullScreenAdOnly and showAd with fetchAdOnly,
                // both keyed on getFullScreen() equal to 1.
                if (splashItem.getFullScreen() == 1) {
                    splashAD[0].showFullScreenAd(getAdContainer(SplashAdManager.this));
                } else {
                    splashAD[0].showAd(getAdContainer(SplashAdManager.this));
                }
                if (adRequestCallback != null) {
                    adRequestCallback.onSuccess(null);
                }
                    AdDataBaseAction.getInstance().update(dbBean);
            }

            @Override
            public void onZoomOut() {


            }

            @Override
            public void onZoomOutPlayFinish() {

            }

            @Override
            public boolean isSupportZoomOut() {
                return false;
            }
        }, splashTimeout);
        // Starts the request only; nothing appears until onADLoaded runs and passes the bidding
        // check.
        if (splashItem.getFullScreen() == 1) {
            splashAD[0].fetchFullScreenAdOnly();
        } else {
            splashAD[0].fetchAdOnly();
        }
    }

    /**
     * Returns this same singleton typed as AbstractAdContainer.
     */
    public AbstractAdContainer asBaseAd() {
        return this;
    }

}
