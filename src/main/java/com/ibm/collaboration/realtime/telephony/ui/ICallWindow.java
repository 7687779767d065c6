package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBarBase;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantsViewerEx;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallTitleBar;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * A window for displaying the status of the active call.
 */
public interface ICallWindow extends ICallActionControl {
		/** the name that is affixed to the property changed message when a participant is added to a call window **/
	public final static String PARTICIPANT_ADDED = "PARTICIPANT_ADDED"; //$NON-NLS-1$
		/** the video add or remove call back **/
	public final static String VIDEO_ADDED = "VIDEO_ADDED"; //$NON-NLS-1$
		/** the image and initials extended shape view **/
	public final static String IMAGE_VIEW = "IMAGE_VIEW"; //$NON-NLS-1$
		/** the name that is affixed to the property changed message when a participant is removed from a call window **/
	public final static String PARTICIPANT_REMOVED = "PARTICIPANT_REMOVED"; //$NON-NLS-1$

	/** the name of the preference for displaying the participants section of the window **/
	public final static String PREF_DISPLAY_PARTICIPANTS = "displayParticipants"; //$NON-NLS-1$

	/**
	 * Name of the property change fired when the call window's call becomes disconnected;
	 * listeners compare the event's property name against this value.
	 */
	public static final String PROPERTY_DISCONNECTED = "disconnected"; //$NON-NLS-1$


	/** Maximum number of visual participants that can be displayed in the multi party call window at a given time **/
	public static final int IMAGE_VIEW_LIMIT = 7;


	/**
	 * @return true if video is involved in the call
	 */
	public boolean hasVideo();

	/**
	 * @return true if the call is an incoming call, false if not
	 */
	public boolean isIncomingCall();

	/**
	 * @return true if the call is a multi-party call, false if not
	 */
	public boolean isConferenceCall();

	/**
	 * @return true if the call is active
	 */
	public boolean isConnected();

	/**
	 * @return true if this is an incoming call which is declined, false if not
	 */
	public boolean isDeclined();

	/**
	 * @return true if the call has been accepted by the user, false if not
	 */
	public boolean isCallAccepted();

	/**
	 * @return true if the call has been paused by the user, false if not
	 */
	public boolean isCallPaused();

	/**
	 * Sets whether the call is active
	 * @param connected true if the call is active
	 */
	public void setConnected(boolean connected);

	/**
	 * Sets whether this is an incoming call which is declined
	 * @param declined
	 */
	public void setDeclined(boolean declined);

	/**
	 * Returns the helper implementation for this window
	 */
	public ICallWindowHelper getHelper();

	/**
	 * Adds a property change listener.
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a property change listener.
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @return the backend id of this call
	 */
	public String getCallID();

	/**
	 * @return returns true if the quick view has Pictures and Initials or false if it has a Talkative view
	 */
	public boolean isImageView();

	/**
	 * Reports whether a camera can be used for this window's call, which decides whether video can
	 * be offered.
	 */
	boolean isVideoCameraAvailable();


	/**
	 * True when a local video canvas is in place to render the local camera picture.
	 */
	public boolean isLocalVideoCanvasAvailable();

	public Shell getShell();

	/**
	 * Canvas showing the local camera picture; it is released together with the remote canvas by
	 * disposeVideoCanvases.
	 */
	public Canvas getLocalVideoCanvas();

	public void setLocalVideoCanvas(Canvas canvas);


	/**
	 * Canvas showing the remote party's video; it is released together with the local canvas by
	 * disposeVideoCanvases.
	 */
	public Canvas getRemoteVideoCanvas();

	public void setRemoteVideoCanvas(Canvas canvas);

	/**
	 * Disposes the video canvases of this window.
	 */
	public void disposeVideoCanvases();

	/**
	 * @return true if the shell is maximized
	 */
	public boolean isShellMaximized();


	/**
	 * @return true if the shell was closed successfully
	 */
	public boolean close();

	/**
	 * @return true if the call is a video call, false otherwise
	 */
	public boolean isVideoCall();

	/**
	 * Resize the call window, notifying the video canvas controller
	 */
	public void scheduleResize();

	/**
	 * @param showImageView
	 * Used to show or hide the Image View
	 */
	public void showImageView(boolean showImageView);

	/**
	 * @param doNotClose true to keep the call from closing the camera
	 */
	public void setDoNotClose(boolean doNotClose);


	/**
	 * @param notDefaultClose true if the camera is not to be closed the default way
	 */
	public void setNotDefaultClose(boolean notDefaultClose);



	/**
	 * Menu manager behind this window's menu, for contributing or updating actions.
	 */
	public MenuManager getMenuManager();

	/**
	 * True when the window stands for an incoming call that was not answered.
	 */
	public boolean isMissedCall();

	public boolean isVoiceChat();

	/**
	 *
	 * @param ice
	 *
	 */
	public void setIncomingCall(IncomingCallEvent ice);

	/**
	 *
	 * @param  endPoint
	 *
	 */
	public void acceptCall(EndpointDescriptor endPoint);

	/**
	 *
	 * @return the alternative devices
	 *
	 */
	public List<EndpointDescriptor> getAlternativeDevices();

	/**
	 *
	 * @return String caller name
	 *
	 */
	public String getCallerName();

	/**
	 * True when the participants section of the window is collapsed; its shown state is tied to
	 * the PREF_DISPLAY_PARTICIPANTS preference.
	 */
	public boolean isParticipantAreaCollapsed();

	/**
	 * Shows or hides the participants section of the window.
	 */
	public void displayParticipantArea(boolean outDisplayParticipants);

	public void updateCallWindowUI();

	/**
	 * Opens the window and returns the window's open result code.
	 */
	public int open();

	public void redrawActionBar();

	public WindowUtils getWindowUtils();

	/**
	 *
	 * @return the name of the call
	 */
	public String getName();

	/**
	 * Writes this window's state to the given writer, for diagnostic output.
	 */
	public void write(PrintWriter out);

	public void setMissedCall(boolean newMissedCall);

	public void recreateButtonArea();

	/**
	 * Keeps the video canvases so a later video session can reuse them; returns whether they were
	 * kept.
	 */
	public boolean storeVideoCanvasesForReuse();

	/**
	 * Builds the video part of the window for the given call; throws if the telephony service
	 * fails.
	 */
	public void startVideoUI(Call call) throws TelephonyServiceException;

	public void toggleFullScreen();
	
	public CallActionBarBase getCallActionBar();
		
	public CallTitleBar getCallTitleBar();
	
	public CallParticipantsViewerEx getParticipantViewer();
	
	/**
	 * Called when a participant joins; listeners see this as a PARTICIPANT_ADDED property change.
	 */
	public void participantAdded(String path);
}
