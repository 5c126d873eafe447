/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): SpeechRecognizer. A plain stand-in that
 * understands no words. It takes 16-bit little-endian mono PCM through writeAudio (sample_rate,
 * default 16000), finds voice by energy (20 ms frames with RMS >= 500), and keeps to the VAD
 * parameters: no voice within vad_bos ms of audio gives onError 10118 "no speech"; after voice,
 * vad_eos ms of silence ends it (vad_enable "0" turns both off; stopListening ends it too).
 * Partial results come once per second of voice and the final one when it ends; their text is
 * derived from what it heard, e.g. "voice 1340 ms in 2 parts". Results use the JSON part format
 * {sn, ls, pgs, rg, ws:[{cw:[{w, sc}]}]}, each part replacing the ones before it.
 * cancel() drops the session and its pending callbacks. Listeners run on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int FRAME_MS = 20;
    private static final double VOICE_RMS = 500;
    private static final int GAP_FRAMES = 10;
    private static final int NO_SPEECH = 10118;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        if (session != null) {
            session.cancelled = true;
        }
        session = new Session(listener);
        Setting.log("startListening " + params);
        return 0;
    }

    public synchronized int writeAudio(byte[] data, int off, int len) {
        if (session != null && !session.done) {
            session.feed(data, off, len);
        }
        return 0;
    }

    public synchronized void stopListening() {
        if (session != null && !session.done) {
            session.finish();
        }
    }

    public synchronized void cancel() {
        if (session != null) {
            session.cancelled = true;
            session = null;
        }
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static int volumeOf(double rms) {
        // 0..30 from the level in dB: 30 dB (quiet) gives 0, 90 dB (full scale) gives 30.
        double db = rms < 1 ? 0 : 20 * Math.log10(rms);
        return (int) Math.max(0, Math.min(30, (db - 30) / 2));
    }

    private final class Session {
        final RecognizerListener listener;
        final int frameSamples = Math.max(1, intParam("sample_rate", 16000) * FRAME_MS / 1000);
        final int bosMs = intParam("vad_bos", 5000);
        final int eosMs = intParam("vad_eos", 1800);
        final boolean vad = !"0".equals(params.get("vad_enable"));
        volatile boolean cancelled;
        boolean done;
        boolean begun;
        int low = -1;
        int frameFill;
        double frameSum;
        long frames;
        int voicedFrames;
        int silentRun;
        int segments;
        int partials;

        Session(RecognizerListener listener) {
            this.listener = listener;
        }

        void feed(byte[] data, int off, int len) {
            double chunkSum = 0;
            int chunkCount = 0;
            for (int i = off; i < off + len && !done; i++) {
                if (low < 0) {
                    low = data[i] & 0xff;
                    continue;
                }
                int sample = (short) ((data[i] << 8) | low);
                low = -1;
                chunkSum += (double) sample * sample;
                chunkCount++;
                frameSum += (double) sample * sample;
                if (++frameFill == frameSamples) {
                    frame(Math.sqrt(frameSum / frameFill));
                    frameFill = 0;
                    frameSum = 0;
                }
            }
            if (!done && chunkCount > 0) {
                final int volume = volumeOf(Math.sqrt(chunkSum / chunkCount));
                final byte[] copy = Arrays.copyOfRange(data, off, off + len);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVolumeChanged(volume, copy);
                    }
                });
            }
        }

        private void frame(double rms) {
            frames++;
            if (rms >= VOICE_RMS) {
                if (!begun) {
                    begun = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBeginOfSpeech();
                        }
                    });
                }
                if (segments == 0 || silentRun >= GAP_FRAMES) {
                    segments++;
                }
                silentRun = 0;
                voicedFrames++;
                if (voicedFrames * FRAME_MS % 1000 == 0) {
                    partials++;
                    result(partials, false);
                }
            } else if (!begun) {
                if (vad && frames * FRAME_MS >= bosMs) {
                    noSpeech();
                }
            } else {
                silentRun++;
                if (vad && silentRun * FRAME_MS >= eosMs) {
                    finish();
                }
            }
        }

        void finish() {
            if (!begun) {
                noSpeech();
                return;
            }
            done = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });
            result(partials + 1, true);
        }

        private void noSpeech() {
            done = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(NO_SPEECH, "no speech detected"));
                }
            });
        }

        private void result(int sn, final boolean last) {
            String text = "voice " + voicedFrames * FRAME_MS + " ms in " + segments
                    + (segments == 1 ? " part" : " parts");
            // Every part after the first replaces parts 1..sn-1, so the merged text is this one.
            final String json = "{\"sn\":" + sn + ",\"ls\":" + last
                    + (sn > 1 ? ",\"pgs\":\"rpl\",\"rg\":[1," + (sn - 1) + "]" : ",\"pgs\":\"apd\"")
                    + ",\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":" + JSONObject.quote(text) + "}]}]}";
            Setting.log("result " + json);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new RecognizerResult(json), last);
                }
            });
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
