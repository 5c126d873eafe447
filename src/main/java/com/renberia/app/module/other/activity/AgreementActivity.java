/*
 * Hosts AgreementFragment without a toolbar and hands it this activity's own arguments, so the
 * Title, Content and ResType keys reach the fragment unchanged. Implementing AgreementListener
 * makes this activity the callback the fragment looks up. Confirming closes the activity, while
 * cancel does nothing.
 */
package com.renberia.app.module.other.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.fragment.AgreementFragment;

public class AgreementActivity extends AbstractContainerActivity<AgreementFragment> implements AgreementFragment.AgreementListener {

    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<AgreementFragment> createFragmentBean() {
        return new FragmentBean<>(null, AgreementFragment.class.getName(), arguments);
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }
}
