/*
 * A singleton factory whose one product is a mutable VideoResolution; width and height start at 0
 * and print as "640x480" for 640 and 480.
 */
package com.ibm.collaboration.realtime.telephony.internal.device;

/** Makes the device values the telephony core passes around. */
public class DeviceFactoryInternal {
	/**
	 * Created eagerly when the class loads, so getInstanceInternal needs no locking.
	 */
	private static final DeviceFactoryInternal INSTANCE = new DeviceFactoryInternal();

	public static DeviceFactoryInternal getInstanceInternal() {
		return INSTANCE;
	}

	public VideoResolution createVideoResolution() {
		return new VideoResolution() {
			private int _width;
			private int _height;

			public int getWidth() {
				return _width;
			}

			public void setWidth(int width) {
				_width = width;
			}

			public int getHeight() {
				return _height;
			}

			public void setHeight(int height) {
				_height = height;
			}

			public String toString() {
				return _width + "x" + _height; //$NON-NLS-1$
			}
		};
	}

	/**
	 * Private, so the shared INSTANCE is the only one.
	 */
	private DeviceFactoryInternal() {
	}
}
