package com.renberia.app;

import com.dravavio.registry.ConfigRegistry;

/**
 * The settings screen's push and Wi-Fi update switches. The choices are kept in ConfigRegistry, so
 * they persist across starts and a listener on the key hears each change.
 */
public class PushPreferences {
    public static final String ACCEPT_PUSH_NOTIFICATIONS = "/App/AcceptPushNotifications";
    public static final String WIFI_DOWNLOADS_UPDATE_PACKAGE = "/App/WifiDownloadsUpdatePackage";

    public static void setAcceptPushNotifications(boolean accept) {
        // The flag is stored as the text "true" or "false". The key's listeners hear it.
        ConfigRegistry.getInstance().putString(ACCEPT_PUSH_NOTIFICATIONS, String.valueOf(accept));
    }

    /** On unless the user turned it off. */
    public static boolean isAcceptPushNotifications() {
        // A missing key reads as true, so push is on until the user turns it off.
        return ConfigRegistry.getInstance().getBoolean(ACCEPT_PUSH_NOTIFICATIONS, true);
    }

    public static void setWifiDownloadsUpdatePackage(boolean download) {
        ConfigRegistry.getInstance().putString(WIFI_DOWNLOADS_UPDATE_PACKAGE, String.valueOf(download));
    }

    /** Off unless the user turned it on. */
    public static boolean isWifiDownloadsUpdatePackage() {
        // A missing key reads as false.
        return ConfigRegistry.getInstance().getBoolean(WIFI_DOWNLOADS_UPDATE_PACKAGE, false);
    }
}
