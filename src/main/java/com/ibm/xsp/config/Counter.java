/*
 * Mutable int holder without bounds or synchronization, starting at 0 or at a given value.
 */
package com.ibm.xsp.config;

class Counter {

    private int _count;

    public Counter() {
        _count = 0;
    }

    public Counter(int val) {
        _count = val;
    }

    public void increment() {
        _count++;
    }

    public void decrement() {
        _count--;
    }

    public int getCount() {
        return _count;
    }
}
