/*
 * Hosts StoryHistoryFragment without a toolbar and acts as its StoryClickListener. A clicked work
 * is opened in the chat screen by name.
 */
package com.renberia.app.module.story.activity;

import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.fragment.StoryClickListener;
import com.renberia.app.module.story.fragment.StoryHistoryFragment;

public class StoryHistoryActivity extends AbstractContainerActivity<StoryHistoryFragment> implements StoryClickListener {

    @Override
    public FragmentBean<StoryHistoryFragment> createFragmentBean() {
        return new FragmentBean<>(null, StoryHistoryFragment.class.getName(), null);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onStoryClick(WorkItem workItem) {
        // Closes any ChatActivity before starting a new one. The new one receives the work name
        // under the "StoryName" extra, the same key the other story activities use.
        ActivityUtils.finishActivity(ChatActivity.class);
        ActivityUtils.startActivity(BundleBuilder.create().putString("StoryName", workItem.getWorkName()).build(), ChatActivity.class);
    }
}
