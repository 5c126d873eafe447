package com.renberia.app.module.other.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.fragment.AgreementFragment;

public class AgreementActivity extends AbstractContainerActivity<AgreementFragment> implements AgreementFragment.AgreementListener {

    public Bundle arguments;

    @Override
    public void initArguments(@NonNull Bundle arguments) {
        super.initArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<AgreementFragment> getFragmentBean() {
        // The activity's own launch arguments are handed straight to the fragment, so the title,
        // content and type keys go to the launcher of this activity.
        return new FragmentBean<>(null, AgreementFragment.class.getName(), arguments);
    }

    @Override
    public void onConfirm() {
        // Confirming the agreement closes the whole host activity.
        finishActivity();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean isShowTitle() {
        return false;
    }
}
