/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): VoiceWakeuper. A plain stand-in that
 * knows no wake words. startListening first opens the resource named by ivw_res_path
 * ("assets:///<path>" from ResourceUtil, or a file path); a missing one gives onError 10102.
 * It then takes 16-bit little-endian mono PCM through writeAudio (16 kHz), finds voice by energy
 * (20 ms frames with RMS >= 500), and counts a voiced stretch of 0.3 to 2 s followed by 0.3 s of
 * silence as a wake-up: onResult with {"sst":"wakeup","id":<first keyword id in ivw_threshold>,
 * "score":<mean level in dB>,"bos":<ms>,"eos":<ms>}, all from the audio heard. keep_alive "1"
 * keeps listening after a wake-up. Listeners run on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceWakeuper {
    private static final int FRAME_MS = 20;
    private static final double VOICE_RMS = 500;
    private static final int MIN_MS = 300;
    private static final int MAX_MS = 2000;
    private static final int END_SILENCE_MS = 300;
    private static final int NO_RESOURCE = 10102;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final Context context;
    private Session session;

    private VoiceWakeuper(Context context) {
        this.context = context;
    }

    public static VoiceWakeuper createWakeuper(Context context, final InitListener listener) {
        VoiceWakeuper wakeuper = new VoiceWakeuper(context);
        if (listener != null) {
            wakeuper.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return wakeuper;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(final WakeuperListener listener) {
        if (session != null) {
            session.cancelled = true;
            session = null;
        }
        final String res = params.get("ivw_res_path");
        if (!resourceExists(res)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(NO_RESOURCE, "wake-up resource not found: " + res));
                }
            });
            return NO_RESOURCE;
        }
        session = new Session(listener);
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int off, int len) {
        if (session != null) {
            session.feed(data, off, len);
        }
        return 0;
    }

    public synchronized void cancel() {
        if (session != null) {
            session.cancelled = true;
            session = null;
        }
    }

    private boolean resourceExists(String res) {
        if (res == null) {
            return false;
        }
        if (!res.startsWith("assets:///")) {
            return new File(res).isFile();
        }
        try {
            context.getAssets().open(res.substring("assets:///".length())).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private int keywordId() {
        // ivw_threshold is "<id>:<threshold>[;...]"; the first id is the one reported.
        try {
            String threshold = params.get("ivw_threshold");
            // Only the id before ':' is read here, and the threshold after it has no effect,
            // whereas the SDK compares the keyword score against it.
            return Integer.parseInt(threshold.substring(0, threshold.indexOf(':')).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private final class Session {
        final WakeuperListener listener;
        final boolean keepAlive = "1".equals(params.get("keep_alive"));
        final int id = keywordId();
        volatile boolean cancelled;
        boolean done;
        int low = -1;
        int frameFill;
        double frameSum;
        long frames;
        long segStart = -1;
        int segVoiced;
        double segLevel;
        int silentRun;

        Session(WakeuperListener listener) {
            this.listener = listener;
        }

        void feed(byte[] data, int off, int len) {
            double chunkSum = 0;
            int chunkCount = 0;
            for (int i = off; i < off + len && !done && !cancelled; i++) {
                if (low < 0) {
                    low = data[i] & 0xff;
                    continue;
                }
                int sample = (short) ((data[i] << 8) | low);
                low = -1;
                chunkSum += (double) sample * sample;
                chunkCount++;
                frameSum += (double) sample * sample;
                // 320 samples = 20 ms at 16 kHz.
                if (++frameFill == 16 * FRAME_MS) {
                    frame(Math.sqrt(frameSum / frameFill));
                    frameFill = 0;
                    frameSum = 0;
                }
            }
            if (chunkCount > 0) {
                final int volume = SpeechRecognizer.volumeOf(Math.sqrt(chunkSum / chunkCount));
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVolumeChanged(volume);
                    }
                });
            }
        }

        private void frame(double rms) {
            frames++;
            if (rms >= VOICE_RMS) {
                if (segStart < 0) {
                    segStart = frames - 1;
                    segVoiced = 0;
                    segLevel = 0;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBeginOfSpeech();
                        }
                    });
                }
                segVoiced++;
                segLevel += 20 * Math.log10(rms);
                silentRun = 0;
            } else if (segStart >= 0 && ++silentRun * FRAME_MS >= END_SILENCE_MS) {
                int voicedMs = segVoiced * FRAME_MS;
                if (voicedMs >= MIN_MS && voicedMs <= MAX_MS) {
                    // Any voiced stretch of 15 to 100 frames wakes this stub, where the SDK wakes
                    // only on its keyword. For example, 25 voiced frames from frame 0 followed by
                    // 15 silent ones give frames 40, bos 0 and eos (40-15)*20 = 500 ms.
                    wake(segStart * FRAME_MS, (frames - silentRun) * FRAME_MS, (int) (segLevel / segVoiced));
                }
                segStart = -1;
            }
        }

        private void wake(long bos, long eos, int score) {
            final String json = "{\"sst\":\"wakeup\",\"id\":" + id + ",\"score\":" + score
                    + ",\"bos\":" + bos + ",\"eos\":" + eos + "}";
            Setting.log("wake-up " + json);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new WakeuperResult(json));
                }
            });
            if (!keepAlive) {
                done = true;
                session = null;
            }
        }

        private void post(final Runnable r) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }
    }
}
