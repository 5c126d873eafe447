/*
 * Stand-in for the Tencent GDT ad SDK: GlobalSetting (the channel is accepted and dropped).
 */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {

    private GlobalSetting() {
    }

    public static void setChannel(int channel) {
    }
}
