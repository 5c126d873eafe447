/*
 * Builds a generic container activity from its arguments bundle alone. readArguments stores the
 * title flag and a parcelable FragmentBean, which the base class reads through shouldShowToolbar
 * and createFragmentBean when it builds its views.
 */
package com.renberia.app.module.common.fragmentcontainer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.widget.TitleBar;

/**
 * 承载单个Fragment的容器Activity
 */
public final class ContainerActivity<T extends Fragment> extends AbstractContainerActivity<T> {

    /**
     * Callers put these keys into the arguments bundle when starting this activity.
     */
    public static final String KEY_SHOW_TITLE = "ShowTitle";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_FRAGMENT_BEAN = "FragmentBean";

    private boolean showTitle = false;
    private String title = null;
    private FragmentBean<T> fragmentBean;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        // A missing KEY_SHOW_TITLE reads as false, so by default no title bar is shown.
        showTitle = arguments.getBoolean(KEY_SHOW_TITLE);
        title = arguments.getString(KEY_TITLE);
        fragmentBean = arguments.getParcelable(KEY_FRAGMENT_BEAN);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);

    }

    @Override
    public FragmentBean<T> createFragmentBean() {
        return fragmentBean;
    }

    @Override
    public boolean shouldShowToolbar() {
        return showTitle;
    }
}
