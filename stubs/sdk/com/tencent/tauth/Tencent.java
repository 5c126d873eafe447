/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth): Tencent. Keeps the device-information consent.
 */
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
