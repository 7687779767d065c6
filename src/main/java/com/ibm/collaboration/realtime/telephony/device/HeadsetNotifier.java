package com.ibm.collaboration.realtime.telephony.device;

public interface HeadsetNotifier {
	void addListener(DeviceListener listener);
	void removeListener(DeviceListener listener);
}
