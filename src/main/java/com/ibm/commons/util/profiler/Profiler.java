package com.ibm.commons.util.profiler;

import java.util.HashMap;
import java.util.Map;

/**
 * Times blocks of code by kind. Off unless the "com.ibm.commons.profiler" system property is true;
 * while off, callers skip the timing.
 */
public class Profiler {

    /**
     * Read once when the class loads; setting the property later changes nothing.
     */
    private static final boolean enabled = Boolean.getBoolean("com.ibm.commons.profiler");
    private static final Map<String, ProfilerAggregator> aggregators = new HashMap<String, ProfilerAggregator>();
    private static final ThreadLocal<Boolean> active = new ThreadLocal<Boolean>();

    public static boolean isEnabled() {
        return enabled;
    }

    public static long getCurrentTime() {
        return System.nanoTime();
    }

    /** Marks this thread as profiled; returns whether it already was, for endProfiler. */
    public static boolean startProfiler() {
        boolean was = active.get() == Boolean.TRUE;
        active.set(Boolean.TRUE);
        return was;
    }

    public static void endProfiler(boolean wasActive) {
        // Nested start/end pairs restore the outer state. Null, not FALSE, clears the thread's
        // value when the outermost pair ends.
        active.set(wasActive ? Boolean.TRUE : null);
    }

    /** The totals for this kind of block and parameter, to hand to endProfileBlock. */
    public static ProfilerAggregator startProfileBlock(ProfilerType type, String param) {
        // A null param and "" share one aggregator.
        String key = type.getName() + "|" + (param != null ? param : "");
        // The map is shared by all threads, so look-up and insert happen under one lock, giving
        // one aggregator per key.
        synchronized (aggregators) {
            ProfilerAggregator a = aggregators.get(key);
            if (a == null) {
                a = new ProfilerAggregator(type, param);
                aggregators.put(key, a);
            }
            return a;
        }
    }

    public static void endProfileBlock(ProfilerAggregator aggregator, long startTime) {
        if (aggregator != null) {
            // Adds the nanoseconds elapsed since startTime, which must come from getCurrentTime.
            aggregator.add(getCurrentTime() - startTime);
        }
    }
}
