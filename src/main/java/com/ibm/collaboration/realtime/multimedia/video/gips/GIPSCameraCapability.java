package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * One capture mode of a camera, filled in by the video engine (GIPSVideo_GetCaptureCapabilities).
 */
public class GIPSCameraCapability {
	/**
	 * Public because the video engine fills these fields in.
	 */
	public int width;
	public int height;
	public int maxFPS;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
