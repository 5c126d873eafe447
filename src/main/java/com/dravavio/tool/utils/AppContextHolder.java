package com.dravavio.tool.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application, set by App.onCreate through init, which also starts the activity
 * tracking of ActivityUtils.
 */
public final class AppContextHolder {
    private static Application app;

    public interface ValueConsumer<T> {
        void accept(T value);
    }

    private AppContextHolder() {
    }

    public static void init(Application application) {
        app = application;
        ActivityUtils.track(application);
    }

    public static Application getApp() {
        return app;
    }

    public static Application getApplication() {
        return getApp();
    }

    public static Context getAppContext() {
        return getApp();
    }

    public static Context getContext() {
        return getApp();
    }

    /**
     * The authority of the app's FileProvider: the package name plus ".fileprovider".
     */
    public static String getFileProviderAuthority() {
        return getApp().getPackageName() + ".fileprovider";
    }
}
