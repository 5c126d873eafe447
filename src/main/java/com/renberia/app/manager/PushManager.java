/*
 * Sets up the Umeng push, analytics and share SDKs and reports analytics events. preInitPush runs
 * first: it registers the push agent and picks the channel id from device type, writing the shared
 * static channelId. init then logs the channel, completes SDK init with the same key, channel and
 * secret, configures WeChat and QQ sharing, and registers for push with notification handlers
 * attached. If init runs without preInitPush, it uses the default channel "normal". reportEvent
 * and reportEventWithValue send analytics events through the application context.
 */
package com.renberia.app.manager;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.DeviceUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

public class PushManager {
    private static final String TAG = "PushManager";

    private static final String appKey = "YOUR_UMENG_APP_KEY";

    /**
     * Shared mutable state: preInitPush overwrites it and init and register read it, so call order
     * decides which channel is reported.
     */
    public static String channelId = "normal";

    private static final String messageSecret = "YOUR_UMENG_MESSAGE_SECRET";

    private static final String wxAppId = "YOUR_WECHAT_APP_ID";
    private static final String wxAppSecret = "YOUR_WECHAT_APP_SECRET";

    private static final String qqAppId = "YOUR_QQ_APP_ID";
    private static final String qqAppKey = "YOUR_QQ_APP_KEY";


    public static void init(Context context) {
        // Turns on SDK logging before init, so init's own output is logged.
        UMConfigure.setLogEnabled(true);

        LogUtils2.debug(TAG, "um-ChannelId:" + channelId);
        // Must use the same appKey and channelId as the earlier preInit call.
        UMConfigure.init(context, appKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        initSocialPlatforms();
        register(context);
    }

    public static boolean preInitPush(Context context) {
        PushAgent.setup(context, appKey, messageSecret);
        // Always resets to "oppophone" on each call, discarding any earlier value.
        channelId = "oppophone";
        if (DeviceUtils.isTablet()) {
            // On tablets "oppophone" becomes "oppopad".
            channelId = channelId.replace("phone", "pad");
        }
        UMConfigure.preInit(context, appKey, channelId);
        return true;
    }

    private static void register(Context context) {

        LogUtils2.info("推送激活 " + appKey + "  " + channelId);

        PushAgent instance = PushAgent.getInstance(context);
        // Points the push SDK at this app package for its resources.
        instance.setResourcePackageName("com.renberia.app");
        // 通知栏消息处理
        setNotificationHandlers(context);

        // Registration completes asynchronously; the device token is only logged and not stored
        // anywhere here.
        instance.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "deviceToken --> " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "register failure：--> code:" + s + ",desc:" + s1);
            }
        });
    }

    private static void setNotificationHandlers(Context context) {

        PushAgent instance = PushAgent.getInstance(context);
        instance.setDisplayNotificationNumber(0);

        // Each override calls super first so the SDK's default handling still happens, then logs
        // the raw message payload.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Log.i(TAG, "custom receiver:" + uMessage.getRaw().toString());
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:" + uMessage.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                return super.getNotification(context, uMessage);
            }
        };
        instance.setMessageHandler(messageHandler);

        // Click handlers keep the default action via super and then log the raw payload.
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                Log.i(TAG, "click launchApp: " + uMessage.getRaw().toString());
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                Log.i(TAG, "click openActivity: " + uMessage.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                super.dismissNotification(context, uMessage);
                Log.i(TAG, "click dismissNotification: " + uMessage.getRaw().toString());
            }

        };
        instance.setNotificationClickHandler(clickHandler);

    }

    private static void initSocialPlatforms() {
        Tencent.setIsPermissionGranted(true);//是否允许application获取用户设备信息
        // 设置微信
        PlatformConfig.setWeixin(wxAppId, wxAppSecret);
        // WeChat and QQ share the same file provider authority from AppContextHolder.
        PlatformConfig.setWXFileProvider(AppContextHolder.getFileProviderAuthority());
        // 设置QQ
        PlatformConfig.setQQZone(qqAppId, qqAppKey);
        PlatformConfig.setQQFileProvider(AppContextHolder.getFileProviderAuthority());
    }


    /**
     * 行为事件
     */
    public static void reportEvent(String id) {
        // Logs the id, then sends the event through the application context rather than a caller's
        // context.
        LogUtils2.debug("YM_Manager updateAction:" + id);
        MobclickAgent.onEvent(AppContextHolder.getApp(), id);
    }

    /**
     * 行为事件
     */
    public static void reportEventWithValue(String id, String type) {
        LogUtils2.debug("YM_Manager updateAction:" + id);
        // Same as reportEvent but attaches type as the event's extra value.
        MobclickAgent.onEvent(AppContextHolder.getApp(), id, type);
    }
}
