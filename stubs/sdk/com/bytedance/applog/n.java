/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog): the init settings the app builds,
 * under the name the app's code gives the class (n). n(appId, channel); v1, X0, B0, C0 take the
 * settings that ByteDanceReportedActionImpl sets (its comments: encryption X0, circle-select B0,
 * H5 collection C0).
 */
package com.bytedance.applog;

public class n {
    final String appId;
    final String channel;
    int v1;
    boolean x0;
    boolean b0;
    boolean c0;

    public n(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void v1(int value) {
        v1 = value;
    }

    public void X0(boolean value) {
        x0 = value;
    }

    public void B0(boolean value) {
        b0 = value;
    }

    public void C0(boolean value) {
        c0 = value;
    }
}
