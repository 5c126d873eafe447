/*
 * Implements the ad contract on the mediation SDK (GMMediationAdSdk) through one shared instance,
 * giving each ad type its own loader held in a field. Each load method builds SDK callbacks that
 * forward results to the caller's callbacks, then starts the load with a unit id taken from the
 * parameter bean or a built-in default. Splash ads are shown as soon as they load, reward ads as
 * soon as their video is cached, and feed ads are rendered into an inflated layout that replaces
 * the container's children. A new feed load destroys the previous feed loader first, and onDestroy
 * frees the feed loader only.
 */
package com.renberia.csj.csjgm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.TToast;
import com.bytedance.msdk.api.UIUtils;
import com.bytedance.msdk.api.nativeAd.TTNativeAdAppInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.dravavio.addata.AdInfoBean;
import com.dravavio.addata.AdInfoSimpleBean;
import com.dravavio.addata.AdParameterBean;
import com.dravavio.addata.AdPlaceholderBean;
import com.dravavio.tool.utils.LogUtils2;
import com.renberia.csj.R;
import com.renberia.csj.csjgm.base.InfoAdCallback;
import com.renberia.csj.csjgm.base.NativeAdCallback;
import com.renberia.csj.csjgm.base.RewardAdCallback;
import com.renberia.csj.csjgm.base.RewardLoadCallback;
import com.renberia.csj.csjgm.base.SplashAdCallback;
import com.renberia.csj.csjgm.base.SplashLoadCallback;

import java.util.List;

public class GroMoreAdImpl implements AdProvider {
    public static final String TAG = "CsjADGroMoreImpl";
    /**
     * Gates the debug toasts in the feed ad listeners; it starts false.
     */
    private boolean debugMode = false;
    /**
     * Latest splash loader; replaced on every loadSplashAd call and read back by that load's
     * success callback.
     */
    private SplashAdLoader splashAdLoader;
    /**
     * Latest feed loader; loadInfoAd destroys the old one before replacing it, and destroyInfoAd
     * destroys it without clearing the field.
     */
    private NativeAdLoader nativeAdLoader;
    /**
     * Latest reward loader; showRewardAd2 needs it non-null and its ad ready before anything is
     * shown.
     */
    private RewardAdLoader rewardAdLoader;
    /**
     * Number of feed ads requested per load, passed as the last loadAd argument; only the first
     * returned ad is displayed.
     */
    private int adCount = 1;


    /**
     * Returns the instance held by SingletonHolder, created when that holder class is first
     * initialized.
     */
    public static GroMoreAdImpl getInstance() {
        return SingletonHolder.get();
    }

    @Override
    public void init(Context appContext, String appKey) {
        GMMediationAdSdk.initialize(appContext, SdkConfigFactory.buildConfig(appContext, appKey));
    }


    /**
     * Creates a fresh splash loader on each call with a load callback and a display listener, then
     * starts loading. On success the ad is shown in splashContainer before the caller hears
     * onLoadSuccess, so showing is not left to the caller. Display events reach splashAdCallback
     * only when it is non-null.
     */
    @Override
    public void loadSplashAd(ViewGroup splashContainer,
                             Activity activity,
                             AdParameterBean adParameterBean,
                             SplashLoadCallback splashLoadCallback,
                             SplashAdCallback splashAdCallback) {
        LogUtils2.log(TAG, "loadSplashAD adParameterBean:" + adParameterBean);
        splashAdLoader = new SplashAdLoader(activity, true, new GMSplashAdLoadCallback() {
            @Override
            public void onAdLoadTimeout() {
                // A timeout has no SDK error object, so code -1 is reported for it.
                splashLoadCallback.onLoadFail(-1, "广告获取超时");
                LogUtils2.log(TAG, "loadSplashAD --onAdLoadTimeout");
            }

            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                splashLoadCallback.onLoadFail(adError.code, adError.message);
                LogUtils2.log(TAG, "loadSplashAD --onSplashAdLoadFail code" + adError.code + ", " + adError.message);
            }

            @Override
            public void onSplashAdLoadSuccess() {
                // The loader is read through the instance field at callback time, so if a later
                // loadSplashAd has replaced the field, this returns the newer loader's ad.
                GMSplashAd splashAd = getSplashAdLoader(GroMoreAdImpl.this).getSplashAd();
                // getShowEcpm can return null, so the network name is logged only when ranking
                // info is present.
                if (splashAd.getShowEcpm() != null) {
                    LogUtils2.log(TAG, "loadSplashAD --onSplashAdLoadSuccess---splashAd:" + splashAd.getShowEcpm().getAdnName());
                }

                splashAd.showAd(splashContainer);
                // The success payload is an empty AdInfoSimpleBean; no data from the loaded splash
                // is copied into it.
                AdInfoSimpleBean adInfoSimpleBean = new AdInfoSimpleBean();
                splashLoadCallback.onLoadSuccess(adInfoSimpleBean);
            }
        }, new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                if (splashAdCallback != null) {
                    splashAdCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismiss() {
                if (splashAdCallback != null) {
                    splashAdCallback.onAdDismiss();
                }
            }

            @Override
            public void onAdShow() {
                if (splashAdCallback != null) {
                    splashAdCallback.onAdShow();
                }
            }

            @Override
            public void onAdShowFail(@NonNull AdError adError) {
                if (splashAdCallback != null) {
                    splashAdCallback.onAdShowFail(adError.code, adError.message);
                }
            }

            @Override
            public void onAdSkip() {
                if (splashAdCallback != null) {
                    splashAdCallback.onAdSkip();
                }
            }
        });
        // Default unit id, replaced by the bean's id when the bean is non-null and its id is
        // neither null nor empty; loadInfoAd uses the same rule.
        String adUnitId = "YOUR_SPLASH_AD_UNIT_ID";
        if (adParameterBean != null && !TextUtils.isEmpty(adParameterBean.getAdUnitId())) {
            adUnitId = adParameterBean.getAdUnitId();
        }
        splashAdLoader.loadAd(adUnitId);
    }

    /**
     * Returns the instance's current splash loader, which is null until the first loadSplashAd.
     */
    public static SplashAdLoader getSplashAdLoader(GroMoreAdImpl groMoreAdImpl) {
        return groMoreAdImpl.splashAdLoader;
    }

    /**
     * Loads a reward video with a fixed unit id and shows it automatically once the video is
     * cached. Load success reports an empty AdPlaceholderBean, and load failure passes the SDK
     * code and message through. Unlike the splash and feed loads, no parameter bean can change the
     * unit id here.
     */
    @Override
    public void loadRewardAd(Activity activity,
                             RewardLoadCallback rewardLoadCallback,
                             RewardAdCallback rewardCallback) {
        rewardAdLoader = new RewardAdLoader(activity, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                // Loaded is reported to the caller here, but display waits for onRewardVideoCached
                // below.
                LogUtils2.log(TAG, "onRewardVideoAdLoad");
                AdPlaceholderBean placeholderBean = new AdPlaceholderBean();
                if (rewardLoadCallback != null) {
                    rewardLoadCallback.onLoadSuccess(placeholderBean);
                }
            }

            @Override
            public void onRewardVideoLoadFail(@NonNull AdError adError) {
                LogUtils2.log(TAG, "adError code:" + adError.code + "  message:" + adError.message);
                if (rewardLoadCallback != null) {
                    rewardLoadCallback.onLoadFail(adError.code, adError.message);
                }
            }

            @Override
            public void onRewardVideoCached() {
                LogUtils2.log(TAG, "onRewardVideoCached");
                // 视频缓存完成后展示广告
                showCachedRewardAd(GroMoreAdImpl.this, activity, rewardCallback);
            }
        });
        String adId = "YOUR_REWARD_AD_UNIT_ID";
        rewardAdLoader.loadAd(adId, 1);
    }

    /**
     * Calls showRewardAd2 on the given instance; the cached callback uses it with the activity and
     * callback captured at load time.
     */
    public static void showCachedRewardAd(GroMoreAdImpl groMoreAdImpl, Activity activity, RewardAdCallback rewardCallback) {
        groMoreAdImpl.showRewardAd2(activity, rewardCallback);
    }

    /**
     * Replaces any previous feed loader, destroying it first, then loads feed ads for the bean's
     * unit id or the default. On load, only the first ad is rendered, and its view replaces all
     * children of infoAdContainer at full width and wrapped height. An empty list is reported as
     * load failure -1.
     */
    @Override
    public void loadInfoAd(ViewGroup infoAdContainer,
                           Activity activity,
                           AdParameterBean adParameterBean,
                           InfoAdCallback infoCallback,
                           NativeAdCallback nativeCallback) {
        LogUtils2.log(TAG, "loadInfoAD adParameterBean:" + adParameterBean);
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
        nativeAdLoader = new NativeAdLoader(activity, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFail(@NonNull AdError adError) {
                LogUtils2.log(TAG, "loadInfoAD adError" + " code:" + adError.code
                        + " msg:" + adError.message);
                if (infoCallback != null) {
                    infoCallback.onLoadFail(adError.code, adError.message);
                }
            }

            @Override
            public void onAdLoaded(@NonNull List<GMNativeAd> gmNativeAdList) {
                if(gmNativeAdList.size() > 0){
                    GMNativeAd gmNativeAd = gmNativeAdList.get(0);
                    View expressView = createExpressView(GroMoreAdImpl.this, infoAdContainer, gmNativeAd, nativeCallback);
                    AdInfoBean adInfoBean = new AdInfoBean();
                    adInfoBean.setTitle(gmNativeAd.getTitle());

                    // The caller hears success before the view is attached, and also when
                    // rendering produced no view.
                    if (infoCallback != null) {
                        infoCallback.onLoadSuccess(adInfoBean);
                    }

                    // expressView is null when the inflate step inside renderExpressAd threw; the
                    // container is then left unchanged.
                    if (expressView != null) {
                        expressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Clearing first keeps a single ad view in the container across repeated
                        // loads.
                        infoAdContainer.removeAllViews();
                        infoAdContainer.addView(expressView);
                    }
                }else {
                    if (infoCallback != null) {
                        infoCallback.onLoadFail(-1, "无广告数据");
                    }
                }
            }
        });
        String adUnitId = "YOUR_INFO_AD_UNIT_ID";
        if (adParameterBean != null && !TextUtils.isEmpty(adParameterBean.getAdUnitId())) {
            adUnitId = adParameterBean.getAdUnitId();
        }
        int loadNum = adCount;
        nativeAdLoader.loadAd(adUnitId, 1, loadNum);
    }

    /**
     * Holds the FrameLayout that the rendered express view goes into; stored as the inflated
     * view's tag so the render callback can reach it.
     */
    public static class ExpressViewHolder {
        public FrameLayout container;

    }

    /**
     * Inflates the express ad item layout, attaches dislike, express and video listeners to the
     * ad, then calls render(). The SDK's own view is added later, in onRenderSuccess, into the
     * holder's container, so the returned view stays empty until then. Any exception is printed
     * and swallowed: the result is null if the inflate step threw, and otherwise it is the
     * inflated view with whatever listeners were set before the failure.
     */
    private View renderExpressAd(ViewGroup parent, @NonNull GMNativeAd item, NativeAdCallback nativeCallback) {
        Context mContext = parent.getContext();
        GMAdEcpmInfo adEcpmInfo = item.getShowEcpm();

        TTNativeAdAppInfo appInfo = item.getNativeAdAppInfo();

        LogUtils2.log(TAG, "信息流广告类型：" + adEcpmInfo);

        if (appInfo != null) {
            LogUtils2.log(TAG, "信息流广告类型：" + appInfo.getAppInfoExtra());
        }

        View convertView = null;
        try {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_ad_native_express, parent, false);
            ExpressViewHolder expressViewHolder = new ExpressViewHolder();
            expressViewHolder.container = convertView.findViewById(R.id.iv_listitem_express);
            convertView.setTag(expressViewHolder);
            // setDislikeCallback takes an Activity, so the parent's context is cast to one; of the
            // dislike events, only onCancel reaches the caller's callback.
            if (item.hasDislike()) {
                item.setDislikeCallback((Activity) mContext, new GMDislikeCallback() {

                    @Override
                    public void onSelected(int position, String value) {
                        if (isDebugMode(GroMoreAdImpl.this)) {
                            TToast.show(mContext, "点击 " + value);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isDebugMode(GroMoreAdImpl.this)) {
                            TToast.show(mContext, "dislike 点击了取消");
                        }
                        if (nativeCallback != null) {
                            nativeCallback.onCancel();
                        }
                        Log.d(TAG, "dislike 点击了取消");
                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onRefuse() {

                    }
                });
            }
            // Render failures always show a toast, while the other events here show one only in
            // debug mode.
            item.setNativeAdListener(new GMNativeExpressAdListener() {
                @Override
                public void onRenderFail(View view, String msg, int code) {
                    TToast.show(mContext, "模板广告渲染失败code=" + code + ",msg=" + msg);
                    Log.d(TAG, "onRenderFail   code=" + code + ",msg=" + msg);

                }

                @Override
                public void onRenderSuccess(float width, float height) {
                    Log.d(TAG, "onRenderSuccess");

                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告渲染成功:width=" + width + ",height=" + height);
                    }
                    if (expressViewHolder.container != null) {
                        View expressView = item.getExpressView();
                        // Match-parent by wrap-content is kept only when the reported size is
                        // exactly -1 by -2 (MATCH_PARENT and WRAP_CONTENT). Any other size
                        // switches to screen width with a proportional height; for example,
                        // 360x300 on a 1080-wide screen gives 1080 by 1080*300/360 = 900.
                        int w = FrameLayout.LayoutParams.MATCH_PARENT;
                        int h = FrameLayout.LayoutParams.WRAP_CONTENT;
                        // 非自适应尺寸时按屏幕宽度等比计算高度
                        if (width != FrameLayout.LayoutParams.MATCH_PARENT || height != FrameLayout.LayoutParams.WRAP_CONTENT) {
                            w = UIUtils.getScreenWidth(mContext);
                            h = (int) (w * height / width);
                        }
                        if (expressView != null) {
                            // Detaches the view from any previous parent first, because Android
                            // refuses to add a view that already has one; the container is also
                            // cleared so repeated renders leave one child.
                            UIUtils.removeFromParent(expressView);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
                            expressViewHolder.container.removeAllViews();
                            expressViewHolder.container.addView(expressView, layoutParams);
                        }
                    }
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "onAdShow");
                    if (nativeCallback != null) {
                        nativeCallback.onAdShow();
                    }
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告show");
                    }
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "onAdClick");
                    if (nativeCallback != null) {
                        nativeCallback.onAdClick();
                    }
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告被点击");
                    }
                }

            });

            //监听广告播放回调，独立于GMNativeExpressAdListener
            item.setVideoListener(new GMVideoListener() {
                @Override
                public void onVideoStart() {
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告视频开始播放");
                    }
                    Log.d(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告视频暂停");
                    }
                    Log.d(TAG, "onVideoPause");

                }

                @Override
                public void onVideoResume() {
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告视频继续播放");
                    }
                    Log.d(TAG, "onVideoResume");

                }

                @Override
                public void onVideoCompleted() {
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板播放完成");
                    }
                    Log.d(TAG, "onVideoCompleted");

                }

                @Override
                public void onVideoError(AdError error) {
                    if (isDebugMode(GroMoreAdImpl.this)) {
                        TToast.show(mContext, "模板广告视频播放出错");
                    }
                    Log.d(TAG, "onVideoError");

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

            });

            // Starts rendering; the view reaches the container only when onRenderSuccess fires.
            item.render();

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shows the loaded reward ad when the loader exists and its ad reports isReady; otherwise it
     * shows a toast giving the reason. One listener serves both the normal and the play-again
     * session, forwarding only close, video-complete and reward-verify to the caller and logging
     * the rest. The loader is destroyed right after the show call.
     */
    private void showRewardAd2(Activity activity, RewardAdCallback rewardCallback) {
        if (rewardAdLoader != null) {

            if (rewardAdLoader.getRewardAd() != null && rewardAdLoader.getRewardAd().isReady()) {
                GMRewardedAdListener gmRewardedAdListener = new GMRewardedAdListener() {
                    /**
                     * 广告关闭
                     */
                    @Override
                    public void onRewardedAdClosed() {
                        LogUtils2.log(TAG, "onRewardedAdClosed");
                        if (rewardCallback != null) {
                            rewardCallback.onRewardedAdClosed();
                        }
                    }

                    /**
                     * 广告展示
                     */
                    @Override
                    public void onRewardedAdShow() {
                        LogUtils2.log(TAG, "onRewardedAdShow");
                    }

                    /**
                     * 广告被点击
                     */
                    @Override
                    public void onRewardClick() {
                        LogUtils2.log(TAG, "onRewardClick");

                    }

                    /**
                     * 激励视频播放结束
                     */
                    @Override
                    public void onVideoComplete() {
                        LogUtils2.log(TAG, "onVideoComplete");
                        if (rewardCallback != null) {
                            rewardCallback.onVideoComplete();
                        }

                    }

                    /**
                     * 广告播放失败出错
                     */
                    @Override
                    public void onVideoError() {
                        LogUtils2.log(TAG, "onVideoError");
                    }

                    /**
                     * 激励视频验证返回
                     */
                    @Override
                    public void onRewardVerify(@NonNull RewardItem rewardItem) {
                        LogUtils2.log(TAG, "onRewardVerify:" + rewardItem.getRewardName());
                        if (rewardCallback != null) {
                            rewardCallback.onRewardVerify(rewardItem);
                        }
                    }

                    /**
                     * 激励视频播放中跳过
                     */
                    @Override
                    public void onSkippedVideo() {
                        LogUtils2.log(TAG, "onSkippedVideo");
                    }

                    /**
                     * 广告展示失败
                     */
                    @Override
                    public void onRewardedAdShowFail(@NonNull AdError adError) {
                        LogUtils2.log(TAG, "onRewardedAdShowFail");
                    }
                };

                rewardAdLoader.getRewardAd().setRewardAdListener(gmRewardedAdListener);
                rewardAdLoader.getRewardAd().setRewardPlayAgainListener(gmRewardedAdListener);
                rewardAdLoader.getRewardAd().showRewardAd(activity);
                rewardAdLoader.destroy();
            } else {
                TToast.show(activity, "当前广告不满足show的条件");
            }

        } else {
            TToast.show(activity, "请先加载广告");
        }
    }

    @Override
    public void destroyInfoAd() {
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
    }

    @Override
    public void onDestroy() {
        destroyInfoAd();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialized, which here
     * happens on the first get() call.
     */
    public static final class SingletonHolder {
        private static final GroMoreAdImpl INSTANCE = new GroMoreAdImpl();

        private SingletonHolder() {
        }

        public static GroMoreAdImpl get() {
            return INSTANCE;
        }
    }

    /**
     * Static entry that lets the feed load callback run renderExpressAd on a given instance.
     */
    public static View createExpressView(GroMoreAdImpl groMoreAdImpl, ViewGroup parent, GMNativeAd item, NativeAdCallback nativeCallback) {
        return groMoreAdImpl.renderExpressAd(parent, item, nativeCallback);
    }

    /**
     * Reads the instance's debug flag for the listener callbacks.
     */
    public static boolean isDebugMode(GroMoreAdImpl groMoreAdImpl) {
        return groMoreAdImpl.debugMode;
    }

}
