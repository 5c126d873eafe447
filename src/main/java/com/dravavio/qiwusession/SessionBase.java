/*
 * Base for the sessions, sending every call through the ActionManager singleton. For each call it
 * looks up the module's instance name in the host's params map, so the host decides which instance
 * of a module is used. invokeAction returns the result of the synchronous call, while
 * invokeActionAsync also passes a callback for events. registerListener and unregisterListener
 * attach handlers to a module's events.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.actionmanager.EventCallback;

import java.util.Map;

public class SessionBase {
    public interface ParamsProvider {
        Map<String, String> getParams();
    }

    /**
     * Read on every call, so changes the host makes to its params map take effect for later
     * actions.
     */
    public ParamsProvider host;

    public SessionBase(ParamsProvider host) {
        this.host = host;
    }

    public Map<String, String> getParams() {
        return host.getParams();
    }

    public Object invokeAction(String module, String action, Object param) {
        // A module with no entry in the params map is passed with a null instance name.
        return ActionManager.getInstance().call(module, getParams().get(module), action, param);
    }

    public Object invokeActionAsync(String module, String action, Object param, EventCallback callback) {
        // Returns whatever ActionManager.invokeAction returns; the sessions shown ignore it and
        // rely on the callback.
        return ActionManager.getInstance().invokeAction(module, getParams().get(module), action, param, callback);
    }

    public void registerListener(String module, EventCallback callback) {
        ActionManager.getInstance().addEventListener(module, callback);
    }

    public void unregisterListener(String module, EventCallback callback) {
        ActionManager.getInstance().removeEventListener(module, callback);
    }
}
