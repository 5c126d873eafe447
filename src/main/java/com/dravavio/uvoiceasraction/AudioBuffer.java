/*
 * Passes audio bytes from a writer thread to a reader thread through a fixed-size ring buffer
 * guarded by the object's monitor. write copies data in at writeIndex and blocks while the ring is
 * full. read copies data out from readIndex and blocks only while the ring is empty. Both call
 * notifyAll so the other side re-checks its condition. A writeIndex of -1 marks the ring empty,
 * and writeIndex equal to readIndex marks it full. clear empties the ring, sets the abort flag of
 * whichever side is waiting and wakes it.
 */
package com.dravavio.uvoiceasraction;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioBuffer {

    /**
     * 用于缓存数据.
     */
    public byte buffer[];
    /**
     * 写下标，初始为 -1，表示队列为空.
     */
    public int writeIndex = (-1);
    /**
     * 读下标.
     */
    public int readIndex = 0;

    /**
     * 是否有 thread 在等待写数据.
     */
    public boolean writerWaiting = false;
    /**
     * 等待写数据的 thread 是否被中断.
     */
    public AtomicBoolean writerAbort = new AtomicBoolean(false);
    /**
     * 是否有 thread 在等待读数据.
     */
    public boolean readerWaiting = false;
    /**
     * 等待读数据的 thread 是否被中断.
     */
    public AtomicBoolean readerAbort = new AtomicBoolean(false);

    /**
     * bufferSize is the ring's capacity in bytes, and a full ring holds exactly that many.
     */
    public AudioBuffer(int bufferSize) {
        this.buffer = new byte[bufferSize];
    }

    /**
     * 重置读写指针，相当于清空数据
     */
    public synchronized void clear() {
        writeIndex = -1;
        readIndex = 0;
        // Abort flags are set only for a side that is waiting right now, so a call that isn't
        // blocked keeps running.
        if (writerWaiting) writerAbort.set(true);
        if (readerWaiting) readerAbort.set(true);
        notifyAll();
    }

    /**
     * 写数据
     */
    public synchronized void write(byte[] data, int offset, int length) throws InterruptedException {
        // 检查参数
        if (data == null) {
            throw new NullPointerException();
        }
        // The offset + length < 0 test catches int overflow: offset 1 with length
        // Integer.MAX_VALUE wraps to a negative sum that would pass the other checks.
        if (offset < 0 || offset > data.length || length < 0 || offset + length > data.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return;
        }
        // Loops until every byte is copied, so one call may block several times and may fill the
        // ring across its wrap point.
        while (length > 0) {
            // 等待直到缓冲区有空间写
            while (writeIndex == readIndex) {
                // A set writerAbort ends the call without error and drops the bytes not yet
                // copied. compareAndSet resets the flag, so it ends only one wait.
                if (writerAbort.compareAndSet(true, false)) return;
                notifyAll();
                writerWaiting = true;
                try {
                    // finally clears writerWaiting even when wait is interrupted, so clear() won't
                    // flag a writer that has already left.
                    wait();
                } finally {
                    writerWaiting = false;
                }
            }
            int writable;
            // The writable span runs from writeIndex to the array end when the reader is behind
            // it. When the ring is empty, both indices reset to 0 and the whole array is writable;
            // otherwise the span is the gap up to readIndex. Example with 8 bytes, readIndex 3,
            // writeIndex 5: 3 bytes fit before the end, writeIndex wraps to 0, then 3 more fit
            // until it meets readIndex.
            if (readIndex < writeIndex) {
                writable = buffer.length - writeIndex;
            } else if (writeIndex >= readIndex) {
                writable = 0;
            } else if (writeIndex == -1) {
                readIndex = writeIndex = 0;
                writable = buffer.length;
            } else {
                writable = readIndex - writeIndex;
            }
            if (writable > length) writable = length;
            System.arraycopy(data, offset, buffer, writeIndex, writable);
            length -= writable;
            offset += writable;
            writeIndex += writable;
            // Wrapping to 0 can make writeIndex equal to readIndex, which is how a full ring is
            // recorded.
            if (writeIndex >= buffer.length) writeIndex = 0;
        }
        notifyAll();
    }

    /**
     * 读数据.
     */
    public synchronized int read(byte output[], int offset, int length) throws InterruptedException {
        // The bound is written as length > output.length - offset so that it can't overflow.
        if (output == null) {
            throw new NullPointerException();
        } else if (offset < 0 || length < 0 || length > output.length - offset) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return 0;
        }
        //首先，等待数据可用
        while (writeIndex < 0) {
            // A set readerAbort makes this call return -1 instead of waiting. compareAndSet clears
            // the flag, so it ends only one wait.
            if (readerAbort.compareAndSet(true, false)) return -1;
            notifyAll();
            readerWaiting = true;
            try {
                wait();
            } finally {
                readerWaiting = false;
            }
        }
        // Copies only bytes already buffered, up to length, and never waits for more, so the
        // result may be below length but is at least 1.
        int copied = 0;
        // 然后，试着复制数据到output array.
        while (writeIndex >= 0 && length > 0) {
            int readable = 0;
            // The readable span runs up to writeIndex when it is ahead, otherwise to the array
            // end, which also covers a full ring where the two indices are equal.
            if (writeIndex > readIndex) {
                readable = Math.min(buffer.length - readIndex, writeIndex - readIndex);
            } else {
                readable = buffer.length - readIndex;
            }
            if (readable > length) readable = length;
            System.arraycopy(buffer, readIndex, output, offset + copied, readable);
            readIndex += readable;
            copied += readable;
            length -= readable;
            if (readIndex >= buffer.length) readIndex = 0;
            // Reaching writeIndex means the ring is drained, so writeIndex goes back to -1 and the
            // loop ends.
            if (writeIndex == readIndex) writeIndex = -1;
        }
        notifyAll();
        return copied;
    }
}
