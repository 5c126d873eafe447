package com.renberia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.ad.AdInfoManager;
import com.dravavio.ad.instance.AdStrategyManager;
import com.dravavio.commonimplement.CrashReportInitializer;
import com.dravavio.push.PushKeys;
import com.dravavio.push.PushMessage;
import com.dravavio.push.PushProvider;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.ApiRequester;
import com.dravavio.qiwuservice.EntityCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.registry.EntryListener;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.AppUtils;
import com.renberia.app.appconst.AppConstants;
import com.renberia.app.manager.AppCodeManager;
import com.renberia.app.manager.AwaitAdvertisingManager;
import com.renberia.app.manager.PushManager;
import com.renberia.app.manager.reporte.ReportedActionManager;
import com.renberia.app.module.AwaitLaunchActivity;
import com.renberia.app.module.SessionGlobal;

/**
 * The application: holds the app-wide state the screens read and sets up the parts they expect.
 */
public class App extends Application {

    public static App instance;
    /** The start-up setting from the onStart hint, and the work the user is in (its workName). */
    public static ApiRequester.StandaloneSetting standaloneSetting, currentWork;

    @Override
    public void onCreate() {
        super.onCreate();
        // These are set first, so everything started below can already reach the application
        // through them.
        instance = this;
        AppContextHolder.init(this);
        ConfigRegistry config = ConfigRegistry.getInstance();
        // The settings are loaded before any read below, such as the ad ids and the agreement
        // flag.
        config.load(this);
        QiWuServiceClient.getInstance().init();
        ActionManager.getInstance().init(this);
        // every reply of the story service passes the app's session hub (events, key-behaviour rounds, routing)
        SessionManager2.getInstance().setInterceptor(SessionGlobal.SessionEvents.sessionHandler);
        // ads: the SDK app ids from the settings, then the SDKs, the ad event database and the repeat limits
        AdInfoManager.getInstance()
                .setGdtAppId(config.getString(AppConstants.unionAdAppIdPath))
                .setBytedanceAppId(config.getString(AppConstants.ttAdAppIdPath))
                .setKuaishouAppId(config.getString(AppConstants.ksAdAppIdPath))
                .setAdUnitId(config.getString(AppConstants.smaatoAdAppIdPath))
                .setExtraParam(config.getString(AppConstants.sdkAdAppIdPath))
                .setTrackingId(config.getString(AppConstants.csjAdAppIdPath))
                .init(this, config.getInt(AppConstants.unionAdChannelPath, 0), AppUtils.getChannel());
        // This runs after AdInfoManager has its app ids.
        AdStrategyManager.getInstance().initialize(this);
        // The callbacks are registered in onCreate, before any activity exists, so the first
        // screen is seen too.
        registerActivityLifecycleCallbacks(splashAd);
        startReporting(config);
    }

    /**
     * Crash reporting, event reporting, Umeng push/analytics/share (its init waits for the user's
     * agreement) and the vendor push, whose token is uploaded and whose opened message opens its work.
     */
    private void startReporting(final ConfigRegistry config) {
        CrashReportInitializer.initCrashReport(this, config.getString(AppConstants.buglyAppIdPath), AppUtils.getChannel());
        ReportedActionManager.Companion.getInstance().init(this);
        PushManager.preInitPush(this);
        // Push is initialised only after the agreement. If it is already given, that happens at
        // once; otherwise it waits for the flag's first change to true. The listener then removes
        // itself, so init runs once.
        if (config.getBoolean(AppConstants.isAgreementPath, false)) {
            PushManager.init(this);
        } else {
            config.addListener(AppConstants.isAgreementPath, new EntryListener() {
                @Override
                public void onEntry(String key, String value) {
                    if (Boolean.parseBoolean(value)) {
                        config.removeListener(key, this);
                        PushManager.init(App.this);
                    }
                }
            });
        }
        // A token message uploads the push id. An opened-work message opens ChatActivity with the
        // message value as StoryName; other keys are ignored.
        com.dravavio.push.PushManager.getInstance().startPush(new PushProvider.PushCallback() {
            @Override
            public void onMessage(PushMessage message) {
                if (PushKeys.TOKEN_KEY.equals(message.getKey())) {
                    AppCodeManager.Companion.getInstance().updatePushId();
                } else if (PushKeys.OPEN_WORKS_KEY.equals(message.getKey())) {
                    // MainActivity hands its intent to the vendor push; an opened push names a work
                    ActivityUtils.startActivity(new Intent()
                            .setClassName(App.this, "com.renberia.app.module.chat.ChatActivity")
                            .putExtra("StoryName", message.getValue()));
                }
            }
        });
        // The push id is uploaded again on each user info result, which covers a login that comes
        // after the token.
        QiWuServiceClient.getInstance().addUserInfoListener(PUSH_ID_ON_LOGIN);
    }

    /**
     * The splash ad (AwaitLaunchActivity): its settings are asked for when the first screen after the
     * start checks is created, and it shows when a screen resumes at the start or after the app spent
     * the configured time in the background.
     */
    private final ActivityLifecycleCallbacks splashAd = new ActivityLifecycleCallbacks() {
        // The settings are asked for once per process, on the first screen that is not the splash
        // itself.
        private boolean settingsAsked;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (!settingsAsked && !(activity instanceof AwaitLaunchActivity)) {
                settingsAsked = true;
                AwaitAdvertisingManager.Companion.getInstance().init();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The splash screen never starts another splash.
            if (!(activity instanceof AwaitLaunchActivity) && AwaitAdvertisingManager.Companion.getInstance().resumeActivity()) {
                activity.startActivity(new Intent(activity, AwaitLaunchActivity.class));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Every pause is reported, the splash's included.
            AwaitAdvertisingManager.Companion.getInstance().pauseActivity();
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    /** A user who logs in after the push token came: the token is uploaded then. */
    private static final EntityCallback PUSH_ID_ON_LOGIN = new EntityCallback() {
        @Override
        public void onResult(UserInfo userInfo) {
            AppCodeManager.Companion.getInstance().updatePushId();
        }
    };
}
