package com.renberia.app;

import android.app.Application;

/**
 * The application: holds the app-wide state the screens read and sets up the parts they expect.
 */
public class App extends Application {

    public static App instance;
    /** The start-up setting from the onStart hint, and the work the user is in (its workName). */
    public static com.dravavio.qiwuservice.ApiRequester.StandaloneSetting standaloneSetting, currentWork;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.dravavio.tool.utils.AppContextHolder.init(this);
        com.dravavio.registry.ConfigRegistry.getInstance().load(this);
        com.dravavio.qiwuservice.QiWuServiceClient.getInstance().init();
        com.dravavio.actionmanager.ActionManager.getInstance().init(this);
        // ads: the SDK app ids from the settings, then the SDKs, the ad event database and the repeat limits
        com.dravavio.registry.ConfigRegistry config = com.dravavio.registry.ConfigRegistry.getInstance();
        com.dravavio.ad.AdInfoManager.getInstance()
                .setGdtAppId(config.getString(com.renberia.app.appconst.AppConstants.unionAdAppIdPath))
                .setBytedanceAppId(config.getString(com.renberia.app.appconst.AppConstants.ttAdAppIdPath))
                .setKuaishouAppId(config.getString(com.renberia.app.appconst.AppConstants.ksAdAppIdPath))
                .setAdUnitId(config.getString(com.renberia.app.appconst.AppConstants.smaatoAdAppIdPath))
                .setExtraParam(config.getString(com.renberia.app.appconst.AppConstants.sdkAdAppIdPath))
                .setTrackingId(config.getString(com.renberia.app.appconst.AppConstants.csjAdAppIdPath))
                .init(this, config.getInt(com.renberia.app.appconst.AppConstants.unionAdChannelPath, 0),
                        com.dravavio.tool.utils.AppUtils.getChannel());
        com.dravavio.ad.instance.AdStrategyManager.getInstance().initialize(this);
        startReporting();
    }

    /**
     * Crash reporting, event reporting, Umeng push/analytics/share (its init waits for the user's
     * agreement) and the vendor push, whose token is uploaded and whose opened message opens its work.
     */
    private void startReporting() {
        final com.dravavio.registry.ConfigRegistry config = com.dravavio.registry.ConfigRegistry.getInstance();
        com.dravavio.commonimplement.CrashReportInitializer.initCrashReport(this,
                config.getString(com.renberia.app.appconst.AppConstants.buglyAppIdPath), com.dravavio.tool.utils.AppUtils.getChannel());
        com.renberia.app.manager.reporte.ReportedActionManager.Companion.getInstance().init(this);
        com.renberia.app.manager.PushManager.preInitPush(this);
        if (config.getBoolean(com.renberia.app.appconst.AppConstants.isAgreementPath, false)) {
            com.renberia.app.manager.PushManager.init(this);
        } else {
            config.addListener(com.renberia.app.appconst.AppConstants.isAgreementPath, new com.dravavio.registry.EntryListener() {
                @Override
                public void onEntry(String key, String value) {
                    if (Boolean.parseBoolean(value)) {
                        config.removeListener(key, this);
                        com.renberia.app.manager.PushManager.init(App.this);
                    }
                }
            });
        }
        com.dravavio.push.PushManager.getInstance().startPush(new com.dravavio.push.PushProvider.PushCallback() {
            @Override
            public void onMessage(com.dravavio.push.PushMessage message) {
                if (com.dravavio.push.PushKeys.TOKEN_KEY.equals(message.getKey())) {
                    com.renberia.app.manager.AppCodeManager.Companion.getInstance().updatePushId();
                } else if (com.dravavio.push.PushKeys.OPEN_WORKS_KEY.equals(message.getKey())) {
                    // MainActivity hands its intent to the vendor push; an opened push names a work
                    com.dravavio.tool.utils.ActivityUtils.startActivity(new android.content.Intent()
                            .setClassName(App.this, "com.renberia.app.module.chat.ChatActivity")
                            .putExtra("StoryName", message.getValue()));
                }
            }
        });
        com.dravavio.qiwuservice.QiWuServiceClient.getInstance().addUserInfoListener(PUSH_ID_ON_LOGIN);
    }

    /** A user who logs in after the push token came: the token is uploaded then. */
    private static final com.dravavio.qiwuservice.EntityCallback PUSH_ID_ON_LOGIN = new com.dravavio.qiwuservice.EntityCallback() {
        @Override
        public void onResult(com.dravavio.qiwuentity.UserInfo userInfo) {
            com.renberia.app.manager.AppCodeManager.Companion.getInstance().updatePushId();
        }
    };
}
