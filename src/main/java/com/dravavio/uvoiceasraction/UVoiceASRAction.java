/*
 * Runs one speech recognition session on AsrClient. Audio written to the stream from
 * getExternalAudioStream is fed to the client, and the client's listener callbacks are relayed as
 * dispatch events tagged with start's requestId. A CountDownTimer started in start cancels the
 * session through sub() once waitTime passes. A partial result stops that timer, and a final
 * result or error also sets resultReceived.
 */
package com.dravavio.uvoiceasraction;

import android.os.CountDownTimer;
import android.util.Log;

import com.dravavio.abstractaction.ASRAction;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.LogUtils2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class UVoiceASRAction extends ASRAction {

    public AsrClient client = new AsrClient();
    /**
     * Set by onFinal and onError and read by the timer's onFinish; start resets it for each
     * session.
     */
    public AtomicBoolean resultReceived = new AtomicBoolean(false);

    public UVoiceASRAction() {

    }

    private CountDownTimer countDownTimer;

    /**
     * Cancels any earlier timer first, so only one countdown is live; the 1000 ms interval only
     * drives the empty onTick.
     */
    private void startCountDownTimer(int millisInFuture) {
        stopCountDownTimer(); // Clear any existing timer

        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogUtils2.log("倒计时结束 ");
                // Cancels through sub() only when no final result or error has arrived.
                if (!resultReceived.get()) {
                    sub();
                }
            }
        };

        countDownTimer.start();
    }

    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public OutputStream audioStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            // Wraps the byte in a one-element array; OutputStream.write(byte[]) forwards it to the
            // three-argument write below.
            write(new byte[]{(byte) b});
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // OutputStream.write may only throw IOException, so an InterruptedException from
            // feedAudio is caught here and the call returns normally.
            try {
                client.feedAudio(buffer, offset, length);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public OutputStream getExternalAudioStream() {
        return audioStream;
    }

    @Override
    public void init() {

    }

    @Override
    public void start(String requestId) {
        Log.d("语音识别 ", "开始声翰");
        String url = ConfigRegistry.getInstance().getString("/ShengHan/Url");
        // Wait time in milliseconds, with 15 * 1000 = 15000 passed as the default.
        int waitTime = ConfigRegistry.getInstance().getInt("/ShengHan/WaitTime", 15 * 1000);

        LogUtils2.log("使用url " + url + " waitTime " + waitTime);

        resultReceived.set(false);

        startCountDownTimer(waitTime);

        this.client.start(url, new AsrClient.RecognitionListener() {

            @Override
            public void onPartial(String content) {
                // A partial result stops the timeout for the rest of the session but leaves
                // resultReceived false.
                stopCountDownTimer();
                dispatchOnRecognizePartial(requestId, content);
            }

            @Override
            public void onSpeechBegin() {
                dispatchOnSpeechBegin(requestId);
            }

            @Override
            public void onSpeechEnd() {
                dispatchOnSpeechEnd(requestId);
            }

            @Override
            public void onFinal(String content) {

                // Set before the timer is stopped, so an onFinish that fires in between still
                // skips sub().
                resultReceived.set(true);
                stopCountDownTimer();
                dispatchOnRecognizeResult(requestId, content);
            }

            @Override
            public void onError(String exception, int code) {

                resultReceived.set(true);
                stopCountDownTimer();
                dispatchOnRecognizeError(requestId, new QiWuError(exception, null, getName(), String.valueOf(code)));

            }
        });
    }

    @Override
    public void stop() {
        this.client.stop();

    }

    @Override
    public void sub() {
        // Cancels the client session, unlike stop, which calls client.stop; the timer's onFinish
        // takes this path.
        this.client.cancel();

    }


    @Override
    public String getName() {
        return "UVoiceASR";
    }
}
