package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that native code calls back when cameras are plugged in or removed, and that tells
 * registered listeners about each change.
 */
public class GIPSWebcamDetector {

	private final GIPSVideo gipsVideo;
	private List cameraList = null;

	private final ArrayList cameraChangeListeners = new ArrayList();

	// Constants indicating whether or not a camera has been removed or added
	// respectively
	private static final int CAMERA_ADDED = 1;
	private static final int CAMERA_REMOVED = 2;

	public static final Logger logger = Logger.getLogger(GIPSWebcamDetector.class.getPackage().getName());
	private static GIPSWebcamDetector instance = null;

	// We want this class to be a singleton, so the constructor will be private
	private GIPSWebcamDetector(GIPSVideo vid) {
		this.gipsVideo = vid;

		// This will initialize the native code (only if it hasn't already been
		// initialized) and then register this class as the class to use for
		// webcam change event callbacks.
		registerWebcamDetector(this);
	}

	// This method is the entry-point for using this class. It will return the
	// singleton instance, creating it if it doesn't exist already.
	public static synchronized GIPSWebcamDetector getInstance(GIPSVideo vid) {
		// Later calls return the first instance and ignore their argument.
		if (instance == null) {
			// Only create a instance if it doesn't already exist
			log("Creating new detector instance");
			instance = new GIPSWebcamDetector(vid);
		}
		return instance;
	}

	// This is the method that all of the native (JNI/C++) code call to notify
	// us a change as occurred
	public void cameraListChanged() {
		// Compares the fresh device list with the stored one and reports each difference before
		// storing the new list.
		log("camera detected");
		try {
			List cameraList = gipsVideo.getCaptureDevices();

			// The first call, with nothing stored yet, reports every present camera as added.
			if (this.cameraList == null) {
				// If there wasn't a list before this (like when the plugin is
				// first initialized), then simple set
				// the list now
				setCameraList(cameraList);
				// We need to notify the listeners of what is in the list now
				notifyListenersOfChanges(null, getCameraList());
			} else {
				// If there was a list from before, we want to notify listeners
				// of a removal/addition/or both
				notifyListenersOfChanges(getCameraList(), cameraList);
				// Now that we've notified the listeners, we should update our
				// list
				setCameraList(cameraList);
			}
		} catch (GIPSVideoException gipse) {
			// A failure to read the devices keeps the stored list unchanged.
			Client.getInstance().videoError(gipse);
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, gipse.getMessage(), gipse);
			}
		}
	}

	public synchronized void addCameraChangeListener(
			CameraChangeListener newCameraListener) {
		log("adding camera listener");

		// A new listener is given the current list at once, but only if a list has already been
		// read.
		getCameraChangeListeners().add(newCameraListener);

		notifyListenerOfCurrentList(newCameraListener);
	}

	public synchronized void removeCameraChangeListener(
			CameraChangeListener cameraListener) {
		// Removing a listener that was never added does nothing.
		if (this.getCameraChangeListeners().contains(cameraListener)) {
			this.getCameraChangeListeners().remove(cameraListener);
			log("cameraChangeListener removed");
		}
	}

	private void notifyRemove(CameraChangeListener listener, String cameraName) {
		listener.cameraDetached(cameraName);
	}

	private void notifyAdded(CameraChangeListener listener, String cameraName) {
		listener.cameraAttached(cameraName);
	}

	private void notifyListeners(int changeType, String cameraName) {
		// A null name is never reported.
		if (cameraName != null && getCameraChangeListeners().size() > 0) {
			Iterator iter = getCameraChangeListeners().iterator();
			while (iter.hasNext()) {
				CameraChangeListener listener = (CameraChangeListener) iter
						.next();
				switch (changeType) {
				case CAMERA_ADDED:
					notifyAdded(listener, cameraName);
					break;
				case CAMERA_REMOVED:
					notifyRemove(listener, cameraName);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Names are matched by exact string equality, so a renamed camera shows up as one removal plus
	 * one addition. With no listeners nothing is compared.
	 */
	private synchronized void notifyListenersOfChanges(List oldList, List newList) {
		if (getCameraChangeListeners().size() > 0) {
			// Compare the list we had before (oldList) with the one we got after
			// (newList)
			// Is there anything in the new list not in the old list? If so,
			// that is an addition
			Iterator iter = newList.iterator();
			while (iter.hasNext()) {
				String cameraName = (String) iter.next();
				boolean inOldList = false;
				// A null old list means every name in the new list counts as added.
				if (oldList != null) {
					for (int i = 0; i < oldList.size(); ++i) {
						if (((String) oldList.get(i)).compareTo(cameraName) == 0) {
							// If we ever find this camera in the oldList,
							// there is nothing to do notify of.
							inOldList = true;
							break;
						}
					}
				}
				if (!inOldList) {
					// If it wasn't in the oldList, then it was added now
					notifyListeners(CAMERA_ADDED, cameraName);
				}
			}
			// Is there anything in the old list not in the new list? If so, that
			// is a removal
			if (oldList != null) {
				iter = oldList.iterator();
				while (iter.hasNext()) {
					String cameraName = (String) iter.next();
					boolean inNewList = false;
					for (int i = 0; i < newList.size(); ++i) {
						if (((String) newList.get(i)).compareTo(cameraName) == 0) {
							// If we ever find this camera in the newList, there
							// is nothing to do notify of.
							inNewList = true;
							break;
						}
					}
					if (!inNewList) {
						// If it wasn't in the newList, then it was removed
						notifyListeners(CAMERA_REMOVED, cameraName);
					}
				}
			}
		}
	}

	private void notifyListenerOfCurrentList(
			CameraChangeListener cameraChangeListener) {
		if (getCameraList() != null) {
			cameraChangeListener.currentListOfCameras(getCameraList());
		}
	}

	private ArrayList getCameraChangeListeners() {
		return this.cameraChangeListeners;
	}

	private List getCameraList() {
		return cameraList;
	}

	private void setCameraList(List cameraList) {
		this.cameraList = cameraList;
	}

	private static void log(String msg) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(msg);
		}
	}

	/*
	 * ---------------------- Native code functions ----------------------
	 */

	static native int registerWebcamDetector(GIPSWebcamDetector phoneGridVideo);

}
