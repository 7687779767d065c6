/*
 * Stand-in for the web container's output buffer blocks (com.ibm.ws.util): fixed-size byte blocks
 * linked into a chain, taken from and given back to a shared free list.
 */
package com.ibm.ws.util;

public class Buffer {

    public static final int SIZE = 4096;

    private static Buffer freeList;

    private final byte[] buffer = new byte[SIZE];
    private int length;
    private Buffer next;

    public static synchronized Buffer allocate() {
        Buffer b = freeList;
        if (b == null) {
            return new Buffer();
        }
        freeList = b.next;
        b.next = null;
        b.length = 0;
        return b;
    }

    public static synchronized void free(Buffer b) {
        b.length = 0;
        b.next = freeList;
        freeList = b;
    }

    /** Gives back the block and the ones chained after it. */
    public static void freeAll(Buffer b) {
        while (b != null) {
            Buffer n = b.next;
            free(b);
            b = n;
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    public Buffer getNext() {
        return next;
    }

    public void setNext(Buffer next) {
        this.next = next;
    }

    public void clear() {
        length = 0;
        next = null;
    }

    /** Copies as much of the bytes as fit; returns how many were taken. */
    public int write(byte[] buf, int off, int len) {
        int n = Math.min(len, SIZE - length);
        System.arraycopy(buf, off, buffer, length, n);
        length += n;
        return n;
    }
}
