/*
 * Passes bytes from a writer thread to a reader thread through a fixed array. The writer blocks
 * when the array is full and the reader when it is empty. All state is writeIndex and readIndex
 * under the object's monitor: writeIndex -1 means empty, and writeIndex equal to readIndex means
 * full. Otherwise the live bytes run from readIndex forward, wrapping at the array end, up to
 * writeIndex. read and write copy in runs split at the wrap and call notifyAll so the other side
 * rechecks.
 */
package com.dravavio.baiduaction;

/**
 *<p>
 *         A ring buffer is a bounded buffer that uses the same memory region (array or space) to return over and over again.
 *         这是一个环形缓存，特点是它的读与写的地址始终是追逐关系，写的位置在读之前时，不允许写操作，及阻塞线程
 */
public class ByteRingBuffer {
    public byte[] buffer;
    
    /**
     * Starts at -1, so a new buffer is empty.
     */
    public int writeIndex = -1;
    public int readIndex = 0;

    public ByteRingBuffer(int bufferSize) {
        this.buffer = new byte[bufferSize];
    }

    private void waitWhileFull() throws InterruptedException {
        // Runs with the monitor held by write; it wakes any waiting reader before waiting, and
        // rechecks after each wake-up.
        while (writeIndex == readIndex) {//写入等于读取说明当前缓存内容已满
            notifyAll();
            wait();
        }
    }
    
    private void waitWhileEmpty() throws InterruptedException {
        // Runs with the monitor held by read and loops until a write has set writeIndex to 0 or
        // more.
        while (writeIndex < 0) {//写入小于0等价缓存内容等于0
            notifyAll();
            wait();
        }
        
    }

    public synchronized int read(byte[] b, int off, int len) throws InterruptedException {
        if (b == null) throw new NullPointerException();
        if (off < 0 || len < 0 || len > b.length - off) throw new IndexOutOfBoundsException();
        // A zero length returns 0 without waiting; otherwise the call blocks until at least one
        // byte is present and returns the count copied, never -1.
        if (len == 0) return 0;
        
        if (writeIndex < 0) waitWhileEmpty();//缓存中没有数据
        
        int totalWritten = 0;
        while (writeIndex >= 0 && len > 0) {
            int currentLen;
            
            // Example with an 8-byte array holding 5 bytes (readIndex 0, writeIndex 5): a 3-byte
            // read takes min(8, 5) = 5, caps it to 3, and leaves readIndex at 3.
            if (writeIndex > readIndex) {//写在读后，未越过写到末尾
                int endLen = buffer.length - readIndex;//第一次读结束地址
                int startLen = writeIndex - readIndex;//第二次读，绕到缓冲区头部后
                currentLen = Math.min(endLen, startLen);//小于缓存尾部，不用读两次，等于缓存尾部最大地址，进行绕圈读取；
                                                        //大于缓存！不可能，因为写的时候判断了长度剩余
            } else {
                // The live bytes wrap past the array end, or the array is full, so this pass reads
                // up to the end and the next starts at 0.
                currentLen = this.buffer.length - readIndex;//到达写地址或超过
            }
            
            if (currentLen > len) {//如果待读内容大于请求长度，则只读取请求的长度，否则尽可能小的读取
                currentLen = len;
            }

            System.arraycopy(this.buffer, readIndex, b, off + totalWritten, currentLen);
            
            readIndex += currentLen;
            totalWritten += currentLen;
            len -= currentLen;//同时处理读，请求读多少，消化多少

            if (readIndex >= this.buffer.length) {
                this.readIndex = 0;
            }
            // Reaching writeIndex marks the buffer empty, which also ends the loop.
            if (writeIndex == readIndex) {//读追上了写，全部读完了
                this.writeIndex = -1;
            }
        }
        notifyAll();
        return totalWritten;
    }

    public synchronized void clear() {
        writeIndex = -1;
        readIndex = 0;
        notifyAll();
    }
    
    public synchronized void write(byte[] b, int off, int len) throws InterruptedException {
        if (b == null) throw new NullPointerException();
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) throw new IndexOutOfBoundsException();

        if (len == 0) return;
        while (len > 0) {
            if (writeIndex == readIndex) {//读写在同一位置，说明缓存已满
                waitWhileFull();
            }
            int currentLen;
            // Continuing the example (readIndex 3, writeIndex 5), a 6-byte write fills 8 - 5 = 3
            // bytes and wraps writeIndex to 0. It then fills 3 - 0 = 3 bytes, leaving writeIndex
            // at 3, equal to readIndex, so the buffer is full.
            if (readIndex < writeIndex) {
                currentLen = buffer.length - writeIndex;//不穿透读，
            } else if (writeIndex >= readIndex) {
                currentLen = 0;
            } else if (writeIndex == -1) {//缓存为空，可以从起始位开始写
                // After empty, writing restarts at 0 so that the first run can use the whole
                // array.
                readIndex = 0;
                writeIndex = 0;
                currentLen = buffer.length - writeIndex;
            } else {//穿透读
                // writeIndex has wrapped behind readIndex, so only the gap up to readIndex is
                // free.
                currentLen = readIndex - writeIndex;
            }
            if (currentLen > len) {
                currentLen = len;
            }
            System.arraycopy(b, off, this.buffer, writeIndex, currentLen);
            len -= currentLen;
            off += currentLen;
            writeIndex += currentLen;
            if (writeIndex >= buffer.length) {
                writeIndex = 0;
            }
        }
        // Wakes a reader waiting for data.
        notifyAll();
    }
}
