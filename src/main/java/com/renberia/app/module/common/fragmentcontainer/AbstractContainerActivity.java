/*
 * Shows one fragment inside an activity, optionally under a title bar. initViews first inflates
 * the title bar into titleBarLayout when shouldShowToolbar returns true. It then adds the fragment
 * described by createFragmentBean into fragmentContainer. Subclasses supply the bean and the
 * toolbar flag, and both are read during initViews.
 */
package com.renberia.app.module.common.fragmentcontainer;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeanLoader;
import com.dravavio.tool.utils.FragmentUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.widget.TitleBar;

public abstract class AbstractContainerActivity<T extends Fragment> extends BaseActivity {

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if(shouldShowToolbar()) {
            ViewGroup titleBarLayout = findViewById(R.id.titleBarLayout);
            // Inflating with attachToRoot false gives layout params built for titleBarLayout
            // without attaching the bar, so the next line adds it explicitly.
            TitleBar titleBar = (TitleBar) (getLayoutInflater().inflate(R.layout.include_title_bar, titleBarLayout, false));
            titleBarLayout.addView(titleBar, titleBar.getLayoutParams());
            getTitleBar();
        }
        // The fragment is added only when none matching the bean is found, so a recreated activity
        // whose fragment manager restored the fragment does not get a second copy.
        if (FragmentBeanLoader.findFragment(getFragments(), createFragmentBean()) == null) {
            FragmentUtils.add(getFragments(), FragmentBeanLoader.createFragment(createFragmentBean()), R.id.fragmentContainer, createFragmentBean().getTag(), false, false);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_container;
    }

    public abstract FragmentBean<T> createFragmentBean();
    public abstract boolean shouldShowToolbar();

}
