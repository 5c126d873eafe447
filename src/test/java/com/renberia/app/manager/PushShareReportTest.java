/*
 * Drives the app under Robolectric against a TestServer rule and checks what push, sharing and
 * reporting leave behind: requests the server recorded, activities started on the shadow
 * application, clipboard and toast contents, or lines in the shadow log under the tags the
 * reporting code writes. The logged and loggedStart helpers count matching log lines for a tag, so
 * each assertion checks both that a step happened and how many times it ran. Replies land through
 * the main looper, so waitFor idles it in a polling loop with a ten-second limit before any
 * assertion on them.
 */
package com.renberia.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravavio.push.PushKeys;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.utils.SpHelper;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.app.manager.reporte.ReportedActionManager;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.hostactivity.MfrMessageActivity;
import com.renberia.app.module.user.activity.UserCenterActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Push, sharing, event reporting, analytics and crash reporting, as App starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushShareReportTest {

    /**
     * The rule wraps every test; server.get() exposes the recorded requests, the last parameters
     * sent to a path and the SMS code issued for a number.
     */
    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the driver opened by this instance is always
        // closed.
        app.close();
    }

    // ---- push ----

    @Test
    public void pushTokenReachesTheServerWhenTheUserLogsIn() throws Exception {
        QiWuServiceClient client = QiWuServiceClient.getInstance();
        // The order matters: bindPhone needs the code that sendVerifyCode made the server issue,
        // and smsCodeFor reads that code back.
        new Reply<Void>().run(c -> client.refreshOrLogin(c));
        String phone = "13800001234";
        new Reply<Void>().run(c -> client.sendVerifyCode(phone, c));
        new Reply<UserInfo>().run(c -> client.bindPhone(phone, server.get().smsCodeFor(phone), c));
        // A token must already exist here, because the assertion below looks for this exact string
        // in the upload's parameters.
        String token = com.dravavio.push.PushManager.getInstance().getToken2();
        assertNotNull(token);
        // The upload happens off the test thread, so this polls until any parameters have reached
        // the push-token path before checking what they contain.
        waitFor(() -> server.get().lastParams("/api/v2/sdk/user/push/token") != null);
        assertTrue(server.get().lastParams("/api/v2/sdk/user/push/token").contains(token));
    }

    @Test
    public void notificationClickOpensTheAppAtItsWork() {
        // A push body whose extra object carries the work name under the open-works key, passed in
        // the body extra as MfrMessageActivity receives it.
        String body = "{\"extra\":{\"" + PushKeys.OPEN_WORKS_KEY + "\":\"雾港夜话\"}}";
        app.start(new Intent(App.instance, MfrMessageActivity.class).putExtra("body", body));
        // MfrMessageActivity must hand the push on to LaunchActivity, not stay on top;
        // app.screen() is the failure message, so a wrong screen shows up in the report.
        assertTrue(app.screen(), app.top() instanceof LaunchActivity);
        // The body is forwarded unchanged under the Data extra.
        assertEquals(body, app.top().getIntent().getStringExtra("Data"));
        // MainActivity hands its intent to the vendor push, which names the work to open
        com.dravavio.push.PushManager.getInstance().handleIntent(new Intent().putExtra(PushKeys.OPEN_WORKS_KEY, "雾港夜话"));
        // getNextStartedActivity takes the next intent the shadow application recorded, which here
        // is the one the push handler started.
        Intent chat = shadowOf(App.instance).getNextStartedActivity();
        assertEquals("com.renberia.app.module.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals("雾港夜话", chat.getStringExtra("StoryName"));
    }

    // ---- sharing ----

    @Test
    public void shareFromTheUserCenterFetchesTheLinkShowsTheBoardAndCopiesTheLink() throws Exception {
        new Reply<Void>().run(c -> QiWuServiceClient.getInstance().refreshOrLogin(c));
        app.start(new Intent(App.instance, UserCenterActivity.class));
        app.tap("分享给好友");
        // The share board appears only after the link request returns, so the test waits for its
        // copy button instead of tapping at once.
        waitFor(() -> app.findByText("复制链接") != null);
        assertTrue(app.screen(), app.screen().contains("分享到") && app.screen().contains("WEIXIN"));
        app.tap("复制链接");
        // The link came from the invite endpoint; the whole request log is the failure message.
        assertTrue(server.get().requests().toString(), server.get().requests().toString().contains("/invite/info/generate"));
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf keeps a null clipboard text from throwing: it becomes "null", which fails
        // the contains check with a readable message.
        assertTrue(String.valueOf(clipboard.getText()), String.valueOf(clipboard.getText()).contains("/share?code="));
        assertEquals("链接复制成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- event reporting and analytics ----

    @Test
    public void eachActionIsReportedOnceThenSuccessCount() {
        // a fresh install: SpHelper's flags may be left from an earlier test of this JVM
        for (String action : new String[]{"Activiton", "initial_work_enter", "finish_n_rounds", "success_count"}) {
            // Clearing all four flags, success_count included, makes the counts below start from
            // zero for this test's actions.
            SpHelper.getInstance().put(action, false);
        }
        ReportedActionManager reporter = ReportedActionManager.Companion.getInstance();
        reporter.updateAction("Activiton", "");
        reporter.updateAction("initial_work_enter", "");
        // A repeated action must not log again, and with only two of the three actions done,
        // success_count has not fired yet.
        reporter.updateAction("Activiton", "");
        assertEquals(0, logged("MobclickAgent", "onEvent success_count"));
        // The third distinct action completes the set, so success_count is logged now; the
        // repeated initial_work_enter after it adds nothing.
        reporter.updateAction("finish_n_rounds", "");
        reporter.updateAction("initial_work_enter", "");
        for (String action : new String[]{"Activiton", "initial_work_enter", "finish_n_rounds", "success_count"}) {
            // Despite five updateAction calls, each of the three actions and success_count appears
            // exactly once under MobclickAgent.
            assertEquals(action, 1, logged("MobclickAgent", "onEvent " + action));
        }
        // The other agents also log once each: one activation, one key path for success_count and
        // one key_behavior event.
        assertEquals(1, logged("TurboAgent", "onAppActive"));
        assertEquals(1, logged("TurboAgent", "keyPath success_count"));
        assertEquals(1, logged("AppLog", "event key_behavior"));
    }

    @Test
    public void umengStartsOnceTheUserAgrees() {
        // preInit runs at application start, before any consent, so it is seen without a launch;
        // full init has not happened yet.
        assertEquals(1, logged("UMConfigure", "preInit appKey=YOUR_UMENG_APP_KEY channel=oppophone"));
        assertEquals(0, loggedStart("UMConfigure", "init "));
        app.launch();
        app.tap("同意");
        // Tapping 同意 in the consent dialog runs the full init exactly once.
        assertEquals(1, logged("UMConfigure", "init appKey=YOUR_UMENG_APP_KEY channel=oppophone deviceType=1 log=true"));
        // Runs what the consent posted to the main looper, so the device-token line is written
        // before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loggedStart("PushManager", "deviceToken --> "));
    }

    // ---- crash reporting ----

    @Test
    public void crashReporterIsSetUpAtStart() {
        // No launch is needed: all three reporters are set up while the application starts, which
        // Robolectric does before each test; the prefix match leaves the rest of the line free.
        assertEquals(1, loggedStart("CrashReport", "initCrashReport appId=stubbugly01 debug=false"));
        assertEquals(1, logged("AppLog", "init your_appid your_channel debug=true"));
        assertEquals(1, logged("TurboAgent", "init your_app_id XiaoWuHuDongXiaoShui xiaowu debug=false"));
    }

    /**
     * Counts the lines under the tag whose message equals msg exactly, so a test can check both
     * that a step ran and that it ran only once.
     */
    private static int logged(String tag, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += msg.equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    /**
     * Like logged, but matches only the start of the message, for lines whose tail varies, such as
     * a device token.
     */
    private static int loggedStart(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper until the condition holds (replies arrive on pool threads). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked before every idle, so a condition that never holds fails with
        // "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives pool threads time to post their replies between idles; idle on its
            // own runs only what is already queued.
            Thread.sleep(20);
        }
    }
}
