/*
 * Declares tag-keyed watch operations: start, schedule with timeout and interval callbacks, stop
 * and reset; every method body is empty.
 */
package com.dravavio.tool.threadknife.watchdog;

public class WatchdogController {

    public void startWatch(String tag) {

    }

    public void scheduleWatch(String tag, int timeout, Runnable timeoutCb, int interval, Runnable onChecked) {

    }

    public void stopWatch(String tag) {

    }

    public void resetWatch(String tag) {

    }
}
