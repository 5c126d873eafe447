/*
 * Hosts StoryFavouriteFragment without a toolbar and acts as its StoryClickListener. A clicked
 * work is opened in the chat screen by name.
 */
package com.renberia.app.module.story.activity;

import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.fragment.StoryClickListener;
import com.renberia.app.module.story.fragment.StoryFavouriteFragment;

/**
 * 收藏界面
 */
public class StoryFavouriteActivity extends AbstractContainerActivity<StoryFavouriteFragment> implements StoryClickListener {

    @Override
    public FragmentBean<StoryFavouriteFragment> createFragmentBean() {
        return new FragmentBean<>(null, StoryFavouriteFragment.class.getName(), null);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onStoryClick(WorkItem workItem) {
        // ChatActivity is finished first and then started again. The new instance gets the clicked
        // work's name under "StoryName" and does not reuse one already running.
        ActivityUtils.finishActivity(ChatActivity.class);
        ActivityUtils.startActivity(BundleBuilder.create().putString("StoryName", workItem.getWorkName()).build(), ChatActivity.class);
    }
}
