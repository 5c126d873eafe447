package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.h0;
import com.dravavio.tool.utils.i;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.other.activity.AppDetailActivity;
import com.renberia.app.module.user.fragment.SettingFragment;

/**
 * Container activity that hosts SettingFragment and acts as its navigator, turning each settings
 * action into an activity launch.
 */
public class UserSettingActivity
        extends AbstractContainerActivity<SettingFragment>
        implements SettingFragment.SettingNavigator {

    @Override
    public boolean isTitleBarEnabled() {
        // The hosting container draws no title bar of its own for this screen.
        return false;
    }

    @Override
    public void showSystemPermission() {
        h0.l("跳转界面");
        ActivityUtils.startActivity(SystemPermissionActivity.class);
    }

    @Override
    public void showAbout() {
        ActivityUtils.startActivity(AppDetailActivity.class);
    }

    @Override
    public void showFeedback() {
        ActivityUtils.startActivity(UserFeedBackActivity.class);
    }

    @Override
    public void showAccountSecurity() {
        ActivityUtils.startActivity(UserAccountDetailActivity.class);
    }

    /**
     *     协议
     */

    @Override
    public void openUserAgreement(String content) {

        // Both agreement screens open the same AgreementActivity; the "Title", "Content" and
        // "ResType" keys must match what that activity reads, and content is passed through
        // unchecked.
        ActivityUtils.startActivity(i.a()
                .G("Title", "用户协议")
                .G("Content", content)
                .G("ResType", "txt")
                .a(), AgreementActivity.class);
    }

    @Override
    public void openPrivacyAgreement(String content) {
        ActivityUtils.startActivity(i.a()
                .G("Title", "隐私协议")
                .G("Content",content)
                .G("ResType", "txt")
                .a(), AgreementActivity.class);
    }

    @Override
    public FragmentBean<SettingFragment> createFragmentBean() {
        // Only the fragment class name is given; the two null arguments are left for FragmentBean
        // to handle.
        return new FragmentBean<>(null, SettingFragment.class.getName(), null);
    }
}
