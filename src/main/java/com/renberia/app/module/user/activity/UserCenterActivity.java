/*
 * Hosts the user center fragment without a toolbar and acts as its action handler. Each
 * UserCenterActions callback starts one screen: user screens by class through ActivityUtils, story
 * screens by class name through an explicit Intent. A logout restarts the app from LaunchActivity
 * in a fresh task.
 */
package com.renberia.app.module.user.activity;

import android.content.Intent;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.UserCenterFragment;

/**
 * The user center (UserCenterFragment): each row opens its screen; after a logout the app starts
 * again from LaunchActivity.
 */
public class UserCenterActivity extends AbstractContainerActivity<UserCenterFragment>
        implements UserCenterFragment.UserCenterActions {

    @Override
    public FragmentBean<UserCenterFragment> createFragmentBean() {
        // Unlike UserOrderActivity, which passes a tab label as the bean's first value, this bean
        // carries no label and no arguments.
        return new FragmentBean<>(null, UserCenterFragment.class.getName(), null);
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void openProfile() {
        ActivityUtils.startActivity(UserInfoActivity.class);
    }

    @Override
    public void openHistory() {
        startByName("com.renberia.app.module.story.activity.StoryHistoryActivity");
    }

    @Override
    public void openFavorites() {
        startByName("com.renberia.app.module.story.activity.StoryFavouriteActivity");
    }

    @Override
    public void openRank() {
        startByName("com.renberia.app.module.story.activity.StoryRankActivity");
    }

    @Override
    public void openOrders() {
        ActivityUtils.startActivity(UserOrderActivity.class);
    }

    @Override
    public void openSettings() {
        ActivityUtils.startActivity(UserSettingActivity.class);
    }

    @Override
    public void onLoggedOut() {
        Intent intent = new Intent(this, LaunchActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, this one
        // included, so Back after a logout cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** The story screens belong to the story area; they are started by name. */
    private void startByName(String className) {
        // setClassName resolves the target only when the activity starts; if no activity by that
        // name is declared, startActivity throws ActivityNotFoundException.
        startActivity(new Intent().setClassName(this, className));
    }
}
