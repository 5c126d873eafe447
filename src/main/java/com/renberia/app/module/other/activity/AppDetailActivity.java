/*
 * Shows AppVersionFragment under a title bar whose back icon closes the activity.
 */
package com.renberia.app.module.other.activity;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.other.fragment.AppVersionFragment;
import com.renberia.app.widget.TitleBar;

public class AppDetailActivity extends AbstractContainerActivity<AppVersionFragment> {

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        // The title text means "About us".
        getTitleBar().setTitleDes("关于我们");
        getTitleBar().setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public FragmentBean<AppVersionFragment> createFragmentBean() {
        // No arguments are passed, since the fragment takes the version it shows from the app
        // itself.
        return new FragmentBean<>(null, AppVersionFragment.class.getName(), null);
    }

    @Override
    public boolean shouldShowToolbar() {
        // Returning true makes the base class inflate the title bar that initTitleBar configures.
        return true;
    }
}
