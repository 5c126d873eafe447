package com.renberia.app.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.registry.ConfigRegistry;
import com.renberia.app.App;
import com.renberia.app.AppDriver;
import com.renberia.app.Reply;
import com.renberia.app.TestServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase flow, from PayManager2.pay (the story service's pay event for a work, 10009, or a
 * series, 100091) through its dialogs, the billing stand-ins and the server's pay confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private static final String WORK = "青丘狐缘";
    private static final String PRODUCT = "{\"controlId\":\"node-3\",\"price\":\"6.00\",\"description\":\"后续章节\"}";
    private static final String SERIES = "{\"skillTypeId\":\"" + WORK + "\",\"skillId\":\"s1\",\"skillPackName\":\"青丘卡\","
            + "\"skillPrice\":{\"44640\":\"18.00\",\"525600\":\"128.00\"}}";
    private static final String CONFIRM = "/api/v2/sdk/order/pay/confirm";

    @Rule
    public final TestServer server = new TestServer();

    private final AppDriver app = new AppDriver();
    /** What the flow reported to its caller: "result:<sourceCode or info>" or "status:<work>". */
    private final List<String> reports = new ArrayList<>();

    @After
    public void tearDown() {
        PayTask.setTestPaid(false);
        WXAPIFactory.setTestPaid(false);
        app.close();
    }

    // ---- purchase to an unpaid result ----

    @Test
    public void workBoughtWithAlipayEndsUnpaid() throws Exception {
        openChooser();
        assertTrue(app.screen(), app.screen().contains("商品：《" + WORK + "》") && app.screen().contains("￥6.00"));
        app.tap("确认支付");
        waitFor("支付失败");
        assertEquals(1, server.get().orderIds().size());
        assertNull(server.get().lastParams(CONFIRM));
        app.tap("我知道了");
        assertEquals("[result:6001]", reports.toString());
    }

    @Test
    public void seriesBoughtWithWeChatEndsUnpaid() throws Exception {
        String appId = ConfigRegistry.getInstance().getString("/Pay/WeChatPay/AppId");
        // the app id the server's prepay names, so the stand-in answers the request itself (not paid)
        ConfigRegistry.getInstance().putString("/Pay/WeChatPay/AppId", "wxstub");
        login();
        pay(100091, SERIES);
        waitFor("月卡");
        app.tap("年卡");
        app.tap("立即解锁");
        waitFor("确认支付");
        assertTrue(server.get().lastParams("/api/v2/sdk/order/skill").contains("525600"));
        assertTrue(app.screen(), app.screen().contains("￥128.00"));
        app.tap("微信支付");
        app.tap("确认支付");
        waitFor("支付失败");
        assertNull(server.get().lastParams(CONFIRM));
        app.tap("我知道了");
        assertEquals("[result:-2]", reports.toString());
        ConfigRegistry.getInstance().putString("/Pay/WeChatPay/AppId", appId);
    }

    // ---- paid ----

    @Test
    public void paidByTheStandInAndConfirmedByTheServerShowsSuccess() throws Exception {
        openChooser();
        PayTask.setTestPaid(true);
        app.tap("确认支付");
        // the stand-in answered paid; the server confirms once it has the payment (pay-confirm says 2 till then)
        waitFor("查询订单中...");
        assertTrue(server.get().markOrderPaid(server.get().orderIds().get(0)));
        waitFor("支付成功");
        assertNotNull(server.get().lastParams(CONFIRM));
        app.tap("我知道了");
        assertEquals("[status:" + WORK + "]", reports.toString());
    }

    @Test
    public void failedPollEndsInTheFailureDialog() throws Exception {
        openChooser();
        PayTask.setTestPaid(true);
        server.get().failNext(CONFIRM, 50001, "查询失败");
        app.tap("确认支付");
        waitFor("支付失败");
        app.tap("我知道了");
        assertEquals("[result:50001]", reports.toString());
    }

    // ---- closing ----

    @Test
    public void closingEachDialogByBackReportsOnce() throws Exception {
        login();
        pay(10009, PRODUCT);
        waitFor("立即解锁");
        backOnDialog();
        assertEquals("[result:null]", reports.toString());

        pay(10009, PRODUCT);
        waitFor("立即解锁");
        app.tap("立即解锁");
        waitFor("确认支付");
        backOnDialog();
        assertEquals("[result:null, result:null]", reports.toString());
        assertNull(app.screen(), app.findByText("确认支付"));

        pay(10009, PRODUCT);
        waitFor("立即解锁");
        app.tap("立即解锁");
        waitFor("确认支付");
        app.tap("确认支付");
        waitFor("支付失败");
        backOnDialog();
        assertEquals("[result:null, result:null, result:6001]", reports.toString());
        assertNull(app.screen(), app.findByText("支付失败"));
    }

    // ---- login ----

    @Test
    public void loggedOutUserIsAskedToBindAPhone() throws Exception {
        // a fresh install: the client's stores may hold a login from an earlier test of this JVM
        QiWuServiceClient.getInstance().getStorage().setLoginState(QiWuServiceClient.STATE_UNKNOWN);
        QiWuServiceClient.getInstance().getStorage().clearThirdInfo("");
        app.start(new Intent(App.instance, FragmentActivity.class));
        pay(10009, PRODUCT);
        waitFor("当前为游客登录，付费作品需要绑定手机\n是跳转绑定界面");
        app.tap("取消");
        pay(10009, PRODUCT);
        waitFor("确定");
        app.tap("确定");
        assertEquals("[result:null, result:NeedLogin " + WORK + "]", reports.toString());
        assertTrue(server.get().orderIds().isEmpty());
    }

    // ---- helpers ----

    /**
     * Logs in with a phone, starts the purchase of the work and buys on PayDesDialog (the server's
     * page texts and tile label), up to PayChooseDialog.
     */
    private void openChooser() throws Exception {
        login();
        pay(10009, PRODUCT);
        waitFor("立即解锁");
        assertTrue(app.screen(), app.screen().contains("永久卡") && app.screen().contains("￥6.00")
                && app.screen().contains("进京赶考的书生误入青丘，遇见一只不肯说真名的狐仙。"));
        app.tap("立即解锁");
        waitFor("确认支付");
    }

    private void pay(int type, String data) {
        PayManager2.getInstance().pay(app.top(), WORK, data, type, true, callback());
        app.settle();
    }

    private PayManager2.PayCallback callback() {
        return new PayManager2.PayCallback() {
            @Override
            public void onResult(QiWuError error) {
                reports.add("result:" + (error == null ? null : "NeedLogin".equals(error.getSourceWay())
                        ? "NeedLogin " + error.getSourceCode() : error.getSourceCode()));
            }

            @Override
            public void onStatus(String storyId) {
                reports.add("status:" + storyId);
            }
        };
    }

    /** The back key on the topmost window, as the user presses it on a dialog. */
    private void backOnDialog() {
        List<View> windows = app.windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.settle();
    }

    private void login() throws Exception {
        QiWuServiceClient client = QiWuServiceClient.getInstance();
        String phone = "13800005678";
        new Reply<Void>().run(c -> client.refreshOrLogin(c));
        new Reply<Void>().run(c -> client.sendVerifyCode(phone, c));
        new Reply<UserInfo>().run(c -> client.loginWithAccount(phone, server.get().smsCodeFor(phone), c));
        app.start(new Intent(App.instance, FragmentActivity.class));
    }

    /** Runs the app until a view shows the text (replies arrive on pool threads). */
    private void waitFor(String text) {
        long end = System.currentTimeMillis() + 20000;
        while (app.findByText(text) == null) {
            assertTrue("no \"" + text + "\" " + reports + "\n" + app.screen(), System.currentTimeMillis() < end);
            app.settle();
        }
    }
}
