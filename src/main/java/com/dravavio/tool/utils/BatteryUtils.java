/*
 * Reports battery level and charge status by fanning ACTION_BATTERY_CHANGED broadcasts out to a
 * set of listeners held by one shared receiver. The static register and unregister methods
 * delegate to that receiver, which changes its listener set inside runnables passed to
 * ThreadUtils.post. The receiver is registered with the application context when the set grows
 * from zero to one, and unregistered when it shrinks from one to zero. Each broadcast is also
 * handled through ThreadUtils.post, which reads the extras and gives every listener its own
 * BatteryStatus.
 */
package com.dravavio.tool.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * 获取电池相关信息的工具
 */
public final class BatteryUtils {

    /**
     * Mutable pair of level and status code; toString joins them, so level 80 with status 2 prints
     * "charging: 80%".
     */
    public static final class BatteryStatus {
        @BatteryStatusCode
        private int status;

        /**
         * Holds EXTRA_LEVEL as received, which is -1 when the broadcast carries no level.
         */
        @SuppressWarnings("Range")
        private int level;

        public BatteryStatus(int level, @BatteryStatusCode int status) {
            this.level = level;
            this.status = status;
        }

        public int getLevel() {
            return level;
        }

        public int getStatus() {
            return status;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return statusToString(status) + ": " + level + "%";
        }

        /**
         * Any code other than 2 to 5, including UNKNOWN (1), yields "unknown".
         */
        public static String statusToString(int status) {
            String str;
            switch (status) {
                case BatteryStatusCode.CHARGING:
                    str = "charging";
                    break;

                case BatteryStatusCode.DISCHARGING:
                    str = "discharging";
                    break;

                case BatteryStatusCode.NOT_CHARGING:
                    str = "not_charging";
                    break;
                case BatteryStatusCode.FULL:
                    str = "full";
                    break;

                case BatteryStatusCode.UNKNOWN:
                default:
                    str = "unknown";
            }
            return str;
        }
    }

    /**
     * Source-only marker whose values 1 to 5 equal the BatteryManager.BATTERY_STATUS_* codes, so
     * EXTRA_STATUS can be stored without conversion.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryStatusCode {
        int UNKNOWN = 1;
        int CHARGING = 2;
        int DISCHARGING = 3;
        int NOT_CHARGING = 4;
        int FULL = 5;
    }

    /**
     * {@link BatteryChangedReceiver} 的回调接口
     */
    public interface BatteryListener {

        /**
         * 当电池信息发生改变时回调
         * @param batteryStatus 包含当前的电量状态和电池充电状态, 如{@link BatteryStatus}
         */
        void onBatteryChanged(BatteryStatus batteryStatus);

    }


    /**
     * 使用{@link BroadcastReceiver} 实现  监听电池当前电量和充电状态
     */
    public static final class BatteryChangedReceiver extends BroadcastReceiver {

        /**
         * 添加 {@link BatteryListener}
         */
        private Set<BatteryListener> listeners = new HashSet<>();

        /**
         * Holder idiom: the JVM creates INSTANCE once, on first use of this class.
         */
        public static class InstanceHolder {
            private static final BatteryChangedReceiver INSTANCE = new BatteryChangedReceiver();

            private InstanceHolder() {
            }

            public static BatteryChangedReceiver getInstance() {
                return INSTANCE;
            }
        }

        public static BatteryChangedReceiver getInstance() {
            return InstanceHolder.getInstance();
        }

        public boolean hasListener(BatteryListener listener) {
            if (listener == null) {
                return false;
            }
            return listeners.contains(listener);
        }

        public void addListener(final BatteryListener listener) {
            if (listener == null) {
                return;
            }
            ThreadUtils.post(new Runnable() {
                @Override
                @SuppressLint("MissingPermission")
                public void run() {
                    // Compares sizes before and after adding, so a duplicate add leaves the size
                    // unchanged and does not register the receiver twice.
                    int originSize = listeners.size();
                    listeners.add(listener);
                    //如果从 0 变为 1 则证明已经开始添加监听 注册广播
                    if (originSize == 0 && listeners.size() == 1) {
                        // Registers the singleton; because the battery broadcast is sticky, the
                        // current state is delivered soon after registration.
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                        AppContextHolder.getContext().registerReceiver(getInstance(), intentFilter);
                    }
                }
            });
        }

        public void removeListener(final BatteryListener listener) {
            if (listener == null) {
                return;
            }
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Removing an absent listener keeps the size unchanged, so the receiver is
                    // unregistered only when the last listener actually leaves.
                    int originSize = listeners.size();
                    listeners.remove(listener);

                    //如果从 1 变为 0 则证明已经停止监听了  需要取消注册广播
                    if (originSize == 1 && listeners.size() == 0) {
                        AppContextHolder.getContext().unregisterReceiver(getInstance());
                    }
                }
            });

        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Ignores intents for any action other than the battery change.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        int level;
                        int status;
                        // Defaults are -1 for a missing level and UNKNOWN (1) for a missing
                        // status.
                        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                                BatteryStatusCode.UNKNOWN);

                        for (BatteryListener of : listeners) {
                            // Creates a fresh BatteryStatus for each listener, so one listener's
                            // setters cannot alter what another listener sees.
                            of.onBatteryChanged(new BatteryStatus(level, status));
                        }
                    }
                });
            }
        }
    }

    public static void register(BatteryListener listener) {
        BatteryChangedReceiver.getInstance().addListener(listener);
    }

    public static void unregister(BatteryListener listener) {
        BatteryChangedReceiver.getInstance().removeListener(listener);
    }

    /**
     * Reads the set directly, so a register call shows up here only after its posted runnable has
     * run.
     */
    public static boolean isRegistered(BatteryListener listener) {
        return BatteryChangedReceiver.getInstance().hasListener(listener);
    }
}
