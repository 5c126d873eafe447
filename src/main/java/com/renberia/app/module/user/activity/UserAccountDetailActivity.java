package com.renberia.app.module.user.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.AccountSecurityFragment;

/**
 * Account and security; the cancel-account row opens the cancellation notice.
 */
public class UserAccountDetailActivity extends AbstractContainerActivity<AccountSecurityFragment> implements AccountSecurityFragment.CancelAccountListener {

    /**
     * Set by readArguments before createFragmentBean passes it to AccountSecurityFragment; it
     * stays null if readArguments never ran.
     */
    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<AccountSecurityFragment> createFragmentBean() {
        // The launch extras are the fragment's arguments.
        return new FragmentBean<>(null, AccountSecurityFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        // The fragment's layout has its own title bar.
        return false;
    }

    @Override
    public void onCancelAccount() {
        // Started with no extras, so the notice screen's fragment gets only what that activity's
        // own launch carries.
        ActivityUtils.startActivity(UserAccountDestroyActivity.class);
    }
}
