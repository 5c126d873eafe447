package com.dravavio.tool.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Adds the fragment to the container under the tag, hidden if isHide, on the back stack if
     * addToBackStack.
     */
    public static void add(FragmentManager fm, Fragment fragment, int containerId, String tag,
                           boolean isHide, boolean addToBackStack) {
        FragmentTransaction ft = fm.beginTransaction().add(containerId, fragment, tag);
        if (isHide) {
            ft.hide(fragment);
        }
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    public static Fragment findFragment(FragmentManager fm, String tag) {
        return findFragmentByTag(fm, tag);
    }

    /**
     * The first added fragment of exactly that class, or null.
     */
    public static Fragment findFragmentByClass(FragmentManager fm, Class<? extends Fragment> clazz) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null && fragment.getClass().equals(clazz)) {
                return fragment;
            }
        }
        return null;
    }
}
