package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 *GIPSEffectFilter
 */
public interface GIPSEffectFilter {
	/**
	 * transform
	 * @param int
	 * @param byte[]
	 * @param long
	 */
	public int transform(int buffer_length, byte[] buffer, long time_stamp);	
}
