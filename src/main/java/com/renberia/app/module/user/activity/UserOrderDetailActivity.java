package com.renberia.app.module.user.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.UserOrderDetailFragment;

/**
 * One order; the launch extra "OrderId" is the fragment's argument.
 */
public class UserOrderDetailActivity extends AbstractContainerActivity<UserOrderDetailFragment> {

    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<UserOrderDetailFragment> createFragmentBean() {
        // The launch extras are the fragment's arguments.
        return new FragmentBean<>(null, UserOrderDetailFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        // The fragment's layout has its own title bar.
        return false;
    }
}
