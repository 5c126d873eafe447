/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech): EventListener, told of the events of an
 * EventManager (called on the main thread).
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
