/*
 * Hosts StorySearchFragment2 without a toolbar, passes it the activity's extras, and opens the
 * chat screen for a clicked work.
 */
package com.renberia.app.module.story.activity;

import android.os.Bundle;

import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.fragment.StoryClickListener;
import com.renberia.app.module.story.fragment.StorySearchFragment2;

public class StorySearchListActivity extends AbstractContainerActivity<StorySearchFragment2> implements StoryClickListener {
    public Bundle arguments;

    @Override
    public void readArguments(Bundle extras) {
        super.readArguments(extras);
        // Stored so createFragmentBean can forward the same extras to StorySearchFragment2. If the
        // fragment bean were built before this runs, the fragment would get null arguments.
        this.arguments = extras;
    }

    @Override
    public FragmentBean<StorySearchFragment2> createFragmentBean() {
        return new FragmentBean<>(null, StorySearchFragment2.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onStoryClick(WorkItem workItem) {
        // The existing ChatActivity is finished and a new one is started. The work name goes under
        // "StoryName", as in the favourite, history and rank screens.
        ActivityUtils.finishActivity(ChatActivity.class);
        ActivityUtils.startActivity(BundleBuilder.create().putString("StoryName", workItem.getWorkName()).build(), ChatActivity.class);
    }
}
