/*
 * Queues image data for one region: the first update, and the first after clear, is stored as a
 * full keyframe, and later ones as change deltas. With spoilage on, once the queued bytes plus a
 * new change would exceed that update's keyframe, the whole queue is replaced by the keyframe. A
 * consumer drains the queue oldest-first through hasUpdates and getUpdate, and totalSize follows
 * the bytes added and removed.
 */
package com.ibm.collaboration.realtime.appshare.p2p.network;

import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.p2p.protocol.ImageUpdateEvent;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegionContainer {

	private Vector<ImageUpdateEvent> changeVector = null;
	/**
	 * Bytes counted as queued, which the spoilage test weighs against a keyframe's size.
	 */
	private int totalSize;
	private Object VECTOR_MUTEX = new Object();
	/**
	 * Starts true so the first update is sent as a keyframe; clear sets it again.
	 */
	private boolean keyframeNeeded = true;
	private boolean useSpoilage = true;
	private static Logger logger = Logger.getLogger( RegionContainer.class.getName() );
	private int regionId;
	private boolean shouldTrackStats = false;
	private StatisticTracker statTracker = null;

	public RegionContainer ( int id ) {
		this.regionId = id;
		this.changeVector = new Vector<ImageUpdateEvent>();
		this.totalSize = 0;
	}

	/**
	 * Supplying a tracker turns on posting of the bytes saved whenever a keyframe replaces queued
	 * changes.
	 */
	public void setStatisticTracker(StatisticTracker statTracker) {
		this.statTracker = statTracker;
		this.shouldTrackStats = true;
	}

	public void useSpoilage ( boolean useOrNot ) {
		this.useSpoilage = useOrNot;
	}

	public void addWindowUpdate ( Update winUpdate ) {
		// A missing change payload is handled like a needed keyframe, by the keyframe branch at
		// the end.
		if (!this.keyframeNeeded && winUpdate.getChangeBytes() != null) {
			// With spoilage off, each change is appended as is and no keyframe replacement is
			// considered.
			if (!this.useSpoilage) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer( this.regionId + " Spoilage disabled, adding event.  Vector Size: " + this.changeVector.size() );
					int changeSize = winUpdate.getChangeBytes().length;
					int keyframeSize = winUpdate.getKeyframeBytes().length;
					logger.finer( this.regionId + " KeyframeSize: " + keyframeSize + ", ChangeSize: " + changeSize + ", Diff: " + (keyframeSize - changeSize) );
				}
				ImageUpdateEvent iue = new ImageUpdateEvent (winUpdate.getChangeBytes() );
				this.changeVector.add (iue);
			} else if (winUpdate.getKeyframeBytes().length < this.totalSize + winUpdate.getChangeBytes().length) {
				// If the queued changes plus this one are larger than a keyframe for this data, replace the vector with the full keyframe
				if (logger.isLoggable(Level.FINER)) {
					logger.finer( this.regionId + " Keyframe smaller than total changes, replacing " + this.changeVector.size() + " items" );
				}
				if (shouldTrackStats) {
					// Bytes saved: with totalSize 300, a 250-byte change and a 500-byte keyframe,
					// 500 < 550 triggers replacement and 50 is posted.
					int change = (totalSize + winUpdate.getChangeBytes().length) - winUpdate.getKeyframeBytes().length;
					statTracker.postUpdate("p2pConnKeyframeUsed", change);
				}
				ImageUpdateEvent iue = new ImageUpdateEvent ( winUpdate.getKeyframeBytes(), winUpdate.getX(), winUpdate.getY() );
				synchronized (VECTOR_MUTEX) {
					this.changeVector.clear();
					this.changeVector.add (iue);
					this.totalSize = iue.data.length;
				}
			} else {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer( this.regionId + " Adding to queue, total size: " + this.changeVector.size() );
				}
				// add the update to the queue
				ImageUpdateEvent iue = new ImageUpdateEvent (winUpdate.getChangeBytes() );
				synchronized (VECTOR_MUTEX) {
					this.changeVector.add( iue );
				}
				this.totalSize += iue.data.length;
			}
		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer( this.regionId + " Adding Keyframe" );
			}
			// The keyframe is appended after anything still queued, while totalSize is reset to
			// count only the keyframe.
			ImageUpdateEvent iue = new ImageUpdateEvent ( winUpdate.getKeyframeBytes(), winUpdate.getX(), winUpdate.getY() );
			// add the update to the vector...
			this.changeVector.add( iue );
			this.totalSize = iue.data.length;
			// clear the keyframe needed flag
			this.keyframeNeeded = false;
		}
	}

	public boolean isKeyframeNeeded() {
		return this.keyframeNeeded;
	}

	public void clear() {
		synchronized (VECTOR_MUTEX) {
			this.changeVector.clear();
			this.totalSize = 0;
		}
		this.keyframeNeeded = true;
	}

	public boolean hasUpdates() {
		return this.changeVector.size() > 0;
	}

	/**
	 * Callers must check hasUpdates first; on an empty queue get(0) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ImageUpdateEvent getUpdate() {
		ImageUpdateEvent tmpIue = null;
		synchronized (VECTOR_MUTEX) {
			tmpIue = this.changeVector.get(0);
			this.changeVector.remove(0);
		}
		// Subtracting the removed event's length keeps totalSize matched to what remains queued.
		this.totalSize -= tmpIue.data.length;
		return tmpIue;
	}
}
