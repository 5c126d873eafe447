/*
 * Initializes Bugly's CrashReport with a user strategy: the upload flag depends on whether the
 * current process name equals the package name, the channel and package name are passed through,
 * and debug mode follows BuildInfo.DEBUG.
 */
package com.dravavio.commonimplement;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * <p>
 *   1. CrashReport 仅在主进程中上报
 *   2. 判断当前进程是否是主进程需要通过当前进程的进程名(process name)来判断
 * </p>
 */
public class CrashReportInitializer {

    /**
     * 根据进程 id 获取进程名，读取失败时返回 null
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process arguments separated by NUL bytes with no line break, so
            // readLine returns them all; trim strips trailing NULs, since they are below the space
            // character.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // Returns null when the file is empty (readLine hits end of file), and returns the raw
            // line without trimming when it is empty.
            return processName;
        }catch (Throwable throwable){
            // Any failure, including a missing file, falls through to the null return below, which
            // initCrashReport treats as a reason to keep uploads on.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 初始化 CrashReport
     */
    public static void initCrashReport(Context context, String appId, String channel) {
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        /**
         * 仅主进程上报（进程名未知时也上报）
         */
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        /**
         * 设置渠道 ID
         */
        strategy.setAppChannel(channel);

        /**
         * 设置应用包名
         */
        strategy.setAppPackageName(packageName);


        // In this release build BuildInfo.DEBUG is false, so Bugly starts in non-debug mode.
        CrashReport.initCrashReport(context, appId, BuildInfo.DEBUG, strategy);
    }
}
