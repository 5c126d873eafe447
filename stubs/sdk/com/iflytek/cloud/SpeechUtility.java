/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): SpeechUtility. createUtility only
 * records the "appid=..." parameters (in the log); the stand-in engines need nothing more.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        Setting.log("createUtility " + params);
        return new SpeechUtility();
    }
}
