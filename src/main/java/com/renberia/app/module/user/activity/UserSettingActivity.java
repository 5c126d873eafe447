/*
 * Hosts the settings fragment without a toolbar and answers its navigation requests, each of which
 * starts another activity through ActivityUtils. The two agreement entries pass the text they
 * receive in a bundle together with a title and a "txt" resource type, so a single agreement
 * screen serves both.
 */
package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.other.activity.AppDetailActivity;
import com.renberia.app.module.user.fragment.SettingFragment;

public class UserSettingActivity
        extends AbstractContainerActivity<SettingFragment>
        implements SettingFragment.SettingNavigator {

    /**
     * Returning false keeps the container from drawing its own toolbar on this screen.
     */
    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void openPermissionSetting() {
        LogUtils2.log("跳转界面");
        ActivityUtils.startActivity(SystemPermissionActivity.class);
    }

    @Override
    public void openAbout() {
        ActivityUtils.startActivity(AppDetailActivity.class);
    }

    @Override
    public void openFeedback() {
        ActivityUtils.startActivity(UserFeedBackActivity.class);
    }

    @Override
    public void openAccountSecurity() {
        ActivityUtils.startActivity(UserAccountDetailActivity.class);
    }

    /**
     *     协议
     */

    @Override
    public void openUserAgreement(String content) {

        // Differs from openPrivacyAgreement only in the Title value; the content argument goes
        // unchanged under the Content key, with ResType fixed to "txt".
        ActivityUtils.startActivity(BundleBuilder.create()
                .putString("Title", "用户协议")
                .putString("Content", content)
                .putString("ResType", "txt")
                .build(), AgreementActivity.class);
    }

    @Override
    public void openPrivacyAgreement(String content) {
        ActivityUtils.startActivity(BundleBuilder.create()
                .putString("Title", "隐私协议")
                .putString("Content",content)
                .putString("ResType", "txt")
                .build(), AgreementActivity.class);
    }

    @Override
    public FragmentBean<SettingFragment> createFragmentBean() {
        // Builds the bean from the fragment's fully qualified class name and leaves its other two
        // arguments null.
        return new FragmentBean<>(null, SettingFragment.class.getName(), null);
    }
}
