/*
 * Fixed-size circular byte queue shared between threads, with both sides blocking on the object's
 * monitor. write copies bytes in at writeIndex and waits while the buffer is full. read copies
 * bytes out from readIndex and waits only while the buffer is empty, and each side calls notifyAll
 * after moving data so the other side wakes. writeIndex -1 means empty, writeIndex equal to
 * readIndex means full, and any other pair holds the bytes from readIndex up to writeIndex,
 * wrapping at the array end.
 */
package com.dravavio.systemaudiorecordaction;

public class RingBuffer {

    /**
     * Its length is the capacity, and every byte of it can be filled because the indices, not a
     * spare slot, tell full from empty.
     */
    public byte[] buffer;
    // -1 marks the buffer as empty; equal to readIndex means full
    public int writeIndex = -1;
    public int readIndex = 0;

    public RingBuffer(int bufferSize) {
        this.buffer = new byte[bufferSize];

    }

    /**
     * Runs only inside synchronized methods, which hold the monitor that wait needs; notifyAll
     * first wakes a reader so it can free space, and the loop re-checks after each wakeup.
     */
    private void waitWhileFull() throws InterruptedException {
        while (writeIndex == readIndex) {
            notifyAll();
            wait();
        }
    }

    private void waitWhileEmpty() throws InterruptedException {
        while (writeIndex < 0) {
            notifyAll();
            wait();
        }
    }

    /**
     * Blocks only until some data exists, then copies contiguous chunks until the request is met
     * or the buffer empties, so it can return fewer bytes than asked but at least one for a
     * nonzero length. Example with capacity 8, readIndex 6, writeIndex 2, length 10: 2 bytes,
     * readIndex wraps to 0, then 2 more, readIndex 2 equals writeIndex so the buffer is marked
     * empty and 4 is returned.
     */
    public synchronized int read(byte[] outputBuffer, int offset, int length) throws InterruptedException {
        if (outputBuffer == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || length < 0 || length > outputBuffer.length - offset) {
            throw new IndexOutOfBoundsException();
        }

        if (length == 0) {
            return 0;
        }
        final byte[] input = this.buffer;
        final byte[] output = outputBuffer;

        int amountToCopy;
        int bytesCopied = 0;

        if (writeIndex < 0) {
            waitWhileEmpty();
        }
        while ((writeIndex >= 0) && (length > 0)) {
            // Unwrapped data ends at writeIndex; otherwise, including the full case, it first runs
            // to the array end.
            if (writeIndex > readIndex) {
                amountToCopy = Math.min(input.length - readIndex, writeIndex - readIndex);
            } else {
                amountToCopy = input.length - readIndex;
            }
            if (amountToCopy > length) {
                amountToCopy = length;
            }
            System.arraycopy(input, readIndex, output, offset + bytesCopied, amountToCopy);
            readIndex += amountToCopy;
            bytesCopied += amountToCopy;

            length -= amountToCopy;

            if (readIndex >= input.length) {
                readIndex = 0;
            }

            // Catching up with the writer means everything was consumed; switching to -1 keeps
            // this equality from reading as full.
            if (writeIndex == readIndex) {
                writeIndex = -1;
            }
        }

        notifyAll();

        return bytesCopied;
    }

    /**
     * Waiting readers keep waiting; a writer blocked on full resumes with the whole capacity free.
     */
    public synchronized void reset() {
        writeIndex = -1;
        readIndex = 0;

        notifyAll();
    }

    /**
     * Returns only after all length bytes are stored, waiting as often as needed, so writes larger
     * than the capacity proceed only as a reader drains.
     */
    public synchronized void write(byte[] inputBuffer, int offset, int length) throws InterruptedException {
        if (inputBuffer == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset > inputBuffer.length || length < 0 ||
                offset + length > inputBuffer.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (length == 0) {
            return;
        }
        int availableToWrite;
        int amountToCopy;

        final byte[] input = inputBuffer;
        final byte[] output = this.buffer;

        while (length > 0) {
            if (writeIndex == readIndex) {
                waitWhileFull();
            }

            // Picks the largest contiguous free run: up to the array end when data is unwrapped,
            // the whole array after rebasing both indices to 0 when empty, or up to readIndex once
            // data has wrapped. With capacity 8, readIndex 5 and writeIndex 2, 3 bytes fit.
            if (readIndex < writeIndex) {
                availableToWrite = output.length - writeIndex;
            } else if (writeIndex >= readIndex) {
                availableToWrite = 0;
            } else if (writeIndex == -1) {
                availableToWrite = output.length - (readIndex = writeIndex = 0);
            } else {
                availableToWrite = readIndex - writeIndex;
            }
            amountToCopy = availableToWrite;
            if (amountToCopy > length) {
                amountToCopy = length;
            }

            System.arraycopy(input, offset, output, writeIndex, amountToCopy);

            length -= amountToCopy;
            offset += amountToCopy;
            // Wrapping to 0 can make writeIndex equal readIndex, which the next pass treats as
            // full.
            writeIndex += amountToCopy;
            if (writeIndex >= output.length) {
                writeIndex = 0;
            }
        }

        notifyAll();
    }
}
