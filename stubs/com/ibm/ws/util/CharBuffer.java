/*
 * Stand-in for the web container's character buffer (com.ibm.ws.util): a growable char array whose
 * backing array the HTTP parser reads and fills directly.
 */
package com.ibm.ws.util;

public class CharBuffer {

    private char[] value;
    private int length;

    public CharBuffer() {
        this(256);
    }

    public CharBuffer(int capacity) {
        value = new char[capacity];
    }

    public char[] getValue() {
        return value;
    }

    public int length() {
        return length;
    }

    public int capacity() {
        return value.length;
    }

    /** Sets the length, growing the array when it is longer than the capacity. */
    public void setLength(int newLength) {
        ensureCapacity(newLength);
        length = newLength;
    }

    private void ensureCapacity(int min) {
        if (min > value.length) {
            char[] v = new char[Math.max(min, value.length * 2)];
            System.arraycopy(value, 0, v, 0, length);
            value = v;
        }
    }

    public char charAt(int index) {
        if (index >= length) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return value[index];
    }

    public CharBuffer append(char c) {
        ensureCapacity(length + 1);
        value[length++] = c;
        return this;
    }

    public CharBuffer append(CharBuffer b) {
        ensureCapacity(length + b.length);
        System.arraycopy(b.value, 0, value, length, b.length);
        length += b.length;
        return this;
    }

    public CharBuffer append(String s) {
        ensureCapacity(length + s.length());
        s.getChars(0, s.length(), value, length);
        length += s.length();
        return this;
    }

    /** Replaces the characters from start to end with the string. */
    public CharBuffer replace(int start, int end, String s) {
        end = Math.min(end, length);
        int newLength = length - (end - start) + s.length();
        ensureCapacity(newLength);
        System.arraycopy(value, end, value, start + s.length(), length - end);
        s.getChars(0, s.length(), value, start);
        length = newLength;
        return this;
    }

    public String substring(int start) {
        return new String(value, start, length - start);
    }

    public String substring(int start, int end) {
        return new String(value, start, end - start);
    }

    public String toString() {
        return new String(value, 0, length);
    }
}
