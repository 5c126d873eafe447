/*
 * Drives the speech engines end to end under Robolectric. The Iflytek recognizer, synthesizer and
 * wakeup get synthetic PCM written into the stream that the ASR or wakeup module returns. The
 * Baidu wakeup, the system recorder relay and the UVoice websocket recognizer read a Mic set as
 * the source of ShadowAudioRecord. Engine callbacks land in the shared events list and data map
 * and release the arrivals semaphore, and await idles the main looper on that semaphore until a
 * test's condition holds. The UVoice tests share one lazily started AsrStubServer, whose URL is
 * put into ConfigRegistry before each RecordSession starts.
 */
package com.dravavio.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravavio.actionmanager.ActionManager;
import com.dravavio.actionmanager.EventCallback;
import com.dravavio.define.ActionNames;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwusession.AudioRelay;
import com.dravavio.qiwusession.AudioStreamSession;
import com.dravavio.qiwusession.RecordSession;
import com.dravavio.qiwusession.SessionBase;
import com.dravavio.qiwusession.VoiceWakeupManager;
import com.dravavio.registry.ConfigRegistry;
import com.renberia.app.App;
import com.renberia.app.Mic;
import com.renberia.stubserver.asr.AsrStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each speech engine through ActionManager, as App.onCreate registers them from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * Samples per second of every generated clip; at 2 bytes a sample, 1 ms of audio is 32 bytes.
     */
    private static final int RATE = 16000;
    /**
     * Static, so one server serves every UVoice test in the class run; it is created on first use
     * in startAsr.
     */
    private static AsrStubServer asrServer;

    private final ActionManager actions = ActionManager.getInstance();
    /**
     * Thread-safe collections, because callbacks may arrive off the test thread; data keeps only
     * the latest non-null content of each event name, so a repeated event overwrites it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    /**
     * Starts with no permits; each callback releases one, so await wakes early instead of sleeping
     * out its whole 20 ms poll.
     */
    private final Semaphore arrivals = new Semaphore(0);
    private final EventCallback recorder = new EventCallback() {
        @Override
        public void onCallback(String ability, String actionName, String event, Object content) {
            events.add(event);
            // ConcurrentHashMap rejects null values, hence the check; data.get then returns null
            // for events that carried nothing.
            if (content != null) {
                data.put(event, content);
            }
            arrivals.release();
        }
    };

    @After
    public void tearDown() {
        // Undoes the addEventListener calls of the wakeup and player tests; the ASR and TTS tests
        // pass recorder with each invocation instead.
        for (String module : new String[]{ActionNames.WAKEUP_MODULE, ActionNames.AUDIO_PLAY_MODULE}) {
            actions.removeEventListener(module, recorder);
        }
    }

    @Test
    public void iflytekRecognitionReportsSpeechAndTextFromTheVoice() throws Exception {
        actions.invokeAction(ActionNames.ASR_MODULE, "IflytekASR", ActionNames.ASR_START, null, recorder);
        OutputStream in = (OutputStream) actions.call(ActionNames.ASR_MODULE, "IflytekASR", ActionNames.GET_EXTERNAL_AUDIO_STREAM, null);
        // 1200 ms of tone, then 2000 ms of quiet, arrive as 25 writes of 4096 bytes each.
        feed(in, pcm(1200, 2000));
        await(() -> events.contains(ActionNames.ON_RECOGNIZE_RESULT));

        assertTrue(events.contains(ActionNames.ON_SPEECH_BEGIN));
        assertTrue(events.contains(ActionNames.ON_SPEECH_END));
        assertTrue(events.contains(ActionNames.ON_VOLUME));
        // The partial result is expected at 1000 ms of voice, before the final result covers all
        // 1200 ms.
        assertEquals("voice 1000 ms in 1 part", data.get(ActionNames.ON_RECOGNIZE_PARTIAL));
        assertEquals("voice 1200 ms in 1 part", data.get(ActionNames.ON_RECOGNIZE_RESULT));
    }

    @Test
    public void iflytekRecognitionOfSilenceTakesTheErrorPath() throws Exception {
        actions.invokeAction(ActionNames.ASR_MODULE, "IflytekASR", ActionNames.ASR_START, null, recorder);
        OutputStream in = (OutputStream) actions.call(ActionNames.ASR_MODULE, "IflytekASR", ActionNames.GET_EXTERNAL_AUDIO_STREAM, null);
        // Six seconds of faint noise with no tone: the test expects an error tagged with the
        // engine's name as its source, and no result.
        feed(in, pcm(0, 6000));
        await(() -> events.contains(ActionNames.ON_ERROR));

        assertFalse(events.contains(ActionNames.ON_RECOGNIZE_RESULT));
        assertEquals("IflytekASR", ((QiWuError) data.get(ActionNames.ON_ERROR)).getSourceWay());
    }

    @Test
    public void iflytekSynthesisWritesTheAudioFileItReports() throws Exception {
        actions.invokeAction(ActionNames.TTS_MODULE, "IflytekTTS", ActionNames.TTS_START, "你好，世界", recorder);
        // Waits for either event, so a failing synthesis ends the wait instead of running to the
        // 30-second timeout.
        await(() -> events.contains(ActionNames.ON_SYNTHESIS_RESULT) || events.contains(ActionNames.ON_ERROR));

        File wav = new File((String) data.get(ActionNames.ON_SYNTHESIS_RESULT));
        assertEquals(new File(App.instance.getExternalCacheDir(), "TTS"), wav.getParentFile());
        // More than 44 bytes, the size of a canonical WAV header, means the file holds sample
        // data.
        assertTrue(wav.length() > 44);
    }

    @Test
    public void iflytekWakeupReportsTheKeywordOnAVoicedStretch() throws Exception {
        actions.addEventListener(ActionNames.WAKEUP_MODULE, recorder);
        actions.call(ActionNames.WAKEUP_MODULE, "IflytekWakeup", ActionNames.WAKEUP_START, null);
        OutputStream in = (OutputStream) actions.call(ActionNames.WAKEUP_MODULE, "IflytekWakeup", ActionNames.WAKEUP_GET_EXTERNAL_AUDIO_STREAM, null);
        // Quiet and then tone, fed separately: each 500 ms is 16000 bytes, written as three
        // 4096-byte pieces and one of 3712.
        feed(in, pcm(0, 500));
        feed(in, pcm(800, 500));
        await(() -> events.contains(ActionNames.ON_WAKE));
        actions.call(ActionNames.WAKEUP_MODULE, "IflytekWakeup", ActionNames.WAKEUP_STOP, null);

        assertEquals("0", data.get(ActionNames.ON_WAKE));
        assertFalse(events.contains(ActionNames.ON_ERROR));
    }

    @Test
    public void baiduWakeupHearsTheMicrophoneThroughVoiceWakeupManager() throws Exception {
        // Registration from the manifest is expected to make BaiduWakeup the wakeup module's
        // primary action.
        assertEquals("BaiduWakeup", actions.getPrimaryAction(ActionNames.WAKEUP_MODULE));
        Mic mic = new Mic();
        // ShadowAudioRecord reads its samples from the Mic, so mic.speak decides when the recorder
        // hears voice.
        ShadowAudioRecord.setSource(mic);
        final List<String> words = new CopyOnWriteArrayList<>();
        AudioStreamSession.Listener listener = new AudioStreamSession.Listener() {
            @Override
            public void onText(String text) {
                words.add(text);
            }

            @Override
            public void onResult(QiWuError error) {
                words.add("error " + error);
            }
        };
        VoiceWakeupManager.getInstance().addListener(listener);
        try {
            VoiceWakeupManager.getInstance().start();
            assertTrue(VoiceWakeupManager.getInstance().isRunning());
            mic.speak(800);
            await(() -> !words.isEmpty());
        } finally {
            VoiceWakeupManager.getInstance().stop();
            VoiceWakeupManager.getInstance().removeListener(listener);
        }
        // Only the shape of the first text is checked, since the length it reports depends on how
        // much microphone audio the engine took in.
        assertTrue(words.toString(), words.get(0).matches("voice \\d+ ms"));
        assertFalse(VoiceWakeupManager.getInstance().isRunning());
    }

    @Test
    public void systemAudioRecordRelaysTheMicrophonePcm() throws Exception {
        Mic mic = new Mic();
        // The tone starts before the source is set and lasts 60 s, so frames the relay delivers
        // during the test should count as voiced.
        mic.speak(60000);
        ShadowAudioRecord.setSource(mic);
        final AtomicLong voiced = new AtomicLong();
        OutputStream sink = new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Counts the bytes of 20 ms frames whose level is that of the tone, not of silence.
                for (int i = off; i + 640 <= off + len; i += 640) {
                    // 640 bytes are 320 samples, 20 ms at 16 kHz; only whole frames inside this
                    // write are counted, and a trailing partial frame is dropped.
                    if (rms(b, i, 640) > 1000) {
                        voiced.addAndGet(640);
                    }
                }
                arrivals.release();
            }
        };
        AudioRelay.getInstance().addOutputStream(sink);
        try {
            // RATE counts bytes here: 16000 voiced bytes are 25 frames, that is 500 ms of tone.
            await(() -> voiced.get() >= RATE);
        } finally {
            // Removed in finally, so the relay stops writing to this sink whether or not the wait
            // succeeded.
            AudioRelay.getInstance().removeOutputStream(sink);
        }
    }

    @Test
    public void mediaPlayerPlaysAUrlAfterOneThatFailed() throws Exception {
        String missing = "http://127.0.0.1:9/missing.mp3";
        String reply = "http://127.0.0.1:9/reply.mp3";
        // The missing URL fails in setDataSource with this IOException, which the test expects to
        // surface as ON_ERROR at once, without idling the looper.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        // MediaInfo(400, 0) describes a 400 ms clip prepared with no delay, so idling delivers
        // ON_PREPARED with the duration 400 as a long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reply), new ShadowMediaPlayer.MediaInfo(400, 0));
        actions.addEventListener(ActionNames.AUDIO_PLAY_MODULE, recorder);

        actions.call(ActionNames.AUDIO_PLAY_MODULE, "MediaPlayer", ActionNames.PLAYER_SET_URL, missing);
        assertTrue(events.contains(ActionNames.ON_ERROR));
        actions.call(ActionNames.AUDIO_PLAY_MODULE, "MediaPlayer", ActionNames.PLAYER_SET_URL, reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(400L, data.get(ActionNames.ON_PREPARED));
        actions.call(ActionNames.AUDIO_PLAY_MODULE, "MediaPlayer", ActionNames.PLAYER_START_ACTION, null);
        // 500 ms runs past the clip's 400 ms length, so the completion callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(events.toString(), events.contains(ActionNames.ON_PLAY_COMPLETE));
    }

    @Test
    public void uvoiceRecognisesTheMicrophoneThroughTheWebsocket() throws Exception {
        Mic mic = new Mic();
        Asr asr = startAsr(mic);
        // Waits until the server has received the session's request before the mic speaks;
        // drainPermits in startAsr keeps permits from earlier sessions from satisfying this.
        assertTrue(asrServer.requests.tryAcquire(20, TimeUnit.SECONDS));
        mic.speak(1200);
        await(() -> asr.result != null || asr.error != null);

        assertTrue(asr.log.toString(), asr.log.containsAll(Arrays.asList("begin", "end")));
        Matcher m = Pattern.compile("voice (\\d+) ms in 1 part").matcher(String.valueOf(asr.result));
        assertTrue(asr.log.toString(), m.matches());
        // Microphone timing is not exact, so the reported voice length may lie anywhere from 1160
        // to 1240 ms.
        assertTrue(m.group(), Math.abs(Integer.parseInt(m.group(1)) - 1200) <= 40);
        assertTrue(asr.log.contains("partial voice 1000 ms in 1 part"));
        // After its final result, the session is expected to have stopped recording by itself.
        assertFalse(asr.session.isRecording());
    }

    @Test
    public void uvoiceWithNoSpeechTakesTheErrorPath() throws Exception {
        Asr asr = startAsr(new Mic());
        await(() -> asr.result != null || asr.error != null);

        // The silent Mic must end in an error with this fixed info text and with UVoiceASR as its
        // source.
        assertEquals("未检测到人声", asr.error.getInfo());
        assertEquals("UVoiceASR", asr.error.getSourceWay());
        assertFalse(asr.session.isRecording());
    }

    /** Recording through RecordSession with the UVoice action, against the websocket stand-in. */
    private Asr startAsr(Mic mic) throws Exception {
        // Fails fast with a message when registration from the manifest did not load the action.
        assertTrue("the UVoice ASR action is loaded", actions.hasAction("UVoiceASR"));
        // A class-level lock guards the lazy start of the static server.
        synchronized (ActionsTest.class) {
            if (asrServer == null) {
                asrServer = new AsrStubServer(0).startAndWait();
            }
        }
        asrServer.requests.drainPermits();
        // The UVoice action is expected to read its websocket URL from this config key, so the key
        // points at the local server.
        ConfigRegistry.getInstance().putString("/ShengHan/Url", asrServer.url());
        ShadowAudioRecord.setSource(mic);
        final Asr asr = new Asr();
        // The params provider names UVoiceASR as the ASR module's engine for this session.
        asr.session = new RecordSession(new SessionBase.ParamsProvider() {
            @Override
            public Map<String, String> getParams() {
                return Collections.singletonMap(ActionNames.ASR_MODULE, "UVoiceASR");
            }
        });
        asr.session.startRecording(asr);
        return asr;
    }

    /**
     * Collects one session's callbacks; result and error are volatile because they are set off the
     * test thread and polled in await, and only these two callbacks release arrivals.
     */
    private final class Asr implements RecordSession.RecordListener {
        final List<String> log = new CopyOnWriteArrayList<>();
        RecordSession session;
        volatile String result;
        volatile QiWuError error;

        @Override
        public void onError(QiWuError e) {
            error = e;
            arrivals.release();
        }

        @Override
        public void onFinalResult(String text) {
            result = text;
            arrivals.release();
        }

        @Override
        public void onSpeechBegin() {
            log.add("begin");
        }

        @Override
        public void onSpeechEnd() {
            log.add("end");
        }

        @Override
        public void onPartialResult(String text) {
            log.add("partial " + text);
        }

        @Override
        public void onVolumeChanged(int value) {
        }
    }

    /** Runs the main looper until the condition holds; engine threads post their replies there. */
    private void await(Callable<Boolean> condition) throws Exception {
        // A thirty-second deadline checked on each pass; its message lists the events seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out, events " + events, System.currentTimeMillis() < end);
            // Each pass runs the work posted to the main looper, then waits up to 20 ms or until a
            // callback releases a permit.
            shadowOf(Looper.getMainLooper()).idle();
            arrivals.tryAcquire(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Writes the audio in the 4096-byte pieces AudioRelay uses. */
    private static void feed(OutputStream in, byte[] audio) throws IOException {
        // The last piece is shorter when the length is not a multiple of 4096.
        for (int off = 0; off < audio.length; off += 4096) {
            in.write(audio, off, Math.min(4096, audio.length - off));
        }
    }

    /** 16-bit little-endian mono PCM at 16 kHz: voiceMs of tone, then quietMs of faint noise. */
    private static byte[] pcm(int voiceMs, int quietMs) {
        // Example: pcm(1200, 2000) gives voice = 19200 samples and b.length = 3200 × 16 × 2 =
        // 102400 bytes.
        int voice = voiceMs * RATE / 1000;
        byte[] b = new byte[(voiceMs + quietMs) * RATE / 1000 * 2];
        for (int t = 0; t < b.length / 2; t++) {
            int s = Mic.sample(t, t < voice);
            // Little-endian: the low byte goes first, then the high byte by shifting right 8; each
            // byte cast keeps the low 8 bits.
            b[2 * t] = (byte) s;
            b[2 * t + 1] = (byte) (s >> 8);
        }
        return b;
    }

    private static double rms(byte[] b, int off, int len) {
        double sum = 0;
        for (int i = off; i + 1 < off + len; i += 2) {
            // Masking the low byte stops its sign from spilling into the high bits, and the short
            // cast restores the sample's sign.
            int s = (short) ((b[i + 1] << 8) | (b[i] & 0xff));
            sum += (double) s * s;
        }
        // Divides by the number of samples, len / 2, which is 320 for a 640-byte frame.
        return Math.sqrt(sum / (len / 2));
    }
}
