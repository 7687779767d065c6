package com.ibm.commons.util.profiler;

/**
 * The totals of one kind of block (and parameter): how many times it ran and for how long.
 */
public class ProfilerAggregator {

    private final ProfilerType type;
    private final String param;
    private int count;
    private long totalTime;

    ProfilerAggregator(ProfilerType type, String param) {
        this.type = type;
        this.param = param;
    }

    /**
     * Synchronized so that blocks of the same kind ending on several threads lose no counts or
     * time; times are in nanoseconds.
     */
    synchronized void add(long time) {
        count++;
        totalTime += time;
    }

    public ProfilerType getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized long getTotalTime() {
        return totalTime;
    }
}
