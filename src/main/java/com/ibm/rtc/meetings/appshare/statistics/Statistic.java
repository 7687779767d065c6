/*
 * Adds each posted value to a running sum and count for one named statistic. It also keeps a
 * window of the most recent values in intervalQueue, with their total in intervalSum. startTime is
 * fixed at construction, and produceSummary prints the totals as one tab-separated line.
 */
package com.ibm.rtc.meetings.appshare.statistics;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stores information about a statistic, which is keyed on a string identifier and a display name which
 * can be used when presenting the statistic.
 */
public class Statistic {
	private static final int MAX_QUEUE_SIZE = 100;
	public final String statisticId;
	public final String statisticDisplayName;
	public long statisticSum;
	public int numberOfUpdates;
	public final long startTime;
	public long endTime;
	public boolean shouldTrack = true;
	private Queue<Long> intervalQueue = null;
	public long intervalSum = 0;
	
	
	public Statistic(String statisticKey, String statisticName) {
		statisticId = statisticKey;
		statisticDisplayName = statisticName;
		statisticSum = 0;
		numberOfUpdates = 0;
		intervalSum = 0;
		startTime = System.currentTimeMillis();
		// The capacity of 110 sits above the 101 entries the window ever holds, so offer always
		// has room.
		intervalQueue = new LinkedBlockingQueue<Long>(MAX_QUEUE_SIZE+10);
	}
	
	public void addUpdate(long value) {
		statisticSum += value;
		numberOfUpdates++;
		// The size is checked before offer, so the window settles at 101 values. At size 101, one
		// value is polled and its amount taken off intervalSum, then the new value is added back,
		// leaving 101.
		if (intervalQueue.size() > MAX_QUEUE_SIZE) {
			Long removed = intervalQueue.poll();
			intervalSum -= removed.longValue();
		}
		intervalQueue.offer(value);
		intervalSum += value;
		
	}
	
	/**
	 * Works the same as the long overload; the int is widened before it is queued.
	 */
	public void addUpdate(int value) {
		statisticSum += value;
		numberOfUpdates++;
		if (intervalQueue.size() > MAX_QUEUE_SIZE) {
			Long removed = intervalQueue.poll();
			intervalSum -= removed.longValue();
		}
		intervalQueue.offer((long) value);
		intervalSum += value;
	}
	
	public String produceSummary() {
		// endTime is not assigned in this class, so a caller must set it first. If it is left at
		// 0, this total comes out negative.
		long total = endTime - startTime;
		StringBuilder summaryBuffer = new StringBuilder();
		summaryBuffer.append("Statistic\t");
		summaryBuffer.append(statisticDisplayName);
		summaryBuffer.append("\tTotal Updates:\t");
		summaryBuffer.append(numberOfUpdates);
		summaryBuffer.append("\tTotal:\t");
		summaryBuffer.append(statisticSum);
		summaryBuffer.append("\tTotalTime:\t");
		summaryBuffer.append(total);
		return summaryBuffer.toString();
	}

}
