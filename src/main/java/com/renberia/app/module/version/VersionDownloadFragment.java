/*
 * Shows a non-draggable progress dialog while an APK downloads, then launches installation. The
 * update JSON arrives in the arguments under DATA_KEY, is stored by readArguments and parsed in
 * onViewCreated, which starts ApkUpdater.downloadApk with the current version and the new-version
 * URL. Progress callbacks update the percent text, size text and SeekBar on the UI thread, but
 * only when the percentage changes. The completion callback fills the bar to 100, closes the
 * dialog and passes the file to AppUtils.installApp.
 */
package com.renberia.app.module.version;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AppUpdateInfo;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.utils.ApkUpdater;

import java.io.File;
import java.util.Locale;

/**
 * Description: 版本下载弹窗
 **/
public class VersionDownloadFragment extends BaseDialogFragment {
    /**
     * Argument key for the update JSON; VersionUpgradeFragment passes its JSON under its own
     * DATA_KEY, which holds the same string.
     */
    public static final String DATA_KEY = "data";

    @BindView(id = R.id.version_title)
    private TextView mTitleText;

    @BindView(id = R.id.version_down_progress_percent)
    private TextView mPercentText;
    @BindView(id = R.id.version_down_progress_num)
    private TextView mProgressNumText;

    @BindView(id = R.id.version_down_progress)
    private SeekBar mProgressBar;

    private String upgradeJson;
    /**
     * Last percentage pushed to the views; starting at -1 guarantees that the first callback, even
     * one reporting 0, refreshes the UI.
     */
    public int lastProgress = -1;

    public static final String TAG_DOWNLOAD_FRAGMENT = "VersionUpgradeDownFragment";

    @Override
    public int getLayoutId() {
        return R.layout.layout_version_upgrade_drown;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The size comes from the screen, not the layout: a 1080 by 2340 screen gives 870 by 1050
        // pixels after the int casts truncate.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.806);
        lp.height = (int) (ScreenUtils.getScreenHeight() * 0.449);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Taps outside the dialog do not close it, so an outside tap cannot hide the download
        // screen while it runs.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        upgradeJson = arguments.getString(DATA_KEY);

    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // upgradeJson is only set in readArguments, so this relies on that having run with the
        // same JSON the upgrade dialog parsed.
        final AppUpdateInfo appUpdateInfo = JsonUtils.fromJson2(this.upgradeJson, AppUpdateInfo.class);
        //先禁止seekBar滑动
        mProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch keeps the user from dragging the bar; its position changes
                // only through setProgress.
                return true;
            }
        });
        mTitleText.setText(appUpdateInfo.getAppCheckUpdate().getTitle());
        ApkUpdater.downloadApk(appUpdateInfo.getAppCheckUpdate().getCurVersion(), appUpdateInfo.getAppCheckUpdate().getUrlNewversion(), new ApkUpdater.DownloadListener() {
            @Override
            public void onStart() {
                LogUtils2.log("开始下载 ");

                //开始下载

            }

            @Override
            public void onProgress(int totalSize, int downedSize, final int progress) {
                //获取当前进度
                if (lastProgress != progress) {
                    // Recorded before posting, so later callbacks with the same percentage skip
                    // the UI post entirely.
                    lastProgress = progress;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A progress of 42 renders as 42%.
                            mPercentText.setText(String.format("%s%%", progress));
                            // Sizes in MB with one decimal, so a download under 1 MB does not read 0M.
                            mProgressNumText.setText(String.format(Locale.ROOT, "%.1fM/%.1fM", downedSize / 1048576f, totalSize / 1048576f));
                            mProgressBar.setProgress(lastProgress);
                        }
                    });
                }
            }

            @Override
            public void onDownloaded(final File apk) {
                //下载完成

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils2.log("下载完成 ");
                        // Sets 100 directly instead of relying on the last progress callback
                        // having reached it.
                        mProgressBar.setProgress(100);
                        mPercentText.setText(String.format("%s%%", 100));
                        // Closing first means the progress dialog is gone when the system install
                        // screen opens for the downloaded file.
                        dismiss();
                        //调起系统安装界面
                        AppUtils.installApp(apk);
                    }
                });
            }
        });
    }
}
