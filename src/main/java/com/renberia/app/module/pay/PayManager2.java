/*
 * Runs a paid-content purchase from a login check to a final result. First pay checks that a user
 * is bound. It then fetches the work's details and shows a description dialog. Next it creates an
 * order, offers a choice between Alipay and WeChat, and polls the server until the payment
 * settles. Each step is a static nested callback that holds the step before it, so later steps
 * reach the caller's PayCallback, context and story id through that chain. Polling runs on a
 * thread of its own and posts each listener call back to the UI thread.
 */
package com.renberia.app.module.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.qiwuentity.MarkedPrice;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.SkillOrder;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.threadknife.getting.SingleGetting;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.module.pay.fragment.PayChooseDialog;
import com.renberia.app.module.pay.fragment.PayDesDialog;
import com.renberia.app.module.pay.fragment.PayResultDialogFragment;

import java.util.HashMap;

public class PayManager2 {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PayManager2 instance;

    private PayCallback payCallback;

    public static PayManager2 getInstance() {
        if (instance == null) {
            instance = new PayManager2();
        }

        return instance;
    }

    /**
     * Returns false right away, without touching the UI, when a user is present. Returns true once
     * the bind prompt has been posted, and the caller must then stop and wait for the callback.
     * The callback gets 0 for cancel or 1 for confirm, each after the dialog is dismissed.
     */
    private boolean showLoginDialogIfNeeded(Context context, String storyId, Consumer<Integer> callback) {
        LogUtils2.log("获取用户信息  " + QiWuServiceClient.getInstance().getUserId());
        // A user counts as logged in when either a phone is set or the user id is non-empty; only
        // when both are missing is the bind prompt shown.
        // getCurrentUser() is null when logged out, which then falls through to the prompt.
        UserInfo user = QiWuServiceClient.getInstance().getCurrentUser();
        if ((user != null && user.getUserPhone() != null)
                || !TextUtils.isEmpty(QiWuServiceClient.getInstance().getUserId())) {
            return false;
        }
        // The prompt is posted to the UI thread, so the true return comes before the dialog shows
        // and the user's answer arrives only through callback.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils2.log("提示登录  ");
                // The dialog is not cancelable, so it closes only through one of its two buttons,
                // and each button reports an answer.
                new NormalDialog(context)
                        .setContentLayout(R.layout.layout_normaldialog)
                        .setThemeStyle(R.style.TranslucentDialog)
                        .matchParentWidth()
                        .centerInWindow()
                        .setDialogCancelable(false)
                        .setNegativeText("取消")
                        .setOnNegativeClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog baseDialog) {
                                baseDialog.dismiss();
                                callback.accept(0);
                            }
                        })
                        .setPositiveText("确定")
                        .setOnPositiveClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog baseDialog) {
                                baseDialog.dismiss();
                                callback.accept(1);
                            }
                        })
                        .setContentText("当前为游客登录，付费作品需要绑定手机\n是跳转绑定界面")
                        .showDialog();
            }
        });
        return true;
    }

    /**
     * The outcome of a flow started by pay. onResult(null) comes when the user closes a dialog or
     * cancels the login prompt. onResult with an error comes from a failed step. onStatus gets the
     * story id once the success result dialog reports back.
     */
    public interface PayCallback {
        void onResult(QiWuError error);

        void onStatus(String storyId);
    }


    /**
     * Each call starts a new thread with its own 30 s budget; nothing is shared between two polls
     * of the same order.
     */
    public void pollPayResult(String orderId, PayPollListener listener) {
        new Thread(new PayPollRunnable(this, listener, orderId)).start();
    }

    /**
     * onSuccess means a paid mark, onError means a failed mark or a request error, and onTimeOut
     * means the budget ran out without a settled answer.
     */
    public interface PayPollListener {
        void onSuccess();

        void onError(QiWuError error);

        void onTimeOut();
    }

    /**
     * Carries the order id and listener for one polling session; the nested task and callback read
     * them back through this object.
     */
    private static class PayPollRunnable implements Runnable {
        private final PayManager2 manager;
        private final PayPollListener listener;
        private final String orderId;

        public PayPollRunnable(PayManager2 payManager2, PayPollListener listener, String orderId) {
            this.manager = payManager2;
            this.listener = listener;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // The budget is charged 5 s per round, however long the round took, so it allows 30
            // 000 / 5 000 = 6 rounds. Each round can wait up to 10 s for a reply and then sleeps 3
            // s, so a session ends within about 6 × 13 = 78 s.
            long timeOut = 30 * 1000;
            while (timeOut > 0) {
                try {
                    // Blocks this worker thread until PayStateCallback completes the task, at most
                    // 10 s (a timed-out round reads as null, another round); a true result means a
                    // final status (paid or failed) was already reported to the listener.
                    Boolean isSuccess = new PayPollTask(this).getWithTimeout(10 * 1000);
                    if (Boolean.TRUE.equals(isSuccess)) {
                        return;
                    }
                    timeOut -= 5 * 1000;
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no round returned true; every listener callback is posted to the
            // UI thread, since the listeners show and dismiss dialogs.
            ThreadUtils.runOnUiThread(listener::onTimeOut);
        }

        /**
         * One request-and-wait round: onStart sends confirmPayment for the order, and the reply's
         * callback completes this task with true (settled) or false (ask again).
         */
        private static class PayPollTask extends SingleGetting<Boolean> {
            private final PayPollRunnable pollRunnable;

            public PayPollTask(PayPollRunnable pollRunnable) {
                this.pollRunnable = pollRunnable;
            }

            @Override
            public void onStart() {
                QiWuServiceClient.getInstance().confirmPayment(pollRunnable.orderId, new PayStateCallback(this));
            }

            /**
             * Maps the server's status mark to the round's result and, for a settled order, to a
             * listener call.
             */
            private static class PayStateCallback extends RequestCallback<MarkedPrice> {
                private final PayPollTask pollTask;

                public PayStateCallback(PayPollTask payPollTask) {
                    this.pollTask = payPollTask;
                }

                @Override
                public void onSuccess(MarkedPrice markedPrice) {
                    // 1 means paid, 2 keeps polling, 0 and 3 are reported as a failure
                    switch (markedPrice.getMark()) {
                        case 0:
                        case 3:
                            // The round is completed first so the polling thread can stop. The
                            // error carries the mark as text, so mark 3 gives a code "999" error
                            // whose last field is "3".
                            pollTask.complete(true);
                            QiWuError error = new QiWuError("支付失败", "999", "Pay", markedPrice.getMark() + "");
                            ThreadUtils.runOnUiThread(() -> pollTask.pollRunnable.listener.onError(error));
                            break;
                        case 1:
                            // A paid order completes the round and posts onSuccess, which shows
                            // the success dialog.
                            pollTask.complete(true);
                            ThreadUtils.runOnUiThread(pollTask.pollRunnable.listener::onSuccess);
                            break;
                        default:
                            // Status 2 (and any mark outside 0 to 3) lets the loop sleep and ask
                            // again.
                            pollTask.complete(false);
                            break;
                    }
                }

                /**
                 * A request error ends the polling as a failure, as a mark of 0 or 3 does.
                 */
                @Override
                public void onError(QiWuError qiWuError) {
                    pollTask.complete(true);
                    ThreadUtils.runOnUiThread(() -> pollTask.pollRunnable.listener.onError(qiWuError));
                }
            }
        }
    }

    /**
     * Maps a mobile SkillOrder into the StoryProduct shape used by the non-100091 branch. Nothing
     * is fetched, and the StoryInfo is built locally.
     */
    public StoryProduct toPayEntity(com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SkillOrder skillOrder) {
        StoryProduct product = new StoryProduct();
        // Only node, amount and skill name carry over; the amount is stored as its string form.
        // The skill name is the work's name, which PayChooseDialog reads from the story info.
        product.setControlId(skillOrder.getNode());
        product.setPrice(String.valueOf(skillOrder.getAmount()));
        product.setDescription(skillOrder.getSkillName());
        StoryInfo info = new StoryInfo();
        info.setWorkName(skillOrder.getSkillName());
        product.setStoryinfo(info);
        return product;
    }

    /**
     * Maps a mobile SkillOrder into the SkillOrder shape used when type is 100091. The amount's
     * string form is stored twice: as the price, and as the only entry of the skill price map.
     * That entry is keyed by the expiry value, which is also set as the card time.
     */
    public SkillOrder toStoryEntity(com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SkillOrder skillOrder) {
        SkillOrder order = new SkillOrder();
        order.setSkillId(skillOrder.getSkillPackId());
        order.setSkillTypeId(skillOrder.getSkillTypeId());
        order.setSkillPackName(skillOrder.getSkillPackName());
        HashMap<String, String> prices = new HashMap<>();
        order.setPrice(String.valueOf(skillOrder.getAmount()));
        order.setCardtime(skillOrder.getExpiredIn());
        prices.put(skillOrder.getExpiredIn(), String.valueOf(skillOrder.getAmount()));
        order.setSkillPrice(prices);
        return order;
    }

    /**
     * Shows the payment-method chooser for an order that already exists. data and type pass to the
     * dialog unchanged, and the user's choice comes back to a PayChooseHandler that carries
     * orderId, storyId and callback.
     */
    public void showPayChooser(Context context, String orderId, String storyId, String data, int type, PayCallback callback) {
        LogUtils2.log("获取订单信息" + orderId);
        PayChooseDialog dialog = new PayChooseDialog();
        BundleBuilder.Builder builder = BundleBuilder.create();
        builder.putString("data", data);
        builder.putInt("type", type);
        dialog.setArguments(builder.build());
        dialog.setListener(new PayChooseHandler(this, context, orderId, callback, storyId));
        // The cast requires context to be a FragmentActivity; any other Context throws
        // ClassCastException here, and the same holds for every dialog shown below.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "PayChooseFragment");
    }

    /**
     * Reacts to the chooser: closing it ends the flow with onResult(null), and picking a method
     * fetches a prepay string for the order.
     */
    private static class PayChooseHandler implements PayChooseDialog.PayChooseCallback {
        private final PayManager2 manager;
        private final Context context;
        private final String orderId;
        private final PayCallback callback;
        private final String storyId;

        public PayChooseHandler(PayManager2 manager, Context context, String orderId, PayCallback callback, String storyId) {
            this.manager = manager;
            this.context = context;
            this.orderId = orderId;
            this.callback = callback;
            this.storyId = storyId;
        }

        @Override
        public void onClose() {
            callback.onResult(null);
        }

        @Override
        public void onPay(String type) {
            // Each tap makes one OrderQueryCallback, and with it a new loading dialog, before the
            // label is matched; a label other than the two below starts no request.
            OrderQueryCallback queryCallback = new OrderQueryCallback(this);
            switch (type) {
                case "支付宝支付":
                    QiWuServiceClient.getInstance().fetchAlipayPrepay(orderId, new AlipayInfoCallback(this, type, queryCallback));
                    break;
                case "微信支付":
                    QiWuServiceClient.getInstance().fetchWxPrepay(orderId, new WechatInfoCallback(this, type, queryCallback));
                    break;
            }
        }

        /**
         * Passes the WeChat prepay string and the chosen label to PayManager.pay, which answers
         * through the OrderQueryCallback; a prepay request error goes straight to the caller's
         * PayCallback.
         */
        private static class WechatInfoCallback extends RequestCallback<String> {
            private final PayChooseHandler chooseCallback;
            private final String payType;
            private final PayManager.PayCallback payCallback;

            public WechatInfoCallback(PayChooseHandler chooseCallback, String payType, PayManager.PayCallback payCallback) {
                this.chooseCallback = chooseCallback;
                this.payType = payType;
                this.payCallback = payCallback;
            }

            @Override
            public void onSuccess(String s) {
                LogUtils2.log("获取微信需要的信息" + s);
                PayManager.getInstance().pay(payType, s, payCallback);
            }

            @Override
            public void onError(QiWuError qiWuError) {
                chooseCallback.callback.onResult(qiWuError);
            }
        }

        /**
         * Same as the WeChat path but for Alipay, and the prepay string is not logged.
         */
        private static class AlipayInfoCallback extends RequestCallback<String> {
            private final PayChooseHandler chooseCallback;
            private final String payType;
            private final PayManager.PayCallback payCallback;

            public AlipayInfoCallback(PayChooseHandler chooseCallback, String payType, PayManager.PayCallback payCallback) {
                this.chooseCallback = chooseCallback;
                this.payType = payType;
                this.payCallback = payCallback;
            }

            @Override
            public void onSuccess(String s) {
                PayManager.getInstance().pay(payType, s, payCallback);
            }

            @Override
            public void onError(QiWuError qiWuError) {
                chooseCallback.callback.onResult(qiWuError);
            }
        }

        /**
         * Receives the client-side payment outcome from PayManager. Success still needs the
         * server's confirmation, so it shows a loading dialog and starts polling. Each outcome
         * handled below dismisses that same loading dialog.
         */
        private static class OrderQueryCallback implements PayManager.PayCallback {
            private final PayChooseHandler chooseCallback;
            private final LoadingDialog dialog;

            public OrderQueryCallback(PayChooseHandler payChooseCallback) {
                this.chooseCallback = payChooseCallback;
                // The loading dialog is built with the handler's context when this callback is
                // created, but it is shown only once the client reports success.
                dialog = new LoadingDialog(chooseCallback.context).setMessage("查询订单中...");
            }

            /**
             * A client-side pay failure shows the failed-result dialog; showDialog lets
             * it show even if the activity state was already saved.
             */
            @Override
            public void onFailure(QiWuError error) {
                dialog.dismiss();
                PayResultDialogFragment fragment = new PayResultDialogFragment();
                BundleBuilder.Builder builder = BundleBuilder.create();
                builder.putBoolean("data", false);
                fragment.setArguments(builder.build());
                fragment.setCallback(new ResultRecheckCallback(this, error));
                fragment.showDialog(((FragmentActivity) chooseCallback.context).getSupportFragmentManager(), "PayResultFragment");
            }

            @Override
            public void onSuccess() {
                // Shown before polling starts and kept up until PayStatusCallback dismisses it on
                // success, error or timeout.
                dialog.showDialog();
                chooseCallback.manager.pollPayResult(chooseCallback.orderId, new PayStatusCallback(this));
            }

            /**
             * Runs when the client-failure dialog reports back; the string it receives is ignored,
             * and the stored client error goes to the caller.
             */
            private static class ResultRecheckCallback implements Consumer<String> {
                private final OrderQueryCallback queryCallback;
                private final QiWuError error;

                public ResultRecheckCallback(OrderQueryCallback queryCallback, QiWuError error) {
                    this.queryCallback = queryCallback;
                    this.error = error;
                }

                @Override
                public void accept(String s) {
                    queryCallback.chooseCallback.callback.onResult(error);
                }
            }


            /**
             * Turns the polling outcome into UI: a success or failure result dialog, or a toast on
             * timeout.
             */
            private static class PayStatusCallback implements PayPollListener {
                private final OrderQueryCallback queryCallback;

                public PayStatusCallback(OrderQueryCallback orderQueryCallback) {
                    this.queryCallback = orderQueryCallback;
                }

                @Override
                public void onSuccess() {
                    // pollPayResult posts this to the UI thread, where the dialogs are shown.
                    queryCallback.dialog.dismiss();
                    PayResultDialogFragment fragment = new PayResultDialogFragment();
                    BundleBuilder.Builder builder = BundleBuilder.create();
                    // data true marks the dialog as a success result; its callback later hands the
                    // story id to onStatus.
                    builder.putBoolean("data", true);
                    fragment.setArguments(builder.build());
                    fragment.setCallback(new ResultDismissCallback(this));
                    fragment.show(((FragmentActivity) queryCallback.chooseCallback.context).getSupportFragmentManager(), "PayResultFragment");
                }

                @Override
                public void onError(QiWuError error) {
                    queryCallback.dialog.dismiss();
                    PayResultDialogFragment fragment = new PayResultDialogFragment();
                    BundleBuilder.Builder builder = BundleBuilder.create();
                    // data false shows the failure variant; the server error is held until the
                    // dialog reports back.
                    builder.putBoolean("data", false);
                    fragment.setArguments(builder.build());
                    fragment.setCallback(new ResultDetailCallback(this, error));
                    fragment.showDialog(((FragmentActivity) queryCallback.chooseCallback.context).getSupportFragmentManager(), "PayResultFragment");
                }

                @Override
                public void onTimeOut() {
                    // A timeout only dismisses the loading dialog and shows a toast; the caller's
                    // PayCallback gets no call in this case.
                    queryCallback.dialog.dismiss();
                    ToastUtils.showShort("请求超时,请稍后再试");
                }

                /**
                 * Forwards the server-side failure, either the failed mark or the request error,
                 * to the caller once the failure dialog reports back.
                 */
                private static class ResultDetailCallback implements Consumer<String> {
                    private final PayStatusCallback statusCallback;
                    private final QiWuError error;

                    public ResultDetailCallback(PayStatusCallback payStatusCallback, QiWuError error) {
                        this.statusCallback = payStatusCallback;
                        this.error = error;
                    }

                    @Override
                    public void accept(String s) {
                        statusCallback.queryCallback.chooseCallback.callback.onResult(error);
                    }
                }

                /**
                 * Reports success by giving the caller the story id through onStatus once the
                 * success dialog reports back.
                 */
                private static class ResultDismissCallback implements Consumer<String> {
                    private final PayStatusCallback statusCallback;

                    public ResultDismissCallback(PayStatusCallback payStatusCallback) {
                        this.statusCallback = payStatusCallback;
                    }

                    @Override
                    public void accept(String s) {
                        statusCallback.queryCallback.chooseCallback.callback.onStatus(statusCallback.queryCallback.chooseCallback.storyId);
                    }
                }
            }
        }
    }

    /**
     * Fetches the work details for id without the login check; the other arguments ride in a
     * StoryDetailCallback for the later steps.
     */
    public void loadStoryDetail(Context context, String id, String data, int type, boolean isOrder, PayCallback callback) {
        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(id, new StoryDetailCallback(this, type, data, isOrder, context, id, callback));
    }

    /**
     * Entry point of the flow. createOrder decides whether the chooser appears after the order is
     * created.
     */
    public void pay(Context context, String storyId, String data, int type, boolean createOrder, PayCallback callback) {
        if (showLoginDialogIfNeeded(context, storyId, new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                // 0 is the cancel answer and ends the flow with no error; confirm (1) ends it with
                // a NeedLogin error whose last field is the story id.
                if (integer == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(new QiWuError("支付需要登录", "0", "NeedLogin", storyId));
                }
            }
        })) {
            LogUtils2.log("需要登录支付");
            return;
        }
        // Reached only when no prompt was posted, so the detail request never runs alongside the
        // login dialog.
        loadStoryDetail(context, storyId, data, type, createOrder, callback);
    }

    /**
     * Holds every value the rest of the flow needs; later callbacks read these fields through
     * their detailCallback reference.
     */
    private static class StoryDetailCallback extends RequestCallback<StoryInfo> {
        private final PayManager2 manager;
        private final int type;
        private final String productJson;
        private final boolean createOrder;
        private final Context context;
        private final String storyId;
        private final PayCallback callback;

        public StoryDetailCallback(PayManager2 manager, int type, String data, boolean createOrder, Context context, String storyId, PayCallback callback) {
            this.manager = manager;
            this.type = type;
            this.productJson = data;
            this.createOrder = createOrder;
            this.context = context;
            this.storyId = storyId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(StoryInfo info) {
            LogUtils2.log("获取故事详情");
            PayDesDialog dialog = new PayDesDialog();
            BundleBuilder.Builder builder = BundleBuilder.create();
            // The caller's product JSON is parsed, given the fetched StoryInfo, and serialised
            // again for the dialog. Type 100091 selects the SkillOrder shape, and any other type
            // uses StoryProduct.
            String result = "";
            if (type == 100091) {
                SkillOrder skillOrder = JsonUtils.fromJson2(productJson, SkillOrder.class);
                skillOrder.setStoryinfo(info);
                result = JsonUtils.toJson2(skillOrder);
            } else {
                StoryProduct product = JsonUtils.fromJson2(productJson, StoryProduct.class);
                product.setStoryinfo(info);
                result = JsonUtils.toJson2(product);
            }
            builder.putString("data", result);
            builder.putInt("type", type);
            dialog.setArguments(builder.build());
            dialog.setListener(new PayPageCallback(this));
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "PayDesFragment");
        }

        @Override
        public void onError(QiWuError qiWuError) {
            callback.onResult(qiWuError);
        }

        /**
         * Handles the description dialog: closing it ends the flow with onResult(null), and
         * confirming creates the order from the JSON the dialog returns.
         */
        private static class PayPageCallback implements PayDesDialog.PayDesCallback {
            private final StoryDetailCallback detailCallback;

            public PayPageCallback(StoryDetailCallback detailCallback) {
                this.detailCallback = detailCallback;
            }

            @Override
            public void onClose() {
                detailCallback.callback.onResult(null);
            }

            @Override
            public void onPay(String data) {
                LogUtils2.log("支付界面点击确认");
                OrderIdCallback orderIdCallback = new OrderIdCallback(this, data);
                // The order request uses the same type test as the detail step, so the dialog's
                // JSON is read back in the shape it was written in.
                if (detailCallback.type == 100091) {
                    QiWuServiceClient.getInstance().getQiWuApi().createSkillCardOrder(JsonUtils.fromJson2(data, SkillOrder.class), orderIdCallback);
                } else {
                    QiWuServiceClient.getInstance().createSkillOrder(JsonUtils.fromJson2(data, StoryProduct.class), orderIdCallback);
                }
            }

            /**
             * Receives the new order id and keeps the dialog's JSON, so the chooser gets the same
             * data the order was made from.
             */
            private static class OrderIdCallback extends RequestCallback<String> {
                private final PayPageCallback pageCallback;
                private final String dataJson;

                public OrderIdCallback(PayPageCallback pageCallback, String data) {
                    this.pageCallback = pageCallback;
                    this.dataJson = data;
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils2.log("获取到订单id");
                    // The flow continues to the chooser only when createOrder is set; otherwise
                    // the order id is logged and nothing further is called.
                    if (pageCallback.detailCallback.createOrder) {
                        pageCallback.detailCallback.manager.showPayChooser(pageCallback.detailCallback.context
                                , s, pageCallback.detailCallback.storyId, dataJson, pageCallback.detailCallback.type, pageCallback.detailCallback.callback);
                    }
                }

                @Override
                public void onError(QiWuError qiWuError) {
                    pageCallback.detailCallback.callback.onResult(qiWuError);
                }
            }

        }

    }
}
