/*
 * Moves bytes from an InputSource to an OutputSink through a RingBuffer using two worker threads.
 * The input thread reads chunks from the source into the buffer, where they are dropped unless
 * input is enabled. The output thread blocks until output is marked ready and data is buffered,
 * then hands each chunk to the sink. Config is the only way to build an instance.
 */
package com.dravavio.tool.threadknife.ioconverter;

/**
 * 管道变压器,把一个IO流当输入,把另一个IO流当做输出.
 * Converter of pipe
 */
public class PipeConverter {

    private OutputSink sink;
    private InputSource source;
    private Thread inputThread;
    private Thread outputThread;
    private Config config;
    private RingBuffer buffer;
    private boolean inputEnabled = false;
    private boolean outputReady = false;
    /**
     * Monitor that reads wait on until setOutputReady(true) wakes them.
     */
    private final Object lock = new Object();

    private PipeConverter(Config config) {
        this.config = config;
        this.buffer = new RingBuffer(config.bufferSize);
    }

    public void setSource(InputSource source) {
        this.source = source;
        // A running input thread reads the new source on its next pass, so only a missing or
        // ended one is replaced and started.
        if (inputThread == null || !inputThread.isAlive()) {
            this.inputThread = new InputThread();
            inputThread.start();
        }

    }

    public void setSink(OutputSink sink) {
        this.sink = sink;
        // The running output thread reads the sink field for every chunk, so a new sink takes
        // effect without a restart.
        if (outputThread == null || !outputThread.isAlive()) {
            this.outputThread = new OutputThread();
            outputThread.start();
        }

    }

    /**
     * Discards buffered bytes and wakes threads blocked in the ring buffer; a reader that finds it
     * empty waits again.
     */
    public void reset() {
        buffer.reset();
    }


    public void stopInput() {
        if (inputThread != null && inputThread.isAlive()) {
            // The interrupt ends the loop or a blocked call; clearing the field lets the next
            // setSource start a fresh thread.
            inputThread.interrupt();
            inputThread = null;
        }
    }

    public void stopOutput() {
        if (outputThread != null && outputThread.isAlive()) {
            outputThread.interrupt();
            outputThread = null;
        }
    }

    public void write(byte[] data) throws InterruptedException {

        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) throws InterruptedException {
        // When input is disabled, the bytes are dropped rather than queued, including chunks the
        // input thread reads.
        if (inputEnabled) {
            buffer.write(data, offset, length);
        }
    }

    public void close() {
        buffer.reset();
        if (inputThread != null && inputThread.isAlive()) {
            inputThread.interrupt();
            inputThread = null;
        }
        if (outputThread != null && outputThread.isAlive()) {
            outputThread.interrupt();
            outputThread = null;
        }
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setOutputReady(boolean outputReady) {
        this.outputReady = outputReady;
        // Only a switch to ready wakes waiting readers; setting false makes reads block at their
        // next call.
        if (outputReady) {
            synchronized (lock) {
                if (this.outputReady) {
                    lock.notifyAll();
                }
            }

        }
    }

    public int read(byte[] data) throws InterruptedException {

        return read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int length) throws InterruptedException {
        // The outer check skips the lock once ready. The inner check, made under the lock, sees a
        // flag set in between, so the wait cannot miss the notifyAll from setOutputReady.
        if (!outputReady) {
            synchronized (lock) {
                // 这仅把重复的if 聚合为一次而已....
                if (!outputReady) {
                    lock.wait();
                }
            }
        }
        return buffer.read(data, offset, length);
    }

    /**
     * input Source
     */
    public interface InputSource {
        int read(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException;
    }

    /**
     * output Sink
     */
    public interface OutputSink {
        void write(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException;
    }


    /**
     * input Thread
     */
    public class InputThread extends Thread {
        /**
         * This chunk array shadows the outer ring buffer inside the thread. The write call below
         * is PipeConverter.write, so the inputEnabled check applies.
         */
        public byte[] buffer = new byte[config.chunkSize];

        @Override
        public void run() {
            super.run();
            try {
                // Thread.interrupted clears the flag; a blocking call inside the loop ends it by
                // throwing instead.
                while (!Thread.interrupted()) {
                    int count = source.read(buffer, 0, buffer.length);
                    if (count > 0) {
                        write(buffer, 0, count);
                    }
                }
                // Sends a normal loop exit through the same catch as an interrupted blocking call.
                throw new InterruptedException();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * output thread
     */
    public class OutputThread extends Thread {
        public byte[] buffer = new byte[config.chunkSize];

        @Override
        public void run() {
            super.run();
            try {
                while (!Thread.interrupted()) {
                    // Calls PipeConverter.read, which waits first for outputReady and then for
                    // buffered data.
                    int count = read(buffer, 0, buffer.length);
                    if (count > 0) {
                        sink.write(buffer, 0, count);
                    }
                }
                throw new InterruptedException();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Config
     */
    public static class Config {
        /**
         * Ring buffer capacity in bytes; chunkSize caps how many bytes each thread moves per pass.
         */
        private int bufferSize = 1024;
        private int chunkSize = 1024;

        public PipeConverter build() {
            return new PipeConverter(this);
        }

        public Config setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Config setChunkSize(int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }
    }
}
