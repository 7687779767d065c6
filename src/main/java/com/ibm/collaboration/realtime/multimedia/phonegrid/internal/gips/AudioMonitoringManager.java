/*
 * Keeps one shared instance that turns audio monitoring on and off through native calls and passes
 * each captured audio buffer to the registered AudioMonitoringListener objects. enableMonitoring
 * starts playback monitoring and starts recording monitoring only if playback returned 0.
 * disableMonitoring stops the two in the same order. currentlyMonitoring changes only when the
 * final status is 0. Each native start call receives a MediaProcessingCallback for one direction,
 * and its process method forwards to processMedia, which copies the listener set under the lock
 * and then calls each listener.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioMonitoringManager {

	/**
	 * Tells processMedia which buffer came from which callback, so it can choose between
	 * processPlayback and processRecording.
	 */
	private enum Direction {
		PLAYBACK,
		RECORDING
	}
	
	private final static Logger logger = Logger.getLogger(AudioMonitoringManager.class.getCanonicalName());
	
	/**
	 * Created when the class loads. The private constructor keeps this the only instance, which
	 * callers reach through getAudioMonitoringManager.
	 */
	static private AudioMonitoringManager audioMonitoring = new AudioMonitoringManager();
	
	/**
	 * Guarded by this. Because it is a set, a listener added twice is stored once and is called
	 * once per buffer.
	 */
	private Set listeners = new HashSet();
	private boolean currentlyMonitoring = false;
	
	/**
	 * One callback per direction, created once and passed to the matching native start call.
	 */
	private MediaProcessingCallback playbackCallback = new MediaProcessingCallback(Direction.PLAYBACK);
	private MediaProcessingCallback recordingCallback = new MediaProcessingCallback(Direction.RECORDING);
	
	private AudioMonitoringManager() {		
	}
	
	public static AudioMonitoringManager getAudioMonitoringManager() {
		return audioMonitoring;
	}
	
	public synchronized void addListener(AudioMonitoringListener l) {
		listeners.add(l);
	}
	
	public synchronized void removeListener(AudioMonitoringListener l) {
		listeners.remove(l);
	}
	
	public synchronized void enableMonitoring() {
		if (!currentlyMonitoring) {
			// 0 = success, -1 = error, -2 = not attempted
			int status = -2; 
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Enabling audio monitoring APIs");
			}
			try {
				status = startPlaybackMonitoring(playbackCallback);		
			} catch (Throwable t) {
				// trap any exceptions raised by the native call here
				logger.log(Level.SEVERE, t.getLocalizedMessage(), t);
			}
			// Recording is attempted only when playback returned 0. A non-zero result from either
			// call leaves currentlyMonitoring unchanged.
			if (status == 0) {
				try {
					status = startRecordingMonitoring(recordingCallback);
				} catch (Throwable t) {
					// trap any exceptions raised by the native call here
					logger.log(Level.SEVERE, t.getLocalizedMessage(), t);
				}				
			}
			// For -1, the engine's last error is looked up and logged. Other non-zero values are
			// not logged here.
			if (status == -1) {
				logger.log(Level.SEVERE, GIPSErrorObserver.getMsg(GIPSGeneral.GIPSVE_LastError()));
			} else if (status == 0) {
				currentlyMonitoring = true;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Successfully enabled audio monitoring APIs");
				}
			}
		}
	}
	
	public synchronized void disableMonitoring() {
		if (currentlyMonitoring) {
			// 0 = success, -1 = error, -2 = not attempted
			int status = -2; 
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Disabling audio monitoring APIs");
			}
			try {
				status = stopPlaybackMonitoring();
			} catch (Throwable t) {
				// trap any exceptions raised by the native call here
				logger.log(Level.SEVERE, t.getLocalizedMessage(), t);
			}
			// Mirrors enableMonitoring: recording is stopped only if stopping playback returned 0,
			// and the flag is cleared only on a final status of 0.
			if (status == 0) {
				try {
					status = stopRecordingMonitoring();
				} catch (Throwable t) {
					// trap any exceptions raised by the native call here
					logger.log(Level.SEVERE, t.getLocalizedMessage(), t);
				}
			}
			if (status == -1) {
				logger.log(Level.SEVERE, GIPSErrorObserver.getMsg(GIPSGeneral.GIPSVE_LastError()));
			} else if (status == 0) {
				currentlyMonitoring = false;
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Successfully disabled audio monitoring APIs");
				}
			}
		}
	}
	
	public boolean isMonitoringEnabled() {
		return currentlyMonitoring;
	}
	
	/**
	 * The listeners are copied to an array under the lock. Listeners can therefore add or remove
	 * themselves during a callback without a ConcurrentModificationException, and no listener code
	 * runs while holding the manager's lock. sourceId is not passed on to listeners.
	 */
	protected void processMedia(Direction d, int sourceId, short[] pcmLeftChannel, short[] pcmRightChannel, 
								int length, int freq, boolean stereo) {
		AudioMonitoringListener[] listenerArray = null;
		synchronized (this) {
			listenerArray = (AudioMonitoringListener[])listeners.toArray(new AudioMonitoringListener[0]);
		}
		for (int i = 0; i < listenerArray.length; i++) {
			if (d == Direction.PLAYBACK) {
				listenerArray[i].processPlayback(pcmLeftChannel, pcmRightChannel, length, freq, stereo);
			} else if (d == Direction.RECORDING) {
				listenerArray[i].processRecording(pcmLeftChannel, pcmRightChannel, length, freq, stereo);
			}
		}
	}

	private native int startPlaybackMonitoring(MediaProcessingCallback callback);
	
	private native int stopPlaybackMonitoring();
	
	private native int startRecordingMonitoring(MediaProcessingCallback callback);
	
	private native int stopRecordingMonitoring();
	
	protected class MediaProcessingCallback {
		Direction direction;
		private MediaProcessingCallback(Direction direction) {
			this.direction = direction;
		}
		/**
		 * Catches Throwable, so an exception thrown by a listener is logged and does not propagate
		 * to whoever invoked the callback.
		 */
		protected void process(int sourceId, short[] pcmLeftChannel, short[] pcmRightChannel, int length, int frequency, boolean stereo) {
			try {
				processMedia(direction, sourceId, pcmLeftChannel, pcmRightChannel, length, frequency, stereo); 
			} catch (Throwable t) {
				logger.log(Level.SEVERE, t.getLocalizedMessage(), t);
			}
		}
	}
	
}
