package com.ibm.sametime.appshare.model;

/**
 * Notified only when the computed range differs from the previous one; newRange is LOW, MEDIUM or
 * HIGH.
 */
public interface BandwidthListener {
	
	/**
	 * Listen for a change in the bandwidth range of the network
	 * @param netData
	 * 		The network data object that fired the change
	 * @param newRange
	 * 		The new range of the network data object
	 */
	public void bandwidthChanged(EffectiveNetworkBandwidth netData,
			int newRange);

}
