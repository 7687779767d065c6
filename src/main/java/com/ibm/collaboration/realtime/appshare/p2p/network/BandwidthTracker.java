/*
 * Keeps a sliding window of recently sent byte counts: addEntry stamps each size with the
 * wall-clock time, and getSize drops entries older than maxInterval before summing the rest.
 * isCapped compares that sum with the byte limit, so callers should pass a time from
 * System.currentTimeMillis.
 */
package com.ibm.collaboration.realtime.appshare.p2p.network;

import java.util.Iterator;
import java.util.Vector;

public class BandwidthTracker {

	static class BandwidthEntry {

		public int size;
		public long timestamp;

		public BandwidthEntry(int dataSize, long time) {
			this.size = dataSize;
			this.timestamp = time;
		}
	}

	private Vector<BandwidthEntry> bandwidthEntries = null;
	private int maxInterval = 0;
	private int maxBytesSent = 0;
	private Object MUTEX = new Object();

	public BandwidthTracker() {
		this.bandwidthEntries = new Vector<BandwidthEntry>();
	}

	public void setMaxBytes(int bytes) {
		this.maxBytesSent = bytes;
	}

	public boolean isCapped(long currentTime) {
		// Strictly greater, so a window holding exactly the limit is not capped.
		return this.getSize(currentTime) > this.maxBytesSent;
	}

	public int getSize(long currentTime) {
		int toReturn = 0;
		synchronized (this.MUTEX) {
			Iterator<BandwidthEntry> it = this.bandwidthEntries.iterator();
			while (it.hasNext()) {
				BandwidthEntry be = it.next();
				// An entry exactly maxInterval old still counts; with 1000 ms, an entry stamped
				// 5000 is kept at 6000 and dropped at 6001.
				if ((currentTime - be.timestamp) > this.maxInterval) {
					it.remove();
				} else {
					toReturn += be.size;
				}
			}
		}
		return toReturn;
	}

	public void addEntry(int size) {
		BandwidthEntry be = new BandwidthEntry(size, System.currentTimeMillis());
		synchronized (this.MUTEX) {
			this.bandwidthEntries.add(be);
		}
	}

	public void setMaxInterval(int ms) {
		this.maxInterval = ms;
	}
}
