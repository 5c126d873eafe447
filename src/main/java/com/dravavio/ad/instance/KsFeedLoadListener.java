/*
 * Receives the Kuaishou feed ad load result for one chat ad slot and either shows the ad or falls
 * back. On error or an empty list it records the failure on the ChatAdDaoEntity and asks
 * ChatAdManager.retryNextPriority for the next source. On success it keeps the first ad in
 * adManager.ksFeedAd and reads the advertiser name by reflection. It records ecpm and media type
 * and, if botId is still the current adPosition, attaches a KsFeedInteractionListener and adds the
 * feed view to the container. Its package-visible fields are the shared state that the interaction
 * listener and KsFeedFitRunnable read.
 */
package com.dravavio.ad.instance;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.tool.utils.LogUtils2;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.core.response.model.AdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Describe: 快手信息流广告的加载监听
 */
public class KsFeedLoadListener implements KsLoadManager.FeedAdListener {
    final ChatAdManager adManager;
    final ChatAdDaoEntity adEntity;
    final AdData2 adData;
    final ViewGroup container;
    final ViewGroup parentContainer;
    final AdSettings.InfoStream.InfoStreamConfig config;
    final AbstractAdLoader.AdCallback adCallback;
    final String botId;
    private final Context context;

    public KsFeedLoadListener(ChatAdManager adManager, ChatAdDaoEntity adEntity, Context context, AdData2 adData, ViewGroup container, ViewGroup parentContainer, AdSettings.InfoStream.InfoStreamConfig config, AbstractAdLoader.AdCallback adCallback, String botId) {
        this.adManager = adManager;
        this.adEntity = adEntity;
        this.context = context;
        this.adData = adData;
        this.container = container;
        this.parentContainer = parentContainer;
        this.config = config;
        this.adCallback = adCallback;
        this.botId = botId;
    }

    @Override
    public void onError(int i, String s) {
        adEntity.setCode(String.valueOf(i));
        adEntity.setError(s);
        AdDataBaseAction.getInstance().update(adEntity);
        LogUtils2.log("[KS_TEST]: 快手广告报错 " + "错误码 " + i + "   错误信息 " + s);
        adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), adCallback);
    }

    /**
     * 通过反射读取快手广告对象中的 mAdInfo 字段
     */
    private AdInfo findAdInfo(KsFeedAd ksFeedAd) {
        AdInfo adInfo = null;
        Class<? extends KsFeedAd> ksFeedAdClass = ksFeedAd.getClass();
        try {
            // Only fields declared on the runtime class itself are scanned, not inherited ones.
            // The first field named mAdInfo is returned, and null comes back when there is none or
            // access fails.
            Field[] declaredFields = ksFeedAdClass.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field declaredField = declaredFields[i];
                declaredField.setAccessible(true);
                if ("mAdInfo".equals(declaredField.getName())) {
                    AdInfo o = (AdInfo) declaredField.get(ksFeedAd);
                    LogUtils2.print("快手广告信息：" + o);
                    return o;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return adInfo;
    }

    @Override
    public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
        int size;
        // The load flag is set first, but it is stored only by the update calls further down.
        adEntity.setIsLoad(1);
        if (container == null) {
            return;
        }
        // Drops any earlier feed ad, so an empty result leaves ksFeedAd null.
        if (adManager.ksFeedAd != null) {
            adManager.ksFeedAd = null;
        }
        if (list != null) {
            size = list.size();
        } else {
            size = 0;
        }
        if (size > 0) {
            adManager.ksFeedAd = list.get(0);
            AdInfo adInfo = findAdInfo(adManager.ksFeedAd);
            String brief = "";
            // Uses the advertiser's user name and falls back to its brief when that is empty; with
            // no AdInfo the title stays the empty string.
            if (adInfo != null) {
                brief = adInfo.advertiserInfo.userName;
            }
            if (adInfo != null && TextUtils.isEmpty(brief)) {
                brief = adInfo.advertiserInfo.brief;
            }
            adEntity.setAd_title(brief);

            String adWord = brief;
            LogUtils2.log("[KS_TEST]: 本次广告加载条目： " + list.size());
            adEntity.setEcpm(String.valueOf(adManager.ksFeedAd.getECPM()));
            // Material type 1 is recorded as Video, and every other value as Image.
            if (adManager.ksFeedAd.getMaterialType() == 1) {
                adEntity.setAd_content_type("Video");
            } else {
                adEntity.setAd_content_type("Image");
            }
            // A late result for a switched bot is still saved, with code 50011, but its view is
            // never attached.
            if (adManager.adPosition.equals(botId)) {
                adManager.ksFeedAd.setAdInteractionListener(new KsFeedInteractionListener(this, adWord));
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.setLayoutParams(params);
                View view = adManager.ksFeedAd.getFeedView(context);
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // The view is added only when it has no parent, since addView throws for a view
                // already attached to another parent.
                if (view != null && view.getParent() == null) {
                    container.addView(view);
                }
            } else {
                adEntity.setCode("50011");
                adEntity.setError("快手进行广告加载完成但是bot已经切换 不进行展示");
            }
            AdDataBaseAction.getInstance().update(adEntity);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("winPrice", config.getEcpm());
            map.put("lossReason", 2);
            map.put("adnId", 3);
            // A null or empty list counts as failure code 50004 and moves on to the next priority,
            // the same as onError.
            adEntity.setCode("50004");
            adEntity.setError("快手进行广告加载回调 onADLoaded 没有加载广告信息");
            AdDataBaseAction.getInstance().update(adEntity);
            adManager.retryNextPriority(context, adData, container, parentContainer, config.getAdId(), adCallback);
        }

    }

}
