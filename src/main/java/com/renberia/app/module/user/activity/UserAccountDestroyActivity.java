package com.renberia.app.module.user.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.other.fragment.AgreementFragment;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.AccountDestroyFragment;

/**
 * The account cancellation notice; its agreement link shows the agreement text in AgreementActivity.
 */
public class UserAccountDestroyActivity extends AbstractContainerActivity<AccountDestroyFragment> implements AccountDestroyFragment.AgreementCallback {

    /**
     * Filled by readArguments and handed to the fragment in createFragmentBean; it stays null if
     * readArguments never ran.
     */
    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<AccountDestroyFragment> createFragmentBean() {
        // The launch extras are the fragment's arguments.
        return new FragmentBean<>(null, AccountDestroyFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        // The fragment's layout has its own title bar.
        return false;
    }

    /**
     * Leading whitespace is ignored, so "  <p>…" counts as html, while plain text or null gives
     * "txt".
     */
    @Override
    public void showAgreement(String agreementContent) {
        // The notice file is plain text or an HTML page.
        boolean html = agreementContent != null && agreementContent.trim().startsWith("<");
        // The content goes through unchanged, null included; only the resource type depends on the
        // check above.
        ActivityUtils.startActivity(BundleBuilder.create()
                .putString(AgreementFragment.KEY_TITLE, "账号注销须知")
                .putString(AgreementFragment.KEY_CONTENT, agreementContent)
                .putString(AgreementFragment.KEY_RES_TYPE, html ? "html" : "txt")
                .build(), AgreementActivity.class);
    }
}
