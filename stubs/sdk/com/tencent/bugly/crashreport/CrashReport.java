/*
 * Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly.crashreport): CrashReport. Used
 * instead of the served com.tencent.bugly:crashreport 4.1.9.3, which under Robolectric takes over the
 * default uncaught-exception handler and ends the test JVM when any background thread throws, and
 * leaves its own non-daemon threads running. initCrashReport logs its settings under the tag
 * "CrashReport"; there is no crash server to upload to.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "initCrashReport appId=" + appId + " debug=" + debug + " channel=" + strategy.appChannel
                + " package=" + strategy.appPackageName + " uploadProcess=" + strategy.uploadProcess);
    }

    public static class UserStrategy {
        private boolean uploadProcess = true;
        private String appChannel;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean upload) {
            uploadProcess = upload;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setAppPackageName(String packageName) {
            appPackageName = packageName;
        }
    }
}
