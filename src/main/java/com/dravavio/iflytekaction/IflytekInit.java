/*
 * Creates the speech SDK's SpeechUtility once for the app and defines relative vendor subdirectory
 * names joined with the platform separator.
 */
package com.dravavio.iflytekaction;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.registry.ConfigRegistry;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;

public class IflytekInit {
    private static SpeechUtility speechUtility;

    public static final String VENDOR_DIR = "iflytek";
    public static final String WAKEUP_DIR = VENDOR_DIR + File.separator + "wakeup";
    public static final String VAD_DIR = VENDOR_DIR + File.separator + "vad";

    /**
     * Only a call made while the field is null creates the utility. The log flag is set before
     * createUtility, and the app id comes from /Iflytek/AppId as "appid=<value>".
     */
    public static void init() {
        if (null == speechUtility) {
            Setting.setShowLog(
                    ConfigRegistry.getInstance().getBoolean("/Iflytek/ShowLog", false)
            );

            speechUtility = SpeechUtility.createUtility(ActionManager.getInstance().getContext(),
                    "appid=" +
                            ConfigRegistry.getInstance().getString("/Iflytek/AppId"));
        }
    }
}
