/*
 * Stand-in for the web container's header-name key (com.ibm.ws.http): a string over a range of a
 * char array, compared by its characters, so a parsed header name can be looked up without making
 * a String. A key made with the constructor keeps its own copy of the characters.
 */
package com.ibm.ws.http;

public class MutableString {

    private char[] chars;
    private int offset;
    private int length;

    public MutableString() {
    }

    public MutableString(char[] chars, int offset, int length) {
        this.chars = new char[length];
        System.arraycopy(chars, offset, this.chars, 0, length);
        this.length = length;
    }

    public void init(char[] chars, int offset, int length) {
        this.chars = chars;
        this.offset = offset;
        this.length = length;
    }

    public int hashCode() {
        int h = 0;
        for (int i = 0; i < length; i++) {
            h = 31 * h + chars[offset + i];
        }
        return h;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MutableString)) {
            return false;
        }
        MutableString m = (MutableString) o;
        if (m.length != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (chars[offset + i] != m.chars[m.offset + i]) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return new String(chars, offset, length);
    }
}
