/*
 * Shows the account-cancellation notice screen, fills its texts from the service's cancel info,
 * and gates the next step on an agreement checkbox. onViewCreated makes one fetch. Its success
 * callback, on the UI thread, fills the views, replaces agreementTitle and possibly agreementUrl,
 * and only then makes the agreement link clickable. The verify button checks the box, asks the
 * service whether deactivation may proceed, and on success opens AccountDestroyPhoneFragment.
 * Agreement text fetched from agreementUrl goes to the host through AgreementCallback. A logout
 * listener is registered for the life of the view.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AccountCancelInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.DataWrapper;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.VoidCallback;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

public class AccountDestroyFragment extends BaseFragment {

    public static final String ORDER_ID_ARG = "OrderId";

    /**
     * A shared static instance, so the reference passed to addLogoutListener in onViewCreated is
     * the same one removed in onViewDestroyed.
     */
    private static final VoidCallback NO_OP_LISTENER = new VoidCallback() {
        @Override
        public void onResult() {

        }
    };

    /**
     * Tapping this view starts the deactivation check and, if the check passes, opens the phone
     * verification dialog.
     */
    @BindView(id = R.id.loginView)
    private TextView verifyPhoneView;

    // Not R.id.title: that is the title bar's own title view, which a depth-first lookup may
    // find first.
    @BindView(id = R.id.destroy_title)
    private TextView titleView;

    @BindView(id = R.id.tips)
    private TextView tipsView;

    @BindView(id = R.id.statement_0)
    private TextView statementOneView;

    @BindView(id = R.id.statement_1)
    private TextView statementTwoView;

    @BindView(id = R.id.checkTips)
    private TextView checkTipsView;

    @BindView(id = R.id.agreementTextView_)
    private TextView agreementLinkView;

    @BindView(id = R.id.agreementView)
    private CheckBox agreementCheckBox;

    /**
     * checkPrefix and agreementTitle make up the toast shown when the box is unchecked;
     * agreementTitle stays the fallback until the server's title replaces it.
     */
    private String checkPrefix = "请勾选页面下方的“我已阅读并同意";
    private String agreementTitle = "《星语互动小说账号注销须知》";
    /**
     * Default agreement address, kept if the fetch fails or the server returns an empty url.
     */
    private String agreementUrl = "http://image.novel-app.example/media/txt/user_content.txt";

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_destroy;
    }

    @Override
    public void initTitleBar(TitleBar label) {
        super.initTitleBar(label);
        label.setTitleDes("账号注销");
        label.setTitleAppearance(R.style.TitleBarTitleText);
        label.setNavigationIcon(R.mipmap.ic_back);
        label.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Paired with removeLogoutListener in onViewDestroyed, so each view creation registers
        // once and each destruction removes once.
        QiWuServiceClient.getInstance().addLogoutListener(NO_OP_LISTENER);

        QiWuServiceClient.getInstance().fetchAccountCancelInfo(new RequestCallback<AccountCancelInfo>() {
            @Override
            public void onSuccess(AccountCancelInfo accountCancelInfo) {
                LogUtils2.log("请求成功");
                // The callback may arrive off the main thread, so all view writes are posted to
                // the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(accountCancelInfo.getAccountCancel().getTitle());
                        tipsView.setText(accountCancelInfo.getAccountCancel().getTips());
                        statementOneView.setText(accountCancelInfo.getAccountCancel().getStatement().getTitle());
                        statementTwoView.setText(accountCancelInfo.getAccountCancel().getStatement().getContent());
                        // Stored in the field as well as shown, so a later unchecked-box toast
                        // names the server's title.
                        agreementTitle = accountCancelInfo.getAccountCancel().getAgreement().getTitle();
                        checkTipsView.setText(accountCancelInfo.getAccountCancel().getCheckTips());
                        agreementLinkView.setText(agreementTitle);

                        // 仅在服务端返回协议地址时覆盖默认地址
                        if (!TextUtils.isEmpty(accountCancelInfo.getAccountCancel().getAgreement().getUrl())) {
                            agreementUrl = accountCancelInfo.getAccountCancel().getAgreement().getUrl();
                        }
                        // The link listener is attached only here, so if the fetch fails the link
                        // has no click action and the layout's default texts remain.
                        agreementLinkView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads agreementUrl at click time, so it uses whatever value the
                                // success callback last set.
                                QiWuServiceClient.getInstance().fetchStaticContent(agreementUrl, new RequestCallback<DataWrapper>() {
                                    @Override
                                    public void onError(QiWuError error) {
                                        ToastUtils.show("获取协议失败");
                                    }

                                    @Override
                                    public void onSuccess(final DataWrapper data) {
                                        LogUtils2.log("获取协议文本" + data.getData());
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The host is expected to implement
                                                // AgreementCallback to display the text; if
                                                // getCallback yields null, the fetched text is not
                                                // shown.
                                                AgreementCallback callback = getCallback(AgreementCallback.class);
                                                if (callback != null) {
                                                    callback.showAgreement(data.getData());
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {

            }
        });
        verifyPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is requested unless the agreement box is ticked; canProceed only
                // delegates to validateAgreement.
                if (canProceed()) {
                    QiWuServiceClient.getInstance().checkDeactivate(new RequestCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The check may complete after the fragment has been detached;
                                    // isAdded guards getParentFragmentManager, which throws when
                                    // the fragment is not attached.
                                    if (isAdded()) {
                                        new AccountDestroyPhoneFragment().show(getParentFragmentManager(), AccountDestroyPhoneFragment.TAG);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(QiWuError error) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        QiWuServiceClient.getInstance().removeLogoutListener(NO_OP_LISTENER);
    }

    private boolean canProceed() {
        return validateAgreement();
    }

    private boolean validateAgreement() {
        if (!agreementCheckBox.isChecked()) {
            // Example: with the default title the toast reads 请勾选页面下方的“我已阅读并同意《星语互动小说账号注销须知》”,
            // where the added closing quote pairs with the one in checkPrefix.
            ToastUtils.show(checkPrefix + agreementTitle + "”");
            return false;
        }
        return true;
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void markHidden() {
        super.markHidden();
    }

    /**
     * Implemented by the host to display agreement text fetched from the server; the argument is
     * the raw data of the fetched DataWrapper.
     */
    public interface AgreementCallback {

        void showAgreement(String agreementContent);
    }
}
