/*
 * Robolectric tests that drive the ad code through loading, display, event-row recording and
 * upload, against one StubServer started on a free port for the whole class. Before each test,
 * setUp copies the server's app settings into ConfigRegistry and resets the client's login state.
 * It also reopens AdInfoManager on this test's files, empties the ad table, and builds an activity
 * whose content is a FrameLayout parent holding the RelativeLayout container that ads are put
 * into. Tests switch an SDK's static testMode to NO_AD or ERROR, and tearDown puts every one back
 * to FILL and clears the strategy settings and channel counts. Answers that arrive on other
 * threads are awaited by waitFor, which pumps the main looper. Results are then read from the
 * NativeAds, Chat and Splash recorders and from the ChatAdDaoEntity rows through row().
 */
package com.dravavio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dravavio.ad.instance.AdStrategyManager;
import com.dravavio.ad.instance.ChatAdManager;
import com.dravavio.ad.instance.SplashAdManager;
import com.dravavio.addata.abstractClass.AbstractAdContainer;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.advertising.AdFlowListener;
import com.dravavio.advertising.AdvertisingFlowManager;
import com.dravavio.advertising.AdvertisingManager;
import com.dravavio.advertising.data.AdLoader;
import com.dravavio.advertising.data.AdRequest;
import com.dravavio.database_dravavio.Util.AdDataBaseAction;
import com.dravavio.database_dravavio.bean.ChatAdDaoEntity;
import com.dravavio.database_dravavio.db.ChatAdDaoEntityDao;
import com.dravavio.qiwuentity.AdvertisingConfig;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.UserPrefs;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.SpHelper;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.managers.GDTAdSdk;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.stubserver.StubConfig;
import com.renberia.stubserver.StubServer;
import com.renberia.test.CSJGMTestActivity;
import com.renberia.test.TestActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The ad jobs that run without the app's screens, against the replacement API server and the SDK
 * stand-ins (ads.md §1): story-list native ads, the house ad card, GroMore info and splash, the
 * interstitial, the event rows and their upload, the repeat limits, the advertising flow, the
 * GroMore test tool, and their no-ad and failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last, so each test sees requests left by earlier ones unless it counts from a snapshot, as
     * uploads() callers do.
     */
    private static StubServer server;
    /**
     * Used by the test-tool test to start screens and tap their texts; closed after every test in
     * tearDown.
     */
    private final AppDriver app = new AppDriver();
    private final Gson gson = new Gson();
    /**
     * Rebuilt in setUp for each test, together with parent and container, so no view state passes
     * from one test to the next.
     */
    private Activity activity;
    private FrameLayout parent;
    private RelativeLayout container;

    @BeforeClass
    public static void startServer() throws IOException {
        StubConfig config = StubConfig.defaults();
        config.log = false;
        // Port 0 lets the system pick a free port; tests reach the server only through
        // server.baseUrl() and the settings copied in setUp.
        server = new StubServer(config).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        ConfigRegistry config = ConfigRegistry.getInstance();
        // Each key the server reports is written into the shared registry, so the ad code built
        // below reads its URLs and options from this server.
        for (Map.Entry<String, String> e : server.appSettings().entrySet()) {
            config.putString(e.getKey(), e.getValue());
        }
        // a fresh install: an earlier test class of this JVM may have left the client logged in with tokens
        // of its own server, which this server refuses (30007), so every ad request would fail
        UserPrefs storage = QiWuServiceClient.getInstance().getStorage();
        storage.setLoginState(QiWuServiceClient.STATE_UNKNOWN);
        storage.setActiveState(QiWuServiceClient.STATE_UNKNOWN);
        storage.clearUser(UserPrefs.DEFAULT_STORE_SUFFIX);
        // Run after the state is cleared, so the client starts from STATE_UNKNOWN with no stored
        // user.
        QiWuServiceClient.getInstance().init();
        // App.onCreate opens the ad stack once per process; each test has its own files, so open it again
        AdInfoManager.getInstance().sdkInitialized = false;
        // Cleared together with sdkInitialized, so the init call below opens the ad stack again on
        // this test's files instead of keeping the previous test's.
        AdDataBaseAction.instance = null;
        AdInfoManager.getInstance().init(App.instance, 0, "test-jso");
        // Empties the ad table, so row() and unsent() only ever see rows written during this test.
        AdDataBaseAction.getInstance().deleteAll();
        // setup() takes the activity through create, start and resume, so views added to it can be
        // shown and clicked.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        container = new RelativeLayout(activity);
        // The container takes the full width and wraps its height; it is the view handed to the ad
        // managers, and parent is passed alongside it where a manager wants both.
        parent.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @After
    public void tearDown() {
        // Every SDK goes back to FILL after each test, because testMode is static and a test that
        // switched one to NO_AD or ERROR would otherwise starve the tests that follow.
        GDTAdSdk.testMode = GDTAdSdk.FILL;
        TTAdSdk.testMode = TTAdSdk.FILL;
        KsAdSDK.testMode = KsAdSDK.FILL;
        GMMediationAdSdk.testMode = GMMediationAdSdk.FILL;
        // Settings and channel counts live in the AdStrategyManager singleton; clearing them keeps
        // the repeat rules of one test out of the others.
        AdStrategyManager.getInstance().setAdvertiseSettings(null);
        AdStrategyManager.getInstance().resetChannelCounts();
        app.close();
    }

    // ---- story-list native ads (AdInfoManager.loadNativeAds + ManualRenderAdHelper) ----

    @Test
    public void storyListNativeAdsLoadForTheLabelAndBindToTheirCard() {
        ManualRenderAdHelper helper = new ManualRenderAdHelper((AppCompatActivity) activity);
        // The label is the story category; one that has ad slots answers with a single loaded
        // list.
        NativeAds result = loadNativeAds("悬疑", helper);
        assertEquals(1, result.answers);
        assertEquals(1, result.loaded.size());
        AdDataItem item = result.loaded.get(0);
        assertEquals("stub-feed-114", item.getAdId());
        assertEquals("Ad", item.getTitle());
        NativeAdContainer card = new NativeAdContainer(activity);
        ImageView image = new ImageView(activity);
        // The same NativeAdContainer serves as the ad's frame and as its only clickable view, and
        // the ImageView is the only image slot; a drawable in it shows that the helper kept the
        // loaded ad under its id.
        helper.bindAd(activity, item.getAdId(), card, Collections.singletonList(card), Collections.singletonList(image));
        assertNotNull("the helper holds the ad's data", image.getDrawable());
    }

    @Test
    public void storyListNativeAdsAnswerOnceWhenThereIsNone() {
        ManualRenderAdHelper helper = new ManualRenderAdHelper((AppCompatActivity) activity);
        // A label with no ad slots answers through onNoAd exactly once.
        NativeAds none = loadNativeAds("没有这个分类", helper);
        assertEquals(1, none.noAd);
        GDTAdSdk.testMode = GDTAdSdk.NO_AD;
        NativeAds empty = loadNativeAds("悬疑", helper);
        assertEquals(1, empty.noAd);
        assertEquals(1, empty.answers);
        // In ERROR mode, errors == 1 together with answers == 1 shows that onError was the only
        // callback, with no onNoAd after it.
        GDTAdSdk.testMode = GDTAdSdk.ERROR;
        NativeAds failed = loadNativeAds("悬疑", helper);
        assertEquals(1, failed.errors);
        assertEquals("one answer for the failed load, not an error and then no-ad", 1, failed.answers);
    }

    // ---- chat info stream: house ad, GroMore, the end of the priority levels ----

    @Test
    public void houseAdCardShowsTheMaterialAndOpensItsLinkOnClick() {
        // The house platform is the only slot at priority 1, with weight 100, so the request can
        // only be served from it.
        ChatAdManager.getInstance().initConfig("bot-1", infoStream(slot("qiwuadplatform", "qiwu-stub-ad", "stub-feed-1", 1, 100)));
        Chat chat = requestChatAd();
        // Chat.shown is filled by onAdFailed, which receives the AdData2 of the ad that was put on
        // screen.
        waitFor("house ad shown", () -> chat.shown != null);
        assertEquals(server.baseUrl() + "/pages/user", chat.shown.getLink());
        TextView title = container.findViewById(R.id.ad_title);
        assertEquals("雾港夜话上新", title.getText().toString());
        // Clicking the card starts an ACTION_VIEW intent for the ad's link; the activity's shadow
        // keeps the started intent, so it can be read back without a browser.
        container.findViewById(R.id.ad_card).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(chat.shown.getLink(), opened.getDataString());
        // One row carries the whole life of the ad: each of load, render, exposure and click sets
        // its flag to 1.
        ChatAdDaoEntity row = row("qiwuadplatform");
        assertEquals("雾港夜话上新", row.getAd_title());
        assertEquals(1, row.getIsLoad());
        assertEquals(1, row.getIsRender());
        assertEquals(1, row.getIsExposure());
        assertEquals(1, row.getIsClick());
    }

    @Test
    public void groMoreInfoAdShowsThroughGroMoreAdImplAndFallsThroughWhenEmpty() {
        ChatAdManager.getInstance().initConfig("bot-2", infoStream(slot("csjgromore", "5000002", "gm-info", 1, 100)));
        Chat chat = requestChatAd();
        // The exposure flag is written separately from the display, so the wait covers both before
        // the texts are checked.
        waitFor("GroMore ad shown", () -> chat.shown != null && row("csjgromore").getIsExposure() == 1);
        assertNotNull(findText(container, "Ad"));
        assertEquals("Ad", row("csjgromore").getAd_title());

        // With GroMore returning no ad, two QiWuErrors reach onAdLoaded in order: -1 first, then
        // 50003 as the last answer of the request.
        GMMediationAdSdk.testMode = GMMediationAdSdk.NO_AD;
        Chat empty = requestChatAd();
        waitFor("no GroMore ad", () -> empty.errors.size() == 2);
        assertEquals("-1", empty.errors.get(0).getCode());
        assertEquals("50003", empty.errors.get(1).getCode());
    }

    @Test
    public void chatAdEndsWithOneFailureWhenNoLowerLevelIsLeft() {
        // two Pangle slots on one level: before the mend the retry went round them for ever
        ChatAdManager.getInstance().initConfig("bot-3", infoStream(slot("csjplatform", "5000001", "csj-1", 1, 50),
                slot("csjplatform", "5000001", "csj-2", 1, 50)));
        // Both Pangle slots fail; the request must still end.
        TTAdSdk.testMode = TTAdSdk.ERROR;
        Chat chat = requestChatAd();
        waitFor("Pangle failure", () -> !chat.errors.isEmpty());
        // After the first failure, one more looper run lets any later answer arrive, so a size of
        // exactly 1 shows that the request answered only once.
        idle();
        assertEquals(1, chat.errors.size());
        assertEquals("50003", chat.errors.get(0).getCode());

        // a Smaato slot has no SDK behind it: it is recorded as no ad and the request still answers
        ChatAdManager.getInstance().initConfig("bot-4", infoStream(slot("smaatoAdnet", "1100000001", "smaato-1", 1, 100)));
        // The request answers 50003 to the caller, while the Smaato row keeps its own code, 50004.
        Chat smaato = requestChatAd();
        waitFor("Smaato answer", () -> !smaato.errors.isEmpty());
        assertEquals("50003", smaato.errors.get(0).getCode());
        assertEquals("50004", row("smaatoAdnet").getCode());
    }

    // ---- GroMore splash through the splash manager (its csjgromore branch) ----

    @Test
    public void groMoreSplashShowsThroughTheSplashManagerUntilSkipped() {
        SplashAdManager splash = SplashAdManager.getInstance();
        // One open csjgromore splash slot at priority 1 with weight 100 and fullScreen 1; Gson
        // accepts the single-quoted, unquoted-key JSON.
        splash.updateConfig(gson.fromJson("{open:1,configs:[{adAppId:'5000002',adId:'gm-splash',id:'1',priority:1,"
                + "selectProbability:100,adPlatformId:'csjgromore',open:1,fullScreen:1}]}", SplashAdConfig.class));
        // The splash is drawn into container; the two fresh FrameLayouts fill the manager's other
        // two view slots.
        splash.bindAdViews(container, new FrameLayout(activity), new FrameLayout(activity));
        Splash shown = new Splash();
        splash.showAd2(activity, null, shown);
        // loaded is set by onSuccess; the wait also covers the exposure flag, which is recorded on
        // its own.
        waitFor("splash loaded", () -> shown.loaded && row("csjgromore").getIsExposure() == 1);
        // The skip control is found by its text; clicking it leads to onStart, which the recorder
        // stores as done.
        findText(container, "Skip").performClick();
        assertTrue("onStart tells the start screen to go on", shown.done);
        assertEquals("Splash", row("csjgromore").getAdType());
        assertEquals(1, row("csjgromore").getIsLoad());

        // A GroMore load error reaches onError with code 50004.
        GMMediationAdSdk.testMode = GMMediationAdSdk.ERROR;
        Splash failed = new Splash();
        splash.showAd2(activity, null, failed);
        waitFor("splash failure", () -> failed.error != null);
        assertEquals("50004", failed.error.getCode());
    }

    // ---- interstitial ----

    @Test
    public void interstitialShowsClosesAndRecordsItsRow() {
        ChatAdManager.getInstance().initConfig("bot-5", interstitial("qqadnet", "1000000001", "gdt-inter"));
        Chat chat = new Chat();
        // The interstitial is not drawn into container, so its Close text is looked for under the
        // window's decor view.
        ChatAdManager.getInstance().showAd(activity, null, chat);
        waitFor("interstitial shown", () -> row("qqadnet").getIsExposure() == 1);
        View root = activity.getWindow().getDecorView();
        findText(root, "Close").performClick();
        assertTrue(chat.dismissed);
        ChatAdDaoEntity row = row("qqadnet");
        assertEquals("Interstitial", row.getAdType());
        assertEquals(1, row.getIsLoad());
        assertEquals(1, row.getIsRender());

        // With the GDT SDK returning no ad, the interstitial request answers with 50005.
        GDTAdSdk.testMode = GDTAdSdk.NO_AD;
        Chat none = new Chat();
        ChatAdManager.getInstance().showAd(activity, null, none);
        waitFor("no interstitial", () -> !none.errors.isEmpty());
        assertEquals("50005", none.errors.get(0).getCode());
    }

    // ---- event rows and their upload ----

    @Test
    public void eventRowsAreUploadedAndMarkedSentOnlyWhenTheServerTakesThem() {
        // Two rows from different platforms, each loaded and not yet sent, so unsent() starts at
        // 2.
        for (String platform : new String[]{"qqadnet", "ksplatform"}) {
            ChatAdDaoEntity e = new ChatAdDaoEntity();
            e.setUuid("uuid-" + platform);
            e.setAdType("InfoStream");
            e.setAdPlatform(platform);
            e.setIsLoad(1);
            AdDataBaseAction.getInstance().addOne(e);
        }
        // The server keeps requests from earlier tests, so the upload count is taken from this
        // snapshot.
        int before = uploads();
        // Only the next POST to the upload path is answered with 500; the one after it goes
        // through.
        server.failNextHttp("/ad/data/v2", 500);
        AdInfoManager.getInstance().uploadBuriedPoints();
        waitFor("failed upload", () -> uploads() == before + 1);
        // After the refused upload, both rows stay unsent, to be sent by the next call.
        assertEquals(2, unsent());

        // The second upload is accepted, after which no unsent rows remain and the server's
        // recorded uploads contain both uuids.
        AdInfoManager.getInstance().uploadBuriedPoints();
        waitFor("rows marked sent", () -> unsent() == 0);
        String rows = server.adUploads().toString();
        assertTrue(rows, rows.contains("uuid-qqadnet") && rows.contains("uuid-ksplatform"));
    }

    // ---- repeat limits ----

    @Test
    public void aRepeatedAdMovesTheSlotToAnotherChannelAndIsCounted() {
        // Two channels at priority 1 with weight 50 each, so a repeat on qqadnet has ksplatform
        // left to move to.
        ChatAdManager.getInstance().initConfig("bot-6", infoStream(slot("qqadnet", "1000000001", "gdt-1", 1, 50),
                slot("ksplatform", "500000001", "123", 1, 50)));
        // A row already recorded for qqadnet with this title is what the repetition check compares
        // against.
        ChatAdDaoEntity seen = new ChatAdDaoEntity();
        seen.setUuid("seen");
        seen.setAdPlatform("qqadnet");
        seen.setAd_title("同一条广告");
        seen.setIsLoad(1);
        AdDataBaseAction.getInstance().addOne(seen);
        AdStrategyManager strategy = AdStrategyManager.getInstance();
        // One rule for priority 1: redundncyADcount 0, channelRedundncyResistState 1 and
        // channelRedundncyTime 300, with the field names kept as the settings class spells them.
        strategy.setAdvertiseSettings(gson.fromJson("{ADSetting:{redundncyResist:[{priority:1,redundncyADcount:0,"
                + "channelRedundncyResistState:1,channelRedundncyTime:300}]}}", AdvertisingConfig.class));

        ChatAdDaoEntity repeat = new ChatAdDaoEntity();
        // The same title on qqadnet is reported as a repeat: the entity gets the message, the
        // selected ad moves to ksplatform, and the stored count for qqadnet rises from 0 to 1.
        strategy.checkRepetition(repeat, "同一条广告", "qqadnet", 1, "gdt-1", true);
        assertEquals("检测到广告重复", repeat.getMessage());
        assertEquals("ksplatform", strategy.getSelectedAd().getAdPlatformId());
        assertEquals(1, SpHelper.getInstance().getInt("adChannelCount_qqadnet"));

        // A title not seen before clears the selection instead of moving it.
        strategy.checkRepetition(new ChatAdDaoEntity(), "另一条广告", "qqadnet", 1, "gdt-1", true);
        assertNull(strategy.getSelectedAd());
    }

    @Test
    public void expiredRowsClearTheTableAndTheStoredCounts() {
        // A stored set of channel names and a count of 4 for qqadnet, which initialize has to
        // reset to 0.
        SpHelper.getInstance().putStringSet("adChannelCount", Collections.singleton("qqadnet"));
        SpHelper.getInstance().put("adChannelCount_qqadnet", 4);
        ChatAdDaoEntity old = new ChatAdDaoEntity();
        old.setUuid("old");
        // End time three days back: 3 × 24 × 3600 × 1000 = 259,200,000 ms before now.
        old.setEndTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        // Inserted directly through the DAO, so the row holds only its uuid and end time.
        com.dravavio.database_dravavio.Util.DataBeseManager.getDaoSession().getChatAdDaoEntityDao().insert(old);
        // initialize runs asynchronously, so the wait polls until both the table and the count are
        // cleared.
        AdStrategyManager.getInstance().initialize(App.instance);
        waitFor("table cleared", () -> AdDataBaseAction.getInstance().queryAll().isEmpty()
                && SpHelper.getInstance().getInt("adChannelCount_qqadnet") == 0);
    }

    // ---- com.dravavio.advertising ----

    @Test
    public void advertisingFlowAsksTheAdServerAndShowsItsPicture() {
        // Synchronized, because the loader's callbacks may run on a thread other than the test
        // thread.
        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        AdLoader.AdLoadListener loaded = new AdLoader.AdLoadListener() {
            @Override
            public void onSuccess(String json) {
                replies.add(json);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                replies.add("failed " + errorCode);
            }
        };
        // Requests ad type 2; the reply JSON is passed to onSuccess as it stands.
        new AdLoader().loadAd(2, container, loaded);
        waitFor("ad server's reply", () -> replies.size() == 1);
        assertTrue(replies.get(0), replies.get(0).contains("\"ad_type\":2") && replies.get(0).contains("\"ads\":[{"));
        // lastParams returns the body the server last received on that path, so it checks what the
        // loader sent: the type and channel_id test001.
        String asked = server.lastParams("/v3/ad/ltad");
        assertTrue(asked, asked.contains("\"ad_type\":2") && asked.contains("\"channel_id\":\"test001\""));
        // Pointing the request URL at a path the server does not serve makes the next load fail,
        // and the HTTP status 404 reaches onFail.
        ConfigRegistry.getInstance().putString(AdRequest.URL_KEY, server.baseUrl() + "/v3/ad/none");
        new AdLoader().loadAd(2, container, loaded);
        waitFor("failure reported", () -> replies.size() == 2);
        assertEquals("failed 404", replies.get(1));

        List<String> shown = Collections.synchronizedList(new ArrayList<>());
        AdFlowListener flow = new AdFlowListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                shown.add("complete");
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                shown.add("failed");
            }
        };
        // On success the picture is added as the container's last child, so the drawable is read
        // from that child.
        AdvertisingManager.getInstance().showAd(0, container, flow);
        waitFor("picture loaded", () -> shown.size() == 1);
        assertEquals("complete", shown.get(0));
        assertNotNull(((ImageView) container.getChildAt(container.getChildCount() - 1)).getDrawable());
        // A picture URL with nothing behind it makes the flow end in onFail instead of onComplete.
        ConfigRegistry.getInstance().putString(AdvertisingFlowManager.PICTURE_URL_KEY, server.baseUrl() + "/media/img/none.gif");
        AdvertisingManager.getInstance().showAd(4, container, flow);
        waitFor("picture failure", () -> shown.size() == 2);
        assertEquals("failed", shown.get(1));
    }

    // ---- the ad test tool ----

    @Test
    public void testToolOpensTheGroMoreScreenWhichLoadsEachAd() {
        // The tool screen is driven by the texts on its buttons; each tap runs to completion
        // before app.screen() is read.
        app.start(new Intent(App.instance, TestActivity.class));
        app.tap("GroMore 广告测试");
        assertTrue(app.top() instanceof CSJGMTestActivity);
        app.tap("激励视频");
        app.tap("Close");
        assertTrue(app.screen(), app.screen().contains("激励视频已关闭"));
        app.tap("信息流广告");
        assertTrue(app.screen(), app.screen().contains("信息流广告展示"));
        GMMediationAdSdk.testMode = GMMediationAdSdk.NO_AD;
        app.tap("开屏广告");
        // With GroMore returning no ad, the splash button reports the load failure on screen with
        // code -2.
        assertTrue(app.screen(), app.screen().contains("开屏广告加载失败 -2"));
    }

    // ---- helpers ----

    private static class NativeAds implements AdInfoManager.AdLoadCallback<List<AdDataItem>> {
        List<AdDataItem> loaded;
        int noAd;
        int errors;
        int answers;

        @Override
        public void onLoaded(List<AdDataItem> data) {
            loaded = data;
            answers++;
        }

        @Override
        public void onNoAd() {
            noAd++;
            answers++;
        }

        @Override
        public void onError(String message) {
            errors++;
            answers++;
        }
    }

    /**
     * The main looper runs one more time after the first answer, so a second answer would also be
     * counted before the result is returned.
     */
    private NativeAds loadNativeAds(String label, ManualRenderAdHelper helper) {
        NativeAds result = new NativeAds();
        AdInfoManager.getInstance().loadNativeAds(activity, label, helper, result);
        waitFor("native ads of " + label, () -> result.answers > 0);
        idle();
        return result;
    }

    /**
     * Records every QiWuError passed to onAdLoaded in order and keeps the AdData2 passed to
     * onAdFailed as shown; the fields are volatile or synchronized because answers can arrive off
     * the test thread.
     */
    private static class Chat implements AbstractAdLoader.AdCallback {
        final List<QiWuError> errors = Collections.synchronizedList(new ArrayList<>());
        volatile AdData2 shown;
        volatile boolean dismissed;

        @Override
        public void onAdLoaded(AdData2 bAd, QiWuError adInfo) {
            errors.add(adInfo);
        }

        @Override
        public void onAdFailed(AdData2 errorAd) {
            shown = errorAd;
        }

        @Override
        public void onAdDismissed() {
            dismissed = true;
        }
    }

    private Chat requestChatAd() {
        Chat chat = new Chat();
        // The two nulls are passed for the bot arguments; the view is drawn into container, with
        // parent as its host.
        ChatAdManager.getInstance().loadAdWithDefaults(activity, null, null, container, parent, chat);
        return chat;
    }

    /**
     * Stores the three splash outcomes: onSuccess as loaded, onStart as done, and the QiWuError
     * given to onError.
     */
    private static class Splash implements AbstractAdContainer.AdRequestCallback<Object> {
        volatile boolean loaded;
        volatile boolean done;
        volatile QiWuError error;

        @Override
        public void onStart() {
            done = true;
        }

        @Override
        public void onSuccess(Object config) {
            loaded = true;
        }

        @Override
        public void onError(Object errorAdData2, QiWuError error) {
            this.error = error;
        }
    }

    /**
     * Builds one slot entry with id equal to adId, maxShowTimes 5 and ecpm 0; slot("qqadnet",
     * "1000000001", "gdt-1", 1, 50) gives
     * {adAppId:'1000000001',adId:'gdt-1',id:'gdt-1',selectProbability:50,priority:1,adPlatformId:'qqadnet',open:1,...}.
     */
    private static String slot(String platform, String appId, String adId, int priority, int weight) {
        return "{adAppId:'" + appId + "',adId:'" + adId + "',id:'" + adId + "',selectProbability:" + weight
                + ",priority:" + priority + ",adPlatformId:'" + platform + "',open:1,maxShowTimes:5,ecpm:0}";
    }

    /**
     * Joins the slots with commas into one open info-stream config with a 30000 ms show interval
     * and screenLimits 50.
     */
    private AdSettings infoStream(String... slots) {
        return gson.fromJson("{infoStream:{open:1,cmdAd:0,showTimeInterval:'30000',screenLimits:50,configs:["
                + String.join(",", slots) + "]}}", AdSettings.class);
    }

    /**
     * A single open interstitial slot with weight 100 and probability '100', so it is the only
     * choice.
     */
    private AdSettings interstitial(String platform, String appId, String adId) {
        return gson.fromJson("{interstitial:{open:1,configs:[{adAppId:'" + appId + "',adId:'" + adId + "',id:'1',"
                + "selectProbability:100,priority:1,adPlatformId:'" + platform + "',open:1,ecpm:0,probability:'100',"
                + "suitation:'open-work-after'}]}}", AdSettings.class);
    }

    /**
     * Returns the most recent row for the platform, or a new empty entity when there is none
     * instead of null.
     */
    private static ChatAdDaoEntity row(String platform) {
        List<ChatAdDaoEntity> rows = AdDataBaseAction.getInstance()
                .queryByQueryBuilder(ChatAdDaoEntityDao.Properties.AdPlatform.eq(platform));
        return rows.isEmpty() ? new ChatAdDaoEntity() : rows.get(rows.size() - 1);
    }

    private static int unsent() {
        // A row counts as unsent while its IsPutDown column is 0.
        return AdDataBaseAction.getInstance().queryByQueryBuilder(ChatAdDaoEntityDao.Properties.IsPutDown.eq(0)).size();
    }

    private static int uploads() {
        // Counts only upload POSTs among all the requests the server has recorded since it
        // started.
        return Collections.frequency(server.requests(), "POST /ad/data/v2");
    }

    /**
     * Searches depth first and visits the children from last to first, so when two views share a
     * text, the one added later is returned.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; replies from the server arrive on pool threads. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 10 seconds; each loop runs the main looper and then sleeps 10 ms, so work
        // posted from pool threads gets run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last run after the condition holds, so callbacks posted alongside the awaited one
        // have also run before the assertions.
        idle();
    }
}
