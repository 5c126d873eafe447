/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech): EventManagerFactory and its wake-up engine
 * ("wp"). A plain stand-in that knows no wake words.
 * "wp.start" takes JSON params: "kws-file" must name a keyword file ("assets:///<path>" or a file
 * path) that opens, else "wp.error" {error:1}; "infile" names the audio source, either
 * "#<class>.<static method>()" returning an InputStream (called by reflection) or a PCM file path,
 * else "wp.error" {error:2}. A thread reads 16 kHz 16-bit little-endian mono PCM from it, finds
 * voice by energy (20 ms frames with RMS >= 500) and counts a voiced stretch of 0.3 to 2 s followed
 * by 0.3 s of silence as a wake-up: "wp.data" {errorCode:0, errorDesc, word}, the word derived from
 * what it heard ("voice <ms> ms"). It keeps listening until "wp.stop", which interrupts the reader.
 * A read failure gives "wp.error" {error:3}. Listeners run on the main thread.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Any engine name passed to create gets this same loudness detector, with its commands and events
 * prefixed by that name, whereas in the Baidu SDK a name such as "asr" gives a speech recognizer.
 * The keyword file is only checked to open and is never read, so any voiced stretch of the right
 * length counts as a wake-up. A missing or unopenable "infile" is an error here, whereas the Baidu
 * engine records from the microphone when no infile is given.
 */
public class EventManagerFactory {
    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        return new WakeupEngine(context, name);
    }

    private static final class WakeupEngine implements EventManager {
        private static final int FRAME_BYTES = 640;
        private static final double VOICE_RMS = 500;

        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Context context;
        private final String name;
        private Listening listening;

        WakeupEngine(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void send(String cmd, String params, byte[] data, int offset, int length) {
            if ((name + ".start").equals(cmd)) {
                stop();
                JSONObject json;
                try {
                    json = new JSONObject(params == null ? "{}" : params);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                String kws = json.optString("kws-file", null);
                if (!opens(kws)) {
                    emit(name + ".error", "{\"error\":1,\"desc\":" + JSONObject.quote("keyword file not found: " + kws) + "}");
                    return;
                }
                InputStream in = input(json.optString("infile", null));
                if (in == null) {
                    emit(name + ".error", "{\"error\":2,\"desc\":\"no audio input (infile)\"}");
                    return;
                }
                listening = new Listening(in);
                listening.start();
            } else if ((name + ".stop").equals(cmd)) {
                stop();
            }
        }

        private void stop() {
            if (listening != null) {
                listening.stopped = true;
                listening.interrupt();
                listening = null;
            }
        }

        private boolean opens(String path) {
            if (path == null || path.isEmpty()) {
                return false;
            }
            if (!path.startsWith("assets:///")) {
                return new File(path).isFile();
            }
            try {
                context.getAssets().open(path.substring("assets:///".length())).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private InputStream input(String infile) {
            if (infile == null || infile.isEmpty()) {
                return null;
            }
            try {
                if (!infile.startsWith("#")) {
                    return new FileInputStream(infile);
                }
                String ref = infile.substring(1).replace("()", "");
                int dot = ref.lastIndexOf('.');
                Class<?> cls = Class.forName(ref.substring(0, dot), true, context.getClassLoader());
                return (InputStream) cls.getMethod(ref.substring(dot + 1)).invoke(null);
            } catch (Exception e) {
                return null;
            }
        }

        private void emit(final String event, final String params) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : listeners) {
                        l.onEvent(event, params, null, 0, 0);
                    }
                }
            });
        }

        private final class Listening extends Thread {
            private final InputStream in;
            volatile boolean stopped;

            Listening(InputStream in) {
                super("BaiduWakeup");
                this.in = in;
            }

            @Override
            public void run() {
                byte[] frame = new byte[FRAME_BYTES];
                int fill = 0;
                long frames = 0;
                long segStart = -1;
                int voiced = 0;
                int silent = 0;
                try {
                    while (!stopped) {
                        int n = in.read(frame, fill, FRAME_BYTES - fill);
                        if (n < 0) {
                            break;
                        }
                        fill += n;
                        if (fill < FRAME_BYTES) {
                            continue;
                        }
                        fill = 0;
                        frames++;
                        double sum = 0;
                        for (int i = 0; i < FRAME_BYTES; i += 2) {
                            int s = (short) ((frame[i + 1] << 8) | (frame[i] & 0xff));
                            sum += (double) s * s;
                        }
                        if (Math.sqrt(sum / (FRAME_BYTES / 2)) >= VOICE_RMS) {
                            if (segStart < 0) {
                                segStart = frames;
                                voiced = 0;
                            }
                            voiced++;
                            silent = 0;
                        } else if (segStart >= 0 && ++silent >= 15) {
                            int ms = voiced * 20;
                            if (ms >= 300 && ms <= 2000 && !stopped) {
                                emit(name + ".data", "{\"errorCode\":0,\"errorDesc\":\"wakeup success\",\"word\":"
                                        + JSONObject.quote("voice " + ms + " ms") + "}");
                            }
                            segStart = -1;
                        }
                    }
                } catch (Exception e) {
                    if (!stopped) {
                        emit(name + ".error", "{\"error\":3,\"desc\":" + JSONObject.quote("audio read failed: " + e) + "}");
                    }
                }
            }
        }
    }
}
