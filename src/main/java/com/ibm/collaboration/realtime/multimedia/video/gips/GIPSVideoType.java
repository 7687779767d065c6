/*
 * Shared integer codes for video formats, where zero marks an unknown format.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

public interface GIPSVideoType 
{
	static final int GIPS_UNKNOWN = 0;
	static final int GIPS_I420 = 1;
	static final int GIPS_IYUV = 2;
	static final int GIPS_RGB24 = 3;
	static final int GIPS_ARGB = 4;
}
