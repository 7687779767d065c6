/*
 * Declares static native methods that return performance-counter and CPU-counter readings as
 * longs, plus one boolean capability check.
 */
package com.ibm.domino.napi.c;

public class WinUtil {
	public static native long PerformanceCounterGetCount();
	public static native long PerformanceCounterGetCounterFrequency();
	public static native long CPUCounterGetCount();
	public static native boolean CPUCounterhasCurrentThreadCPUTime();
	public static native long CPUCounterGetKer();
	public static native long CPUCounterGetUsr();

}
