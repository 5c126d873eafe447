/*
 * Drives the purchase flow on Robolectric against the TestServer rule. setUp logs in and binds a
 * phone; each test then opens a chat (a story chat or the home screen's), types an open request
 * for a paid work and walks the dialogs that follow. AppDriver holds the started activities and
 * their windows, and the helpers at the bottom poll its view tree while moving the main looper,
 * because server replies arrive on pool threads. PayTask's paid flag is static and outlives a
 * test, so only the third test sets it and tearDown always clears it before closing the app.
 */
package com.renberia.app.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.registry.ConfigRegistry;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.renberia.app.module.MainActivity;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.user.activity.BindPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The purchase flow, started by the story service's reply that a work must be bought (eventCode
 * 10009 with the work's product, or 100091 with the card of its series) to "打开<work>" in a chat: PayDesDialog, the order, PayChooseDialog,
 * the billing stand-ins, the server's pay confirmation and the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    /**
     * Name of the paid work the first, third and fourth tests ask for; the open request is built
     * as "打开" followed by it.
     */
    private static final String WORK = "青丘狐缘";
    /**
     * Path of the pay-confirmation call. The unpaid tests assert it was never posted, so a failed
     * payment must never reach the server's confirmation.
     */
    private static final String CONFIRM = "/api/v2/sdk/order/pay/confirm";

    /**
     * A fresh server for each test, so order ids, SMS codes and the request log start empty; the
     * first test's exact count of one order depends on this.
     */
    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Set before any screen starts, so every screen of the test reads the muted setting from
        // the start.
        ConfigRegistry.getInstance().putString("/App/IsMute", "true");
        QiWuServiceClient client = QiWuServiceClient.getInstance();
        String phone = "13800005678";
        // Each Reply blocks until its callback fires, so these run strictly in order: a login, a
        // code sent to the phone, then a bind with the code the server recorded for that phone.
        // The purchase tests need a bound phone; the last test clears the login to show what a
        // guest gets instead.
        new Reply<Void>().run(c -> client.refreshOrLogin(c));
        new Reply<Void>().run(c -> client.sendVerifyCode(phone, c));
        new Reply<UserInfo>().run(c -> client.bindPhone(phone, server.get().smsCodeFor(phone), c));
    }

    @After
    public void tearDown() {
        // Cleared here, not in the test, so it is reset even when an assertion fails after it was
        // set.
        PayTask.setTestPaid(false);
        app.close();
    }

    @Test
    public void aPaidWorkAskedForInAStoryChatIsOfferedAndEndsUnpaid() throws Exception {
        ChatActivity chat = storyChat();
        ask(WORK);
        assertTrue(app.screen(), app.screen().contains("永久卡") && app.screen().contains("￥6.00")
                && app.screen().contains("进京赶考的书生误入青丘，遇见一只不肯说真名的狐仙。"));
        // Unlocking creates the order on the server and then opens the choose dialog with the
        // order's product and price.
        app.tap("立即解锁");
        waitFor("确认支付");
        // One unlock makes exactly one order, since the server started empty.
        assertEquals(1, server.get().orderIds().size());
        assertTrue(app.screen(), app.screen().contains("商品：《" + WORK + "》") && app.screen().contains("￥6.00"));
        // choosing a method keeps both rows
        app.tap("微信支付");
        app.tap("支付宝支付");
        assertNotNull(app.screen(), app.findByText("微信支付"));
        assertNotNull(app.screen(), app.findByText("支付宝支付"));
        // With the paid flag false the payment fails inside the app, so no confirm request is
        // posted and lastParams stays null.
        app.tap("确认支付");
        waitFor("支付失败");
        assertNull(server.get().lastParams(CONFIRM));
        app.tap("我知道了");
        // Dismissing the result leaves the very same chat instance on top, not a new one.
        assertSame(chat, app.top());
    }

    @Test
    public void aWorkOfASeriesIsOfferedAsTheSeriesCardAndEndsUnpaid() throws Exception {
        storyChat();
        // 深海回声 is sold as the card of its series (eventCode 100091 with a SkillOrder)
        ask("深海回声");
        assertTrue(app.screen(), app.screen().contains("《深海探秘》系列卡") && app.screen().contains("月卡")
                && app.screen().contains("￥18.00") && app.screen().contains("永久卡"));
        // Choosing the year card before unlocking decides both the cardTime sent with the skill
        // order and the price the choose dialog shows.
        app.tap("年卡");
        app.tap("立即解锁");
        waitFor("确认支付");
        assertTrue(server.get().lastParams("/api/v2/sdk/order/skill"),
                server.get().lastParams("/api/v2/sdk/order/skill").contains("\"cardTime\":\"525600\""));
        assertTrue(app.screen(), app.screen().contains("商品：《深海探秘》") && app.screen().contains("￥128.00"));
        app.tap("确认支付");
        waitFor("支付失败");
    }

    @Test
    public void aPaidWorkBoughtFromTheHomeChatOpens() throws Exception {
        MainActivity home = homeKeyboard();
        ask(WORK);
        // closing the description returns to the chat
        backOnDialog();
        assertNull(app.findByText("立即解锁"));
        assertSame(home, app.top());
        ask(WORK);
        app.tap("立即解锁");
        waitFor("确认支付");
        // Set after the choose dialog opens and before the confirm tap, so only this payment is
        // answered as paid.
        PayTask.setTestPaid(true);
        app.tap("确认支付");
        // the stand-in answered paid; the server confirms once it has the payment (pay-confirm says 2 till then)
        waitFor("查询订单中...");
        // Asserted true for the first and only order the unlock made; while the order is not
        // marked paid the app keeps polling and shows the querying text.
        assertTrue(server.get().markOrderPaid(server.get().orderIds().get(0)));
        waitFor("支付成功");
        app.tap("我知道了");
        // Settle lets the chat of the bought work start after the result is dismissed; its intent
        // carries the work's name.
        app.settle();
        assertTrue(app.screen(), app.top() instanceof ChatActivity);
        assertEquals(WORK, app.top().getIntent().getStringExtra(ChatActivity.KEY_STORY_NAME));
    }

    @Test
    public void aLoggedOutUserWhoAgreesToBindAPhoneGoesToBinding() throws Exception {
        homeKeyboard();
        // the login is gone on the device (a fresh install, a logout) while the chat is open
        QiWuServiceClient.getInstance().getStorage().setLoginState(QiWuServiceClient.STATE_UNKNOWN);
        QiWuServiceClient.getInstance().getStorage().clearThirdInfo("");
        app.type("inputView", "打开" + WORK);
        app.tap("发送");
        // The guest prompt is waited for by its full two-line text.
        waitFor("当前为游客登录，付费作品需要绑定手机\n是跳转绑定界面");
        app.tap("确定");
        assertTrue(app.screen(), app.top() instanceof BindPhoneActivity);
        // Going to binding made no order, so the server's order list stays empty.
        assertTrue(server.get().orderIds().isEmpty());
    }

    /** Opens the home screen, puts off the update it offers and turns its chat to the keyboard. */
    private MainActivity homeKeyboard() {
        MainActivity home = (MainActivity) app.start(new Intent(App.instance, MainActivity.class));
        waitFor("以后再说");
        app.tap("以后再说");
        // The keyboard icon shows inputView, which ask types into.
        app.findById("keyIcon").performClick();
        return home;
    }

    /** Opens the chat of the first-run work, past the interstitial of its opening, to the keyboard. */
    private ChatActivity storyChat() {
        ChatActivity chat = (ChatActivity) app.start(new Intent(App.instance, ChatActivity.class)
                .putExtra(ChatActivity.KEY_STORY_NAME, "雾港夜话"));
        // the interstitial of the work's opening covers the chat till it is closed
        waitFor("Close");
        app.tap("Close");
        waitFor("点击输入文字");
        app.tap("点击输入文字");
        return chat;
    }

    /** Types "打开<work>" in the chat and waits for the purchase's description of the work. */
    private void ask(String work) {
        // The server's reply to the sent text raises the description dialog; its unlock button is
        // what the wait looks for.
        app.type("inputView", "打开" + work);
        app.tap("发送");
        waitFor("立即解锁");
    }

    /** The back key on the topmost window, as the user presses it on a dialog. */
    private void backOnDialog() {
        // AppDriver lists windows bottom to top, so the last one is the dialog; a down and an up
        // event make one full key press, as a real press does.
        List<View> windows = app.windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    /** Runs the app, its clock moving, until a view shows the text (replies arrive on pool threads). */
    private void waitFor(String text) {
        // Twenty seconds of wall-clock time at most. Each turn moves the main looper's clock 100
        // ms so delayed posts run, then settle lets pool-thread replies land; on timeout the
        // message carries the missing text and the screen dump.
        long end = System.currentTimeMillis() + 20000;
        while (app.findByText(text) == null) {
            assertTrue("no \"" + text + "\"\n" + app.screen(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            app.settle();
        }
    }
}
