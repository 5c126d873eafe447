package com.renberia.app.module.user.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.FeedbackDetailFragment;

/**
 * One feedback entry; the launch extra "UserFeedBackDesFragment" (its id) is the fragment's argument.
 */
public class UserFeedBackDesActivity extends AbstractContainerActivity<FeedbackDetailFragment> {

    /**
     * Holds the launch extras, including the "UserFeedBackDesFragment" id. It must be set by
     * readArguments before createFragmentBean, or the fragment gets null.
     */
    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<FeedbackDetailFragment> createFragmentBean() {
        // The launch extras are the fragment's arguments.
        return new FragmentBean<>(null, FeedbackDetailFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        // The fragment's layout has its own title bar.
        return false;
    }
}
