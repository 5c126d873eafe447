/*
 * The single AudioStreamSession gets this manager as both its params host and its listener. start,
 * stop and isRunning pass straight to that session, and each wake word or error it reports is
 * forwarded in turn to every registered listener.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 语音唤醒管理: one wake-word session for the whole app, whose events go to every listener.
 */
public class VoiceWakeupManager implements SessionBase.ParamsProvider, AudioStreamSession.Listener {
    private static final VoiceWakeupManager instance = new VoiceWakeupManager();

    private final Map<String, String> params = new HashMap<>();
    /**
     * Copy-on-write: a listener added twice is kept once, and a listener may remove itself during
     * a callback without disturbing the loop.
     */
    private final Set<AudioStreamSession.Listener> listeners = new CopyOnWriteArraySet<>();
    private final AudioStreamSession session = new AudioStreamSession(this, this);

    public static VoiceWakeupManager getInstance() {
        return instance;
    }

    public void start() {
        session.start();
    }

    public void stop() {
        session.stop();
    }

    public boolean isRunning() {
        return session.isRunning();
    }

    public void addListener(AudioStreamSession.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(AudioStreamSession.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public Map<String, String> getParams() {
        // Looks up the module's primary action on first use and caches it; a null lookup is tried
        // again on the next call.
        if (params.get(ActionNames.WAKEUP_MODULE) == null) {
            params.put(ActionNames.WAKEUP_MODULE, ActionManager.getInstance().getPrimaryAction(ActionNames.WAKEUP_MODULE));
        }
        return params;
    }

    @Override
    public void onText(String text) {
        for (AudioStreamSession.Listener l : listeners) {
            l.onText(text);
        }
    }

    @Override
    public void onResult(QiWuError error) {
        for (AudioStreamSession.Listener l : listeners) {
            l.onResult(error);
        }
    }
}
