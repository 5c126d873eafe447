/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech): EventManager, an engine driven by named
 * commands; EventManagerFactory makes the only one the app uses, the "wp" wake-up engine.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
