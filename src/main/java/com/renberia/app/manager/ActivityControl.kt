package com.renberia.app.manager

import android.app.Activity

/**
 * The resumed activities: BaseActivity adds itself on resume and removes itself on pause, so
 * isEmpty() tells whether the app is in the background.
 */
class ActivityControl {
    companion object {
        /**
         * by lazy is synchronized by default, so there is one instance even on a first use from
         * several threads.
         */
        val instance: ActivityControl by lazy { ActivityControl() }
    }

    /**
     * As a set, an activity added twice is kept once. Every access goes through the synchronized
     * methods.
     */
    private val resumed = LinkedHashSet<Activity>()

    @Synchronized
    fun add(activity: Activity) {
        resumed.add(activity)
    }

    @Synchronized
    fun remove(activity: Activity) {
        resumed.remove(activity)
    }

    @Synchronized
    fun isEmpty(): Boolean = resumed.isEmpty()
}
