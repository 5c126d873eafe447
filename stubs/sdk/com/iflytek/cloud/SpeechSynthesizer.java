/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): SpeechSynthesizer. A plain stand-in that
 * speaks no words: synthesizeToUri writes a sine tone to the given path, as 16 kHz 16-bit mono WAV
 * (raw PCM if audio_format is "pcm"). Its length follows the text: 200 ms per character at speed
 * 50 (speed 100 halves it); pitch sets the tone (200 Hz + 4 Hz per step) and volume its loudness.
 * Then onBufferProgress(100, 0, length, null) and onCompleted(null) run on the main thread, or
 * onCompleted(error) for empty text (10109) or a file that can't be written (10102). stopSpeaking
 * drops the callbacks of the synthesis in progress.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeechSynthesizer {
    private static final int RATE = 16000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private AtomicBoolean current;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int synthesizeToUri(final String text, final String uri, final SynthesizerListener listener) {
        final AtomicBoolean stopped = new AtomicBoolean(false);
        current = stopped;
        final int speed = Math.max(1, Math.min(100, intParam("speed", 50)));
        final int pitch = Math.max(0, Math.min(100, intParam("pitch", 50)));
        final int volume = Math.max(0, Math.min(100, intParam("volume", 50)));
        final boolean wav = !"pcm".equals(params.get("audio_format"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpeechError error = null;
                final int chars = text == null ? 0 : text.trim().codePointCount(0, text.trim().length());
                if (chars == 0) {
                    error = new SpeechError(10109, "text is empty");
                } else {
                    // Where the SDK writes synthesized speech, this sizes a tone from the text.
                    // For example, 5 characters at speed 50 give 5*200*50/50 = 1000 ms, which is
                    // 16000 samples, 32000 data bytes and a 32044-byte file with the WAV header.
                    int samples = (int) ((long) chars * 200 * 50 / speed * RATE / 1000);
                    try {
                        write(new File(uri), samples, 200 + 4 * pitch, volume * 300, wav);
                    } catch (IOException | RuntimeException e) {
                        error = new SpeechError(10102, "cannot write " + uri + ": " + e);
                    }
                }
                final SpeechError result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped.get()) {
                            return;
                        }
                        if (result == null) {
                            // A single 100% progress call stands in for the SDK's running progress
                            // reports, and its endPos is the untrimmed text's length in chars,
                            // while the tone's length counts trimmed code points.
                            listener.onBufferProgress(100, 0, text.length(), null);
                        }
                        listener.onCompleted(result);
                    }
                });
            }
        }, "SpeechSynthesizer").start();
        return 0;
    }

    public synchronized void stopSpeaking() {
        if (current != null) {
            current.set(true);
        }
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void write(File file, int samples, int hz, int amplitude, boolean wav) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int dataLen = samples * 2;
        byte[] out = new byte[(wav ? 44 : 0) + dataLen];
        int p = 0;
        if (wav) {
            p = ascii(out, p, "RIFF");
            p = le(out, p, 36 + dataLen, 4);
            p = ascii(out, p, "WAVEfmt ");
            p = le(out, p, 16, 4);
            p = le(out, p, 1, 2);
            p = le(out, p, 1, 2);
            p = le(out, p, RATE, 4);
            p = le(out, p, RATE * 2, 4);
            p = le(out, p, 2, 2);
            p = le(out, p, 16, 2);
            p = ascii(out, p, "data");
            p = le(out, p, dataLen, 4);
        }
        for (int i = 0; i < samples; i++) {
            p = le(out, p, (int) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE)), 2);
        }
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(out);
        } finally {
            os.close();
        }
    }

    private static int ascii(byte[] out, int p, String s) {
        for (int i = 0; i < s.length(); i++) {
            out[p++] = (byte) s.charAt(i);
        }
        return p;
    }

    private static int le(byte[] out, int p, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out[p++] = (byte) (value >> (8 * i));
        }
        return p;
    }
}
