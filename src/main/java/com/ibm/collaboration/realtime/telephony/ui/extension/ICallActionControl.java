package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * This interface is used to expose call action related functionality to ui extension points.
 * Clients of this interface can query/update the state of the underlying call & UI.
 * Clients must also be informed of certain state changes in the underlying call & UI.
 *
 */
public interface ICallActionControl
{
	/**
	 * @return The {@link Call} instance associated with this control.
	 */
	public Call getCall();

	/**
	 * @return The {@link Shell} associated with this control.
	 */
	public Shell getControlShell();
	
	/**
	 * @return The local {@link ParticipantInternal} instance associated with the call.
	 */
	public ParticipantInternal getLocalParticipant();
	
	/**
	 * @return The {@link IncomingCallEvent} instance associated with this control.
	 */
	public IncomingCallEvent getIncomingCallEvent();
	
	/**
	 * @return current title
	 */
	public String getTitle();
	
	/**
	 * @return All the other participants associated with the call apart from local participant.
	 */
	public ParticipantInternal[] getParticipants();
	
	/**
	 * @return whether a chat message has been received.
	 */
    public boolean isChatMsgReceived();
    
    /**
     * Set whether a chat message has been received.
     * @param msgReceived
     */
    public void setChatMsgReceived(boolean msgReceived);

	/**
	 * @return whether the call is a conference.
	 */
	public boolean isConference();
	
	/**
	 * @return whether the call is connected.
	 */
	public boolean isConnected();
	
	/**
	 * @return remoteVideoCanvas
	 */
	public Canvas getRemoteVideoCanvas();
	/**
	 * @param remoteVideoCanvas
	 */
	public void setRemoteVideoCanvas(Canvas remoteVideoCanvas);
	/**
	 * @return localVideoCanvas
	 */
	public Canvas getLocalVideoCanvas();
	/**
	 * @param localVideoCanvas
	 */
	public void setLocalVideoCanvas(Canvas localVideoCanvas);
	/**
	 * @return whether the local video canvas is available.
	 */
	public boolean isLocalVideoCanvasAvailable();
	/**
	 *  Pause/Resume the local & remote video.
	 */
	public void pauseResumeVideo();
	/**
	 * Hide/show the local video.
	 */
	public void hideShowLocalVideo();
	
	/**
	 * Start & setup the audio visual UI.
	 */
	public void startVideoUI();
	/**
	 * Stop & teardown the audio visual UI.
	 */
	public void stopVideoUI();
	/**
	 * Stop the media session associated with the call.
	 * @param call
	 * @param escalate
	 */
	public void stopCall(Call call, boolean escalate);
	
	/**
	 * Start the media session associated with the call.
	 * @param call
	 */
	public void startVideo(Call call);
	/**
	 * Stop the media session associated with the call.
	 * @param call
	 */
	public void stopVideo(Call call);

	/**
	 * Toggle the window to fullscreen/normalScreen.
	 */
	public void toggleFullScreenMode();
	/**
	 * @return whether the window is maximized.
	 */
	public boolean isMaximized();
	
	/**
	 * Open the adjust sound dialog.
	 */
	public void openAdjustSoundDialog();
	/**
	 * Open the AV hardware settings dialog.
	 */
	public void openAVHardwareSettingsDialog();
	/**
	 * Open the invite dialog.
	 */
	public void openInviteDialog();
	/**
	 * Open the video statistics dialog.
	 */
	public void openVideoStatisticsDialog();
	/**
	 * Update the UI associated with this control.
	 */
	public void updateControlUI();
	/**
	 * Do resize control
	 */
	public void doControlResize();
	/**
	 * @return the call action tool bar.
	 */
	public CallActionToolBar getCallActionToolBar();
	
	/**
	 * @return the plugin id.
	 */
	public String getPluginId();
	/**
	 * @return whether the local video is shown.
	 */
	public boolean getIsLocalVideoShown();

    /**
     * Returns a list of allowed video layouts
     * 
     * @return a list of layout descriptions.
     */
    public List<String> getAllowedVideoLayouts();
    
    /**
     * Returns the description of the currently selected video layout.
     */
    public String getSelectedVideoLayout();

    /**
     * Changes to the given video layout.
     * @param layout the video layout to set, as a description
     */
    public void setVideoLayout(String layout);

    /**
     * This method returns whether a user is a moderator of a meeting.
     */
    public boolean isModerator();

    /**
     * This method returns whether the meeting is in Lecture Style mode
     * @return
     */
    public boolean isLectureStyleMeeting();

    /**
     * This method returns whether a given participant is a presenter.
     * @param anID
     * @return boolean
     */
    public boolean isPresenter(String anID);
    
    /**
     * Opens the Call Transfer invite dialog
     */
    public void openSipTransferInviteDialog();

    
}
