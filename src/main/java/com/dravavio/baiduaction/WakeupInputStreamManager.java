/*
 * Process-wide pairing of one 2048-byte ByteRingBuffer with an InputStream that drains it. Writers
 * fill the buffer through getByteTransition, and the stream from the static getInstanceInputStream
 * reads it, blocking while it is empty.
 */
package com.dravavio.baiduaction;

import java.io.IOException;
import java.io.InputStream;

/**
 * 唤醒输入流管理
 */
public class WakeupInputStreamManager {

    private static WakeupInputStreamManager instance = new WakeupInputStreamManager();

    private final ByteRingBuffer byteTransition = new ByteRingBuffer(2048);

    private final InputStream inputStream = new WakeupInputStream();

    private InputStream getInputStream() {
        return inputStream;
    }

    public static WakeupInputStreamManager getInstance() {
        return WakeupInputStreamManager.instance;
    }

    public static InputStream getInstanceInputStream() {
        return WakeupInputStreamManager.getInstance().getInputStream();
    }

    public ByteRingBuffer getByteTransition() {
        return byteTransition;
    }

    public class WakeupInputStream extends InputStream {

        @Override
        public int read() throws IOException {

            byte[] b = new byte[1];

            // The single-byte read goes through read(byte[]), which blocks until a byte arrives;
            // masking gives 0 to 255, so a byte is never confused with -1.
            return read(b) > 0 ? b[0] & 0xFF : -1;

        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                return byteTransition.read(b, off, len);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Interrupted (the engine stopped): end of stream.
            return -1;
        }
    }

}
