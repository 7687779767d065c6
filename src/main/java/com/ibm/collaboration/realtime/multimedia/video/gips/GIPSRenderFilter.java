package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 *GIPSRenderFilter
 */
public interface GIPSRenderFilter {
	/*
	 *transform
	 *@param int
	 *@param byte[]
	 *@return int
	 */
	public int transform(int buffer_length, byte[] buffer);
}
