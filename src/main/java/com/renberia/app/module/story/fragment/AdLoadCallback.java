/*
 * Receives the native ad result for a StoryListFragment and turns it into a recommendation
 * request. onLoaded stores the ads in the fragment and onNoAd clears them. Each then posts a
 * runnable to the UI thread that calls requestAds and reports true to the consumer. onError posts
 * AdErrorRunnable, which shows the error state, reports false and then falls through to onNoAd.
 * requestAds takes its intent text from the fragment's "UserSex" argument and sends it through
 * SessionManager2.
 */
package com.renberia.app.module.story.fragment;

import android.os.Bundle;

import androidx.core.util.Consumer;

import com.dravavio.ad.AdDataItem;
import com.dravavio.ad.AdInfoManager;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.qiwuservice.ApiRequester;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;

import java.util.List;

public class AdLoadCallback implements AdInfoManager.AdLoadCallback<List<AdDataItem>> {
    public final StoryListFragment fragment;
    /**
     * Raw Consumer; the runnables only ever pass it Boolean values.
     */
    public final Consumer callback;

    public AdLoadCallback(StoryListFragment fragment, Consumer callback) {
        this.fragment = fragment;
        this.callback = callback;
    }


    private void requestAds() {

        String intentText = "推荐作品";
        Bundle args = this.fragment.getArguments();
        // The key is removed from the fragment's own arguments after the first read, so only the
        // first request uses gender-specific text and later ones use the default. A string that is
        // not a Gender constant name makes valueOf throw.
        if (args != null && args.containsKey("UserSex")) {
            ApiRequester.Gender userSex = ApiRequester.Gender.valueOf(args.getString("UserSex"));
            args.remove("UserSex");
            if (userSex == ApiRequester.Gender.男) {
                intentText = "推荐男性向作品";
            } else if (userSex == ApiRequester.Gender.女) {
                intentText = "推荐女性向作品";
            } else {
                intentText = "推荐作品";
            }
        }

        LogUtils2.log(intentText);

        // With "/App/IsMute" true, session events go through AdSessionHandler. Otherwise the text
        // is started as a plain NLU request.
        if (ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
            SessionManager2.getInstance().startNluSession(intentText,
                    new AdSessionHandler(AdLoadCallback.this),
                    new SessionManager2.SessionListenerAdapter());
        } else {
            // 开启会话
            SessionManager2.getInstance().startNlu(intentText);
        }
    }

    /**
     * Static bridge that lets the runnables reach the private requestAds.
     */
    public static void runRequestAds(AdLoadCallback loadCallback) {
        loadCallback.requestAds();
    }

    @Override
    public void onNoAd() {
        // Cleared before the runnable is posted, so a following story load inserts no ads.
        StoryListFragment.getAdItems(this.fragment).clear();
        ThreadUtils.runOnUiThread(new AdEmptyRunnable(this));
    }

    @Override
    public void onLoaded(List<AdDataItem> adDataItems) {
        // Replaces the fragment's list reference rather than copying the ads into the existing
        // list.
        StoryListFragment.setAdItems(this.fragment, adDataItems);

        ThreadUtils.runOnUiThread(new AdSuccessRunnable(this));
    }

    @Override
    public void onError(String s) {

        ThreadUtils.runOnUiThread(new AdErrorRunnable(this));
    }
}
