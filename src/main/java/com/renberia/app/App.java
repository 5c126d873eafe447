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
    }
}
