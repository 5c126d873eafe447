/*
 * Singleton that moves audio from the playback session's input stream to every registered output
 * stream on a background thread. The first added stream creates the relay thread once and starts
 * playback, and removing the last stream stops playback while the thread keeps running.
 * RecordSession adds and removes the ASR module's external stream here. It also acts as the
 * ParamsProvider for its PlaybackSession, supplying the module-to-instance map that SessionBase
 * uses to route actions.
 */
package com.dravavio.qiwusession;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.define.ActionNames;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 全局音频转发器
 */
public class AudioRelay implements SessionBase.ParamsProvider {
    /**
     * Created when the class loads; the constructor hands this to PlaybackSession as its params
     * source.
     */
    private static AudioRelay instance = new AudioRelay();

    private PlaybackSession playbackSession;
    private Thread relayThread;
    /**
     * This is a synchronized set that is touched by callers and copied by the relay thread; each
     * access takes the set's own lock.
     */
    private Set<OutputStream> outputStreams;
    /**
     * Maps a module name to the instance name used for it; only the audio record entry is filled,
     * and only when getParams is called.
     */
    public Map<String, String> envParams;

    private AudioRelay() {
        playbackSession = new PlaybackSession(this);
        outputStreams = Collections.synchronizedSet(new HashSet<OutputStream>());
        envParams = new HashMap<>();
    }

    public static AudioRelay getInstance() {
        return instance;
    }

    public void addOutputStream(OutputStream outputStream) {
        // A stream that is already in the set is not added twice, but the relay state is checked
        // again anyway.
        outputStreams.add(outputStream);
        updateRelayState();
    }

    public void removeOutputStream(OutputStream outputStream) {
        outputStreams.remove(outputStream);
        updateRelayState();
    }

    /**
     * Synchronized so that concurrent add and remove calls cannot create two relay threads or
     * issue play and stop out of order; relayThread is never reset, so at most one thread is ever
     * created.
     */
    private synchronized void updateRelayState() {
        if (outputStreams.isEmpty()) {
            if (playbackSession.isPlaying()) {
                playbackSession.stop();
            }
        } else {
            // Started with the first stream (after ActionManager.init), not when the class loads.
            if (relayThread == null) (relayThread = new RelayThread()).start();
            if (!playbackSession.isPlaying()) {
                playbackSession.play();
            }
        }
    }

    @Override
    public Map<String, String> getParams() {
        // Looked up on use, so an instance made before ActionManager.init still finds the action.
        if (envParams.get(ActionNames.AUDIO_RECORD_MODULE) == null) {
            envParams.put(ActionNames.AUDIO_RECORD_MODULE, ActionManager.getInstance().getPrimaryAction(ActionNames.AUDIO_RECORD_MODULE));
        }
        return envParams;
    }

    public class RelayThread extends Thread {

        private RelayThread() {
        }

        @Override
        public void run() {
            super.run();
            // The stream is fetched once when the thread starts, so every later play and stop
            // cycle reads from this same object.
            InputStream inputStream = playbackSession.getInputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                try {
                    // read blocks until data arrives; a return of 0 or less, including -1 at end
                    // of stream, writes nothing and the loop reads again.
                    int length = inputStream.read(buffer);
                    if (length <= 0) continue;

                    for (OutputStream outputStream :
                            new ArrayList<>(outputStreams)) {
                        try {
                            outputStream.write(buffer, 0, length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
