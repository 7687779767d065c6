/*
 * A mutable width and height as ints, each with a getter and setter.
 */
package com.ibm.collaboration.realtime.telephony.internal.device;

public interface VideoResolution {
	int getWidth();
	void setWidth(int width);
	int getHeight();
	void setHeight(int height);
}
