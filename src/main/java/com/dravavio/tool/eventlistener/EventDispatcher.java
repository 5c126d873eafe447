/*
 * Routes named events to listeners in priority order. Each event name maps to a list of listener
 * and Registration pairs; register and registerWithPriority both funnel into registerWithExpiry,
 * which stamps an absolute expiry time. dispatch works on a sorted copy of the list, calls each
 * live listener synchronously with the data, and removes registrations whose time has passed
 * instead of calling them.
 */
package com.dravavio.tool.eventlistener;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private final Map<String, List<Pair<EventListener2, Registration>>> listeners = new HashMap<>();

    public void clearAll() {
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    public void dispatch(String eventName, Object data) {
        List<Pair<EventListener2, Registration>> registered = this.listeners.get(eventName);
        if (registered == null)
            return;
        // The copy lets listeners register or unregister inside onEvent without disturbing this
        // loop; the sort is stable, so lower priorities run first and equal ones keep registration
        // order.
        List<Pair<EventListener2, Registration>> listeners = new ArrayList<>(registered);
        Collections.sort(listeners, new Comparator<Pair<EventListener2, Registration>>() {
            @Override
            public int compare(Pair<EventListener2, Registration> o1, Pair<EventListener2, Registration> o2) {
                return o1.second.priority - o2.second.priority;
            }
        });
        for (Pair<EventListener2, Registration> entry : listeners) {
            EventListener2 listener = entry.first;
            Registration registration = entry.second;
            if (registration.expiryTime != 0 && System.currentTimeMillis() > registration.expiryTime) {
                // unregister matches by identity, so this drops every registration of this
                // listener under the event, not only the expired one.
                unregister(eventName, listener);
                continue;
            }
            listener.onEvent(eventName, data);
        }
    }

    public void registerWithExpiry(String eventName, int priority, int ttl, EventListener2 listener) {
        synchronized (listeners) {
            if (!listeners.containsKey(eventName))
                listeners.put(eventName, new LinkedList<Pair<EventListener2, Registration>>());
            // ttl is in milliseconds and 0 means never expire: ttl 5000 at time T gives expiryTime
            // T+5000. The same listener may be added more than once.
            listeners.get(eventName).add(new Pair(listener, new Registration(priority, ttl == 0 ? 0 : System.currentTimeMillis() + ttl)));
        }
    }

    public void registerWithPriority(String eventName, int priority, EventListener2 listener) {
        registerWithExpiry(eventName, priority, 0, listener);
    }


    public void register(String eventName, EventListener2 listener) {
        registerWithPriority(eventName, 0, listener);
    }


    public void unregister(String eventName, EventListener2 listener) {
        synchronized (listeners) {
            if (listeners.containsKey(eventName)) {
                Iterator<Pair<EventListener2, Registration>> iterator = listeners.get(eventName).iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().first == listener)
                        iterator.remove();
                }
            }
        }
    }

    public class Registration {
        public int priority;
        /**
         * Absolute System.currentTimeMillis deadline, or 0 for no expiry.
         */
        public long expiryTime;

        public Registration(int priority, long expiryTime) {
            this.priority = priority;
            this.expiryTime = expiryTime;
        }
    }

}
