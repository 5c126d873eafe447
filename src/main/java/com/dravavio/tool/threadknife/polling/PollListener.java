/*
 * Callbacks of a poll loop: onStart once, poll repeatedly, then onStop.
 */
package com.dravavio.tool.threadknife.polling;

public interface PollListener {
    void onStart();

    void poll() throws InterruptedException;

    void onStop();
}
