package com.renberia.app;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The microphone behind ShadowAudioRecord (16 kHz, 16-bit mono): faint noise, and a 440 Hz tone
 * while asked to speak. Each read takes as long as its audio lasts, as a real microphone's does.
 */
public class Mic implements ShadowAudioRecord.AudioRecordSource {
    public static final int RATE = 16000;
    private final AtomicLong voiceLeft = new AtomicLong();
    private long t;

    /** Speaks the tone for the next ms of audio read. */
    public void speak(int ms) {
        // Samples, not bytes, e.g. speak(1200) voices 16000 * 1200 / 1000 = 19200 samples.
        voiceLeft.set((long) RATE * ms / 1000);
    }

    /** One sample: the tone when voiced, else faint noise (never all zero). */
    public static int sample(long t, boolean voiced) {
        // Amplitude 8000 of 32767. The noise alternates +20 and -20, so silence never reads as
        // all-zero input.
        return voiced ? (int) (8000 * Math.sin(t * 2 * Math.PI * 440 / RATE)) : (t % 2 == 0 ? 20 : -20);
    }

    @Override
    public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
        // Fills only whole 2-byte samples; an odd trailing byte is left unwritten, yet size is
        // still returned.
        for (int i = off; i + 1 < off + size; i += 2, t++) {
            int s = sample(t, voiceLeft.getAndDecrement() > 0);
            // Little-endian 16-bit PCM: the low byte comes first.
            b[i] = (byte) s;
            b[i + 1] = (byte) (s >> 8);
        }
        try {
            // size / 2 samples at 16000 per second, e.g. 3200 bytes sleep 100 ms.
            Thread.sleep(size * 1000L / (2 * RATE));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
