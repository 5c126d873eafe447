/*
 * Does the same job as the container activity, but inside a fragment: it nests one child fragment,
 * optionally under a title bar. onViewCreated inflates the title bar into titleBarLayout when
 * isShowTitle is true, then adds the fragment from getFragmentBean into fragmentContainer. The
 * child goes into getChildFragmentManager, so it is tied to this fragment's lifecycle rather than
 * the hosting activity's.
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
import com.renberia.app.base.BaseFragment;
import com.renberia.app.widget.TitleBar;

public abstract class AbstractTitledContainerActivity<T extends Fragment> extends BaseFragment {

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        if(isShowTitle()) {
            ViewGroup titleBarLayout = (ViewGroup) findView(R.id.titleBarLayout);
            TitleBar titleBar = (TitleBar) (getLayoutInflater().inflate(R.layout.include_title_bar, titleBarLayout, false));
            titleBarLayout.addView(titleBar, titleBar.getLayoutParams());
            getTitleBar();
        }
        // Skipping the add when a matching child already exists keeps a restored child from being
        // duplicated after recreation.
        if (FragmentBeanLoader.findFragment(getChildFragmentManager(), getFragmentBean()) == null) {
            FragmentUtils.add(getChildFragmentManager(), FragmentBeanLoader.createFragment(getFragmentBean()), R.id.fragmentContainer, getFragmentBean().getTag(), false, false);
        }
    }

    public abstract FragmentBean<T> getFragmentBean();
    public abstract boolean isShowTitle();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_container;
    }
}
