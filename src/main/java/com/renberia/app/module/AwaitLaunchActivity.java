/*
 * A launch screen that, once its views are bound, runs its init work on a single background
 * thread. That work posts to the UI thread to query a launch ad into the splash container. The
 * activity finishes one second after the ad starts, fails or turns out to be absent. The class
 * also offers helpers that block their thread until a one-shot login, permission or session task
 * completes, and dialogs whose retry runs the init task again. releaseResources shuts the executor
 * down.
 */
package com.renberia.app.module;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravavio.ad.AdInfoManager;
import com.dravavio.addata.abstractClass.AbstractAdContainer;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.base.BindView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AwaitLaunchActivity extends BaseActivity {

    @BindView(id = R.id.splash_container)
    private ViewGroup splashContainer;

    @BindView(id = R.id.splash_holder)
    private ImageView splashImage;

    /**
     * Created on demand in runInitTask and nulled in releaseResources, so a retry after release
     * gets a fresh single-thread executor.
     */
    private ExecutorService executor;

    /**
     * Set when the ad starts while its container is not enabled. onVisible() then finishes the
     * screen.
     */
    public boolean pendingFinish = false;

    /**
     * These match the codes PermissionCallback completes PermissionTask with: 1 when all are
     * granted, 0 when denied, -1 when denied forever.
     */
    private final int grantedCode = 1;
    private final int unknownCode = 0;
    private final int deniedCode = -1;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Starts the init task only after super.initViews, so the bound splash views exist by the
        // time showAd touches them.
        runInitTask();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        if (executor != null) {
            // shutdownNow interrupts the worker thread. A helper blocked there then ends early:
            // checkLoginState returns false, and the others throw InterruptedException.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void markInactive() {
        super.markInactive();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (pendingFinish) {
            finishDelayed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_launch;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gets the default handling. Home is consumed by returning true. Any other key also
        // falls through to the default.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showInitFailedDialog() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so retry is its only way out; retry queues
                // runInit again on the executor.
                new NormalDialog(getContext())
                        .setContentLayout(R.layout.layout_normaldialog)
                        .setThemeStyle(R.style.TranslucentDialog)
                        .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8F))
                        .applyStyle()
                        .setDialogCancelable(false)
                        .setPositiveText("重试")
                        .setOnPositiveClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                dialog.dismiss();
                                runInitTask();
                            }
                        })
                        .setContentText("初始化失败，请确保网络正常，稍后重试")
                        .showDialog();
            }
        });
    }

    /**
     * Unless the device and its guest user are both logged in, this waits for the anonymous login
     * result. An interrupt leaves the result false.
     */
    protected boolean checkLoginState() {
        boolean result = QiWuServiceClient.getInstance().isAgreementAccepted()
                && QiWuServiceClient.getInstance().isLoggedIn();
        if (!result) {
            try {
                result = new LoginCheckTask(this).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected int requestPermissions() throws InterruptedException {
        // Blocks until PermissionCallback completes the task with 1, 0 or -1.
        return new PermissionTask(this).get();
    }

    protected boolean checkSessionValid() throws InterruptedException {
        // The refresh runs only for a logged-in user; with no session there is nothing to refresh,
        // so the result is true.
        if (QiWuServiceClient.getInstance().isAgreementAccepted()
                && QiWuServiceClient.getInstance().isLoggedIn()) {
            return new SessionCheckTask(this).get();
        }
        return true;
    }

    protected void runInitTask() {
        // A single thread runs queued init tasks one after another, so a retry never overlaps an
        // earlier run.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runInit();
            }
        });
    }

    /**
     * The init task's work, on its thread: here the launch ad. LaunchActivity runs the start checks.
     */
    protected void runInit() {
        // Hops back to the UI thread, because showAd changes views and attaches ad views.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        });
    }

    private void showAd() {
        // Hides the placeholder image so the ad fills the splash container.
        splashImage.setVisibility(View.GONE);
        AdInfoManager.getInstance().queryLaunchAd(new AdInfoManager.AdResultCallback<AbstractAdContainer>() {
            @Override
            public void onSuccess(AbstractAdContainer container) {
                // A null container means there is no ad to show, so the screen just finishes after
                // the delay.
                if (container != null) {
                    container.bindAdViews(splashContainer, null, null);
                    container.showAd2(AwaitLaunchActivity.this, null, new AbstractAdContainer.AdRequestCallback() {
                        @Override
                        public void onStart() {
                            // An enabled container finishes after the delay. Otherwise
                            // pendingFinish defers the finish until onVisible runs.
                            if (container.isEnabled()) {
                                finishDelayed();
                            } else {
                                pendingFinish = true;
                            }
                        }

                        @Override
                        public void onSuccess(Object ad) {
                            LogUtils2.log("成功");
                        }

                        @Override
                        public void onError(Object ad, QiWuError error) {
                            LogUtils2.log("出现错误 " + error.getInfo());
                            // An ad error also finishes the screen, so the launch never hangs on a
                            // failed ad.
                            finishDelayed();
                        }
                    });
                } else {
                    finishDelayed();
                }
            }

            @Override
            public void onFailure() {
                finishDelayed();
            }
        });
    }

    private void finishDelayed() {
        // Each call posts its own finish one second later on the UI thread; nothing cancels one
        // already posted.
        ThreadUtils.runOnUiThreadDelayed(this::finish, 1000L);
    }

    protected void showExitDialog(String text) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The negative choice finishes the activity. The positive choice dismisses the
                // dialog and runs the init task again.
                new NormalDialog(getContext())
                        .setContentLayout(R.layout.layout_normaldialog)
                        .setThemeStyle(R.style.TranslucentDialog)
                        .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8F))
                        .applyStyle()
                        .setDialogCancelable(false)
                        .setNegativeText("退出应用")
                        .setOnNegativeClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveText("我知道了")
                        .setOnPositiveClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                dialog.dismiss();
                                runInitTask();
                            }
                        })
                        .setContentText(text)
                        .showDialog();
            }
        });
    }
}
