package com.ibm.collaboration.realtime.appshare.host.grabbers;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.collaboration.realtime.appshare.host.Grabber;
import com.ibm.collaboration.realtime.appshare.host.ParticipantInfo;
import com.ibm.collaboration.realtime.appshare.host.RegionSelector;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.UpdateListener;
import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.ASToolbar;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An Abstract representation of a grabber which will produce application sharing
 * updates from the shared application
 * 
 */
public abstract class AbstractGrabber implements Grabber, Runnable {
	/** Logger */
	static protected final Logger logger = Logger.getLogger(AbstractGrabber.class.getName());

	/** Name of the grabber thread */
	public static final String THREAD_NAME = "Grabber Thread";

	/**
	 * Minimum gap in milliseconds between two position-only cursor updates; a new cursor image is
	 * sent at once regardless of this interval.
	 */
	private static final int MOUSE_UPDATE_INTERVAL = 250;

	// state of the last mouse and toolbar updates
	protected long mouseUpdateTimestamp = 0;
	/**
	 * True once the current position has been sent; cleared when the pointer moves during the
	 * throttle window, so the move is sent once the interval elapses.
	 */
	protected boolean sentLastCursorUpdate = false;
	protected ASPoint previousCursorPosition = null;
	/**
	 * Id of the last cursor image received; position-only updates reuse it.
	 */
	protected long cursorImageId = 0;
	protected boolean stopSharingLastPressedState = false;
	protected boolean switchToLastPressedState = false;
	protected boolean allowControlLastPressedState = false;

	/** Is running */
	private boolean isRunning = true;

	/** Is paused */
	private boolean paused = false;

	/** Update Listeners */
	private List<UpdateListener> listeners = null;

	/** Region Selector */
	private RegionSelector regionSelector = null;

	/** Mouse Capturer */
	private MouseCapturer _mouseCapturer = null;

	/** window tracker */
	private AppTracker _windowTracker = null;

	/** host toolbar */
	private ASToolbar _toolbar = null;

	/**
	 * Sets the 'mouseCapturer' used to produce mouse updates.
	 * 
	 * @param mouseCapturer
	 */
	public void setMouseCapturer(MouseCapturer mouseCapturer) {
		_mouseCapturer = mouseCapturer;
	}

	public void setToolbar(ASToolbar toolbar) {
		this._toolbar = toolbar;
	}

	/**
	 * Sets the 'windowTracker' used for window updates and to map
	 * the mouse position into the captured area.
	 * 
	 * @param windowTracker the tracker of the shared window
	 */
	public void setWindowTracker(AppTracker windowTracker) {
		_windowTracker = windowTracker;
	}

	public RegionSelector getRegionSelector() {
		return regionSelector;
	}

	/**
	 * The default implementation of setBandwidthTracker is a no-op.
	 * You must override this method in the derived class if you want
	 * grabber to adapt to continuously changing network bandwidth.
	 * @param tracker
	 *            the object that tracks effective network bandwidth.
	 */
	public void setBandwidthTracker(EffectiveNetworkBandwidth tracker) {
		// no impl
	}

	/**
	 * start the thread
	 * 
	 * @param properties start properties
	 */
	public void start(Properties properties) {
		// The subclass reads the selector on every image update, so starting without one would
		// fail on the grabber thread instead of here.
		if (getRegionSelector() == null) {
			throw new IllegalArgumentException("RegionSelector needs to be set before calling start()");
		}
		this.setIsRunning(true);
		Thread t = new Thread(this, THREAD_NAME);
		// Minimum priority lets screen scraping yield to the rest of the host application.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * indicate that the thread should stop
	 */
	public synchronized void stop() {
		if (this.isRunning()) {
			this.setIsRunning(false);
			// Wakes any thread waiting on this monitor so it sees the stopped state promptly.
			this.notifyAll();
		}
	}

	/**
	 * stop generating additional updates
	 */
	public synchronized void pause() {
		this.setPaused(true);
	}

	/**
	 * start generating updates
	 */
	public synchronized void resume() {
		this.setPaused(false);
	}

	public void playKeyboardEvent(int flags, int keyCode, int keyAction) {
	}

	public void setIsRemoteControlAllowed(boolean isRemoteControlAllowed) {
		// no-op
	}

	public void updateGiveControlList(ParticipantInfo[] emailList) {
		// no-op
	}

	public int convertPhysicalToDPIScaledCoordinateX(int nativeX, int nativeY) {
		return nativeX;
	}

	public int convertPhysicalToDPIScaledCoordinateY(int nativeX, int nativeY) {
		return nativeY;
	}

	public void setScreenSharingProperties(AppshareHostingParameters params) {

	}

	/**
	 * end the thread
	 */
	public void destroy() {
		this.stop();
	}

	/**
	 * repeatedly send update data as long as the thread is running.
	 */
	public void run() {
		// Priority per iteration: a toolbar change, then a window change, then an image update.
		// Toolbar and window updates restart the loop, so they skip the mouse check for that pass.
		Update u;

		try {
			while (this.isRunning()) {
				if (!this.isPaused()) {
					if (null != (u = this.getToolbarUpdate())) {
						this.sendUpdate(u);
						continue;
					} else if (null != (u = getWindowUpdate())) {
						this.sendUpdate(u);
						continue;
					} else if (null != (u = this.getImageUpdate())) {
						this.sendUpdate(u);
					}
					// The mouse is checked after an image update, or when no update was produced,
					// so cursor moves are sent even when the screen is idle.
					if (null != (u = this.getMouseUpdate())) {
						this.sendUpdate(u);
					}
				} else {
					try {
						// While paused the loop polls every 250 ms; stop() is only seen after the
						// current sleep ends.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						// just ignore; the loop checks isRunning() again.
					}
				}
			}
		} catch (IOException iox) {
			// Any IOException from a subclass ends the grabber thread for good. The thread is not
			// restarted.
			logger.log(Level.INFO, "run(): Error getting updates -- thread stopped", iox);
		}
	}

	// methods defined by children
	public abstract Update getImageUpdate() throws IOException;

	/**
	 * getWindowUpdate
	 * 
	 * @return null on no update or errors
	 */
	private Update getWindowUpdate() {
		Update update = null;
		if (_windowTracker != null) {
			update = _windowTracker.getUpdate();
		}
		return update;
	}

	/**
	 * getMouseUpdate
	 * 
	 * @return null on no update or errors
	 */
	private Update getMouseUpdate() {
		Update update = null;
		if (_mouseCapturer != null) {
			// translate into captured window coordinates.
			ASPoint pt = ScreenToCapturedWindow(_mouseCapturer.getCurrentPosition());
			// Passes true when no cursor has been sent yet, so the first call can ask for the
			// image.
			byte[] cursorImage = _mouseCapturer.getCursorImage(previousCursorPosition == null);

			boolean sendCursorUpdate = false;

			long currentTimestamp = System.currentTimeMillis();

			// check if the mouse cursor position needs to be updated
			if (cursorImage == null) {
				// not enough time has elapsed
				if (mouseUpdateTimestamp + MOUSE_UPDATE_INTERVAL > currentTimestamp
						// mouse position has not changed, and a previous update was captured
						|| (pt.equals(previousCursorPosition) && sentLastCursorUpdate)) {
					sendCursorUpdate = false;
					// if mouse position has changed, previous update wasn't captured
					if (!pt.equals(previousCursorPosition)) {
						sentLastCursorUpdate = false;
					}
				} else {
					sendCursorUpdate = true;
				}
			} else {
				// A new cursor image is always sent, ignoring the interval.
				cursorImageId = _mouseCapturer.getCursorId();
				sendCursorUpdate = true;
			}

			if (sendCursorUpdate) {
				// cursorImage is null for position-only updates.
				update = new Update(cursorImage, pt.getX(), pt.getY(), cursorImageId);
				previousCursorPosition = pt;
				sentLastCursorUpdate = true;
				mouseUpdateTimestamp = currentTimestamp;
			}
		}
		return update;
	}

	/**
	 * getToolbarUpdate
	 * 
	 * @return null on no update or errors
	 */
	private Update getToolbarUpdate() {
		Update update = null;
		if (_toolbar != null) {
			// button 1: stop sharing
			boolean stopSharingPressedState = _toolbar.isButtonPressed(1);
			// Only one toolbar button change is reported per call; other pending changes are
			// picked up on later loop passes.
			if (stopSharingPressedState != stopSharingLastPressedState) { // state has changed, send update
				update = new Update(stopSharingPressedState, 1);
				stopSharingLastPressedState = stopSharingPressedState;
			} else { // check next button
				// button 2: switch to
				boolean switchToPressedState = _toolbar.isButtonPressed(2);
				if (switchToPressedState != switchToLastPressedState) { // state has changed, send update
					update = new Update(switchToPressedState, 2);
					switchToLastPressedState = switchToPressedState;
				} else {
					// button 3: allow control
					boolean acPressedState = _toolbar.isButtonPressed(3);
					if (acPressedState != allowControlLastPressedState) { // state has changed, send update
						String dropDownMenuSelection = null;
						if (acPressedState) {
							// The drop-down selection is read only when the button goes down; a
							// release sends null.
							dropDownMenuSelection = _toolbar.getButtonDropDownMenuSelection(3);
						}
						update = new Update(acPressedState, 3, dropDownMenuSelection);
						allowControlLastPressedState = acPressedState;
					}
				}
			}
		}
		return update;
	}

	private ASPoint ScreenToCapturedWindow(ASPoint screenPosition) {
		ASPoint capturedWindowPosition = null;
		// Only called from getMouseUpdate when _mouseCapturer is set; without a window tracker
		// the screen position is used as is.
		CaptureArea capturedArea = _windowTracker == null ? null : _windowTracker.getCurrentlyTrackedCaptureArea();
		if (capturedArea == null) {
			capturedWindowPosition = screenPosition;
		} else {
			// The bounds are inclusive on both ends, so a point exactly at x + width still maps
			// inside the area.
			if (screenPosition.getX() >= capturedArea.getX()
					&& screenPosition.getX() <= capturedArea.getX() + capturedArea.getWidth()
					&& screenPosition.getY() >= capturedArea.getY()
					&& screenPosition.getY() <= capturedArea.getY() + capturedArea.getHeight()) {
				capturedWindowPosition = new ASPoint(screenPosition.getX() - capturedArea.getX(), screenPosition.getY() - capturedArea
						.getY());
			} else {
				// (-1, -1) marks a pointer outside the captured area.
				capturedWindowPosition = new ASPoint(-1, -1);
			}
		}
		return capturedWindowPosition;
	}

	public synchronized void addUpdateListener(UpdateListener ul) {
		this.getListeners().add(ul);
	}

	public synchronized void removeUpdateListener(UpdateListener ul) {
		this.getListeners().remove(ul);
	}

	protected synchronized List<UpdateListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<UpdateListener>(10);
		}
		return listeners;
	}

	protected void sendUpdate(Update u) {
		// Delivery works on a copy of the list, so listeners added or removed during delivery do
		// not affect this round. The snapshot is taken while this object's lock is held; delivery
		// runs without the lock.
		List<UpdateListener> tList = new ArrayList<UpdateListener>(this.getListeners());
		for (Iterator<UpdateListener> iT = tList.iterator(); iT.hasNext();) {
			u.deliver(iT.next());
		}
	}

	private synchronized boolean isRunning() {
		return this.isRunning;
	}

	private synchronized void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	private synchronized boolean isPaused() {
		return this.paused;
	}

	private synchronized void setPaused(boolean isPaused) {
		this.paused = isPaused;
	}

	/**
	 * Set the 'regionSelector' this 'Grabber' will use
	 * 
	 * @param regionSelector this 'Grabber' will use
	 */
	public void setRegionSelector(RegionSelector regionSelector) {
		this.regionSelector = regionSelector;
	}
}
