/*
 * Stand-in for the streaming speech-recognition websocket (UVoice / "ShengHan", ConfigRegistry
 * /ShengHan/Url), for tests and the start command. A plain stand-in that understands no words, on
 * Java-WebSocket's WebSocketServer bound to 127.0.0.1. Protocol (speech.md §9): text "req_start"
 * opens a recognition, binary frames carry 16-bit little-endian mono PCM (samplerate from the URL
 * query, default 16000), text "req_stop" ends it. Voice is found by energy (20 ms frames with
 * RMS >= 500). Replies, JSON text: {"type":"vad","status":"speech_begin"|"speech_end"|"no_speech"},
 * {"type":"recog_partial"|"recog","_hypotheses":[{"_sentence":...}]}. No voice within 3 s of audio
 * (or by req_stop) gives vad no_speech; after voice, 0.6 s of silence (or req_stop) gives
 * speech_end and the final recog. Partials come once per second of voice. The text is derived from
 * what it heard, e.g. "voice 1340 ms in 2 parts". Several recognitions may follow on one connection;
 * audio outside a recognition is ignored.
 *
 * Use: AsrStubServer s = new AsrStubServer(port).startAndWait(); s.url() -> /ShengHan/Url; s.stop().
 * Command: java com.renberia.stubserver.asr.AsrStubServer PORT
 */
package com.renberia.stubserver.asr;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsrStubServer extends WebSocketServer {
    static final int FRAME_MS = 20;
    static final double VOICE_RMS = 500;
    static final int NO_SPEECH_MS = 3000;
    static final int END_SILENCE_MS = 600;

    private final CountDownLatch started = new CountDownLatch(1);
    /** One permit per req_start received, for callers that wait for a recognition to open. */
    public final Semaphore requests = new Semaphore(0);

    public AsrStubServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public AsrStubServer startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("ASR stand-in did not start");
        }
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/asr";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        conn.setAttachment(null);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if ("req_start".equals(message)) {
            Matcher m = Pattern.compile("[?&]samplerate=(\\d+)").matcher(String.valueOf(conn.getResourceDescriptor()));
            conn.setAttachment(new Recognition(conn, m.find() ? Integer.parseInt(m.group(1)) : 16000));
            requests.release();
        } else if ("req_stop".equals(message)) {
            Recognition r = conn.getAttachment();
            if (r != null) {
                r.finish();
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Recognition r = conn.getAttachment();
        if (r != null) {
            r.feed(bytes);
        }
    }

    private static final class Recognition {
        final WebSocket conn;
        final int frameSamples;
        int low = -1;
        int fill;
        double sum;
        long frames;
        boolean begun;
        int voiced;
        int silentRun;
        int segments;

        Recognition(WebSocket conn, int rate) {
            this.conn = conn;
            this.frameSamples = Math.max(1, rate * FRAME_MS / 1000);
        }

        void feed(ByteBuffer bytes) {
            while (bytes.hasRemaining() && conn.getAttachment() == this) {
                int b = bytes.get() & 0xff;
                if (low < 0) {
                    low = b;
                    continue;
                }
                int sample = (short) ((b << 8) | low);
                low = -1;
                sum += (double) sample * sample;
                if (++fill == frameSamples) {
                    frame(Math.sqrt(sum / fill));
                    fill = 0;
                    sum = 0;
                }
            }
        }

        private void frame(double rms) {
            frames++;
            if (rms >= VOICE_RMS) {
                if (!begun) {
                    begun = true;
                    conn.send("{\"type\":\"vad\",\"status\":\"speech_begin\"}");
                }
                // A pause of 0.2 s or more starts a new part.
                if (segments == 0 || silentRun >= 10) {
                    segments++;
                }
                silentRun = 0;
                if (++voiced * FRAME_MS % 1000 == 0) {
                    conn.send(hypothesis("recog_partial"));
                }
            } else if (!begun) {
                if (frames * FRAME_MS >= NO_SPEECH_MS) {
                    finish();
                }
            } else if (++silentRun * FRAME_MS >= END_SILENCE_MS) {
                finish();
            }
        }

        void finish() {
            conn.setAttachment(null);
            if (!begun) {
                conn.send("{\"type\":\"vad\",\"status\":\"no_speech\"}");
                return;
            }
            conn.send("{\"type\":\"vad\",\"status\":\"speech_end\"}");
            conn.send(hypothesis("recog"));
        }

        private String hypothesis(String type) {
            String text = "voice " + voiced * FRAME_MS + " ms in " + segments + (segments == 1 ? " part" : " parts");
            return "{\"type\":\"" + type + "\",\"_hypotheses\":[{\"_sentence\":\"" + text + "\"}]}";
        }
    }

    public static void main(String[] args) throws InterruptedException {
        AsrStubServer server = new AsrStubServer(Integer.parseInt(args[0])).startAndWait();
        System.out.println("ASR stand-in at " + server.url());
    }
}
