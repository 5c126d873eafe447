/*
 * Constant string keys: identifiers for several ad platforms, an empty NONE value, and three names
 * for the open-work stages.
 */
package com.dravavio.ad;

public class AdPlatform {

    public static final String CSJ_PLATFORM = "csjplatform";
    public static final String CSJ_GROMORE = "csjgromore";
    public static final String QQ_ADNET = "qqadnet";
    public static final String QIWU_PLATFORM = "qiwuadplatform";
    public static final String KS_PLATFORM = "ksplatform";
    public static final String SMAATO_ADNET = "smaatoAdnet";


    public static final String NONE = "";

    public static final String OPEN_WORK_BEFORE = "open-work-before";
    public static final String OPEN_WORK_PLAY = "open-work-play";
    public static final String OPEN_WORK_AFTER = "open-work-after";
}
