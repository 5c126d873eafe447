/*
 * Gates recording on network and microphone permission, runs the runtime permission requests, and
 * shows a blocking guide dialog that either asks for the microphone again or leaves the current
 * screen or app. Static flags are shared by all callers. micGuideSkipped and sDialogLaunched
 * decide whether the first checkRecordingGuide call shows the guide or later calls start voice
 * wake-up. audioFocusGrabbed pairs grabAudioFocus with releaseAudioFocus, so focus is only
 * abandoned after this class took it. Dialogs are built on the UI thread, against whatever
 * activity is on top when they run.
 */
package com.renberia.app.utils;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.qiwusession.VoiceWakeupManager;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.NetworkUtils;
import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.module.MainActivity;

import java.util.List;

public class MicPermissionHelper {

    /**
     * Defaults to true, so checkRecordingGuide shows no guide unless a caller sets this to false
     * before its first call.
     */
    public static boolean micGuideSkipped = true;
    /**
     * Set by the first checkRecordingGuide call and never reset here, so every later call takes
     * the wake-up branch.
     */
    private static boolean sDialogLaunched = false;
    /**
     * True only between a grabAudioFocus call that found music playing and the releaseAudioFocus
     * call that abandons that focus.
     */
    private static boolean audioFocusGrabbed = false;

    public static void releaseAudioFocus(Context context) {
        AudioManager au = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // While music is still playing, focus is left alone and the flag stays set, so a later
        // call can still release it.
        if (!au.isMusicActive()) {
            // The flag check stops this from abandoning focus that grabAudioFocus never requested.
            if(audioFocusGrabbed){
                au.abandonAudioFocus(null);
                audioFocusGrabbed = false;
            }
        }
    }

    /**
     * Public entry to the guide dialog. With isExit true the positive button only dismisses; with
     * false it also requests the microphone permission.
     */
    public static void showConfirmDialog(String content, String finishBtnTitle, String cancelBtnTitle, boolean isExit) {
        showGuideDialog(content, finishBtnTitle, cancelBtnTitle, isExit);
    }

    public static void requestMicPermission(Consumer callback) {
        requestMicrophonePermission(callback);
    }

    public static void checkRecordingGuide() {
        // On the first call this only marks the guide as launched and may show it. Wake-up is not
        // started on this call, even if the permission is already held.
        if (!sDialogLaunched) {
            sDialogLaunched = true;
            if (!micGuideSkipped) {
                showGuideDialog(
                        "开启录音功能，立即体验好玩作品。",
                        "立即开启", "退出", false);
            }
        } else {
            // On later calls voice wake-up restarts, but only once the microphone permission is
            // held.
            if (PermissionUtils.isGranted("MICROPHONE")) {
                VoiceWakeupManager.getInstance().start();
            }
        }
    }

    public static void stopRecording() {
        SessionManager2.getInstance().stopAsr();
    }

    /**
     * Network is checked before permission, so an offline user gets only the toast and no
     * permission dialog. Returns true only when both checks pass.
     */
    public static boolean canStartRecording() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("网络异常，请检查网络");
            return false;
        }
        if (!PermissionUtils.isGranted("MICROPHONE")) {
            showGuideDialog(
                    "开启录音功能，立即体验好玩作品。",
                    "立即开启", "退出", false);
            return false;
        }
        return true;
    }

    public static void pauseRecording() {
        VoiceWakeupManager.getInstance().stop();
    }

    /**
     * Takes focus only while music is playing, which pauses the other player. It goes through
     * AudioFocusManager, whose listeners then hear later focus changes.
     */
    public static void grabAudioFocus(Context context) {
        AudioManager au = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (au.isMusicActive()) {
            AudioFocusManager.getInstance().requestFocus();
            audioFocusGrabbed = true;
        }
    }

    /**
     * Reports true when the storage permission is granted. A permanent denial shows a settings
     * hint whose positive button only dismisses, then reports false. A denial that is not
     * permanent leaves the callback uncalled.
     */
    public static void requestStoragePermission(Consumer<Boolean> callback) {
        LogUtils2.log("获取录音权限");
        PermissionUtils.permission("STORAGE")
                .callback(new PermissionUtils.Callback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        callback.accept(true);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (permissionsDeniedForever.size() > 0) {
                            showConfirmDialog("请前往手机系统设置中开启授权才能体验作品哦～", "我知道了", null, true);
                            callback.accept(false);
                        }
                    }
                })
                .request();
    }

    /**
     * Same flow as requestStoragePermission, applied to the microphone permission.
     */
    private static void requestMicrophonePermission(Consumer<Boolean> callback) {
        LogUtils2.log("获取录音权限");
        PermissionUtils.permission("MICROPHONE")
                .callback(new PermissionUtils.Callback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        callback.accept(true);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (permissionsDeniedForever.size() > 0) {
                            showConfirmDialog("请前往手机系统设置中开启授权才能体验作品哦～", "我知道了", null, true);
                            callback.accept(false);
                        }
                    }
                })
                .request();
    }

    /**
     * Posts to the UI thread, so any thread may call this. The dialog attaches to the activity on
     * top when the runnable runs, not when this method is called.
     */
    private static void showGuideDialog(final String info, final String finishText, final String cancelText, final boolean jump) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Width is 80% of the screen width, truncated to int; for example, 1080 px gives
                // 864.
                new NormalDialog(ActivityUtils.getTopActivity())
                        .setContentLayout(R.layout.layout_normaldialog)
                        .setThemeStyle(R.style.TranslucentDialog)
                        .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f))
                        .applyStyle()
                        .setDialogCancelable(false)
                        .setPositiveText(finishText)
                        .setNegativeText(cancelText)
                        .setOnPositiveClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                dialog.dismiss();
                                // jump true (the settings-hint dialogs) only closes. jump false
                                // runs the microphone request again, with a callback that ignores
                                // the result.
                                if (!jump) {
                                    requestMicPermission(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) {
                                        }
                                    });
                                }
                            }
                        })
                        .setOnNegativeClickListener(new BaseDialog.Callback() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                // The negative button leaves instead of closing. On the main
                                // screen it finishes that activity; elsewhere the config flag
                                // chooses between opening MainActivity and exiting the whole app.
                                if (ActivityUtils.getTopActivity() instanceof MainActivity) {
                                    ActivityUtils.getTopActivity().finish();
                                } else {
                                    if (ConfigRegistry.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
                                        ActivityUtils.startActivity(MainActivity.class);
                                    } else {
                                        AppUtils.exitApp();
                                    }
                                }
                            }
                        })
                        .setContentText(info)
                        .show();
            }
        });
    }
}
