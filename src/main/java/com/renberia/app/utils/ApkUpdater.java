package com.renberia.app.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AppUpdateInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.module.version.VersionUpgradeFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ApkUpdater {

    public static String downloadDir;
    public static String tempSuffix = ".temp";
    public static String apkSuffix = ".apk";

    public static boolean isUpgradeRequired(String version) {
        return compareVersion(version);
    }


    private static boolean compareVersion(String curVersion) {
        String channelId =QiWuServiceClient.getInstance().getChannelId();

        LogUtils2.debug("DownLoadApkProvider channelId:" + channelId);
        if ("jy-huawei-phone-mobileapp-pro".equals(channelId)){//华为手机不更新应用
            return false;
        }
        if (curVersion.equals("1.0.0")) {
            LogUtils2.debug("checkVersion1");
            return false;
        }

        String[] curSplit = curVersion.split("\\.");
        String[] split = "1.0.0".split("\\.");
        LogUtils2.debug("curSplit:" + Arrays.toString(curSplit) + "   split:" + Arrays.toString(split));

        if (curSplit.length >= 3 && split.length >= 3) {
            if (Integer.parseInt(curSplit[0]) > Integer.parseInt(split[0])) {
                LogUtils2.debug("checkVersion3");
                return true;
            } else {
                if (Integer.parseInt(curSplit[1]) > Integer.parseInt(split[1])) {
                    LogUtils2.debug("checkVersion4");
                    return true;
                } else {
                    if (Integer.parseInt(curSplit[2]) > Integer.parseInt(split[2])) {
                        LogUtils2.debug("checkVersion5");
                        return true;
                    }
                    LogUtils2.debug("checkVersion6");
                    return false;
                }
            }

        } else {
            LogUtils2.debug("checkVersion2");
            return true;
        }


    }

    public static void downloadApk(String fileName, String url, DownloadListener listener) {
        File file = new File(downloadDir, fileName + apkSuffix);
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
        QiWuServiceClient.getInstance().downloadAudio(url, preLength, new RequestCallback<QiWuServiceClient.StreamResult>() {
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
                    fos = new FileOutputStream(newFile, true);
                    byte[] buf = new byte[1024];
                    total = len;
                    while (true) {
                        len = is.read(buf);
                        count += len;
                        int progress = (int) (((float) count / total) * 100);
                        // 更新进度
                        listener.onProgress(total, count, progress);
                        if (len >= 0) {
                            fos.write(buf, 0, len);
                        } else {
                            fos.close();
                            is.close();
                            LogUtils2.info("完成下载");
                            File file = new File(downloadDir, fileName + apkSuffix);

                            newFile.renameTo(file);

                            listener.onDownloaded(file);
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface DownloadListener {
        void onProgress(int total, int progress, int percent);

        void onDownloaded(File file);

        void onStart();
    }


    public static void checkUpdate( final AppContextHolder.ValueConsumer<Boolean>   aBoolean) {

        QiWuServiceClient.getInstance().fetchSpeakerList(new RequestCallback<AppUpdateInfo>() {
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
                        upgradeDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "VersionUpgradeFragment");
                        aBoolean.accept(true);
                    } else {
                        aBoolean.accept(false);
                    }
                }
            }
        });
    }


}
