package com.renberia.app.module.user.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.PermissionFragment;

/**
 * Shows the state of the app's permissions (PermissionFragment).
 */
public class SystemPermissionActivity extends AbstractContainerActivity<PermissionFragment> {

    /**
     * Filled by readArguments before createFragmentBean reads it; if readArguments never runs,
     * PermissionFragment is built with null arguments.
     */
    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<PermissionFragment> createFragmentBean() {
        // The launch extras are the fragment's arguments.
        return new FragmentBean<>(null, PermissionFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        // The fragment's layout has its own title bar.
        return false;
    }
}
