/*
 * Base activity that runs a fixed setup order in onCreate: read intent extras, inflate the layout,
 * bind BindView fields by reflection, apply status bar settings, then call initViews. It keeps an
 * active flag and registers itself with ActivityControl while resumed. Resources are released
 * once, in onPause when the activity is finishing, or else in onDestroy. It sits at the top of the
 * fragment chain as BackHandler and ResultCallback, so a back request becomes onBackPressed and
 * any reported result finishes it.
 */
package com.renberia.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.renberia.app.manager.ActivityControl;
import com.renberia.app.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BackHandler, ResultCallback {

    /** 是否活动时 */
    private boolean active = true;
    /** 是否销毁 */
    private boolean destroyed = false;

    /** 内容视图 */
    private View contentView;
    /** 标题栏 */
    private TitleBar titleBar;
    public AppContextHolder.ValueConsumer stateListener;

    /**
     * All three parameters are ignored, so the reported tag, class name and arguments never reach
     * the activity.
     */
    @Override public void finishWithResult(String section, String target, Bundle arguments) {
        finish();
    }
    @Override public void handleBack() {
        onBackPressed();
    }

    /**
     * 注入视图
     *
     * @param target 目标类
     */
    private void injectViews(Object target) {
        // Walks from the runtime class up through its superclasses and stops before BaseActivity.
        // For Detail extends ListBase extends BaseActivity it scans Detail, then ListBase.
        // Non-View fields and unannotated fields are skipped.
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
                // Needs setContentView to have run; an id missing from the layout leaves the field
                // unchanged instead of failing.
                View v = findViewById(bindView.id());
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
        } while (!tempClass.getName().equals(BaseActivity.class.getName()));
    }

    /**
     * 获取布局id
     *
     * @return {@link LayoutRes}
     */
    @LayoutRes
    public abstract int getLayoutResId();

    public FragmentManager getFragmentsOrNull() {
        return null;
    }

    /**
     * 设置安全视图
     *
     * @param v 视图
     */
    public void setupView(@NonNull View v) {
        StatusBarUtils.fitViewToStatusBar(v);
    }

    /**
     * 导航回退
     */
    public void navigateBack() {
        onBackPressed();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Called from onCreate before the layout exists, with the intent extras or an empty Bundle, so
     * overrides get a non-null argument but must not touch views.
     */
    @CallSuper public void readArguments(@NonNull Bundle args) {}

    public FragmentManager getFragments() {
        return getSupportFragmentManager();
    }

    /**
     * Runs last in onCreate, once BindView fields are filled and status bar setup is done.
     */
    @CallSuper public void initViews(@Nullable Bundle savedInstanceState) {}

    /** 释放资源 */
    @CallSuper public void releaseResources() {}
    @CallSuper public void onVisible() {}

    /** 标记为非活动状态 */
    public void markInactive() {
        active = false;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Lazy lookup: the first TitleBar found in the content view is cached and initialised once;
     * while none is found it returns null and searches again on the next call.
     */
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            List<TitleBar> bars = ViewUtils.findViewsOfType(contentView, TitleBar.class);
            if (bars != null && !bars.isEmpty()) {
                titleBar = bars.get(0);
                initTitleBar(titleBar);
            }
        }
        return titleBar;
    }
    public void initTitleBar(TitleBar titleBar) {
        setupView(titleBar); }

    public void hideKeyboard(EditText edit) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first so that the keyboard opens for this field.
     */
    public void showKeyboard(EditText edit) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            edit.requestFocus();
            manager.showSoftInput(edit, 0);
        }
    }

    // 统一处理关闭键盘
    public void hideCurrentKeyboard(){
        // Unlike hideKeyboard, it acts on whatever view has focus, using the application context;
        // with no focused view or no window token it does nothing.
        InputMethodManager inputMethodManager = (InputMethodManager) AppContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()  && getCurrentFocus()!=null) {
            if (getCurrentFocus().getWindowToken()!=null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void applyStatusBar() {
        StatusBarUtils.applyStatusBar(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getIntent() != null && getIntent().getExtras() != null ?
                getIntent().getExtras() : new Bundle());

        setContentView(getLayoutResId());
        // The first child of the android.R.id.content frame is the root of the inflated layout,
        // which getTitleBar later searches.
        contentView = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // Must follow setContentView so findViewById sees the layout, and precede initViews so
        // subclasses find their fields filled.
        injectViews(this);

        setImmersiveMode(true);
        applyStatusBar();
        initViews(savedInstanceState);
    }

    /** 获取当前是否处于活动状态 */
    public boolean isActive() {
        return active;
    }
    @Deprecated @Override
    public void onStart() {
        super.onStart();
    }
    @Deprecated @Override
    public void onStop() {
        super.onStop();
    }
    @Deprecated @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @CallSuper @Deprecated @Override
    public void onPause() {
        super.onPause();
        LogUtils2.debug("onPause");
        // active starts true, is cleared on every pause and set again in onResume.
        markInactive();
        // When the activity is going away, resources are released here and destroyed is set, so
        // onDestroy does not call releaseResources a second time.
        if (isFinishing() || isDestroyed()) {
            destroyed = true;
            releaseResources();
        }
        // Paired with the add in onResume, so this class keeps the activity registered only
        // between onResume and onPause.
        ActivityControl.Companion.getInstance().remove(this);
    }
    @Deprecated @Override
    public void onResume() {
        super.onResume();
        active = true;
        onVisible();
        ActivityControl.Companion.getInstance().add(this);
    }
    @Deprecated @Override
    public void onDestroy() {
        super.onDestroy();
        if (!destroyed) {
            destroyed = true;
            releaseResources();
        }
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }
    public void setStateListener(AppContextHolder.ValueConsumer stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 设置是否需要沉浸式
     */
    public void setImmersiveMode(boolean immersive) {
        StatusBarUtils.setImmersive(this, immersive);
    }
}
