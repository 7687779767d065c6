package com.ibm.collaboration.realtime.util;

/**
 * A tracked performance event: its id, its time and the thread that reported it.
 */
public class PerformanceEvent {

	private String id;

	private long time;

	private String threadName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String toString() {
		// Unset fields print as "null" and 0, e.g. "login 1234 [main]".
		return id + " " + time + " [" + threadName + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
