package com.dravavio.tool.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts and finishes activities. The open activities are tracked through the lifecycle callbacks
 * that AppContextHolder.init registers; the last one created or resumed is the top.
 */
public final class ActivityUtils {
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            toTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            toTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ACTIVITIES) {
                ACTIVITIES.remove(activity);
            }
        }
    };

    private ActivityUtils() {
    }

    static void track(Application app) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.clear();
        }
        app.unregisterActivityLifecycleCallbacks(TRACKER);
        app.registerActivityLifecycleCallbacks(TRACKER);
    }

    private static void toTop(Activity activity) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.remove(activity);
            ACTIVITIES.addLast(activity);
        }
    }

    private static List<Activity> snapshot() {
        synchronized (ACTIVITIES) {
            return new ArrayList<>(ACTIVITIES);
        }
    }

    /**
     * The most recently created or resumed activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        List<Activity> list = snapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                return list.get(i);
            }
        }
        return null;
    }

    private static Context starter() {
        Activity top = getTopActivity();
        return top != null ? top : AppContextHolder.getAppContext();
    }

    public static void startActivity(Class<? extends Activity> clazz) {
        startActivity(null, clazz);
    }

    public static void startActivity(Bundle extras, Class<? extends Activity> clazz) {
        Intent intent = new Intent(starter(), clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * From the application context (no activity open) the intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(Intent intent) {
        Context context = starter();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        Activity top = getTopActivity();
        if (top != null) {
            top.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void startActivityForResult(Bundle extras, Activity activity,
                                              Class<? extends Activity> clazz, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : snapshot()) {
            if (activity.getClass().equals(clazz)) {
                activity.finish();
            }
        }
    }

    public static void finishAllActivities() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
    }
}
