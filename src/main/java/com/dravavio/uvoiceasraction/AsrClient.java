/*
 * Entry point for streaming speech recognition: start queues a RecognitionTask on a single-thread
 * executor and records its Future in tasks under a numeric request id. feedAudio pushes recorded
 * bytes into the shared AudioBuffer while a task has set running, and stop or cancel act on the
 * oldest unfinished task. The SocketManager, buffer and running flag exist once per client and are
 * shared by every task, and tasks run one at a time in start order. RecognitionResult turns each
 * JSON text message from the server into a type, status and hypothesis list for MessageHandler.
 */
package com.dravavio.uvoiceasraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别客户端
 * 基于 WebSocket 流式传输录音数据并回调识别结果
 */
public class AsrClient {

    //私有属性
    private final SocketManager socketManager = new SocketManager();
    /**
     * Set true by RecognitionTask once its socket listeners are in place and false when its send
     * loop ends; feedAudio drops audio while it is false.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Built with 5120 bytes (320 * 16), twice the 2560-byte slice RecognitionTask reads per send.
     */
    private final AudioBuffer audioBuffer = new AudioBuffer(320 * 16);
    /**
     * One worker thread, so a second start waits until the running task returns; cancel(true) on a
     * running task's Future interrupts that thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keys are request ids as strings, ordered by their numeric value so "9" sorts before "10".
     */
    private final Map<String, Future> tasks = new TreeMap<String, Future>(new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
    });
    /**
     * Static, so ids are unique across every AsrClient in the process; the first id handed out is
     * 1.
     */
    private final static AtomicInteger nextRequestCounter = new AtomicInteger(0);

    //获得私有属性
    SocketManager getSocketManager() {
        return socketManager;
    }

    Map<String, Future> getTasks() {
        return tasks;
    }

    AtomicBoolean getRunning() {
        return running;
    }

    AudioBuffer getAudioBuffer() {
        return audioBuffer;
    }

    //获得第一个条目，为空时返回null
    private Map.Entry<String, Future> firstEntry(Map<String, Future> map) {
        // The oldest request whose task has not ended. An entry that cancel() left for a final
        // result that never came, or whose task died, is passed over, so stop and cancel reach the
        // task that is running. With no such task, the oldest entry is returned.
        if (map == null || map.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Future> entry : map.entrySet()) {
            if (!entry.getValue().isDone()) {
                return entry;
            }
        }
        return new ArrayList<>(map.entrySet()).get(0);
    }

    //获得下一个请求id
    private static int nextRequestId() {
        return nextRequestCounter.incrementAndGet();
    }

    // *******************对外公开的方法********************

    /**
     * 启动识别服务
     */
    public void start(String sessionKey, RecognitionListener recognitionListener) {
        String requestId = String.valueOf(nextRequestId());
        synchronized (tasks) {
            // Submitting inside the tasks lock means a task that fails at once blocks in tryRemove
            // or tryCancel until its own entry has been put, so it still finds it.
            tasks.put(requestId, executor.submit(new RecognitionTask(this, sessionKey, recognitionListener, requestId)));
        }
    }

    /**
     * 停止识别服务
     */
    public void stop() {
        if (!tasks.isEmpty()) {
            synchronized (tasks) {
                if (!tasks.isEmpty()) {
                    // Removing the entry before cancelling means later tryCancel calls from
                    // MessageHandler or ErrorListener find nothing, so after stop the listener
                    // gets no onFinal or onError, and partial and vad callbacks stop too.
                    tasks.remove(firstEntry(tasks).getKey()).cancel(true);
                }
            }
        }
    }

    /**
     * 取消识别服务
     */
    public void cancel() {
        if (!tasks.isEmpty()) {
            synchronized (tasks) {
                if (!tasks.isEmpty()) {
                    // Unlike stop, the entry stays, so a final result or close that arrives after
                    // the send loop is interrupted still reaches the listener through tryCancel,
                    // which then removes it.
                    tasks.get(firstEntry(tasks).getKey()).cancel(true);
                }
            }
        }
    }

    /**
     * 传入录音数据
     */
    public void feedAudio(byte[] data, int offset, int length) throws InterruptedException {
        if (running.get()) {
            audioBuffer.write(data, offset, length);
        }
    }

    /**
     * 识别结果监听器
     */
    public interface RecognitionListener {
        void onPartial(String text);
        void onSpeechBegin();
        void onSpeechEnd();
        void onFinal(String text);
        void onError(String error, int error_code);
    }

    /**
     * 识别结果解析
     */
    public static class RecognitionResult {
        //属性
        public String type;
        public String status;
        public List<Hypothesis> hypotheses;

        //构造方法
        private RecognitionResult() {}

        //解析
        public static RecognitionResult parse(String json) {
            return parseJson(json);
        }
        private static RecognitionResult parseJson(String json) {
            //初始化
            RecognitionResult recognitionResult = new RecognitionResult();
            recognitionResult.hypotheses = new ArrayList<>();
            // Malformed JSON is only printed; the result then has null type and status and no
            // hypotheses, so hasText and isVoiceActivity are false and MessageHandler ignores it.
            try {
                //解析json
                JSONObject jsonObject = new JSONObject(json);
                recognitionResult.type = jsonObject.optString("type");
                recognitionResult.status = jsonObject.optString("status");
                if (jsonObject.has("_hypotheses")) {
                    JSONArray hypotheses = jsonObject.optJSONArray("_hypotheses");
                    for (int i = 0; i < hypotheses.length(); i++) {
                        JSONObject hypothesis = hypotheses.optJSONObject(i);
                        recognitionResult.hypotheses.add(new Hypothesis(hypothesis.optString("_sentence")));
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            //返回
            return recognitionResult;
        }

        //公有方法
        public String getText() {
            try {
                // Only the first hypothesis is used; with none, the IndexOutOfBoundsException is
                // caught and an empty string is returned.
                return hypotheses.get(0).text;
            }
            catch (RuntimeException e) {
                return "";
            }
        }
        public boolean isFinalResult() {
            return "recog".equals(type);
        }
        public boolean hasText() {
            return Arrays.asList("recog_partial", "recog").contains(type);
        }
        public boolean isVoiceActivity() {
            return "vad".equals(type);
        }

        //识别结果
        public static class Hypothesis {
            //字段
            public String text;

            //构造方法
            public Hypothesis(String text) {
                this.text = text;
            }
        }
    }
}
