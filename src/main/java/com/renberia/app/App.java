package com.renberia.app;

import android.app.Application;

/**
 * The application: holds the app-wide state the screens read and sets up the parts they expect.
 */
public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
