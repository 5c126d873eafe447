/*
 * Process-wide registry that finds Action classes declared in the app's manifest metadata, creates
 * each once, and routes calls to them by name or by ability. initWithPriorities fills
 * actionsByName and, for each ability, a TreeMap from priority to action name; getPrimaryAction
 * picks the highest key. invokeAction runs an action's init on first use and then its onEvent. It
 * can record a callback under a fresh request id, which the action later answers through
 * deliverResult. Listeners registered by action name or event name receive whatever is passed to
 * dispatchEvent.
 */
package com.dravavio.actionmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ActionManager {

    /**
     * Static, so it is shared by every instance; the first id handed out is 1.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger(0);

    /**
     * Records, for one request id, the ability and action name the call went to, so deliverResult
     * can report them with the result.
     */
    public class PendingCallback {
        public String eventName;
        public String actionName;
        public EventCallback callback;
        public PendingCallback(String en, String an, EventCallback cb) {
            eventName = en;
            actionName = an;
            callback = cb;
        }
    }

    private final Map<String, Action> actionsByName = new HashMap<>();
    /**
     * Maps each ability to its action names ordered by priority, and the highest key wins. If two
     * actions have the same priority for one ability, only the one registered last is kept.
     */
    private final Map<String, TreeMap<Integer, String>> abilityPriorities = new HashMap<>();

    /**
     * Holds the names whose init has already run; it is also the lock for first-time init.
     */
    public final Set<String> initializedActions = new HashSet<>();
    public final Map<String, PendingCallback> pendingCallbacks = new HashMap<>();

    /**
     * Keyed by event name, while broadcastListeners below is keyed by action name.
     */
    private final Map<String, Set<EventCallback>> eventListeners = new HashMap<>();
    private final Map<String, Set<EventCallback>> broadcastListeners = new HashMap<>();

    private static ActionManager instance = new ActionManager();

    private Context context;


    /**
     * Runs init at most once per action name. The second check inside the lock stops two threads
     * that both found the name missing from each running init.
     */
    private void initIfNeeded(Action action) {
        if (!initializedActions.contains(action.getName())) {
            synchronized (initializedActions) {
                if (!initializedActions.contains(action.getName())) {
                    action.init();
                    initializedActions.add(action.getName());
                }
            }
        }
    }

    /**
     * Collects the manifest metadata keys whose value equals the ActionDeclare string resource,
     * and treats each key as a fully qualified Action class name. Returns an empty set when the
     * application has no metadata.
     */
    private Collection<String> readDeclaredActionNames(Context context) throws PackageManager.NameNotFoundException {
        Collection<String> allClasses = new HashSet<>();
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle b = ai.metaData;

        if (b != null) {

            for (String k: b.keySet()) {
                String value = context.getString(R.string.ActionDeclare);

                if (value.equals(ai.metaData.get(k))) {

                    allClasses.add(k);
                }
            }

        }

        return allClasses;
    }
    private <K,V> Map.Entry<K, V> firstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) return null;
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        return entries.get(0);
    }

    public static ActionManager getInstance() {
        return instance;
    }

    /**
     * Returns the last entry in iteration order; for the TreeMaps used here that is the highest
     * priority.
     */
    private <K,V> Map.Entry<K, V> lastEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) return null;

        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        return entries.get(entries.size() - 1);
    }

    /**
     * Uses the no-argument constructor, made accessible so non-public ones also work; a class
     * without one throws NoSuchMethodException.
     */
    public static  <T> T instantiate(Class<? extends T> clazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor<? extends T> ctor = clazz.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private static int nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }



    /**
     * Returns the name at the highest priority key, or null for an unknown ability.
     */
    public String  getPrimaryAction(String ability) {
        if (this.abilityPriorities.containsKey(ability)) {
            Map.Entry lastEntry = lastEntry(this.abilityPriorities.get(ability));
            if (lastEntry != null) {
               return (String) lastEntry.getValue();
            }
        }

        return null;
    }


    public boolean hasAbility(String ability) {
        return this.abilityPriorities.containsKey(ability);
    }

    public Context getContext() {
        return this.context;
    }


    public boolean hasAction(String actionName) {
        return this.actionsByName.containsKey(actionName);
    }

    public void init(Context context) {
        initWithPriorities(context, new HashMap<String, Integer>());
    }

    /**
     * Priorities map action names to integers. An action that is not listed gets minus the
     * absolute value of its name's hash code, so any explicit priority of 1 or more outranks every
     * defaulted action.
     */
    public void initWithPriorities(Context context, Map<String, Integer> defaultPriorities) {
        this.context = context;
        // Registered once per process: a later call only refreshes the context, so sessions keep
        // the action instances they already hold.
        if (!this.actionsByName.isEmpty()) return;
        try {

            Collection<String> allClasses = readDeclaredActionNames(context);





            Set<Class> toInstantiate = new LinkedHashSet<>();
            for (String clazzName: allClasses) {
                try {
                    Class clazz = context.getClassLoader().loadClass(clazzName);

                    // Interfaces, abstract classes and classes that are not Action subtypes are
                    // skipped silently.
                    if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers()) &&
                            Action.class.isAssignableFrom(clazz)) {

                        toInstantiate.add(clazz);
                    }
                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded is logged and skipped, and the remaining
                    // classes still register.
                    e.printStackTrace();
                }
            }

            for (Class<? extends Action> clazz : toInstantiate) {

                // An instantiation failure is caught outside this loop, so it stops registration
                // of the remaining classes; actions already added stay registered.
                Action action = instantiate(clazz);

                // Keyed by getName rather than by class name, so a second action with the same
                // name replaces the first.
                this.actionsByName.put(action.getName(), action);
                String[] abilities = action.getAbility();
                for (String ability: abilities) {



                    if (!this.abilityPriorities.containsKey(ability)) {
                        this.abilityPriorities.put(ability, new TreeMap<Integer, String>());
                    }
                    this.abilityPriorities.get(ability).put(defaultPriorities.containsKey(action.getName()) ?
                    defaultPriorities.get(action.getName()): 0-Math.abs(action.getName().hashCode()), action.getName() );


                }
            }



        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }




    /**
     * The pending entry stays after delivery, so an action may report several results for one
     * request until cancelPending removes it.
     */
    public void deliverResult(String requestId, String name, Object result) {
        if (this.pendingCallbacks.containsKey(requestId)) {
            PendingCallback pc = this.pendingCallbacks.get(requestId);
            pc.callback.onCallback(pc.eventName, pc.actionName, name, result);
        }
    }

    public void cancelPending(String requestId) {
        if (this.pendingCallbacks.containsKey(requestId)) {
            this.pendingCallbacks.remove(requestId);
        }
    }
    public void addEventListener(String action, EventCallback callback) {
        synchronized (eventListeners) {
            if (!this.eventListeners.containsKey(action)) {
                this.eventListeners.put(action, new HashSet<EventCallback>());
            }
            this.eventListeners.get(action).add(callback);
        }
    }

    public void addBroadcastListener(String action, EventCallback callback) {
        synchronized (broadcastListeners) {
            if (!this.broadcastListeners.containsKey(action)) {
                this.broadcastListeners.put(action, new HashSet<EventCallback>());
            }
            this.broadcastListeners.get(action).add(callback);
        }
    }


    /**
     * Broadcast listeners, looked up by action name, run first, and event listeners, looked up by
     * event name, run after them. Each set is copied before the loop, so a callback can add or
     * remove listeners without disturbing the iteration.
     */
    public void dispatchEvent(String eventName, String actionName, String name, Object result) {
        if (this.broadcastListeners.containsKey(actionName)) {
            Set<EventCallback> callbacks = this.broadcastListeners.get(actionName);
            List<EventCallback> list = new ArrayList<>(callbacks);
            for (EventCallback c: list) {
                c.onCallback(eventName, actionName, name, result);
            }
        }
        if (this.eventListeners.containsKey(eventName)) {
            Set<EventCallback> callbacks = this.eventListeners.get(eventName);
            List<EventCallback> list = new ArrayList<>(callbacks);
            for (EventCallback c: list) {
                c.onCallback(eventName, actionName, name, result);
            }
        }
    }



    /**
     * If no action is registered for the ability, the null name misses in actionsByName and
     * invokeAction throws.
     */
    public Object callAbility(String ability, String command, Object data) {
        return call(ability, getPrimaryAction(ability), command, data);
    }

    public Object  call(String ability, String actionName, String command, Object data) {
        return invokeAction(ability, actionName, command, data, null);

    }

    /**
     * Throws RuntimeException for an unknown action name. Without a callback the action receives a
     * null request id. With one, the id is the next counter value as a string, for example "1" for
     * the first call. The callback is stored under that id before onEvent runs, so a synchronous
     * deliverResult finds it.
     */
    public Object invokeAction(String ability, String actionName, String command, Object data, EventCallback callback) {
        Action action = this.actionsByName.get(actionName);
        if (action == null) throw new RuntimeException("No " + ability);


        initIfNeeded(action);

        String requestId = null;
        if (callback != null) {
            requestId = String.valueOf(nextRequestId());
            this.pendingCallbacks.put(requestId, new PendingCallback(ability, actionName, callback));
        }
        return action.onEvent(command, data, requestId);
    }


    public void removeEventListener(String eventName, EventCallback callback) {
        synchronized (eventListeners) {
            if (this.eventListeners.containsKey(eventName)) {
                this.eventListeners.get(eventName).remove(callback);
            }
        }
    }
    public void removeBroadcastListener(String eventName, EventCallback callback) {
        synchronized (broadcastListeners) {
            if (this.broadcastListeners.containsKey(eventName)) {
                this.broadcastListeners.get(eventName).remove(callback);
            }
        }
    }
}
