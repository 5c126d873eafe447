/*
 * Fixed-size circular byte buffer whose reads and writes are serialized on its own monitor. A
 * writePos of -1 marks it empty, and writePos equal to readPos marks it full, so the whole array
 * is usable. A writer blocks while it is full and a reader while it is empty, and each wakes the
 * other with notifyAll.
 */
package com.dravavio.tool.threadknife.ioconverter;

public class RingBuffer {
    public byte[] data;
    public int writePos = -1;
    public int readPos = 0;

    public RingBuffer(int bufferSize) {

        data = new byte[bufferSize];
    }

    /**
     * Called only from synchronized write, which holds the monitor that wait requires. The
     * notifyAll first wakes a reader that can free space.
     */
    private void waitForSpace() throws InterruptedException {
        while (writePos == readPos) {
            notifyAll();
            wait();
        }
    }

    /**
     * 如果buffer里没有任何数据,则读取线程先等着
     *
     * @throws InterruptedException Thread Interrupted
     */
    private void waitForData() throws InterruptedException {
        while (writePos < 0) {
            notifyAll();
            wait();
        }
    }

    /**
     * Returns as soon as the buffer empties, so the count can be below byteCount. For example,
     * with capacity 8, readPos 3 and writePos 5, asking for 10 bytes returns 2, leaves readPos at
     * 5 and sets writePos to -1.
     */
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (byteOffset < 0 || byteCount < 0 || byteCount > buffer.length - byteOffset) {
            throw new IndexOutOfBoundsException();
        }
        if (byteCount == 0) {
            return 0;
        }
        if (writePos < 0) {
            waitForData();
        }
        int readCount = 0;
        while (writePos >= 0 && byteCount > 0) {
            int copy = 0;
            // 当前的写入位置
            // 还在当前正在读的位置的前面
            if (writePos > readPos) {
                // 可以读到 数据末端或者,当前正在写的位置之前的地方
                copy = data.length - readPos < writePos - readPos ? data.length - readPos : writePos - readPos;
            } else {
                // 可以读到 数据末端;如果正在写的地方比正在读的地方影后,就可以无视了
                copy = data.length - readPos;
            }
            if (copy > byteCount) {
                copy = byteCount;
            }
            System.arraycopy(data, readPos, buffer, byteOffset + readCount, copy);
            readPos += copy;
            readCount += copy;
            byteCount -= copy;
            // 读到头了,折返!
            if (readPos >= data.length) {
                readPos = 0;
            }
            // 读完啦,等着写吧
            if (writePos == readPos) {
                writePos = -1;
            }
        }
        // Wakes a writer waiting for the space this read freed.
        notifyAll();
        return readCount;
    }

    public synchronized void reset() {

        // Marks the buffer empty without clearing the bytes; later writes overwrite them.
        writePos = -1;
        readPos = 0;
        notifyAll();
    }

    public synchronized void write(byte[] buffer, int byteOffset, int byteCount) throws InterruptedException {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (byteOffset < 0 || byteOffset > buffer.length || byteCount < 0 || byteOffset + byteCount > buffer.length || byteOffset + byteCount < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (byteCount == 0) {
            return;
        }
        while (byteCount > 0) {
            // 如果写指针和读指针重合,则写线程等待
            if (writePos == readPos) {
                waitForSpace();
            }

            // Example with capacity 8, writePos 5, readPos 3 and 6 bytes to write: the first pass
            // copies 3 bytes to the end and wraps writePos to 0. The second copies 3 more up to
            // readPos, leaving the buffer full.
            int copy;
            if (readPos < writePos) {
                // 可以写到尾端
                copy = data.length - writePos;
            } else if (writePos >= readPos) {
                copy = 0;
            } else if (writePos == -1) {
                // 缓冲区为空,从头开始写
                readPos = writePos = 0;
                copy = data.length - writePos;
            } else {
                // 则可以写到读取指针 整个 空白处
                copy = readPos - writePos;
            }

            if (copy > byteCount) {
                copy = byteCount;
            }
            System.arraycopy(buffer, byteOffset, data, writePos, copy);
            byteCount -= copy;
            byteOffset += copy;
            writePos += copy;
            // Wrapping to 0 can land on readPos, which the next pass treats as full and waits on.
            if (writePos >= data.length) {
                writePos = 0;
            }
        }
        notifyAll();
    }
}
