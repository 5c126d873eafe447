/*
 * Passes bytes between threads through a fixed-size ring. write blocks while the ring is full,
 * read blocks only while it is empty, and each side wakes the other with notifyAll under the
 * object monitor.
 */
package com.dravavio.iflytekaction;

/**
 * 环形字节缓冲区，写入与读取在不同线程间通过 wait/notifyAll 协调
 */
public class PipeBuffer {
    public byte[] buffer;
    /**
     * -1 means empty; equal to readPos means full; otherwise both lie in [0, buffer.length).
     */
    public int writePos = -1;
    public int readPos = 0;

    public PipeBuffer(int bufferSize){
        this.buffer = new byte[bufferSize];
    }

    /**
     * Runs with the monitor held; notifyAll before wait lets a blocked reader free space.
     */
    private void awaitNotFull() throws InterruptedException{
        while (writePos == readPos) {
            notifyAll();
            wait();
        }
    }

    private void awaitNotEmpty() throws InterruptedException{
        while (writePos < 0) {
            notifyAll();
            wait();
        }
    }

    /**
     * Waits only while the ring is empty, then copies up to len bytes across the wrap point and
     * returns the count, which may be less than len but is never -1.
     */
    public synchronized int read(final byte cbuf[], int off, int len) throws InterruptedException {
        if (cbuf == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > cbuf.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        if (writePos < 0) {
            awaitNotEmpty();
        }
        int n, copyNumber, copyCount = 0;
        while (writePos >= 0 && len > 0) { //除了以上read()两条的处理之后，还要再检查.
            if (writePos > readPos) {
                n = Math.min(buffer.length - readPos, writePos - readPos);
            } else {
                n = buffer.length - readPos;
            }
            copyNumber = n > len ? len : n;
            System.arraycopy(buffer, readPos, cbuf, off + copyCount, copyNumber);
            readPos += copyNumber;
            copyCount += copyNumber;
            len -= copyNumber;

            if (readPos >= buffer.length) {
                readPos = 0;
            }
            if (writePos == readPos) {
                // Drained, so the ring is marked empty; write later rewinds readPos to 0.
                writePos = -1;
            }
        }
        notifyAll();
        return copyCount;
    }

    /**
     * 复位缓存区
     */
    public synchronized void reset() {
        this.writePos = -1; //待写入
        this.readPos = 0;
        // Wakes a writer waiting for space; a waiting reader keeps waiting because the ring is now
        // empty.
        notifyAll();
    }

    public synchronized void write(final byte cbuf[], int off, int len) throws InterruptedException {
        if (cbuf == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > cbuf.length || len < 0 ||
                (off + len) > cbuf.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        // Blocks until all len bytes are stored. Example with size 8, readPos 3, writePos 5,
        // writing 6 bytes: 3 bytes fill 5..7 and writePos wraps to 0, then 3 more fill 0..2,
        // leaving writePos 3 equal to readPos, so the ring is full.
        while (len > 0) {
            if (writePos == readPos) {
                awaitNotFull();
            }
            int n;
            if (readPos < writePos) {
                n = buffer.length - writePos;
            } else if (readPos == writePos) {
                n = 0;
            } else if (writePos == -1) {
                // For an empty ring both positions restart at 0, which makes the whole array
                // available.
                n = buffer.length - (readPos = 0);
                writePos = 0;
            } else {
                n = readPos - writePos;
            }
            n = n > len ? len : n;
            System.arraycopy(cbuf, off, buffer, writePos, n);
            len -= n;
            off += n;
            writePos += n;
            if (writePos >= buffer.length) {
                writePos = 0;
            }
        }
        notifyAll();
    }
}
