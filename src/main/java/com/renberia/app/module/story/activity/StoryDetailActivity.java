/*
 * Hosts StoryDetailFragment without a toolbar and hands it the extras the activity was started
 * with.
 */
package com.renberia.app.module.story.activity;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.fragment.StoryDetailFragment;

public class StoryDetailActivity extends AbstractContainerActivity<StoryDetailFragment> {
    public Bundle arguments;

    @Override
    public void readArguments(Bundle extras) {
        super.readArguments(extras);
        // Kept only for createFragmentBean. If that runs before this method, the fragment is
        // created with null arguments.
        this.arguments = extras;
    }

    @Override
    public FragmentBean<StoryDetailFragment> createFragmentBean() {
        return new FragmentBean<>(null, StoryDetailFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }


}
