/*
 * Callback type that receives an event's name and its payload of type T.
 */
package com.dravavio.tool.eventlistener;

public abstract class EventListener2<T> {
    public abstract void onEvent(String eventName, T data);
}
