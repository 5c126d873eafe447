/*
 * Drives the user-facing screens under Robolectric against a local test server, with one test per
 * screen's job. Each test logs in through the shared service client, starts a screen with
 * AppDriver, then taps and types by visible text or view id. It checks the top activity, toasts,
 * the server's logged requests and parameters, and intents that were recorded but never launched.
 * The helpers at the end poll the main looper until something starts or a condition holds, and
 * fail with a dump of the screen after a timeout.
 */
package com.renberia.app.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.PushPreferences;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.other.activity.AppDetailActivity;
import com.renberia.app.module.user.activity.BindPhoneActivity;
import com.renberia.app.module.user.activity.SystemPermissionActivity;
import com.renberia.app.module.user.activity.UserAccountDestroyActivity;
import com.renberia.app.module.user.activity.UserAccountDetailActivity;
import com.renberia.app.module.user.activity.UserCenterActivity;
import com.renberia.app.module.user.activity.UserFeedBackActivity;
import com.renberia.app.module.user.activity.UserFeedBackDesActivity;
import com.renberia.app.module.user.activity.UserFeedBackListActivity;
import com.renberia.app.module.user.activity.UserInfoActivity;
import com.renberia.app.module.user.activity.UserOrderActivity;
import com.renberia.app.module.user.activity.UserOrderDetailActivity;
import com.renberia.app.module.user.activity.UserSettingActivity;
import com.renberia.app.utils.ApkUpdater;
import com.renberia.app.widget.ImageAdnClose;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The user screens on the replacement server, one test a screen's job: user center, settings,
 * profile, phone binding, account cancellation, permissions, feedback, orders, about, agreements
 * and the app update.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    /**
     * Bound by login(true), typed into the phone fields, and expected back from the server's
     * SMS-code lookup.
     */
    private static final String PHONE = "13800005678";
    /**
     * Work name given to every product that order() creates.
     */
    private static final String WORK = "青丘狐缘";

    /**
     * The JUnit rule owns the server, and each test reaches it through server.get() to read
     * requests, plant failures or look up codes.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * AppDriver owns the activities that the tests start, so tearDown closes it after every test.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The tests read and change the logged-in user through this singleton client, and the screens
     * are checked against the same state.
     */
    private final QiWuServiceClient client = QiWuServiceClient.getInstance();

    @After
    public void tearDown() {
        app.close();
    }

    // ---- user center ----

    @Test
    public void userCenterRowsOpenTheirScreensAndLogoutIsConfirmed() throws Exception {
        login(true);
        app.start(intent(UserCenterActivity.class));
        // A bound user's number is shown masked: 13800005678 keeps its first three and last four
        // digits, giving 138****5678.
        assertTrue(app.screen(), app.screen().contains("138****5678"));
        // The bind-phone row is absent once a phone is bound, and the guest test below taps it.
        assertNull(app.findByText("绑定手机号"));

        app.tap("我的订单");
        assertTrue(app.top() instanceof UserOrderActivity);
        app.back();
        app.tap("设置");
        assertTrue(app.top() instanceof UserSettingActivity);
        app.back();
        // The avatar is clicked by id, and settle runs the work this posts before the top activity
        // is checked.
        app.findById("avatarView").performClick();
        app.settle();
        assertTrue(app.top() instanceof UserInfoActivity);
        app.back();
        // These rows open screens from another module, so startedBy captures the recorded intent
        // and only the target class name is compared.
        assertEquals("com.renberia.app.module.story.activity.StoryHistoryActivity",
                startedBy("历史记录").getComponent().getClassName());
        assertEquals("com.renberia.app.module.story.activity.StoryRankActivity",
                startedBy("排行榜").getComponent().getClassName());

        app.tap("退出登录");
        // Logout first asks for confirmation, and the restart intent is only recorded once the
        // confirm button is pressed.
        assertNotNull(app.screen(), app.findByText("确定退出登录？"));
        Intent restart = startedBy("确定");
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // The clear-task flag means the restart discards the whole back stack, not just this
        // screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logging out must delete the token on the server and clear the client's current user as
        // well.
        assertTrue(server.get().requests().contains("DELETE /api/sdk/token"));
        assertNull(client.getCurrentUser());
    }

    @Test
    public void userCenterOfAGuestOffersPhoneBinding() throws Exception {
        login(false);
        app.start(intent(UserCenterActivity.class));
        app.tap("绑定手机号");
        assertTrue(app.top() instanceof BindPhoneActivity);
    }

    // ---- settings ----

    @Test
    public void settingsRowsSwitchesAgreementAndLogout() throws Exception {
        login(true);
        app.start(intent(UserSettingActivity.class));
        assertNotNull(app.findByText("账号与安全"));
        // Each pair gives a row's label and the simple class name of the screen it must open.
        String[][] rows = {{"账号与安全", "UserAccountDetailActivity"}, {"系统权限设置", "SystemPermissionActivity"},
                {"意见与反馈", "UserFeedBackActivity"}, {"关于我们", "AppDetailActivity"}};
        for (String[] row : rows) {
            app.tap(row[0]);
            // The row label is the failure message, so a failure names the row that opened the
            // wrong screen.
            assertEquals(row[0], row[1], app.top().getClass().getSimpleName());
            app.back();
        }

        CompoundButton push = (CompoundButton) app.findById("push_switch");
        CompoundButton wifi = (CompoundButton) app.findById("wifi_switch");
        // Defaults on a fresh install are push on and Wi-Fi update downloads off. One click on
        // each switch flips both, and the flipped values are read back from PushPreferences.
        assertTrue(push.isChecked());
        assertFalse(wifi.isChecked());
        push.performClick();
        wifi.performClick();
        assertFalse(PushPreferences.isAcceptPushNotifications());
        assertTrue(PushPreferences.isWifiDownloadsUpdatePackage());

        // The first agreement fetch fails with HTTP 500, which must give a toast and keep the
        // settings screen. The second fetch succeeds and shows the text with no markup left in it.
        server.get().failNextHttp("/pages/user", 500);
        app.tap("用户协议");
        assertEquals("获取协议失败", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof UserSettingActivity);
        app.tap("用户协议");
        assertTrue(app.top() instanceof AgreementActivity);
        assertTrue(app.screen(), app.screen().contains("本协议为测试用替身服务器提供的示例文本") && !app.screen().contains("<"));
        app.tap("我知道了");
        assertTrue(app.top() instanceof UserSettingActivity);

        // Logout from settings skips any confirmation: one tap records the restart and clears the
        // current user.
        Intent restart = startedBy("退出登录");
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(client.getCurrentUser());
    }

    @Test
    public void settingsOfAGuestHideAccountSecurity() throws Exception {
        login(false);
        app.start(intent(UserSettingActivity.class));
        assertNull(app.findByText("账号与安全"));
    }

    // ---- profile ----

    @Test
    public void profileShowsTheUserAndChangesTheNickname() throws Exception {
        login(true);
        UserInfo user = client.getCurrentUser();
        app.start(intent(UserInfoActivity.class));
        // Unlike the masked number in the user center, the profile shows the user's id value and
        // the full phone number.
        assertTrue(app.screen(), app.screen().contains(user.getInfoIdValue()) && app.screen().contains(PHONE));

        app.tap("昵称");
        // A nickname made only of a space is rejected as empty, and nothing is sent to the server.
        app.type("edit_0", " ");
        app.tap("确定");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        app.type("edit_0", "夜航人");
        app.tap("确定");
        // The new nickname has to appear in the parameters of the last user-info call and on the
        // refreshed profile.
        assertTrue(server.get().lastParams("/api/v2/sdk/user/info").contains("夜航人"));
        assertNotNull(app.screen(), app.findByText("夜航人"));
    }

    @Test
    public void profileOfAGuestBindsAPhone() throws Exception {
        login(false);
        app.start(intent(UserInfoActivity.class));
        app.tap("立即绑定");
        assertTrue(app.top() instanceof BindPhoneActivity);
    }

    // ---- phone binding ----

    @Test
    public void bindingAPhoneWithTheServersCode() throws Exception {
        login(false);
        app.start(intent(BindPhoneActivity.class));
        // Phone validation is checked in order: an empty field, then a five-digit number that has
        // the wrong format.
        app.tap("发送验证码");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        app.type("inputPhoneView", "12345");
        app.tap("发送验证码");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        app.type("inputPhoneView", PHONE);
        // the button stays disabled until both fields are filled: a click its state lets through
        app.findById("bindView").performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // After a valid number, the server records a code for PHONE, and the send-code view is
        // still on screen.
        app.tap("发送验证码");
        String code = server.get().smsCodeFor(PHONE);
        assertNotNull(code);
        assertNotNull(app.screen(), app.findById("sendCodeView"));
        // Chooses a code the server did not issue: if the real code is 000000 the test types
        // 111111, otherwise it types 000000.
        app.type("inputCodeView", code.equals("000000") ? "111111" : "000000");
        app.tap("绑定");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the user on the bind screen. The correct code then closes it and
        // updates the client's current user.
        assertTrue(app.top() instanceof BindPhoneActivity);

        app.type("inputCodeView", code);
        app.tap("绑定");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(app.top() instanceof BindPhoneActivity);
        assertEquals(PHONE, client.getCurrentUser().getUserPhone());
    }

    @Test
    public void clearWordShowsWithItsButtonAndATapOnItClearsTheField() throws Exception {
        login(false);
        app.start(intent(BindPhoneActivity.class));
        // The clear control is hidden while the field is empty, appears once text is typed, and
        // hides again after a tap empties the field.
        assertNull(app.screen(), app.findByText("清除"));
        app.type("inputPhoneView", PHONE);
        app.tap("清除");
        assertEquals("", ((EditText) app.findById("inputPhoneView")).getText().toString());
        assertNull(app.screen(), app.findByText("清除"));
    }

    // ---- account cancellation ----

    @Test
    public void accountCancellationThroughToTheRestart() throws Exception {
        login(true);
        app.start(intent(UserAccountDetailActivity.class));
        app.tap("注销账号");
        assertTrue(app.top() instanceof UserAccountDestroyActivity);
        assertTrue(app.screen(), app.screen().contains("注销后账号数据将被清除且无法恢复"));
        assertNotNull(app.findByText("账号注销"));

        app.tap("验证手机号");
        // Verifying without ticking the agreement checkbox is refused with a toast asking for it
        // to be ticked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请勾选"));
        app.tap("注销协议");
        assertTrue(app.top() instanceof AgreementActivity);
        assertTrue(app.screen(), app.screen().contains("注销后数据删除。"));
        app.back();

        ((CheckBox) app.findById("agreementView")).setChecked(true);
        app.tap("验证手机号");
        assertNotNull(app.screen(), app.findByText("申请账号注销"));
        // the button stays disabled until both fields are filled: clicks its state lets through
        app.findById("EnterView").performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        app.type("inputPhoneView", PHONE);
        app.findById("EnterView").performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // A valid code is obtained for a different number. The server accepts it, but the app
        // refuses because the number does not match the account.
        app.type("inputPhoneView", "13900001111");
        app.tap("发送验证码");
        app.type("inputCodeView", server.get().smsCodeFor("13900001111"));
        app.tap("申请注销");
        assertEquals("手机号与当前账号不一致", ShadowToast.getTextOfLatestToast());

        // Sending a code starts a 59-second countdown. Idling the main looper for 60 seconds lets
        // it run out so that a code can be sent again.
        assertNotNull(app.findByText("59秒后重发"));
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        app.type("inputPhoneView", PHONE);
        app.tap("发送验证码");
        app.type("inputCodeView", server.get().smsCodeFor(PHONE));
        app.tap("申请注销");
        assertNotNull(app.screen(), app.findByText("账号已注销"));
        app.tap("完成");
        // A completed cancellation restarts at the launch screen after the server has seen both
        // the deactivate call and the token delete.
        assertTrue(app.screen(), app.top() instanceof LaunchActivity);
        assertTrue(server.get().requests().contains("POST /api/v2/sdk/user/deactivate"));
        assertTrue(server.get().requests().contains("DELETE /api/sdk/token"));
    }

    // ---- permissions ----

    @Test
    public void permissionRowsShowTheirStateAndOpenTheSystemPage() {
        // Only the camera is granted, so its row reads as open while the microphone row offers to
        // go to settings.
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA);
        app.start(intent(SystemPermissionActivity.class));
        String screen = app.screen();
        // In the screen dump, each row's label is followed on an indented line by its contentView
        // text.
        assertTrue(screen, screen.contains("\"相机\"\n  #contentView \"已打开\""));
        assertTrue(screen, screen.contains("\"麦克风\"\n  #contentView \"去设置\""));
        Intent settings = startedBy("前往系统设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package through a package-scheme URI.
        assertEquals(Uri.fromParts("package", App.instance.getPackageName(), null), settings.getData());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedBy("麦克风").getAction());
    }

    // ---- feedback ----

    @Test
    public void feedbackSentWithAnImageThenListedAndOpened() throws Exception {
        login(true);
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.start(intent(UserFeedBackActivity.class));
        // Submitting checks the feedback text first, and then a contact, which is filled on the
        // next lines.
        app.tap("提交");
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        app.type("feedback_edit", "故事加载太慢");
        // The counter shows the typed length against the limit: the six characters typed give
        // 6/500.
        assertNotNull(app.findByText("6/500"));
        app.tap("提交");
        assertEquals("请填写任意一种联系方式，以便给您反馈", ShadowToast.getTextOfLatestToast());
        app.tap("其他建议");
        ((EditText) app.findById("qq_edit").findViewById(com.renberia.app.R.id.feed_editView)).setText("10001");

        ViewGroup tiles = (ViewGroup) app.findById("image_view_layout");
        pickImage(tiles, "a");
        pickImage(tiles, "b");
        // Two picked images plus the trailing Add tile make three children.
        assertEquals(3, tiles.getChildCount());
        String second = (String) tiles.getChildAt(1).getTag();
        // Closing the first image shifts the second one to index 0, and the Add tile stays last.
        tiles.getChildAt(0).findViewById(com.renberia.app.R.id.close_image).performClick();
        assertEquals("one image tile and one Add tile", 2, tiles.getChildCount());
        assertEquals(second, tiles.getChildAt(0).getTag());
        assertEquals("Add", tiles.getChildAt(1).getTag());

        // A planted upload error code and message must come back as a toast with that message
        // appended. It must also stop the submit before any feedback call is made.
        server.get().failNext("/api/v2/sdk/feedback/upload", 50001, "存储已满");
        app.tap("提交");
        assertEquals("图片上传失败 存储已满", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof UserFeedBackActivity);
        assertNull(server.get().lastParams("/api/v2/sdk/feedback"));

        app.tap("提交");
        // The retry uploads and submits. The sent parameters carry the category, the contact and
        // an uploaded file path.
        waitFor(() -> !(app.top() instanceof UserFeedBackActivity));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        String sent = server.get().lastParams("/api/v2/sdk/feedback");
        assertTrue(sent, sent.contains("其他建议") && sent.contains("10001") && sent.contains("/files/"));

        app.start(intent(UserFeedBackListActivity.class));
        app.tap("故事加载太慢");
        assertTrue(app.top() instanceof UserFeedBackDesActivity);
        String screen = app.screen();
        assertTrue(screen, screen.contains("其他建议") && screen.contains("客服") && screen.contains("已收到你关于「其他建议」的反馈"));
        // The detail page shows the feedback's image in its first image tile.
        assertEquals(View.VISIBLE, ((ViewGroup) app.findById("image_view_layout")).getChildAt(0).getVisibility());

        // the page is left before its detail arrives (the server answers under this lock): the late reply finds it gone
        app.back();
        // Taps the list row again only to capture the detail intent, which carries the feedback to
        // open.
        Intent detail = startedBy("故事加载太慢");
        java.lang.reflect.Field store = server.get().getClass().getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server.get())) {
            org.robolectric.Robolectric.buildActivity(UserFeedBackDesActivity.class, detail).setup().pause().stop().destroy();
        }
        // Two feedback-detail requests in all, from the page opened earlier and this one, show
        // that the destroyed page's request was sent. Settling then delivers the late reply.
        waitFor(() -> java.util.Collections.frequency(server.get().requests(), "GET /api/v2/sdk/feedback") == 2);
        app.settle();
    }

    @Test
    public void feedbackListLoadsMorePagesAfterTheFirst() throws Exception {
        login(true);
        app.start(intent(UserFeedBackListActivity.class));
        // A new account's list shows the empty-state text before any feedback exists.
        assertNotNull(app.screen(), app.findByText("暂无反馈"));
        app.back();
        // Twenty-three items are submitted directly through the client, so the list needs more
        // than its first page to show them all.
        for (int i = 0; i < 23; i++) {
            String words = "反馈" + i;
            new Reply<Void>().run(c -> client.submitFeedback(words, "互动小说", "互动小说", "", "", "10001",
                    new java.util.ArrayList<String>(), c));
        }
        app.start(intent(UserFeedBackListActivity.class));
        RecyclerView list = (RecyclerView) app.findById("feedbackRecyclerView");
        int first = list.getAdapter().getItemCount();
        // The first page must hold some of the items but not all 23.
        assertTrue(String.valueOf(first), first > 0 && first < 23);
        // Each pass scrolls far past the end to trigger loading the next page. The loop stops
        // after three passes or once all 23 items are present.
        for (int page = 0; page < 3 && list.getAdapter().getItemCount() < 23; page++) {
            list.scrollBy(0, 100000);
            app.settle();
        }
        java.util.Set<String> words = new java.util.HashSet<>();
        for (Object item : ((com.dravavio.widget.commonadapter.CommonAdapter<?>) list.getAdapter()).getItems()) {
            words.add(((com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PagedResult.PagedItem) item).getWords());
        }
        // Collecting the words into a set catches duplicates: 23 distinct words and 23 items mean
        // no page was loaded twice or skipped.
        assertEquals("every page once, in order", 23, words.size());
        assertEquals(23, list.getAdapter().getItemCount());
    }

    // ---- orders ----

    @Test
    public void orderTabsAndDetailWithCopy() throws Exception {
        login(true);
        String paid = order();
        String unpaid = order();
        // Two orders are created and only one is marked paid, so each tab shows exactly one of
        // them.
        assertTrue(server.get().markOrderPaid(paid));
        app.start(intent(UserOrderActivity.class));
        assertNotNull(app.screen(), app.findByText("订单号: " + paid));
        assertNotNull(app.findByText("订单号: " + unpaid));
        app.tap("待支付");
        assertNull(app.screen(), app.findByText("订单号: " + paid));
        assertNotNull(app.findByText("订单号: " + unpaid));
        app.tap("已完成");
        assertNotNull(app.screen(), app.findByText("订单号: " + paid));
        assertNull(app.findByText("订单号: " + unpaid));

        // A paid order's detail shows success and no pay button. The unpaid one offers payment and
        // a copy button.
        app.tap("订单号: " + paid);
        assertTrue(app.top() instanceof UserOrderDetailActivity);
        assertNotNull(app.screen(), app.findByText("交易成功"));
        assertNull(app.findByText("立即支付"));
        app.back();
        app.tap("待支付");
        app.tap("订单号: " + unpaid);
        assertNotNull(app.screen(), app.findByText("立即支付"));
        app.tap("复制");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the bare order id on the clipboard, without the label prefix shown in the
        // list.
        assertEquals(unpaid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void orderDetailOfAnUnknownOrderShowsTheRetry() throws Exception {
        login(true);
        // An order id the server does not know leaves the detail screen in its failed state with a
        // tap-to-retry message.
        app.start(intent(UserOrderDetailActivity.class).putExtra("OrderId", "SO-none"));
        assertNotNull(app.screen(), app.findByText("加载失败，点击重试"));
    }

    // ---- about ----

    @Test
    public void aboutShowsTheVersionAndNineQuickTapsOpenTheTestScreen() {
        app.start(intent(AppDetailActivity.class));
        assertTrue(app.screen(), app.screen().contains("关于我们") && app.screen().contains("V 1.0.0"));
        View icon = app.findById("appIconView");
        // Eight taps, a three-second pause, then eight more start nothing, because the pause
        // resets the count. A ninth quick tap in the second run starts the test screen.
        tapTimes(icon, 8);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        tapTimes(icon, 8);
        assertNull("taps more than three seconds apart start again", shadowOf(App.instance).getNextStartedActivity());
        icon.performClick();
        assertEquals("com.renberia.test.TestActivity", shadowOf(App.instance).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- agreements ----

    @Test
    public void agreementShowsTextAsIsAndHtmlRendered() {
        app.start(intent(AgreementActivity.class).putExtra("Title", "用户协议")
                .putExtra("Content", "第一条 <b>遵守</b>").putExtra("ResType", "txt"));
        assertNotNull(app.screen(), app.findByText("第一条 <b>遵守</b>"));
        app.tap("我知道了");
        // Acknowledging finishes the only activity, so nothing is left on top.
        assertNull(app.top());

        app.start(intent(AgreementActivity.class).putExtra("Title", "隐私政策")
                .putExtra("Content", "<h3>隐私政策</h3><p>只在内存中保存</p>").putExtra("ResType", "html"));
        // With the html type the markup is rendered: the text starts with the heading's words and
        // contains no angle bracket.
        String shown = ((android.widget.TextView) app.findById("contentView")).getText().toString();
        assertTrue(shown, shown.startsWith("隐私政策") && shown.contains("只在内存中保存") && !shown.contains("<"));
    }

    // ---- update ----

    @Test
    public void updatePromptThenDownloadAndInstall() throws Exception {
        login(false);
        app.start(intent(UserCenterActivity.class));
        app.tap("检查更新");
        // The server offers 1.0.1. Dismissing with later closes the prompt without downloading.
        assertNotNull(app.screen(), app.findByText("发现新版本 1.0.1"));
        app.tap("以后再说");
        assertNull(app.findByText("发现新版本 1.0.1"));

        // a download that can't be written says so, and the next try downloads
        File temp = new File(ApkUpdater.getDownloadDir(), "1.0.1.temp");
        assertTrue(temp.mkdirs());
        app.tap("检查更新");
        app.tap("立即更新");
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        app.back();
        // Deleting the empty directory frees the path, so the next attempt can write the package.
        assertTrue(temp.delete());

        app.tap("检查更新");
        View update = app.findByText("立即更新");
        update.performClick();
        // The download may take a while, so the install intent is awaited for up to 20 seconds.
        Intent install = nextStarted(20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(ApkUpdater.getDownloadDir(), "1.0.1.apk");
        assertTrue(apk.getPath(), apk.length() > 0);
        // A finished download leaves the complete .apk and no partial .temp file.
        assertFalse(new File(ApkUpdater.getDownloadDir(), "1.0.1.temp").exists());
    }

    @Test
    public void updateCheckOnTheLatestVersionSaysSo() throws Exception {
        // Setting the server's offered version equal to the app's own 1.0.0 gives the up-to-date
        // toast and no update button.
        server.get().config.updateVersion = "1.0.0";
        login(false);
        app.start(intent(UserCenterActivity.class));
        app.tap("检查更新");
        assertEquals("已经是最新版本啦", ShadowToast.getTextOfLatestToast());
        assertNull(app.findByText("立即更新"));
    }

    // ---- helpers ----

    private static Intent intent(Class<? extends Activity> screen) {
        // All screens are started with the application as the context.
        return new Intent(App.instance, screen);
    }

    /** A guest, or a guest who then bound PHONE with the server's SMS code. */
    private void login(boolean withPhone) throws Exception {
        // A guest session comes first. Binding then sends a code and uses whatever code the server
        // recorded for PHONE.
        new Reply<Void>().run(c -> client.refreshOrLogin(c));
        if (withPhone) {
            new Reply<Void>().run(c -> client.sendVerifyCode(PHONE, c));
            new Reply<UserInfo>().run(c -> client.bindPhone(PHONE, server.get().smsCodeFor(PHONE), c));
        }
    }

    /**
     * Builds a 6.00 product for WORK at node-3 and returns the id that creating its order yields,
     * which the order screens show as the order number.
     */
    private String order() throws Exception {
        StoryInfo work = new StoryInfo();
        work.setWorkName(WORK);
        StoryProduct product = new StoryProduct();
        product.setStoryinfo(work);
        product.setPrice("6.00");
        product.setControlId("node-3");
        return new Reply<String>().run(c -> client.getQiWuApi().createSkillOrder(product, c));
    }

    /** Taps the view showing the text and returns the activity it starts, which is not started. */
    private Intent startedBy(String text) {
        // The matched text may sit inside a clickable row, so the walk climbs to the first
        // clickable ancestor before clicking.
        View v = app.findByText(text);
        assertNotNull(app.screen(), v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return nextStarted(10000);
    }

    /**
     * Polls for up to timeoutMs. Each round runs posted main-looper work, takes the next recorded
     * start, then sleeps 50 ms. On timeout it fails with a screen dump.
     */
    private Intent nextStarted(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(App.instance).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep();
        }
        throw new AssertionError("nothing started\n" + app.screen());
    }

    /** Picks a new image from the gallery with the Add tile (the last one). */
    private void pickImage(ViewGroup tiles, String name) throws Exception {
        // The Add tile must be the last child, and its upload image is what opens the gallery
        // pick.
        int before = tiles.getChildCount();
        ImageAdnClose add = (ImageAdnClose) tiles.getChildAt(before - 1);
        assertEquals("Add", add.getTag());
        add.upDownImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = app.top();
        // The pick is captured as a start-for-result, and a 40 by 30 PNG written to the cache is
        // delivered as its result.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File image = new File(App.instance.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Waits until one more tile appears. With four tiles already present the condition holds
        // at once, so no growth is awaited.
        waitFor(() -> tiles.getChildCount() == before + 1 || before == 4);
        app.settle();
    }

    private static void tapTimes(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /**
     * Settles repeatedly until the condition holds, and fails with a screen dump once 20 seconds
     * have passed.
     */
    private void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(app.screen(), System.currentTimeMillis() < end);
            app.settle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

}
