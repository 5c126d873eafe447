/*
 * Base fragment that wires a subclass into a fixed view setup and into the fragment chain.
 * onCreateView reads arguments, inflates and finds the title bar, and onViewCreated binds BindView
 * fields by reflection. getCallback finds the nearest ancestor fragment or host activity that
 * implements ResultCallback or BackHandler, so back requests first pop the child back stack and
 * then travel upward. Two flags are kept: stopped follows onStart and onStop, and visible follows
 * resume, pause, hidden changes and the user visible hint.
 */
package com.renberia.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.renberia.app.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base fragment. onCreateView reads arguments, inflates the layout and finds the title bar.
 * onViewCreated binds fields, then calls onViewCreated(Bundle).
 */
public abstract class BaseFragment extends Fragment implements BackHandler, ResultCallback {

    /** 内容视图 */
    private View contentView;
    /** 标题栏 */
    private TitleBar titleBar;

    /**
     * Public and also written through setStopped; it is set before super.onStart and super.onStop
     * run.
     */
    public boolean stopped = false;

    /** 当前状态是用户可见 */
    private boolean visible = true;

    /**
     * 获取布局id
     *
     * @return {@link LayoutRes}
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Receives getArguments() or an empty Bundle before the layout is inflated, so it must not
     * touch views.
     */
    @CallSuper public void readArguments(@NonNull Bundle args) {}

    /**
     * Called after every BindView field that matched a view has been filled.
     */
    @CallSuper public void onViewCreated(@Nullable Bundle saved) {}

    /** 释放资源 */
    @CallSuper public void onViewDestroyed() {}

    /**
     * 注入视图
     *
     * @param target 目标类
     */
    private void injectViews(Object target) {
        // Walks the runtime class and its superclasses, stopping before BaseFragment: Home extends
        // TabBase extends BaseFragment scans Home, then TabBase. Lookups go through findView, so
        // contentView must already be inflated.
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
        } while (!tempClass.getName().equals(BaseFragment.class.getName()));
    }

    /**
     * 设置安全视图
     *
     * @param fragmentView 视图
     */
    public void setupView(@NonNull View fragmentView) {
        StatusBarUtils.fitViewToStatusBar(fragmentView);
    }

    /** 通知结果 */
    public void finishWithResult(String containerTag, String fragmentName, Bundle args) {
        // Its own parameters are ignored; the receiver gets this fragment's tag, class name and
        // arguments.
        ResultCallback callback = getCallback(ResultCallback.class);
        if (callback != null) {
            callback.finishWithResult(getTag(), getClass().getName(), getArguments());
        }
    }

    /**
     * Sends the same report as finishWithResult without needing any arguments.
     */
    public void notifyResult() {
        ResultCallback callback = getCallback(ResultCallback.class);
        if (callback != null) {
            callback.finishWithResult(getTag(), getClass().getName(), getArguments());
        }
    }

    /** 退出 */
    public void closePage() {
        // Skips the child back stack and goes straight to the parent handler.
        BackHandler handler = getCallback(BackHandler.class);
        if (handler != null) {
            handler.handleBack();
        }
    }

    public void handleBack() {
        // 如果存在子级，则由子级处理，否则通知父级处理
        if (!getChildFragmentManager().isStateSaved() && getChildFragmentManager().popBackStackImmediate()) {
            return;
        }
        // Nothing was popped, so the nearest BackHandler ancestor or host handles it; with a
        // BaseActivity host, that ends in onBackPressed.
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
        contentView = inflater.inflate(getLayoutId(), container, false);
        // Cleared because onCreateView can run again for a new view after the old one was
        // destroyed. Without the reset, the bar cached from the old view would be returned.
        titleBar = null;
        // Looking the bar up here runs initTitleBar before onViewCreated, so subclasses can
        // already use getTitleBar there.
        getTitleBar();
        return contentView;
    }

    @Deprecated @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectViews(this);
        onViewCreated(savedInstanceState);
    }

    @Deprecated @Override public void onStart() {
        setStopped(false);
        super.onStart();
    }

    @Deprecated @Override public void onStop() {
        setStopped(true);
        super.onStop();
    }

    @Override public void onPause() {
        super.onPause();
        // visible starts true. Only a fragment meant to be seen (hint set, not hidden) changes it
        // here, so a hidden fragment keeps false through pause and resume.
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
        this.visible = true;
    }

    /** 标记隐藏 */
    public void markHidden() {
        this.visible = false;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            markHidden();
        } else {
            onVisible();
        }
    }

    @Deprecated @Override public void onDestroy() {
        super.onDestroy();
        // Runs once per fragment instance from onDestroy, not on each onDestroyView.
        onViewDestroyed();
    }

    /**
     * 查找监听器
     *
     * @param listenerType 监听器类型
     * @param <T>          监听器泛型
     * @return 监听器
     */
    @Nullable
    public <T> T getCallback(Class<T> listenerType) {
        // The direct parent is checked first, then each further ancestor, then the host context;
        // null means none implements the type. For this fragment inside BaseFragment A inside a
        // BaseActivity, a ResultCallback lookup returns A.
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
    public boolean isVisibleState() {
        return visible;
    }

    /** 是否已停止 */
    public boolean isStopped() {
        return stopped;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        // Taken before super, since afterwards getUserVisibleHint already reports the new value.
        boolean visibleToUserChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        // Only a resumed fragment whose hint changed fires a callback; others get onVisible from
        // onResume.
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
        // Searches only this fragment's layout and needs onCreateView to have run.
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

    public void hideKeyboard(EditText edit) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    public void showKeyboard(EditText edit) {
        // Unlike hideKeyboard, it takes the service from the field's own context and requests
        // focus first, so the keyboard opens for this field.
        InputMethodManager manager = (InputMethodManager) edit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            edit.requestFocus();
            manager.showSoftInput(edit, 0);
        }
    }

    // 统一处理关闭键盘
    public void hideKeyboardFromActivity(){
        InputMethodManager inputMethodManager = (InputMethodManager) AppContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the host activity's focused view, so the fragment must be attached; it does nothing
        // when no view has focus or the focused view lacks a window token.
        if (inputMethodManager.isActive()  && getActivity().getCurrentFocus()!=null) {
            if (getActivity().getCurrentFocus().getWindowToken()!=null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
