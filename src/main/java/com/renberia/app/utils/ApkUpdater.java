/*
 * Checks whether the server offers a newer build than the installed one and downloads that
 * package. checkUpdate fetches update info, passes its version to isUpgradeRequired, shows
 * VersionUpgradeFragment on the UI thread when the build is newer, and reports the outcome to a
 * consumer. downloadApk streams the package into a ".temp" file, resuming from its current length,
 * then renames it to ".apk" and hands it to a DownloadListener. Both the download and its early
 * "already downloaded" check build paths from the directory cached in the static downloadDir.
 */
package com.renberia.app.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AppUpdateInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.module.version.VersionUpgradeFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ApkUpdater {

    /**
     * Filled lazily by getDownloadDir; assigning it before the first download redirects every
     * later path, including the lookup of an existing finished file.
     */
    public static String downloadDir;
    public static String tempSuffix = ".temp";
    public static String apkSuffix = ".apk";

    /**
     * True only when the server version is strictly newer part by part and the channel is not the
     * excluded one.
     */
    public static boolean isUpgradeRequired(String version) {
        return compareVersion(version);
    }

    /** The app's own files folder (shared with the installer through the FileProvider), unless set. */
    public static String getDownloadDir() {
        if (downloadDir == null) {
            Context context = AppContextHolder.getAppContext();
            File dir = context.getExternalFilesDir("apk");
            // getExternalFilesDir returns null when external storage is unavailable, so the
            // internal files folder is used instead.
            downloadDir = (dir != null ? dir : new File(context.getFilesDir(), "apk")).getPath();
        }
        return downloadDir;
    }


    private static boolean compareVersion(String curVersion) {
        String channelId =QiWuServiceClient.getInstance().getChannelId();

        LogUtils2.debug("DownLoadApkProvider channelId:" + channelId);
        if ("jy-huawei-phone-mobileapp-pro".equals(channelId)){//华为手机不更新应用
            return false;
        }
        // The server's version against the installed one, part by part (1.0.10 is newer than
        // 1.0.9, 0.9.5 is older than 1.0.0).
        String appVersion = AppUtils.getAppVersionName();
        // A null on either side means no upgrade, and identical strings skip the split entirely.
        if (curVersion == null || appVersion == null || curVersion.equals(appVersion)) {
            LogUtils2.debug("checkVersion1");
            return false;
        }

        String[] curSplit = curVersion.split("\\.");
        String[] split = appVersion.split("\\.");
        LogUtils2.debug("curSplit:" + Arrays.toString(curSplit) + "   split:" + Arrays.toString(split));
        // A missing part counts as 0, so "1.2" against "1.2.0" runs to the end equal and gives
        // false, while "2.0" against "1.9.9" decides at the first part (2 > 1, true).
        for (int i = 0; i < Math.max(curSplit.length, split.length); i++) {
            int server = i < curSplit.length ? versionPart(curSplit[i]) : 0;
            int installed = i < split.length ? versionPart(split[i]) : 0;
            if (server != installed) {
                return server > installed;
            }
        }
        return false;
    }

    /** The leading digits of a version part ("3-beta" is 3); none is 0. */
    private static int versionPart(String part) {
        int value = 0;
        // Digits stop being read once the value reaches 100000000, so the largest result is
        // 999999999 and the int cannot overflow; "12a" yields 12 and "a1" yields 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && value < 100000000; i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    public static void downloadApk(String fileName, String url, DownloadListener listener) {
        final String downloadDir = getDownloadDir();
        File file = new File(downloadDir, fileName + apkSuffix);
        // A finished .apk is reused with no request, so the listener gets onDownloaded without any
        // onStart or onProgress.
        if (file.exists()) {
            listener.onDownloaded(file);
            return;
        }

        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File newFile = new File(downloadDir, fileName + tempSuffix);
        long preLength;
        // a partial .temp from an earlier try is resumed: it is opened for appending below
        if (newFile.exists()) {
            preLength = newFile.length();
        } else {
            preLength = 0;
        }
        LogUtils2.info("前文件长度 " + preLength + "  下载地址 " + newFile.getPath());
        // The partial file's length is passed as the starting offset of the range request.
        QiWuServiceClient.getInstance().downloadRange(url, preLength, new RequestCallback<QiWuServiceClient.StreamResult>() {
            @Override
            public void onError(QiWuError qiWuError) {
                ToastUtils.show(qiWuError.getInfo());
            }

            @Override
            public void onSuccess(QiWuServiceClient.StreamResult streamResult) {
                listener.onStart();
                InputStream is = streamResult.getData();
                // 获取流中内容的字节大小
                int len = streamResult.getLen();
                FileOutputStream fos;
                int count = 0;
                int total;
                try {
                    // Append mode puts the newly received bytes after those already in the partial
                    // file.
                    fos = new FileOutputStream(newFile, true);
                    byte[] buf = new byte[1024];
                    total = len;
                    while (true) {
                        len = is.read(buf);
                        if (len >= 0) {
                            count += len;
                            // count starts at 0 even when resuming, so the percent covers only
                            // this response: total 2048 and count 1024 give 50, and an unknown
                            // total of 0 gives 0.
                            int progress = total > 0 ? (int) (((float) count / total) * 100) : 0;
                            // 更新进度
                            listener.onProgress(total, count, progress);
                            fos.write(buf, 0, len);
                        } else {
                            fos.close();
                            is.close();
                            LogUtils2.info("完成下载");
                            File file = new File(downloadDir, fileName + apkSuffix);

                            // The .apk name appears only after the stream reaches its end, which
                            // is what the early exists check at the top depends on to treat a file
                            // as complete.
                            newFile.renameTo(file);

                            listener.onDownloaded(file);
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Failures go through the same onError as request errors, so the user sees a
                    // toast; the .temp file is left in place, and the next call resumes from its
                    // length.
                    onError(new QiWuError("下载失败", null, e.getClass().getName(), "-1"));
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(new QiWuError("下载失败", null, e.getClass().getName(), "-1"));
                }
            }
        });
    }

    public interface DownloadListener {
        void onProgress(int total, int progress, int percent);

        void onDownloaded(File file);

        void onStart();
    }


    /**
     * A failed request only shows a toast, and a null update info returns without calling the
     * consumer; otherwise the consumer receives true or false.
     */
    public static void checkUpdate( final AppContextHolder.ValueConsumer<Boolean>   aBoolean) {

        QiWuServiceClient.getInstance().fetchAppUpdateInfo(new RequestCallback<AppUpdateInfo>() {
            @Override
            public void onError(QiWuError qiWuError) {
                ToastUtils.show(qiWuError.getInfo());
            }

            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo != null) {
                    String version = appUpdateInfo.getAppCheckUpdate().getCurVersion();
                    if (ApkUpdater.isUpgradeRequired(version)) {
                        LogUtils2.info("获取下载内容 " + appUpdateInfo.getAppCheckUpdate().getDes());
                        VersionUpgradeFragment upgradeDialog = new VersionUpgradeFragment();
                        Bundle bundle = BundleBuilder.create()
                            .putString("data", JsonUtils.toJson2(appUpdateInfo))
                            .build();
                        upgradeDialog.setArguments(bundle);
                        // The reply comes on a network thread; the prompt is shown on the UI thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cast requires the top activity to be a FragmentActivity.
                                upgradeDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "VersionUpgradeFragment");
                            }
                        });
                        // This runs right after the dialog is posted, so the consumer can get true
                        // before the dialog is visible.
                        aBoolean.accept(true);
                    } else {
                        aBoolean.accept(false);
                    }
                }
            }
        });
    }


}
