/*
 * Controls the local audio and video devices used for calls. It covers listener registration and
 * capability and feature queries, plus the available cameras, microphones, speakers and ring
 * devices and which one is chosen. It also handles video resolution and bit rate, microphone and
 * speaker volume, alert sounds and ringing. The local camera preview is shown on an SWT Canvas.
 * Most setters and three getters declare TelephonyServiceException.
 */
package com.ibm.collaboration.realtime.telephony.internal.device;

import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;

public interface AudioVideoDeviceController {
	void addListener(DeviceListener listener) throws TelephonyServiceException;
	void removeListener(DeviceListener listener) throws TelephonyServiceException;
	boolean isCapabilitySupported(String capability);
	boolean isVideoSupported();
	boolean isFeatureEnabled(String feature);
	Object getFeature(String feature);
	/**
	 * A feature can be set from a String or from an int; getFeature returns it as an untyped
	 * Object.
	 */
	void setFeature(String feature, String value) throws TelephonyServiceException;
	void setFeature(String feature, int value) throws TelephonyServiceException;
	List<String> getAvailableCameraDevices();
	List<String> getUnavailableCameraDevices();
	List<String> getAvailableMicrophoneDevices();
	/**
	 * Of the device lists, only the speaker list declares TelephonyServiceException.
	 */
	List<String> getAvailableSpeakerDevices() throws TelephonyServiceException;
	List<String> getAvailableRingDevices();
	String getCameraDevice();
	/** The resolution the camera captures at. */
	VideoResolution getResolution();
	void setCameraDevice(String device) throws TelephonyServiceException;
	void setMicrophoneDevice(String device) throws TelephonyServiceException;
	void setSpeakerDevice(String device) throws TelephonyServiceException;
	void setRingDevice(String device) throws TelephonyServiceException;
	/**
	 * Sets speaker, microphone and ring devices in one call, in that argument order.
	 */
	void setAudioDevices(String speaker, String microphone, String ring) throws TelephonyServiceException;
	int getBitRate();
	void setBitRate(int bitRate) throws TelephonyServiceException;
	List<Integer> getSupportedBitRates();
	/**
	 * Volumes are read as float but set as double.
	 */
	float getMicrophoneVolume() throws TelephonyServiceException;
	void setMicrophoneVolume(double volume) throws TelephonyServiceException;
	boolean isMicrophoneMuted();
	void setMicrophoneBoostEnabled(boolean enabled) throws TelephonyServiceException;
	float getSpeakerVolume() throws TelephonyServiceException;
	void setSpeakerVolume(double volume) throws TelephonyServiceException;
	void setAlertSoundsEnabled(boolean enabled);
	/**
	 * Each sound setter takes a file name string for one call event.
	 */
	void setHangUpSound(String file) throws TelephonyServiceException;
	void setIncomingRingSound(String file) throws TelephonyServiceException;
	void setOutgoingRingSound(String file) throws TelephonyServiceException;
	void setPauseCallSound(String file) throws TelephonyServiceException;
	void setResumeCallSound(String file) throws TelephonyServiceException;
	void playIncomingRing() throws TelephonyServiceException;
	void stopIncomingRing() throws TelephonyServiceException;
	void playOutgoingRing() throws TelephonyServiceException;
	void stopAudioTest() throws TelephonyServiceException;
	/**
	 * startLocalPreview takes the SWT Canvas for the preview; stopLocalPreview ends it.
	 */
	void startLocalPreview(Canvas canvas) throws TelephonyServiceException;
	void stopLocalPreview() throws TelephonyServiceException;
	void showProperties() throws TelephonyServiceException;
}
