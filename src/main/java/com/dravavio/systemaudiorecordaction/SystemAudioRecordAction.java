/*
 * Captures microphone audio with AudioRecord and exposes it as an InputStream backed by a
 * RingBuffer. init reads sample rate, channel count and sample width from ConfigRegistry and
 * builds the ring buffer, so it must run before start or any read. start opens a recording session
 * only when none is registered and keys it by its audio session id in sessions. A worker on the
 * single-thread executor copies chunks that are not all zero into the ring buffer, and audioStream
 * drains it. stop removes the oldest session, releases its recorder and interrupts the worker; a
 * failed read ends the session from the worker side and reports it through dispatchOnError.
 */
package com.dravavio.systemaudiorecordaction;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Pair;

import com.dravavio.abstractaction.AudioRecordAction;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.registry.ConfigRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SystemAudioRecordAction extends AudioRecordAction {
    public int sampleRate, channelConfig, audioFormat, bufferSize;
    /**
     * Insertion order lets getFirstEntry return the earliest session; locking on this map, the
     * synchronized wrapper's own mutex, makes check-then-remove steps atomic.
     */
    public final Map<Integer, Pair<AudioRecord, Future>> sessions = Collections.synchronizedMap(new LinkedHashMap<Integer, Pair<AudioRecord, Future>>());
    /**
     * One worker thread, so recorder loops run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RingBuffer ringBuffer;

    /**
     * Copies the entries to a list and takes the first, which for a LinkedHashMap is the oldest
     * inserted; null for a null or empty map.
     */
    private <K, V> Map.Entry<K, V> getFirstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty())
            return null;
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        return list.get(0);
    }

    /**
     * Returns true at the first nonzero byte between off and len, so an all-zero chunk counts as
     * silence and is not buffered.
     */
    private boolean validAudio(byte[] audio, int off, int len) {
        for (int i = off; i < len; i++)
            if (audio[i] != 0) return true;
        return false;
    }

    public InputStream audioStream = new InputStream() {
        @Override
        public int read() throws IOException {
            // InputStream.read(byte[]) calls the array overload below; 0 bytes becomes -1, and
            // masking gives the 0 to 255 range InputStream requires.
            byte[] single = new byte[1];
            return read(single) > 0 ? single[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int dlength = 0;
            try {
                // Blocks until the ring holds data and may return fewer bytes than requested; on
                // interruption the trace is printed and 0 is returned, not -1.
                int len = ringBuffer.read(buffer, offset, length);
                dlength += len;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return dlength;
        }
    };

    @Override
    public InputStream getAudioStream() {
        return audioStream;
    }

    @Override
    public void init() {
        // Defaults are 16000 Hz, channel value 1 as mono and any other as stereo, format value 8
        // as 8-bit PCM and any other as 16-bit.
        sampleRate = ConfigRegistry.getInstance().getInt("/QiWu/AudioRecord/SampleRate", 16000);
        channelConfig = ConfigRegistry.getInstance().getInt("/QiWu/AudioRecord/Channel", 1);
        channelConfig = channelConfig == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        audioFormat = ConfigRegistry.getInstance().getInt("/QiWu/AudioRecord/Format", 16);
        audioFormat = audioFormat == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // Twice the platform minimum, which is also the worker's read size, so the writer blocks
        // only once two full reads are unconsumed.
        ringBuffer = new RingBuffer(bufferSize * 2);
    }

    @Override
    public void start() {
        // While a session is registered a call does nothing.
        if (sessions.isEmpty()) {
            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(AudioSource.MIC, sampleRate, channelConfig, audioFormat, AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat));
                int sessionId = audioRecord.getAudioSessionId();
                // startRecording throws IllegalStateException if the recorder failed to
                // initialise, which the catch below handles.
                audioRecord.startRecording();
                final AudioRecord recorder = audioRecord;
                Future future = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                        byte[] buffer = new byte[minBufferSize];
                        try {
                            while (!Thread.interrupted()) {
                                int r = recorder.read(buffer, 0, buffer.length);
                                if (r > 0) {
                                    // Data is kept only while this session is still registered, so
                                    // reads after stop removed it are dropped; the write blocks
                                    // while the ring is full.
                                    if (sessions.containsKey(sessionId) && validAudio(buffer, 0, r)) {
                                        ringBuffer.write(buffer, 0, r);
                                    }
                                } else if (sessions.containsKey(sessionId)) {
                                    // a failed read ends this session and reports the error code
                                    synchronized (sessions) {
                                        if (sessions.containsKey(sessionId)) {
                                            sessions.remove(sessionId);
                                        }
                                    }
                                    try {
                                        recorder.stop();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    recorder.release();
                                    dispatchOnError(new QiWuError("ErrorCode : " + r, null, getName(), String.valueOf(r)));
                                    // Throwing sends control to the catch below as the loop's
                                    // single exit; the recorder is already released.
                                    throw new InterruptedException();
                                }
                            }
                            // Reached once the thread is interrupted, as stop's
                            // future.cancel(true) does.
                            throw new InterruptedException();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Put in after the worker was submitted; the worker checks this key before
                // buffering or reporting an error.
                sessions.put(sessionId, new Pair<>(audioRecord, future));
            } catch (IllegalStateException e) {
                if (audioRecord != null) {
                    audioRecord.release();
                }
                dispatchOnError(new QiWuError(e.getMessage(), null, getName(), String.valueOf(-1)));
            }
        }
    }

    @Override
    public void stop() {
        // The unlocked check is a fast path; the re-check under the map lock makes finding and
        // removing the entry atomic against the worker's own removal.
        if (!sessions.isEmpty()) {
            int sessionId;
            Pair<AudioRecord, Future> pair = null;
            synchronized (sessions) {
                if (!sessions.isEmpty()) {
                    sessionId = getFirstEntry(sessions).getKey();
                    pair = sessions.remove(sessionId);
                }
            }
            if (pair != null) {
                AudioRecord audioRecord = pair.first;
                Future future = pair.second;
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Since the session was removed first, reads that fail after release are not
                // reported by the worker, which exits once cancel(true) interrupts it.
                audioRecord.release();
                future.cancel(true);
            }
        }
    }

    @Override
    public String getName() {
        // Used as the source name in each QiWuError this class dispatches.
        return "SystemAudioRecord";
    }
}
