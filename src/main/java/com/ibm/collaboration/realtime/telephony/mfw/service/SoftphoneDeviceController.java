/*
 * Lists this machine's PulseAudio sources as microphones and its sinks as speakers and ring
 * devices, saves the user's choice of each in an instance-scope preference node, and plays alert
 * sounds through a PulseAudioFilePlayer. Each device list is rebuilt from PulseAudio on every
 * call, with the saved choice moved to the front. ring() takes the first ring entry as its output,
 * so setRingDevice decides where the next ring plays. Sound files are checked when they are set
 * and looked up by name when a ring starts. One player is held in _ring, and it is only started or
 * stopped under the instance lock. Camera, volume, bit rate, preview and properties either throw
 * UnsupportedCapabilityException or return an empty list, zero, false or null.
 */
package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.util.PulseAudioDeviceInfo;
import com.ibm.collaboration.realtime.util.PulseAudioFilePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Canvas;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The soft phone's audio devices: the PulseAudio sources (microphones) and sinks (speakers, ring)
 * of this machine, the chosen one of each listed first and kept in the soft phone's preferences,
 * and its alert sounds, rung on the ring device through PulseAudio. The voice engine is not
 * rebuilt: there is no camera, volume, bit rate or audio test.
 */
public class SoftphoneDeviceController implements AudioVideoDeviceController {
	private static final Logger LOGGER = Logger.getLogger(SoftphoneDeviceController.class.getName());
	/**
	 * These are preference keys, not device names. SPEAKER and RING are both filled from the sinks
	 * but are stored apart, so speech and ringing can go to different outputs.
	 */
	private static final String MICROPHONE = "deviceIn", SPEAKER = "deviceOut", RING = "deviceRing"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String NO_ENGINE = "The soft phone has no voice engine"; //$NON-NLS-1$

	private final List<DeviceListener> _listeners = new CopyOnWriteArrayList<DeviceListener>();
	/**
	 * Every value is stored as text, and isFeatureEnabled parses it as a boolean. For example,
	 * setFeature("x", 1) stores "1", and parseBoolean("1") gives false, so only the text "true"
	 * (any case) counts as enabled.
	 */
	private final Map<String, String> _features = new ConcurrentHashMap<String, String>();
	private final Map<String, String> _sounds = new ConcurrentHashMap<String, String>();
	/**
	 * Read only when a ring starts. Turning it off does not stop a ring that is already playing.
	 */
	private boolean _alertSounds = true;
	/**
	 * The player now ringing, or null. It is written only in the synchronized ring() and
	 * stopIncomingRing().
	 */
	private PulseAudioFilePlayer _ring;

	/**
	 * Returns the node for every read and write, so put() and flush() in choose() reach the same
	 * node.
	 */
	private static Preferences preferences() {
		return InstanceScope.INSTANCE.getNode("com.ibm.collaboration.realtime.telephony.softphone"); //$NON-NLS-1$
	}

	/** The display names of the devices, the one chosen under that key (else the default) first. */
	private static List<String> devices(List<PulseAudioDeviceInfo> found, String key) {
		List<String> names = new ArrayList<String>();
		String chosen = preferences().get(key, null);
		for (PulseAudioDeviceInfo device : found) {
			String name = device.getDisplayName();
			// && binds tighter than ||, so a device goes first when it matches the saved name, or
			// when nothing is saved and it is the default. Example: found A (default) then B,
			// saved "B". A is appended, then B is inserted at 0, giving [B, A]. If the saved name
			// matches no present device, nothing moves and PulseAudio's order stands. If two names
			// match, the later one ends up first.
			if (name.equals(chosen) || chosen == null && device.getIsDefault())
				names.add(0, name);
			else
				names.add(name);
		}
		return names;
	}

	private static void choose(String key, String device) throws TelephonyServiceException {
		// Null leaves the earlier choice in place.
		if (device == null)
			return;
		preferences().put(key, device);
		try {
			// Writes the node to its backing store. If this fails, the put above stays in the
			// in-memory node, and only the message of the cause is rethrown.
			preferences().flush();
		} catch (BackingStoreException e) {
			throw new TelephonyServiceException(e.getMessage());
		}
	}

	public void addListener(DeviceListener listener) {
		_listeners.add(listener);
	}

	public void removeListener(DeviceListener listener) {
		_listeners.remove(listener);
	}

	public boolean isCapabilitySupported(String capability) {
		// Only the incoming ring is reported as supported; every other capability name gives
		// false.
		return "playIncomingRing".equals(capability); //$NON-NLS-1$
	}

	public boolean isVideoSupported() {
		return false;
	}

	public boolean isFeatureEnabled(String feature) {
		return Boolean.parseBoolean(_features.get(feature));
	}

	public Object getFeature(String feature) {
		return _features.get(feature);
	}

	public void setFeature(String feature, String value) {
		_features.put(feature, value);
	}

	public void setFeature(String feature, int value) {
		_features.put(feature, Integer.toString(value));
	}

	public List<String> getAvailableCameraDevices() {
		return Collections.emptyList();
	}

	public List<String> getUnavailableCameraDevices() {
		return Collections.emptyList();
	}

	public List<String> getAvailableMicrophoneDevices() {
		return devices(PulseAudioDeviceInfo.getSources(), MICROPHONE);
	}

	public List<String> getAvailableSpeakerDevices() {
		return devices(PulseAudioDeviceInfo.getSinks(), SPEAKER);
	}

	public List<String> getAvailableRingDevices() {
		return devices(PulseAudioDeviceInfo.getSinks(), RING);
	}

	public String getCameraDevice() {
		return null;
	}

	public VideoResolution getResolution() {
		return null;
	}

	public void setCameraDevice(String device) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	public void setMicrophoneDevice(String device) throws TelephonyServiceException {
		choose(MICROPHONE, device);
	}

	public void setSpeakerDevice(String device) throws TelephonyServiceException {
		choose(SPEAKER, device);
	}

	public void setRingDevice(String device) throws TelephonyServiceException {
		choose(RING, device);
	}

	/** The speaker comes first, as the callers (the audio device settings, the telephony UI plug-in) pass it. */
	public void setAudioDevices(String speaker, String microphone, String ring) throws TelephonyServiceException {
		// Each choose() flushes on its own. If the speaker's flush fails, the microphone and ring
		// are not stored.
		choose(SPEAKER, speaker);
		choose(MICROPHONE, microphone);
		choose(RING, ring);
	}

	public int getBitRate() {
		return 0;
	}

	public void setBitRate(int bitRate) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	public List<Integer> getSupportedBitRates() {
		return Collections.emptyList();
	}

	public float getMicrophoneVolume() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	public void setMicrophoneVolume(double volume) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	public boolean isMicrophoneMuted() {
		return false;
	}

	public void setMicrophoneBoostEnabled(boolean enabled) {
		setFeature("microphoneBoost", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public float getSpeakerVolume() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	public void setSpeakerVolume(double volume) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	public void setAlertSoundsEnabled(boolean enabled) {
		_alertSounds = enabled;
	}

	/** The sound's file, or none for null; a file that can't be played (missing or empty) is refused. */
	private void setSound(String sound, String file) throws TelephonyServiceException {
		// Null clears the sound, so ring() then plays nothing for it. The file is checked only
		// here: if it is deleted later, its path is still handed to the player.
		if (file == null)
			_sounds.remove(sound);
		else if (!new File(file).isFile() || new File(file).length() == 0)
			throw new TelephonyServiceException("No sound in " + file); //$NON-NLS-1$
		else
			_sounds.put(sound, file);
	}

	public void setHangUpSound(String file) throws TelephonyServiceException {
		setSound("hangUp", file); //$NON-NLS-1$
	}

	public void setIncomingRingSound(String file) throws TelephonyServiceException {
		setSound("incomingRing", file); //$NON-NLS-1$
	}

	public void setOutgoingRingSound(String file) throws TelephonyServiceException {
		setSound("outgoingRing", file); //$NON-NLS-1$
	}

	public void setPauseCallSound(String file) throws TelephonyServiceException {
		setSound("pause", file); //$NON-NLS-1$
	}

	public void setResumeCallSound(String file) throws TelephonyServiceException {
		setSound("resume", file); //$NON-NLS-1$
	}

	/** Rings the sound on the ring device, again each second, until stopped. */
	private synchronized void ring(String sound) {
		// Stops any ring already playing, incoming or outgoing, before deciding whether to play. A
		// call with alerts off or no file therefore still silences the old ring. The lock is
		// reentrant, so calling this synchronized method from here does not block.
		stopIncomingRing();
		String file = _sounds.get(sound);
		if (!_alertSounds || file == null)
			return;
		// This queries PulseAudio again, so the first entry is the saved ring sink, or the default
		// when none is saved. With no sinks, the player is given a null device.
		List<String> ring = getAvailableRingDevices();
		_ring = new PulseAudioFilePlayer(new File(file), ring.isEmpty() ? null : ring.get(0), 0L, 1000L);
		_ring.startPlaying();
		LOGGER.log(Level.FINE, "ringing {0}", file); //$NON-NLS-1$
	}

	public void playIncomingRing() {
		ring("incomingRing"); //$NON-NLS-1$
	}

	/**
	 * There is only one player, so this also stops an outgoing ring.
	 */
	public synchronized void stopIncomingRing() {
		if (_ring != null)
			_ring.stopPlaying();
		_ring = null;
	}

	public void playOutgoingRing() {
		ring("outgoingRing"); //$NON-NLS-1$
	}

	public void stopAudioTest() {
		// There is no separate audio test; this only silences a ring.
		stopIncomingRing();
	}

	public void startLocalPreview(Canvas canvas) throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}

	/**
	 * Nothing to stop, since startLocalPreview never starts a preview.
	 */
	public void stopLocalPreview() {
	}

	public void showProperties() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(NO_ENGINE);
	}
}
