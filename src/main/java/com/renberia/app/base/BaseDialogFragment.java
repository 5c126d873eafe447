/*
 * Base DialogFragment with the same argument reading, inflation, lazy title bar lookup and
 * reflective BindView binding as BaseFragment, plus dialog window setup in onViewCreated.
 * getCallback finds the nearest ancestor fragment or host activity that implements a given
 * interface; back requests first pop the child back stack and otherwise go there, as do results. A
 * userVisible flag follows resume, pause, hidden changes and the user visible hint. showDialog
 * sets two private DialogFragment flags, then adds the fragment with a commit that tolerates state
 * loss.
 */
package com.renberia.app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.renberia.app.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base dialog fragment. Arguments are read in onCreateView. Binding, window setup and
 * onViewCreated(Bundle) happen in onViewCreated.
 */
public abstract class BaseDialogFragment extends DialogFragment implements BackHandler,
        ResultCallback {

    /** 内容视图 */
    private View contentView;
    /** 标题栏 */
    private TitleBar titleBar;

    /** 当前状态是用户可见 */
    private boolean userVisible = true;

    /**
     * 获取布局id
     *
     * @return {@link LayoutRes}
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Gets getArguments() or a fresh empty Bundle, before the layout is inflated.
     */
    @CallSuper public void readArguments(@NonNull Bundle args) {}

    /**
     * Runs last in onViewCreated, after fields are bound and the dialog window is set up.
     */
    @CallSuper public void onViewCreated(@Nullable Bundle saved) {}

    /**
     * 设置安全视图
     *
     * @param fragmentView 视图
     */
    public void setupView(@NonNull View fragmentView) {
        StatusBarUtils.fitViewToStatusBar(fragmentView);
    }

    /**
     * 注入视图
     *
     * @param target 目标类
     */
    private void injectViews(Object target) {
        // Same class walk as in BaseActivity, stopping before BaseDialogFragment. Ids are looked
        // up in contentView through findView, so onCreateView must have run.
        Class<?> tempClass = target.getClass();
        do {
            for (Field field : tempClass.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                View v = findView(bindView.id());
                if (v == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            tempClass = tempClass.getSuperclass();
        } while (!tempClass.getName().equals(BaseDialogFragment.class.getName()));
    }

    /** 通知结果 */
    public void finishWithResult(String containerTag, String fragmentName, Bundle args) {
        // The parameters are ignored; the callback receives this fragment's own tag, class name
        // and arguments.
        ResultCallback callback = getCallback(ResultCallback.class);
        if (callback != null) {
            callback.finishWithResult(getTag(), getClass().getName(), getArguments());
        }
    }

    public void handleBack() {
        // 如果存在子级，则由子级处理，否则通知父级处理
        if (!getChildFragmentManager().isStateSaved() && getChildFragmentManager().popBackStackImmediate()) {
            return;
        }
        // With nothing popped, the nearest ancestor or host implementing BackHandler takes over;
        // if there is none, the request is dropped.
        BackHandler handler = getCallback(BackHandler.class);
        if (handler != null) {
            handler.handleBack();
        }
    }

    /** 退出 */
    public void closePage() {
        // Unlike handleBack, this skips the child back stack and asks the parent directly.
        BackHandler handler = getCallback(BackHandler.class);
        if (handler != null) {
            handler.handleBack();
        }
    }

    @Deprecated @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Deprecated @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        readArguments(getArguments() == null ? new Bundle() : getArguments());
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        // as in BaseFragment, the title bar is found (and initTitleBar run) before onViewCreated
        getTitleBar();
        return contentView;
    }

    @Deprecated @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectViews(this);
        // Both window calls go through getDialog(), which must be non-null here, as it is when the
        // fragment is shown as a dialog. Fullscreen is applied before the adjustment.
        setWindowFullscreen(true);
        setDialogWindow();
        onViewCreated(savedInstanceState);
    }

    @Deprecated @Override public void onStart() {
        super.onStart();
    }

    @Deprecated @Override public void onStop() {
        super.onStop();
    }

    @Override public void onPause() {
        super.onPause();
        // Only a fragment meant to be seen (hint set, not hidden) changes its flag on pause or
        // resume, so a hidden one stays marked hidden.
        if (getUserVisibleHint() && !isHidden()) {
            markHidden();
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @CallSuper public void onVisible() {
        this.userVisible = true;
    }

    /** 标记隐藏 */
    public void markHidden() {
        this.userVisible = false;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            markHidden();
        } else {
            onVisible();
        }
    }

    @Deprecated public void onDestroy() {
        super.onDestroy();
        // onViewDestroyed runs once per fragment instance from onDestroy, not each time only the
        // view is torn down.
        onViewDestroyed();
    }

    /** 释放资源 */
    @CallSuper public void onViewDestroyed() {}

    /**
     * 查找监听器
     *
     * @param listenerType 监听器类型
     * @param <T>          监听器泛型
     * @return 监听器
     */
    @Nullable
    public <T> T getCallback(Class<T> listenerType) {
        // Searches from the direct parent outward and returns the first match. For this dialog
        // inside fragment A inside fragment B, with both implementing BackHandler, A is returned.
        // The host context is tried only if no ancestor matches.
        Fragment fragment = this;
        while ((fragment = fragment.getParentFragment()) != null) {
            if (listenerType.isAssignableFrom(fragment.getClass())) {
                return (T) fragment;
            }
        }
        return getContext() != null && listenerType.isAssignableFrom(getContext().getClass()) ?
                (T) getContext() : null;
    }

    /** 是否用户可见 */
    public boolean isUserVisible() {
        return userVisible;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        // Measured before super, because afterwards getUserVisibleHint already returns the new
        // value.
        boolean visibleToUserChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        // Only a resumed fragment whose hint really changed fires a callback; one not yet resumed
        // gets onVisible from onResume instead.
        if (isResumed() && visibleToUserChanged) {
            if (getUserVisibleHint()) {
                onVisible();
            } else {
                markHidden();
            }
        }
    }

    /** 获取内容视图 */
    @CallSuper public View getContentView() {
        return contentView;
    }

    /**
     * 查找视图
     *
     * @param id View id
     */
    public <T extends View> T findView(@IdRes int id) {
        // Searches only this dialog's layout and needs onCreateView to have set contentView.
        return contentView.findViewById(id);
    }

    /** 获取标题栏 */
    @CallSuper public TitleBar getTitleBar() {
        if (titleBar == null) {
            List<TitleBar> bars = ViewUtils.findViewsOfType(contentView, TitleBar.class);
            if (bars != null && !bars.isEmpty()) {
                titleBar = bars.get(0);
                initTitleBar(titleBar);
            }
        }
        return titleBar;
    }

    public void initTitleBar(TitleBar titleBar) { setupView(titleBar); }

    /** 设置对话框窗口 */
    public void setDialogWindow() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        StatusBarUtils.adjustDialogWindow(window);
    }

    /** 设置全屏 */
    public void setWindowFullscreen(boolean fullscreen) {
        StatusBarUtils.setWindowFullscreen(getDialog().getWindow(), fullscreen);
    }

    /** 关闭对话框 */
    public void dismissDialog() {
        // Does nothing when no dialog exists.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * 显示dialog框
     *
     * @param manager {@link FragmentManager}
     * @param tag     标签
     */
    public void showDialog(FragmentManager manager, String tag) {
        // 通过反射设置 mDismissed 与 mShownByMe
        try {
            // Sets the same two flags DialogFragment's own show() sets, so the fragment counts as
            // not dismissed and as shown by this call. A missing field only prints the error, and
            // the transaction still runs.
            Field mDismiss = DialogFragment.class.getDeclaredField("mDismissed");
            mDismiss.setAccessible(true);
            mDismiss.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss lets the add happen after the host's state was saved, where a
        // plain commit would throw; such an add is not kept if that state is restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
