/*
 * Stand-in for the Tencent GDT ad SDK: AdData, the data bound to an express ad view.
 */
package com.qq.e.comm.pi;

import java.util.Map;

public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();

    String getECPMLevel();

    int getECPM();

    int getVideoDuration();

    Map<String, Object> getExtraInfo();
}
