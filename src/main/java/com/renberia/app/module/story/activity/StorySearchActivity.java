/*
 * Hosts StorySearchFragment with no toolbar and no arguments. Unlike the list activities beside
 * it, it implements no StoryClickListener.
 */
package com.renberia.app.module.story.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.story.fragment.StorySearchFragment;

public class StorySearchActivity extends AbstractContainerActivity<StorySearchFragment> {

    @Override
    public FragmentBean<StorySearchFragment> createFragmentBean() {
        return new FragmentBean<>(null, StorySearchFragment.class.getName(), null);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }
}
