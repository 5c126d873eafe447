/*
 * Builds its layout in code: three buttons in a vertical LinearLayout, a status TextView, and an
 * ad container that takes the remaining height. Each button runs one loader on the GroMoreAdImpl
 * singleton. The callbacks write each stage into the status line and clear the container when an
 * ad is dismissed, skipped or closed. The screen calls the singleton's onDestroy when it is
 * destroyed.
 */
package com.renberia.test;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.reward.RewardItem;
import com.dravavio.addata.AdInfoBean;
import com.dravavio.addata.AdInfoSimpleBean;
import com.dravavio.addata.AdPlaceholderBean;
import com.renberia.app.R;
import com.renberia.csj.csjgm.GroMoreAdImpl;
import com.renberia.csj.csjgm.base.InfoAdCallback;
import com.renberia.csj.csjgm.base.NativeAdCallback;
import com.renberia.csj.csjgm.base.RewardAdCallback;
import com.renberia.csj.csjgm.base.RewardLoadCallback;
import com.renberia.csj.csjgm.base.SplashAdCallback;
import com.renberia.csj.csjgm.base.SplashLoadCallback;

/**
 * The GroMore screen of the ad test tool (opened from TestActivity): one button per GroMore load
 * through GroMoreAdImpl (splash, info stream, reward video). The ad shows in the box below the
 * buttons and the status line tells each step.
 */
public class CSJGMTestActivity extends AppCompatActivity {
    private TextView status;
    private FrameLayout adBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, R.string.ad_test_splash, this::loadSplash);
        addButton(root, R.string.ad_test_info, this::loadInfo);
        addButton(root, R.string.ad_test_reward, this::loadReward);
        status = new TextView(this);
        root.addView(status);
        adBox = new FrameLayout(this);
        // A height of 0 with weight 1 gives the ad container all the vertical space left below the
        // buttons and the status line.
        root.addView(adBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void addButton(LinearLayout root, int text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // The Runnable is a method reference such as loadSplash, so a click simply calls the
        // matching loader.
        button.setOnClickListener(v -> action.run());
        root.addView(button);
    }

    private void show(String text) {
        status.setText(text);
    }

    private void loadSplash() {
        // Clears any earlier ad first, so a new splash is not stacked on the old one in the
        // container.
        adBox.removeAllViews();
        show("开屏广告加载中");
        // Load results and display events arrive through two separate callbacks, and the status
        // line shows whichever came last.
        GroMoreAdImpl.getInstance().loadSplashAd(adBox, this, null, new SplashLoadCallback() {
            @Override
            public void onLoadSuccess(AdInfoSimpleBean adInfo) {
                show("开屏广告已加载");
            }

            @Override
            public void onLoadFail(int code, String msg) {
                show("开屏广告加载失败 " + code + " " + msg);
            }
        }, new SplashAdCallback() {
            @Override
            public void onAdClicked() {
                show("开屏广告被点击");
            }

            @Override
            public void onAdDismiss() {
                // Dismiss and skip both remove the splash view, which leaves the box empty for the
                // next test.
                adBox.removeAllViews();
                show("开屏广告已关闭");
            }

            @Override
            public void onAdShow() {
                show("开屏广告展示");
            }

            @Override
            public void onAdShowFail(int code, String msg) {
                show("开屏广告展示失败 " + code + " " + msg);
            }

            @Override
            public void onAdSkip() {
                adBox.removeAllViews();
                show("开屏广告已跳过");
            }
        });
    }

    private void loadInfo() {
        adBox.removeAllViews();
        show("信息流广告加载中");
        GroMoreAdImpl.getInstance().loadInfoAd(adBox, this, null, new InfoAdCallback() {
            @Override
            public void onLoadSuccess(AdInfoBean adInfoBean) {
                // Shows the loaded bean's title, so the tester can tell which creative arrived.
                show("信息流广告已加载 " + adInfoBean.getTitle());
            }

            @Override
            public void onLoadFail(int code, String msg) {
                show("信息流广告加载失败 " + code + " " + msg);
            }
        }, new NativeAdCallback() {
            @Override
            public void onCancel() {
                // onCancel means the ad was closed through its dislike button, so its view is
                // removed from the box.
                adBox.removeAllViews();
                show("信息流广告已关闭");
            }

            @Override
            public void onAdShow() {
                show("信息流广告展示");
            }

            @Override
            public void onAdClick() {
                show("信息流广告被点击");
            }
        });
    }

    private void loadReward() {
        // Unlike the other two loaders, nothing is cleared here, because the reward video loader
        // is given only the activity and no container.
        show("激励视频加载中");
        GroMoreAdImpl.getInstance().loadRewardAd(this, new RewardLoadCallback() {
            @Override
            public void onLoadSuccess(AdPlaceholderBean placeholderBean) {
                show("激励视频已加载");
            }

            @Override
            public void onLoadFail(int code, String msg) {
                show("激励视频加载失败 " + code + " " + msg);
            }
        }, new RewardAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                show("激励视频已关闭");
            }

            @Override
            public void onVideoComplete() {
                show("激励视频播放完成");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                // Shows the reward name the SDK passes with the verification.
                show("获得奖励 " + rewardItem.getRewardName());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // GroMoreAdImpl is a process-wide singleton, so its teardown is triggered here explicitly,
        // before super.onDestroy.
        GroMoreAdImpl.getInstance().onDestroy();
        super.onDestroy();
    }
}
