/*
 * Receives results through ActionManager.deliverResult and events through dispatchEvent.
 */
package com.dravavio.actionmanager;

public interface EventCallback {

    void onCallback(String entryName, String actionName, String eventName, Object content);
}
