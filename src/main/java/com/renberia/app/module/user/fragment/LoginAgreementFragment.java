/*
 * Shows a centred agreement dialog that must be accepted before the app can be used. Its text
 * links the user agreement and the privacy policy; tapping either link fetches that document from
 * the service and passes the text to the host's LoginEntranceHandler. Agreeing writes the
 * /App/IsFirst and /App/IsAgreement flags to ConfigRegistry and dismisses the dialog. Declining
 * finishes the activities and exits the process, and so does removing the dialog while the stored
 * /App/IsAgreement flag is still false. A registry listener also dismisses the dialog when
 * /App/IsAgreement is set to "true" from elsewhere.
 */
package com.renberia.app.module.user.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.DataWrapper;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.registry.EntryListener;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ResourceUtils;
import com.renberia.app.R;
import com.renberia.app.appconst.AppConstants;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;

public class LoginAgreementFragment extends BaseDialogFragment {


    public static final String TAG = "LoginAgreementFragment";

    @BindView(id = R.id.title)
    public TextView titleView;

    @BindView(id = R.id.agreement_des)
    public TextView agreementView;

    @BindView(id = R.id.button_fist)
    public TextView firstButton;

    @BindView(id = R.id.button_second)
    public TextView secondButton;


    @Override
    public int getLayoutId() {
        return R.layout.layout_login_agreement;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The dialog style is applied at construction, and the window attributes set below then
        // override its size and position.
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        // The attributes object is changed and then written back through setAttributes; for a
        // screen width of 1080 the width becomes (int) 870.48 = 870.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 80.6% of the value from ScreenUtils.getScreenWidth(); height wraps the content.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.806);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Outside taps do not close the dialog, so the user has to answer through one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // closing the dialog without having agreed quits the app (not its host going away: a
        // rotation, or the screens closed, would have quit too)
        if (isRemoving() && !ConfigRegistry.getInstance().getBoolean("/App/IsAgreement",false)){
            // The activities are finished before System.exit ends the process with status 0.
            getActivity().finishAffinity();
            System.exit(0);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);


        // LinkMovementMethod passes taps on the two click spans below to their listeners; without
        // it the agreement links would not respond.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

        EntryListener configListener = new EntryListener() {
            @Override
            public void onEntry(String key, String value) {
                // Matches only the exact value "true", and the listener removes itself after the
                // first match, so it dismisses the dialog at most once.
                if (key.equals("/App/IsAgreement") && value.equals("true")) {
                    dismissDialog();
                    ConfigRegistry.getInstance().removeListener("/App/IsAgreement", this);
                }
            }
        };

        ConfigRegistry.getInstance().addListener("/App/IsAgreement", configListener);

        agreementView.setText(new SpanUtils()
                .append("感谢您信任并使用星河故事！依据最新法律要求，我们特向您推送文本提示。\n" +
                        "\n" +
                        "在您同意并授权的基础上，我们会依据您使用软件的具体功能收集使用信息，请您仔细阅读并深刻理解")
                .append("《用户协议》").setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a new fetch of the user agreement address from
                        // AppConstants; a failure only shows a toast, and success passes the raw
                        // text to the handler that getCallback returns for LoginEntranceHandler.
                        QiWuServiceClient
                                .getInstance()
                                .fetchStaticContent(AppConstants.userAgreementUrl, new RequestCallback<DataWrapper>() {

                                    @Override
                                    public void onError(QiWuError error) {
                                        ToastUtils.showShort("获取协议失败");

                                    }

                                    @Override
                                    public void onSuccess(DataWrapper data) {
                                        LogUtils2.log("获取协议文本" + data.getData());
                                        ((LoginEntranceFragment.LoginEntranceHandler) getCallback(LoginEntranceFragment.LoginEntranceHandler.class)).showUserAgreement(data.getData());
                                    }
                                });
                    }
                })
                .append("和")
                .append("《隐私协议》").setForegroundColor(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary))
                .setClickSpan(ResourceUtils.getColor(R.color.colorQiWuSdkPrimary), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils2.log("隐私协议被点击");
                        // Follows the same flow as the user agreement link, but uses the privacy
                        // policy address and calls showPrivacyPolicy.
                        QiWuServiceClient
                                .getInstance()
                                .fetchStaticContent(AppConstants.privacyPolicyUrl, new RequestCallback<DataWrapper>() {

                                    @Override
                                    public void onError(QiWuError error) {
                                        ToastUtils.showShort("获取协议失败");

                                    }

                                    @Override
                                    public void onSuccess(DataWrapper data) {
                                        LogUtils2.log("获取协议文本" + data.getData());
                                        ((LoginEntranceFragment.LoginEntranceHandler) getCallback(LoginEntranceFragment.LoginEntranceHandler.class)).showPrivacyPolicy(data.getData());
                                    }
                                });

                    }
                })
                .append("，我们会依法全力保护您的个人信息安全。\n" +
                        "\n" +
                        "如果您已阅读此协议，请点击“同意”后使用我们的产品和服务。")
                .create());


        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written before dismissDialog(), so the check in onDestroy sees agreement
                // and does not exit.
                ConfigRegistry.getInstance().putString("/App/IsFirst", String.valueOf(true));
                ConfigRegistry.getInstance().putString("/App/IsAgreement", String.valueOf(true));

                dismissDialog();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declining writes neither flag; it finishes this activity and those below it with
                // the same affinity, then ends the process.
                getActivity().finishAffinity();
                System.exit(0);

            }
        });


    }
}
