/*
 * Builds the user settings screen: it wires each setting row to a click handler, shows the account
 * row only for users with a phone number, and binds two switches to stored preferences. Row clicks
 * go to a SettingNavigator obtained from getCallback, so the host decides how each page opens. The
 * agreement rows first fetch content from a URL in AppConstants, which onViewCreated may refresh
 * from the agreement hint response, and then pass the fetched text to the navigator. Logging out
 * calls the service and, whatever the result, restarts LaunchActivity in a fresh task.
 */
package com.renberia.app.module.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AgreementInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.DataWrapper;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.PushPreferences;
import com.renberia.app.R;
import com.renberia.app.appconst.AppConstants;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.widget.TitleBar;

/**
 * Description: 设置界面
 **/
public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each key is both the tag the layout gives a switch and a case label in onCheckedChanged, so
     * it must stay a compile-time constant and match the layout tag exactly.
     */
    public static final String KEY_ACCEPT_PUSH_NOTIFICATIONS = "accept_push_notifications";
    public static final String KEY_WIFI_DOWNLOADS_UPDATE_PACKAGE = "wifi_downloads_update_package";

    @BindView(id = R.id.accounts_and_security)
    public SettingView accountsAndSecurity;
    @BindView(id = R.id.system_permission_setting)
    public SettingView systemPermissionSetting;
    public SettingView unboundSetting;
    @BindView(id = R.id.comments_and_feedback)
    public SettingView commentsAndFeedback;

    @BindView(id = R.id.about_app)
    public SettingView aboutApp;
    @BindView(id = R.id.user_agreement)
    public SettingView userAgreement;
    @BindView(id = R.id.Privacy_agreement)
    public SettingView privacyAgreement;
    @BindView(id = R.id.log_out)
    public SettingView logOut;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SettingFragment() {
    }

    /**
     * The layout must contain the ids bound above and two views tagged with the key constants;
     * bindSwitch silently skips a key it cannot find.
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_user_setting;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("设置");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        // Tapping the back icon in the title bar closes this page through closePage.
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        accountsAndSecurity.setOnClickListener(this);
        systemPermissionSetting.setOnClickListener(this);

        //判断手机号码
        UserInfo userinfo = QiWuServiceClient.getInstance().getCurrentUser();
        // The row is hidden first and shown only when a current user exists and has a non-empty
        // phone, so a null user or a null or empty phone leaves it GONE.
        accountsAndSecurity.setVisibility(View.GONE);
        if (userinfo != null) {
            if (!TextUtils.isEmpty(userinfo.getUserPhone())) {
                accountsAndSecurity.setVisibility(View.VISIBLE);
            }
        }


        commentsAndFeedback.setOnClickListener(this);

        aboutApp.setOnClickListener(this);
        userAgreement.setOnClickListener(this);
        privacyAgreement.setOnClickListener(this);
        logOut.setOnClickListener(this);
        // The two switches carry their preference key as their tag (see onCheckedChanged).
        bindSwitch(KEY_ACCEPT_PUSH_NOTIFICATIONS, PushPreferences.isAcceptPushNotifications());
        bindSwitch(KEY_WIFI_DOWNLOADS_UPDATE_PACKAGE, PushPreferences.isWifiDownloadsUpdatePackage());
        // The response overwrites the shared agreement URLs in AppConstants that the agreement
        // clicks read later, so a tap before it arrives uses whatever URLs were already there. On
        // error the URLs stay as they were.
        QiWuServiceClient.getInstance().fetchAgreementHint(new RequestCallback<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo agreementInfo) {
                if (agreementInfo.getAgreement() != null) {
                    AppConstants.privacyPolicyUrl = agreementInfo.getAgreement().getPrivacy().getUrl();
                    AppConstants.userAgreementUrl = agreementInfo.getAgreement().getUser().getUrl();
                    LogUtils2.log("获取最新配置");
                }

            }

            @Override
            public void onError(QiWuError qiWuError) {

            }
        });
    }

    /**
     * The switch is checked before the listener is attached, so restoring the stored value does
     * not call onCheckedChanged and write it back. The lookup searches the content view by tag, so
     * a missing tag leaves nothing bound.
     */
    private void bindSwitch(String key, boolean checked) {
        SwitchCompat switchView = getContentView().findViewWithTag(key);
        if (switchView != null) {
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and only views registered in onViewCreated reach
        // here. The navigation rows hand off straight to the host's SettingNavigator.
        switch (v.getId()) {
            case R.id.system_permission_setting:
                getCallback(SettingNavigator.class).openPermissionSetting();
                break;
            case R.id.comments_and_feedback:
                getCallback(SettingNavigator.class).openFeedback();
                break;
            case R.id.accounts_and_security:
                getCallback(SettingNavigator.class).openAccountSecurity();
                break;
            case R.id.about_app:
                getCallback(SettingNavigator.class).openAbout();
                break;
            case R.id.user_agreement:
                // Fetches the agreement text from the URL held at tap time and opens the page only
                // after it arrives; on failure a toast is shown and no page opens.
                QiWuServiceClient.getInstance().fetchStaticContent(AppConstants.userAgreementUrl, new RequestCallback<DataWrapper>() {
                    @Override
                    public void onSuccess(final DataWrapper dataWrapper) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The navigator is looked up only when the response has been moved
                                // to the main thread, and navigation is skipped if none is
                                // returned.
                                SettingNavigator navigator = getCallback(SettingNavigator.class);
                                if (navigator != null) {
                                    navigator.openUserAgreement(dataWrapper.getData());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(QiWuError qiWuError) {
                        ToastUtils.showShort("获取协议失败");

                    }
                });
                break;
            case R.id.Privacy_agreement:
                // Follows the same flow as the user agreement, but uses the privacy policy URL and
                // opens the privacy page.
                QiWuServiceClient.getInstance().fetchStaticContent(AppConstants.privacyPolicyUrl, new RequestCallback<DataWrapper>() {
                    @Override
                    public void onSuccess(final DataWrapper dataWrapper) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SettingNavigator navigator = getCallback(SettingNavigator.class);
                                if (navigator != null) {
                                    navigator.openPrivacyAgreement(dataWrapper.getData());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(QiWuError qiWuError) {
                        ToastUtils.showShort("获取协议失败");

                    }
                });
                break;
            case R.id.log_out:

                /**
                 * 退出登录
                 */
                ToastUtils.showShort("退出登录");
                // The toast above shows before the request finishes. Success and error end the
                // same way, so once the call returns the user always leaves the settings screen.
                QiWuServiceClient.getInstance().logout(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //退出并返回首页
                                Intent intent = new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
                                // CLEAR_TASK only takes effect together with NEW_TASK, so both
                                // flags are set to start LaunchActivity as the only screen of a
                                // new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ActivityUtils.startActivity(intent);
                            }
                        });

                    }

                    @Override
                    public void onError(QiWuError qiWuError) {
                        // Runs the same restart as onSuccess, so a failed logout request still
                        // returns the user to LaunchActivity.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //退出并返回首页: CLEAR_TASK closes the old screens without closing the new one
                                Intent intent = new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ActivityUtils.startActivity(intent);
                            }
                        });
                    }
                });
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The tag is the preference key set by bindSwitch, and only switches bound there get this
        // listener, so the tag is one of the two keys. The new state b is saved at once.
        switch ((String) compoundButton.getTag()) {
            case KEY_ACCEPT_PUSH_NOTIFICATIONS:
                PushPreferences.setAcceptPushNotifications(b);
                break;
            case KEY_WIFI_DOWNLOADS_UPDATE_PACKAGE:
                PushPreferences.setWifiDownloadsUpdatePackage(b);
                break;
        }
    }

    /**
     * Implemented by the host and fetched through getCallback on each click. The two agreement
     * methods receive the text fetched for that agreement rather than its URL.
     */
    public interface SettingNavigator {
        void openPermissionSetting();

        void openFeedback();

        void openAccountSecurity();

        void openAbout();

        void openUserAgreement(String data);

        void openPrivacyAgreement(String data);
    }
}
