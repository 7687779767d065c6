package com.ibm.sametime.appshare.model;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EffectiveNetworkBandwidth {
	
	private static final Logger logger = Logger.getLogger(EffectiveNetworkBandwidth.class.getName());
	
	public static final int LOW = 0;
	public static final int MEDIUM = 1;
	public static final int HIGH = 2;
	
	/**
	 * Indexed by the range constants, so LOW, MEDIUM and HIGH must stay 0, 1 and 2.
	 */
	private static final String[] rangeStrings = { "LOW_SPEED", "MEDIUM_SPEED", "HIGH_SPEED" };
	
	public int LOW_THRESHOLD = 25000;
	public int HIGH_THRESHOLD = 150000;
	private int PACKET_SIZE_THRESHOLD = 1024;
	private int SAMPLE_SIZE = 16;

	private final static int LENGTH = 0;
	private final static int TIME = 1;

	/** Stores the array of the bandwidth data that this instance	tracks */
	private long[][] networkData = null;

	/** Stores the next index to insert data into the bandwidth data */
	private int tail = 0;

	/** Stores the current range of the bandwidth */
	private int currentRange = MEDIUM;
	private List<BandwidthListener> listeners;
	
	public EffectiveNetworkBandwidth() {	
		listeners = new ArrayList<BandwidthListener>();
		setParameters(AppshareHostingParameters.getInstance());
	}
	
	/**
	 * Replaces the sample buffer, discarding all earlier samples; the current range is kept.
	 */
	public void setParameters(AppshareHostingParameters parameters) {
		LOW_THRESHOLD = parameters.effectiveNetworkBandwidthLowThreshold;
		HIGH_THRESHOLD = parameters.effectiveNetworkBandwidthHighThreshold;
		PACKET_SIZE_THRESHOLD = parameters.effectiveNetworkBandwidthPacketThreshold;
		SAMPLE_SIZE	= parameters.effectiveNetworkBandwidthSampleSize;
		networkData = new long[SAMPLE_SIZE][2];
		tail = 0;
		for (int i=0; i <SAMPLE_SIZE; i++) {
			networkData[i][LENGTH] = 0;
			networkData[i][TIME] = 0;
		}
	}

	/**
	 * Add network data to the effective bandwidth tracking algorithm
	 * 
	 * @param last_frame_length
	 *            The number of bytes of one last frame
	 * @param length_time
	 *            The amount of time it took to transfer the image data
	 */
	public void addNetworkData(long last_frame_length, long length_time) {
		// Ignore the data if length_time is 0 or the packet is not above the size threshold
		if (length_time != 0 &&
		    last_frame_length > PACKET_SIZE_THRESHOLD) {
			
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("instance " + this + ": new bandwidth data: "
						+ " length: " + last_frame_length + ", time: " + length_time);
			}
			
			// Circular buffer: once SAMPLE_SIZE samples are held, each new sample overwrites the
			// oldest.
			networkData[tail][LENGTH] = last_frame_length;
			networkData[tail][TIME] = length_time;
			
			// Increment the tail pointer
			tail++;

			if (tail >= SAMPLE_SIZE)
				tail = 0;

			// Recompute the range
			computeNewBandwidthRange();
		}
	}

	/**
	 * Update the bandwidth range if the resulting range is different than the
	 * currently computed range
	 */
	private void computeNewBandwidthRange() {
		long result = getAverageBytesPerSecond();

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("instance " + this + ": new bps is " + result);
		}
		
		// An average of 0 means no usable samples, so it stays MEDIUM instead of dropping to LOW.
		// Values equal to a threshold also count as MEDIUM.
		int range = MEDIUM;
		
		// Selectively switch with the appropriate range
		if (result != 0 && result < LOW_THRESHOLD)
			range = LOW;
		else if (result > HIGH_THRESHOLD)
			range = HIGH;
			
		// Check with the current range to see if we have found a new range
		if (range != currentRange) {
		
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("instance " + this + ": bandwidth range changed from " +
							rangeStrings[currentRange] + " to " + rangeStrings[range]);
			}
			
			// Listeners run before currentRange is updated, so getBandwidthRange() still returns
			// the old range during the callback.
			fireBandwidthChangedEvent(range);
			currentRange = range;
		}
	}
	
	/**
	 * Returns the computed value of the average bytes per second of this effective network bandwidth
	 * 
	 * @return long - The average bytes per second of this effective network bandwidth 
	 */
	public long getAverageBytesPerSecond() {
		long totalLength = 0;
		long totalTime = 0;
		long result = 0;
		
		// Slots whose time is 0 are empty and are skipped. Samples with zero time are never
		// stored, so every filled slot counts.
		for (int i=0; i < SAMPLE_SIZE; i++) {
			//ignore zero values, allows intialization
			if (networkData[i][TIME] != 0) {
				totalLength += networkData[i][LENGTH];   //in bytes
				totalTime += networkData[i][TIME];       //in msec
			}
		}
		if (totalTime > 0) {
			// Time is in milliseconds, so the total is scaled to bytes per second. For example,
			// 60000 bytes over 400 ms gives 150000, which is not above the default HIGH_THRESHOLD
			// of 150000.
			result = (totalLength * 1000) / totalTime;
		}
		
		return result;
	}

	/**
	 * Fetch the current network range
	 * @return The current network range
	 */
	public int getBandwidthRange() {
		return currentRange;
	}
	
	/**
	 * Add a BandwidthListener to this object
	 * @param l
	 * 		The BandwidthListener to add
	 */
	public void addBandwidthListener(BandwidthListener l) {
		listeners.add(l);
	}
	
	/**
	 * Remove a BandwidthListener from this object
	 * @param l
	 * 		The BandwidthListener to remove
	 */
	public void removeBandwidthListener(BandwidthListener l) {
		listeners.remove(l);
	}

	/**
	 * Fire a bandwidth changed event to all listeners
	 * @param range
	 * 		The new range of the network bandwidth
	 */
	private void fireBandwidthChangedEvent(int range) {
		// Listeners are called in the order they were added, on the thread that called
		// addNetworkData.
		for (BandwidthListener l : listeners) {
			l.bandwidthChanged(this, range);
		}
	}
}
