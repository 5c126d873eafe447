/*
 * Builds the fragment form of the argument-driven container. readArguments stores the title flag
 * and a parcelable FragmentBean, which the base fragment reads back through isShowTitle and
 * getFragmentBean in onViewCreated.
 */
package com.renberia.app.module.common.fragmentcontainer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.widget.TitleBar;

public final class TitledContainerActivity<T extends Fragment> extends AbstractTitledContainerActivity<T> {

    /**
     * These are the same key strings as the activity container uses, so one arguments bundle can
     * configure either.
     */
    public static final String KEY_SHOW_TITLE = "ShowTitle";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_FRAGMENT_BEAN = "FragmentBean";

    private boolean showTitle = false;
    private String title = null;
    private FragmentBean<T> fragmentBean;

    @Override
    public FragmentBean<T> getFragmentBean() {
        return fragmentBean;
    }

    @Override
    public boolean isShowTitle() {
        return showTitle;
    }

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        // An absent flag reads as false, which leaves the title bar out.
        showTitle = arguments.getBoolean(KEY_SHOW_TITLE);
        title = arguments.getString(KEY_TITLE);
        fragmentBean = arguments.getParcelable(KEY_FRAGMENT_BEAN);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
    }
}
