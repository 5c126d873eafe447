/*
 * Hosts StoryRankFragment without a toolbar and acts as its StoryClickListener. A clicked work is
 * opened in the chat screen by name.
 */
package com.renberia.app.module.story.activity;

import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.fragment.StoryClickListener;
import com.renberia.app.module.story.fragment.StoryRankFragment;

public class StoryRankActivity extends AbstractContainerActivity<StoryRankFragment> implements StoryClickListener {

    @Override
    public FragmentBean<StoryRankFragment> createFragmentBean() {
        return new FragmentBean<>(null, StoryRankFragment.class.getName(), null);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onStoryClick(WorkItem workItem) {
        // Finishing ChatActivity before starting it again gives it a fresh set of extras. Those
        // extras carry only the work name under "StoryName".
        ActivityUtils.finishActivity(ChatActivity.class);
        ActivityUtils.startActivity(BundleBuilder.create().putString("StoryName", workItem.getWorkName()).build(), ChatActivity.class);
    }
}
