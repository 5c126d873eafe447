/*
 * Turns FragmentBean descriptions into fragment instances. findFragment looks for an existing
 * fragment in a FragmentManager, by tag first and then by class. obtainFragment falls back to
 * createFragment, which builds a new instance reflectively from the class name. Reflection
 * exceptions caught here are printed and yield null.
 */
package com.dravavio.tool.fragmentbean;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.FragmentUtils;

import java.lang.reflect.InvocationTargetException;

public class FragmentBeanLoader {


    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, FragmentBean<T> bean) {

        T fragment = null;
        // The tag lookup wins; the class name is tried only when there is no tag or no fragment is
        // found for it.
        if (bean.getTag() != null) {
            fragment = (T) FragmentUtils.findFragmentByTag(fragmentManager, bean.getTag());
        }
        if (fragment == null && bean.getClassName() != null) {
            try {
                // An unknown class name prints the exception and leaves the result null.
                fragment = (T) FragmentUtils.findFragmentByClass(fragmentManager, (Class<? extends Fragment>) Class.forName(bean.getClassName()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    public static <T extends Fragment> T obtainFragment(FragmentManager fragmentManager, FragmentBean<T> bean) {

        T fragment = findFragment(fragmentManager, bean);
        // The new fragment is only returned, not added to the fragment manager.
        if (fragment == null)
            return createFragment(bean);
        return fragment;
    }

    public static <T extends Fragment> T createFragment(FragmentBean<T> bean) {
        T fragment = null;
        // Loaded through the application's class loader; the class needs a public no-argument
        // constructor for getConstructor below.
        Class<? extends Fragment> clazz = FragmentFactory.loadFragmentClass(AppContextHolder.getApp().getClassLoader(), bean.getClassName());
        try {
            fragment = (T) clazz.getConstructor().newInstance();
            // Null bean arguments become an empty Bundle, so the fragment always gets a non-null
            // arguments object.
            fragment.setArguments(bean.getArguments() == null ? new Bundle() : bean.getArguments());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Null when any of the caught reflection exceptions occurred.
        return fragment;
    }

}
