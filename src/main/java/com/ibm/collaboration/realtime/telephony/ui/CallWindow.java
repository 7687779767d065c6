/*
 * Shows one call (audio, video, conference or an unanswered incoming call) in a JFace window and
 * keeps that window in step with the call. The constructor resolves the Call, either from an
 * incoming-call event or from an existing call. It then registers the window as a listener on the
 * call and on the call's capability manager, and hands event bookkeeping to a CallWindowHelper.
 * createContents builds a FormLayout stack of an optional incoming header and title bar, the
 * gear-menu toolbar area, the action buttons and the participants viewer. Answering rebuilds that
 * stack through acceptCall and recreateButtonArea. Call events are first processed by the helper
 * on the caller's thread, then the title, tray and dialogs are refreshed on the display thread.
 * Video is started by background jobs that wait for a remote canvas, and the window position can
 * be saved as JSON in the plugin's dialog settings.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.actions.CallSystemTray;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AVHardwareSettingsDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.PerformanceStatusDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonySipTransferInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBar;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBarBase;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBarPrototype;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantCanvas;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantVideoCanvas;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantsViewerEx;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallTitleBar;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionGearMenuToolBar;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallWindowGearMenuToolBarRenderer;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.internal.isa.util.ISAComponentSummary;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * CallWindow is the shell that contains the CallParticipantCanvas.  It is created and opened for an incoming call.
 * It is also opened for a placed call if the call is successfully dialed or alerted.
 */
public class CallWindow extends Window implements ICallWindow, CallListener, PropertyChangeListener, ICallActionControl, ISAComponentSummary
{
	/**
	 * Resize job shared by the whole window through one instance; scheduleResize queues it with a
	 * 200 ms delay. It does nothing while the participant area is collapsed or once the shell is
	 * gone.
	 */
	private class ResizeWindowUIJob extends UIJob {
		public ResizeWindowUIJob(String name) {
			super(name);
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (_participantAreaCollapsed) {
				return Status.OK_STATUS;
			}
			final Shell s = getShell();
			if (s != null && !s.isDisposed()) {
				// On Mac the resize is posted once more to the display queue instead of running
				// inside this job's own UI-thread call.
				if (OSUtils.isMac()) {
					resizeWindowSync();
				} else {
					resizeWindow();
				}
			}
			return Status.OK_STATUS;
		}
		
		private void resizeWindowSync() {
			// use display exec so we can update UI without blocking
	    	Display.getDefault().asyncExec(new Runnable()
		    {
				public void run() {
					resizeWindow();
				}				
			});
		}
	}
    
    /**
     * Created once per window, so every resize request for this window goes through the same job
     * object.
     */
    private ResizeWindowUIJob _resizeWindowUIJob = new ResizeWindowUIJob(ResizeWindowUIJob.class.getName());

	static final String CNAME = CallWindow.class.getName();
    static final Logger _logger = Logger.getLogger(CNAME);
    /**
     * Non-null only while the window represents an unanswered incoming call; isIncomingCall is
     * derived from it. acceptCall and setConnected(true) clear it, which switches most layout and
     * close branches to the dialed-call path.
     */
    private IncomingCallEvent _incomingCall;
    /**
     * Holds participant state, processes call events and owns the delayed update-UI job used by
     * updateCallWindowUI.
     */
    private CallWindowHelper _helper;
    private CallSystemTray _callTrayItem;
    
    private Menu _menuBar;
    private CallActionGearMenuToolBar _callGearMenu = null;

    // Layout containing participants etc.
    private Composite _contentArea;
    // main button area
    private Composite _actionButtonArea;
    // Layout containing participants composite.
    private Composite _participantsArea;   
    // Gear menu tool bar area.
    private Composite ibmBlackArea;
    private CallParticipantsViewerEx _participantArea;
    private CallTitleBar _callTitleBar;
    private CallActionBarBase _actionBarArea;
    private MenuManager _menuManager;
    /**
     * True for outgoing calls from createContents onward, and for incoming calls once they are
     * accepted; acceptCall(device) and callAccepted use it as a run-once guard.
     */
    private boolean _callAccepted;
    private boolean _connected;
    private EndCallDialog _endCallDialog;
    /**
     * When set, close skips both the incoming reject/voicemail path and the end-call dialog and
     * goes straight to the full teardown.
     */
    private boolean _notdefaultclose;
    /**
     * Set when the user picks Minimize in the end-call dialog; the shell is then hidden rather
     * than closed.
     */
    private boolean _donotclose;
    
    /**
     * Only ever changes from false to true, inside updateForceCloseOnServiceTerminated.
     */
    private boolean _forceCloseOnServiceTerminated = false;
    
    /**
     * Set by setDeviceInUse and consumed once by redrawActionButtonArea, which then rebuilds the
     * buttons.
     */
    private boolean _redrawActionButtons;
    private boolean _missedCall;
    private boolean _requestingVideo;
    private boolean _startingVideo;
    
    /**
     * True shows participants as images, false as a list; loadprefs sets it from the
     * "participantView" preference (1 means list).
     */
    private boolean _imageView;
    /**
     * Dialogs keyed by participant id, created lazily on first store so the maps stay null when no
     * dialog was opened.
     */
    private Hashtable<String, AdjustSndDialog> _participantsSoundAdjDialogs;
	private Hashtable<String, AVHardwareSettingsDialog> _participantsAVHardwareDialogs;
    private DialPad dialPad;
    
	private TelephonyInviteDialog _inviteDialog;
    private TelephonySipTransferInviteDialog _transferInviteDialog;

    private boolean _maximized;
    private WindowUtils _winutil;
	
	private Call _call;
    
    private PropertyChangeSupport _propertySupport;
    
    private Canvas _remoteVideoCanvas;
    private Canvas _localVideoCanvas;
    private boolean _showLocalVideoCanvas = true;
	private boolean _chatMsgReceived;
	private boolean _participantAreaCollapsed;
	private boolean _videoCall;
	private boolean _declined;

	/**
	 * Last error text and the time it was shown, used by canDisplayError to hold back repeats
	 * within 2000 ms.
	 */
	private String _lastDisplayedMessage = null; 
	private long _lastDisplayedTime;
	
	/**
	 * Counts open resume-video questions; the question is shown only while this is 0, so unmute
	 * events arriving while one is open do not stack a second one.
	 */
	private int _resumeVideoDisplayedCount = 0;
	
	private boolean _voiceChat;
	
	/**
	 * Makes closeAssociatedChatWindow run once, since several close paths call it.
	 */
	private boolean _closeAssociatedChatWindowCalled;
	
	private static final String THEMES_CSS = "themes/callWindowToolbar.css";
	/**
	 * Refreshed from TelephonyUtil each time isVideoCameraAvailable is called; setVideoVisible
	 * hides the local canvas only while this is true.
	 */
	private boolean			_localVideoCanvasAvailable = true;

	/**
	 * Local participant cached from the call's property events so the window can listen to that
	 * participant's changes.
	 */
	private ParticipantInternal _localParticipant;
    
    private PropertyChangeListener _callCapabilityPropertyChangeListener;
    
    private boolean _externalVideoInUse;

    /**
     * Shell size remembered when the participant area collapses in list view; a y of 0 means
     * nothing was remembered, so no restore happens.
     */
    private Point _currentSize = new Point(0, 0);
    
    //Create a saved video canvas composite
    private Composite _hiddenVideoCanvasStorage;
    private PerformanceStatusDialog _performanceStatusDialog = null;
    
    /** Bounds of the window when it was cascaded from the saved position */
    private Rectangle _offsetBounds;
    /**
     * Pixels added per extra open call window when cascading, for example +40,+40 when three
     * windows are open.
     */
    private static final int POSITION_HOFFSET = 20;
    private static final int POSITION_VOFFSET = 20;
    
    static {
    		// Fills the font and color caches once, when the class is first loaded, before any
    		// call window is built.
    		FontColorUtils.populateAllCaches();
    }
    
    /**
     * Key under which the JSON position object is stored in the plugin dialog settings; the
     * constants below are the keys inside that JSON object.
     */
    private static final String WINDOW_POS_DIALOG_SETTING = CallWindow.CNAME + ":WindowPos";
    private static final String WINDOW_POS_DIALOG_SETTING_X = "x";
    private static final String WINDOW_POS_DIALOG_SETTING_Y = "y";
    private static final String WINDOW_POS_DIALOG_SETTING_WIDTH = "width";
    private static final String WINDOW_POS_DIALOG_SETTING_HEIGHT = "height";
    private static final String WINDOW_POS_DIALOG_SETTING_RES_X = "resolution.x";
    private static final String WINDOW_POS_DIALOG_SETTING_RES_Y = "resolution.y";    
     
    private static final String WINDOW_POS_PREF_SETTING = "usePreviousCallWindowPos";
    /**
     * Read once at class load, so a later change of this preference only takes effect for windows
     * created after a restart.
     */
    private static final boolean _usePreviousCallWindowPos = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean(WINDOW_POS_PREF_SETTING);     

    private Composite _gearMenuArea;
    
	/**
	 * Video layout ids cached by setConnected and getAllowedVideoLayouts; an empty or null list
	 * means they are fetched again from the call.
	 */
	private List<String> _allowedLayoutsID;
	
	//-------------------
	// Fields for One UI
	//-------------------
	
	// Define *true* to use the new Sametime 90 controls prototype
	private final boolean _useCallControlsPrototype = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("newIncomingCallControls");		
		
	/**
	 * Whether the local video preview is running; createVideoUI stops it right after start when
	 * this is false.
	 */
	private boolean isLocalVideoShown = true;
	private CallWindowGearMenuToolBarRenderer renderer;
	/**
	 * Remembered pause state; the start-video job mutes the local video again when this is true.
	 */
	private boolean videoPaused = false;
		    
    /**
     * Null means no layout was chosen; getSelectedVideoLayout then reports "Auto".
     */
    private String _selectedVideoLayout = null;
    /**
     * Cleared by setCanShowVideoAccordingToLineRate when video stops within 3 seconds of starting,
     * and never set back to true in this class.
     */
    private boolean canShowVideoAccordingToLineRate = true;
    private long videoStartTime = 0;
    private long videoStopTime = 0;
     
	// --------------------------------------------
	// Title Bar Flags and Components
	// --------------------------------------------
    private Composite blackHeaderComp = null;
    
    /**
     * DTMF key listener on the content area; close removes it and puts it back if the window ends
     * up staying open.
     */
    private KeyListener _dtmfKeyListener = null;
       
    // --------------------------------------------    
    
    /**
     * This constructor creates a CallWindow without a corresponding incoming call.
     * The CallWindow will be open but closed and disposed when the call is completed, for example, 
     * open the window and keep it minimized until the call begins.
     */
	CallWindow(Shell parentShell, Call call )
	{
		// Outgoing or existing call: no incoming event, so the window starts in the dialed-call
		// state.
		this(parentShell, call, null);	        
    }
    
    /**
     * This constructor creates a CallWindow for an incoming call.
     * The CallWindow will be open but closed and disposed when the call is completed, for example, 
     * when a call us answered rejected.
     */
	CallWindow(Shell parentShell, IncomingCallEvent incomingcall)
	{
		// Incoming call: the Call is created from the event's call id inside the shared
		// constructor.
		this(parentShell, null, incomingcall);	        
    }

    private CallWindow(Shell parentShell, Call call, IncomingCallEvent incomingCall)
	{
    	// getShell stays null until the window is created on open, so the shell-dependent setup
    	// here only prepares flags and listeners.
    	super( parentShell );
    	        
		// First style choice, with SWT.CLOSE added on Mac; it is replaced below before the shell
		// is ever created.
		int shellStyle = Window.getDefaultOrientation() | SWT.MIN | SWT.RESIZE;
        if(TelephonyCoreUtil.isMac())
        {
        	shellStyle |= SWT.CLOSE;
        }
        setShellStyle(shellStyle);
				
		// The shell does not exist yet at this point, so configureShell creates the WindowUtils
		// again with the real shell.
		_winutil = WindowUtils.createInstance(getShell());		
		
		// Loads the participant view preference into _imageView before any content is built.
		loadprefs();
		
		_incomingCall = incomingCall;
		
		if(incomingCall != null)
		{
			try
			{
				// The call manager builds the Call object for the incoming call id; a service
				// failure is only logged.
				_call = TelephonyCallHandler.getCallManager().createCall(incomingCall.getCallId());
			} 
			catch (TelephonyServiceException e) 
			{
				_logger.log(Level.WARNING, e.getMessage(), e);
			}	
			_videoCall = incomingCall.isVideoCall();
			// A call that is not a telephone call is treated as a computer voice chat; this and
			// _videoCall steer voicemail diversion and device replacement.
			_voiceChat = !incomingCall.isTelephoneCall();
			// Binds the call to a default endpoint before the user chooses one on accept.
			setDeviceInUse(incomingCall);
			
			_helper = new CallWindowHelper(this, incomingCall);
		}
		else
		{
			_call = call;
			_videoCall = call.isVideoCall();
			_voiceChat = !call.isTelephoneCall();
			
			_helper = new CallWindowHelper(this, call);
		}
		
		// The window listens to the call itself; propertyChange handles participant-added and
		// connected events from it.
		_call.addPropertyChangeListener(this);
		
		_propertySupport = new PropertyChangeSupport(this);
		// Any capability change on the call schedules a delayed UI refresh, so buttons follow what
		// the call currently allows.
		_callCapabilityPropertyChangeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt) 
			{
				if( _logger.isLoggable(Level.FINE))
				{
					_logger.fine("Call capability property changed : " + evt.getPropertyName() + ", value : " + evt.getNewValue() );
				}
				updateCallWindowUI();
			}
		};
		_call.getCapabilityManager().addPropertyChangeListener(_callCapabilityPropertyChangeListener);
				
		//Always display the min/max controls
		shellStyle = Window.getDefaultOrientation() | SWT.CLOSE| SWT.TITLE | SWT.RESIZE | SWT.MAX | SWT.MIN;
        setShellStyle(shellStyle);
        
        // Loads the toolbar CSS from this plugin's bundle before any toolbar is built.
        TelephonyUtil.initializeThemesCSS(THEMES_CSS, TelephonyUIPlugin.getDefault().getBundle());
    }

    private void setDeviceInUse(IncomingCallEvent incomingCall) {
        // The incoming call is bound to the first endpoint listed for it (else, as the window's
        // phone button, the first telephone) until the user picks another device on accept.
        EndpointDescriptor softPhone = EndpointManager.getFirstEndpoint(incomingCall);
        // If neither lookup finds an endpoint, null is passed to setEndpoint.
        if (softPhone == null)
            softPhone = EndpointManager.getFirstTelephoneEndpoint();
        try {
            _call.setEndpoint(softPhone);
        } catch (TelephonyServiceException e) {
            _logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
    
    public int open()
    {
    	return super.open();
    }
     
    /**
     * The helper processes the event synchronously on the caller's thread; title, tray,
     * close-button and resume-video work is then posted to the display thread. The try only covers
     * processing and posting, so failures inside the posted runnable are not caught here.
     */
    public void processCallEvent(final CallEvent event) throws TelephonyServiceException
    {
    	try {
			_helper.processCallEvent(event);
            DisplayLoop.getDisplay().asyncExec(new Runnable(){
                public void run(){
                	// Skips the UI work when CallWindowHandler no longer has a window for this
                	// call id, for example after it was closed.
                	if(CallWindowHandler.getCallWindow(event.getCallId()) != null ) {
                      String eventType = event.getEventType();
                      
                      // Events that can change participant count, connection or video state, and
                      // with them the title text, title image and tray.
                      if ( "participantConnected".equals(eventType) ||
                           "callTerminated".equals(eventType)       ||
                           "participantInviteNoResponse".equals(eventType) || 
                           "participantInviteDeclined".equals(eventType) ||
                           "incomingCallStale".equals(eventType) ||
                           "participantDisconnected".equals(eventType) ||	
                           "callBeginVideo".equals(eventType) ||
                           "callEndVideo".equals(eventType))
                      {
                    	  Shell shell = getShell();
                          if(shell == null || shell.isDisposed()) {
                              return; // UI shell object has been disposed.
                          }
                          
                          // A stale incoming call becomes a missed call, which makes close skip
                          // reject/voicemail and changes the button area height.
                          if ("incomingCallStale".equals(eventType))
                          {
                              setMissedCall(true);
                          }
                          setTitleImage(shell);
                          shell.setText(computeTitle());
                          
                          updateSystemTray();
                    	  
                    	 // The tray item is removed when the call terminates, after the tray has
                    	 // been updated for the last time.
                    	 if( _callTrayItem!= null && "callTerminated".equals(eventType))
                          _callTrayItem.destroyTrayItem();
                    	
                          // In a two-party call an unanswered or declined invitation leaves
                          // nothing to talk to, so the toolbar offers a close-window button.
                          if( ("participantInviteNoResponse".equals(eventType) || 
                              "participantInviteDeclined".equals(eventType)  ) &&
                              !isConferenceCall() ) {                    	  
                        	  renderer.showCloseWindowButton();
                          }
                      } else if ("participantVideoMuted".equals(eventType) || "participantVideoMutedByModerator".equals(eventType)
    						  || "participantVideoUnmuted".equals(eventType) || "participantVideoUnmutedByModerator".equals(eventType)){
    					  try {
    						if (getCall().getLocalParticipant() != null && getLocalVideoCanvas() != null
    								&& !getLocalVideoCanvas().isDisposed()) {
							}
						} catch (TelephonyServiceException e) {
							_logger.log(Level.WARNING, e.getLocalizedMessage(), e);
						}
                      } else if ("participantUnmuted".equals(eventType) || "participantUnmutedByModerator".equals(eventType)) {
    					  try{
    						  _logger.log(Level.FINER, "call is connected:  " + getCall().isConnected() +" - callwindow is connected: " +isConnected() );
    						  // The resume question appears only when the window is connected, the
    						  // call has video, no question is open, the local participant's own
    						  // video is muted (by itself or a moderator), the event concerns that
    						  // participant, and the endpoint is a computer.
    						  if (isConnected() == true) {
    							  
    						  //display a message to ask whether or not to resume video if the video has been paused.
    						  
    							  if(isVideoCall()){
    								  if (_resumeVideoDisplayedCount == 0) {
    									Participant localParticipant = getCall().getLocalParticipant();
    									
    									boolean isComputerEndpoint = true;
    									// A call without an endpoint is treated as using the
    									// computer.
    									if( getCall().getEndpoint() == null ){
    										isComputerEndpoint = true;
    									} else {
    										_logger.fine("getCall().getEndpoint().isComputer() :: " + getCall().getEndpoint().isComputer());
    										isComputerEndpoint = getCall().getEndpoint().isComputer();
    									}
    									_logger.fine("isComputerEndpoint :: " + isComputerEndpoint);
    									if (localParticipant != null
    											&& (localParticipant.isVideoMuted() || localParticipant.isVideoMutedByModerator())
    											&& localParticipant.getId().equals(event.getParticipantId()) && isComputerEndpoint) {
    										_resumeVideoDisplayedCount++;
    										// A fresh on-top, application-modal shell is used as
    										// parent, so the question shows even if the call
    										// window is hidden or minimized.
    										boolean answer = MessageDialog.openQuestion(new Shell(SWT.ON_TOP | SWT.APPLICATION_MODAL), Messages.resume_video_confirm_title,
    												Messages.resume_video_confirm);
    										// The counter drops back once the blocking question
    										// returns, whatever the answer.
    										_resumeVideoDisplayedCount--;
    										// The local video is muted at this point, so
    										// pauseResumeVideo unmutes it and restarts the
    										// preview.
    										if (answer)
    											pauseResumeVideo();
    									}
    								}
    							}
    						}
    					  }catch (TelephonyServiceException e) {
    							_logger.log(Level.WARNING, e.getLocalizedMessage(), e);
    					  }
                      }
                	}
                }
            });

        }
        catch ( Exception e )
        {
        	_logger.log( Level.SEVERE,  e.getLocalizedMessage(), e);
        }
    }
    
    public boolean isConferenceCall()
	{
    	return _helper.isConferenceCall();
	}
    
    public boolean isVideoCall()
    {
    	return _videoCall;
    }
    
    public boolean isVoiceChat()
    {
    	return _voiceChat;
    }
    
    public IncomingCallEvent getIncomingCall()
    {
    	return _incomingCall;
    }
    
    /**
     * Returns null instead of failing when the call is not set.
     */
    public String getCallID()
    {
    	return (_call != null) ? _call.getId() : null;    	
    }

	public Call getCall() 
	{
		return _call;
	}
	
	public void participantAdded(ParticipantAddedEvent event)
	{
		participantAdded(event.getParticipantId());		
	}
	
	/**
	 * The helper adds the participant, then this window listens to that participant's own property
	 * changes (display name and image are handled in propertyChange). Listeners of the window get
	 * PARTICIPANT_ADDED with the id as new value, and the shell is re-laid out unless the
	 * participant area is collapsed.
	 */
	public void participantAdded(String participantId)
	{
		_helper.participantAdded(participantId);
		ParticipantInternal p = _helper.getParticipantById(participantId);
		if ( p != null ) {
			p.addPropertyChangeListener(this);
		}
		//Trigger a property change for the participant added
		propertyChanged("PARTICIPANT_ADDED", null, participantId );
		
    	if (_participantsArea != null && ! _participantAreaCollapsed) { 
            DisplayLoop.getDisplay().asyncExec(new Runnable(){
                public void run(){
                    if( _participantArea != null &&
                        ! _participantArea.isDisposed() ) {
                        _participantsArea.layout(true);
                    }
                    Shell shell = getShell();
                    if(shell == null || shell.isDisposed()) {
                        return; // UI shell object has been disposed.
                    }
                    // Packing lets the shell grow to fit the added participant.
                    shell.pack(true);
                    shell.redraw();
                }
            });
    	}	
	}
	
	/**
	 * Fires PARTICIPANT_REMOVED only when the helper no longer knows the participant; if it still
	 * does, nothing happens.
	 */
	public void removeParticipant(String participantId)
	{		
		ParticipantInternal p = _helper.getParticipantById(participantId);
		if(p == null)
		{
			propertyChanged("PARTICIPANT_REMOVED", null, participantId);
		}
	}
	
	
	/**
	 * For the CallWindow - we need to be able to show the image view of the participant
	 * 
	 * @param imageView True if we should show the image view, or false if we should show them all
	 * on a grid.
	 */
	public void showImageView(boolean imageView)
    {
    	// The property event fires only on an actual change, but the redraw, un-collapse and UI
    	// refresh below always run.
    	if (_imageView != imageView) 
    	{
    		boolean oldImageView = _imageView;
    		_imageView = imageView;   
    		propertyChanged("IMAGE_VIEW", oldImageView, _imageView);    		
    	}	    	      
    	
         DisplayLoop.getDisplay().asyncExec(new Runnable(){
		        public void run(){
		        	_participantArea.redraw();                	                    
		        }
	        });
    	
		// Choosing a view implies showing the participant area.
		_participantAreaCollapsed = false;
		updateCallWindowUI();
    }
	
	/**
	 * Returns null for a null or empty id, or before the participants viewer exists.
	 */
	public CallParticipantCanvas getParticipantImageCanvas(String participantId) 
	{
		CallParticipantCanvas canvas = null;
				
		if (participantId == null || "".equalsIgnoreCase(participantId))
			return canvas;
		
		if (_participantArea != null)
			canvas = _participantArea.getParticipantCanvas(participantId);

		return canvas;
	}
        
    /**
     * Re-lays out and redraws the participant area on the display thread. The shell is sized to
     * its preferred size for the initial width and height hints, and non-video calls are then
     * packed to their natural size.
     */
    public void redrawParticipantArea()
    { 
    	if( _participantAreaCollapsed ) {
    		// Nothing to do
    		return;
    	}
         
        if( _participantsArea != null && getShell() != null && !getShell().isDisposed()) {
            DisplayLoop.getDisplay().asyncExec(new Runnable(){
                public void run(){
                    // The widgets may have been disposed between posting and running.
                    if( _participantArea.isDisposed() ||
                        _participantsArea.isDisposed() ) {
                        return;
                    }
                    
                    _participantsArea.layout(true);
                    _participantArea.redraw();
                    _participantsArea.redraw();
                    
                    Shell s = getShell();
                    // getInitialSize is recomputed here, so the target size follows the current
                    // call type and participant count.
                    Point newSize = s.computeSize(getInitialSize().x, getInitialSize().y, true);
            	    s.setSize(newSize);
            	    s.layout(true);
                    if (!isVideoCall()) {
                    	s.pack();
                    }
                    s.redraw();
                }
            });
            
        }
    }
    
	/**
	 * Must run on the display thread. It changes the shell only when its preferred size differs
	 * from the current one, which avoids needless relayout and flicker.
	 */
	public void resizeWindow()
	{
		final Shell s = getShell();
		if( s == null || s.isDisposed() ) {
			// Nothing to do
			return;
		}
		Point newSize = s.computeSize(-1, -1, true);
	    Point oldSize = s.getSize();
	    if (oldSize.x != newSize.x || oldSize.y != newSize.y) {
		    s.setSize(newSize);
		    s.layout(true);
		    s.pack();
            s.redraw();
	    }	    
	}
	
    /**
     * Saves the position while the shell still exists, then takes one of three routes: an
     * unanswered incoming call is declined, a dialed call asks through the end-call dialog, and
     * any other case tears down at once. Only the dialed route can leave the window open.
     */
    public boolean close()
    {
    	putSavedWindowPosition();

		// Keeps a reference so the listener can be put back if the end-call dialog is cancelled or
		// minimized.
		final KeyListener dtmfKeyListener = _dtmfKeyListener;
		if( _dtmfKeyListener != null ) {
			_contentArea.removeKeyListener(_dtmfKeyListener);
			_dtmfKeyListener = null;
		}
		
    	// Missed calls skip the reject/voicemail route because there is nothing left to decline.
    	if( isIncomingCall() && !_notdefaultclose && !_missedCall ) 
    	{
    		return closeIncomingCallWindow();
    	} 
    	else if( !_notdefaultclose )
    	{
    		boolean closed = closeDialedCallWindow();
    		// The window stays open (cancel or minimize), so key presses must keep sending digits.
    		if( !closed && dtmfKeyListener != null && _contentArea != null && !_contentArea.isDisposed() ) {
    			_dtmfKeyListener = dtmfKeyListener;
    			_contentArea.addKeyListener(_dtmfKeyListener);
    		}
    		return closed;
    	}
    	
    	ParticipantInternal localParticipant = _helper.getLocalParticipant();
    	// Marks the call as no longer ready only when it is still registered and the local
    	// participant has already disconnected.
    	if (CallHandler.getCall(getCallID()) != null && localParticipant != null  && localParticipant.isDisconnected())
    		CallHandler.setCallReady(getCallID(), false);
    		
    	closeAssociatedChatWindow();
    	
    	// Widgets go first, then the property listeners, and the JFace close comes last.
    	disposeParticipantArea();

        _logger.log(Level.FINE, "callWindow close - calling disposeVideoCanvases...");
        disposeVideoCanvases();

    	_call.removePropertyChangeListener(this);
    	_call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
    	return super.close();
    }
    
    /**
     * Both canvases are cast to CallParticipantVideoCanvas and force-disposed; the fields are set
     * to null so later getters report no canvas.
     */
    public void disposeVideoCanvases(){
    	
    	if (_remoteVideoCanvas != null && !_remoteVideoCanvas.isDisposed()){
    		_logger.log(Level.FINE, "Disposing of remoteVideoCanvas");
    		((CallParticipantVideoCanvas)_remoteVideoCanvas).forceDispose();
    		_remoteVideoCanvas = null;
    	}
    
    	if (_localVideoCanvas != null && !_localVideoCanvas.isDisposed()){
    		_logger.log(Level.FINE, "Disposing of localVideoCanvas");
     		((CallParticipantVideoCanvas)_localVideoCanvas).forceDispose();
    		_localVideoCanvas = null;
    	}	    	
    }
	
    /**
     * The renderer is released before the reference is dropped; a null or disposed viewer is left
     * alone.
     */
    private void disposeParticipantArea() {
    	if (_participantArea == null || _participantArea.isDisposed()) {
    		return;
    	}
    	_participantArea.disposeRenderer();
    	_participantArea = null;
    }
    
    /**
     * Returns whether the window really closed. Without the IM service it closes at once; for an
     * active call whose local participant is still connected it asks through EndCallDialog, and
     * otherwise it closes without asking.
     */
    private boolean closeDialedCallWindow()
    {
    	if(!CommunityAdapter.isImServiceAvailable()) {
			closeAssociatedChatWindow();
			disposeParticipantArea();
			disposeVideoCanvases();
        	return super.close();
        }
    	
    	Call call = CallHandler.getCall(getCallID());
		if(call!= null)
		{
		if( call.isActive() &&
			(_helper.getLocalParticipant() == null || 				 
				!_helper.getLocalParticipant().isDisconnected()))	            	   
		{
			// The moderator option is offered only to a moderator, and only when more than two
			// participants are in the call.
			boolean canModerate = TelephonyUtil.isModerator(getCallID());

            _endCallDialog = new EndCallDialog(getShell(), getCallID(), 
            		canModerate && _helper.getParticipantCount() > 2, 
            		_helper.getParticipantCount() > 2);
           
            int answer = _endCallDialog.open();
            // Minimize hides the shell and flags it; because 2 is neither 0 nor 3, the method then
            // returns false and the window stays alive.
            if(answer == 2)
            {
            	_donotclose = true;
            	getShell().setVisible(false);
            }
            if (answer == 0 || //  0 Hang up, 1 Cancel, 2 Minimize, 3 Close window
            		answer == 3) {
            	CallHandler.setCallReady(getCallID(), false);
								
				closeAssociatedChatWindow();
				
				disposeParticipantArea();
				
				disposeVideoCanvases();

               	_call.removePropertyChangeListener(this);
               	_call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
               	boolean closed = super.close();            	
				return closed;
            } 
            else 
            {
            	// Cancel (1) and Minimize (2) both end up here, so close reports that the window
            	// stayed open.
            	return false;
            }
			}	
			else
			{ 
				// The call has ended or the local participant already left, so there is nothing to
				// confirm.
				CallHandler.setCallReady(call.getId(), false);				
				closeAssociatedChatWindow();
				disposeParticipantArea();
				disposeVideoCanvases();				
               	_call.removePropertyChangeListener(this);
               	_call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
				return super.close();
			}
		}
		else 
		{	
			// CallHandler no longer knows the call id, so only the window is torn down.
			closeAssociatedChatWindow();
			disposeParticipantArea();
			disposeVideoCanvases();
           	_call.removePropertyChangeListener(this);
           	_call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
        	boolean closed = super.close();	  
        	return closed;
		}	
    }
    
    /**
     * Declines an unanswered incoming call. Plain telephone calls (not video, not voice chat, not
     * conference) go to voicemail when a voicemail endpoint exists; everything else is rejected.
     * The action bar, chat window link and call listeners are then removed before the JFace close.
     */
    private boolean closeIncomingCallWindow() 
    {
    	EndpointDescriptor voicemail = EndpointManager.getVoicemailEndpoint();
		// Don't divert to Voicemail service for incoming announced conferencing call.
		if( !isVideoCall() && !isVoiceChat() && !isConferenceCall() && voicemail != null )
    	{
			final String callID = getCallID();
    		// The ring is stopped before diverting so it does not keep sounding while the call
    		// moves to voicemail.
    		TelephonyUIPlugin.getDefault().stopIncomingRing(callID);    		

			TelephonyUtil.divertToVoicemail(callID, getIncomingCall(), CallWindow.this);              
    	}    	
    	else 
    	{
    		try 
    		{
        	    TelephonyCallHandler.rejectCall(getIncomingCall().getCallId());
			} 
        	catch (TelephonyServiceException e) 
        	{
        		if (_logger.isLoggable(Level.WARNING))
				{
					_logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
    	}
    	
    	// Dispose of the call actions bar
    	if (_actionBarArea != null) {
    		if (!_actionBarArea.isDisposed()) {
    			_actionBarArea.dispose();    		
    		}
    	}
		closeAssociatedChatWindow();
    	_call.removePropertyChangeListener(this);
        _call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
    	return super.close();
    }
    
	/**
	 * Finds the chat window whose place id equals this call id and turns off its
	 * minimize-on-close, so closing ends it instead of minimizing it. Elsewhere it is closed
	 * directly; on Mac it is not closed but restored and activated 250 ms later, together with its
	 * first child shell.
	 */
	private void closeAssociatedChatWindow() {
		if (_closeAssociatedChatWindowCalled)
			return;
		_closeAssociatedChatWindowCalled = true;
		
		ImChatWindowHandler chatWindowFromPlaceID = ImChatPlugin.getChatWindowFromPlaceID(this.getCallID());
		if( chatWindowFromPlaceID != null ) 
        {
        	chatWindowFromPlaceID.setMinimizeOnClose(false);
        	
        	if( !OSUtils.isMac() ) {
        		chatWindowFromPlaceID.getShell().close();
        	}
        	else {
        	final Shell shell = chatWindowFromPlaceID.getShell();
        	Job j = new UIJob("forceFocus")
            {
                public IStatus runInUIThread(IProgressMonitor monitor) 
                {
                    if( shell != null && !shell.isDisposed() ) 
                    {
                    	if(shell.getMinimized())
                    		shell.setMinimized(false);
                    	shell.forceActive();
                    	shell.forceFocus();
                    	
                    	Shell[] shells = shell.getShells();
                    	if (shells != null && shells.length > 0) {
                    		Shell s = shells[0];
                    		s.forceActive();                    		
                    	}
                    }
                    return Status.OK_STATUS;
                }
            };
            j.setSystem(true);
        	j.schedule(250);            	
        	}
        }
	}
    
    /**
     * Needs the incoming-call event, so it is only valid while the window still represents an
     * unanswered call; service failures are only logged.
     */
    public void rejectCall()
    {
		try 
		{
		    TelephonyCallHandler.rejectCall(getIncomingCall().getCallId());
		} 
    	catch (TelephonyServiceException e) 
    	{
    		if (_logger.isLoggable(Level.WARNING))
			{
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
    }
        
    /**
     * Accepts on the display thread, opening the window first if its shell was never created; the
     * flag makes repeated calls harmless.
     */
    public void callAccepted()
    {
    	if( _callAccepted == false )
    	{
    		_callAccepted = true;
    		
    		updateForceCloseOnServiceTerminated();
    		
    		DisplayLoop.getDisplay().asyncExec(new Runnable(){
		        public void run(){
			    	if( getShell() == null ){
			    		open();
			    	}
			    	acceptCall();
		        }
	        });
    	}
    }
    
    /**
     * Accepts the incoming call.
     * 
     * @param device Device to use.
     */
    public void acceptCall(final EndpointDescriptor device)
    {    	
    	// Accepts the incoming call with the chosen device: it may swap the device, binds it to
    	// the call, resolves the local address for it, tells the call handler and finally switches
    	// the window to the in-call layout. The flag is set first, so a failed accept is not
    	// retried by a second call.
    	if( _callAccepted == false )
    	{
    		final IncomingCallEvent incomingRequest = getIncomingCall();
    		_callAccepted = true;
    		updateForceCloseOnServiceTerminated();
    		EndpointDescriptor endpoint = device;
    		
    		// If softphone is selected and it's a SUT call
    		// then it must be an external service provider A/V call
    		// replace softphone with AV computer for the call.
    		if( endpoint != null &&
    			endpoint.isSutSoftphone() &&
    			(_videoCall || _voiceChat) ) 
    		{
    			CallOptionsInternal callOptions =  (CallOptionsInternal)TelephonyCallHandler.getCallOptions(incomingRequest, null);
    			if (callOptions != null) 
    			{
        			String spid =  callOptions.getServiceProviderId();
        			// Only providers other than these two are treated as external; for them the
        			// SUT softphone is replaced with the computer endpoint.
        			if( !"com.ibm.collaboration.realtime.telephony.sti.service".equals(spid) &&
    				    !"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(spid) )    				
        			{    				
        				if( _logger.isLoggable(Level.FINE)) 
        				{
        					_logger.fine("SUT softphone selected for external service provider A/V call, replacing with AV Computer");
        				}
    	    			endpoint = EndpointManager.getComputerEndpoint();
        			}
    			}
    		}
    		
			if( endpoint != null )
			{
				if( _logger.isLoggable(Level.FINE))
				{
					_logger.fine("Device is " + endpoint.getDisplayValue());
				}

				try {
                    _call.setEndpoint(endpoint);
                } catch (TelephonyServiceException e) {
                    _logger.log(Level.WARNING, e.getMessage(), e);
                }    			
			}
			else
			{
				if( _logger.isLoggable(Level.FINE)){
                    _logger.fine("Device is null");
				}
			}

            Address requestedAddress = null;

            try 
            {
				String commId = incomingRequest.getCommunityId();
				
				// With no endpoint, requestedAddress stays null and the accept goes ahead without
				// a requested address.
				if (endpoint != null) 
				{
					String resolvedAddress = CallUtil.resolveAddressURI(commId, endpoint);
					if( resolvedAddress == null ) {
							try {
								CallOptions callOptions = TelephonyCallHandler.getCallOptions(incomingRequest, null);
								// When the utility cannot resolve the address, the call manager is
								// asked through the "resolveEndpointAddress" command with the
								// endpoint and the call options.
								Object obj = TelephonyCallHandler.getCallManager().executeCommand("resolveEndpointAddress", new Object[] {endpoint, callOptions });
								if (obj != null)
									resolvedAddress = obj.toString();
							}
							catch( TelephonyServiceException e)
							{
					    		if (_logger.isLoggable(Level.WARNING))
								{
									_logger.log(Level.WARNING, e.getMessage(), e);
								}
							}
						}				
					requestedAddress = TelephonyCoreUtil.createAddress(PeopleUtil.getLocalPerson(commId), resolvedAddress );  
				}
            	// The current computed title is passed along with the accept; the helper then
            	// learns the call id.
            	TelephonyCallHandler.acceptIncomingCall(getCallID(), incomingRequest, requestedAddress, computeTitle());
            	_helper.setCallId(getCallID());
			} catch (TelephonyServiceException e) {
	    		if (_logger.isLoggable(Level.WARNING))
				{
					_logger.log(Level.WARNING, e.getMessage(), e);
				}
	    		// On failure the window keeps its incoming layout, and because _callAccepted is
	    		// already true, acceptCall and callAccepted will not try again.
	    		return;
			}
													
			acceptCall();			
    	}
    }
    
    /**
     * Switches the window from the incoming layout to the in-call layout. Clearing _incomingCall
     * makes isIncomingCall false, so recreateButtonArea and getInitialSize take their dialed-call
     * branches. It needs createContents to have run, because it uses the participants viewer,
     * content area and action bar directly.
     */
    private void acceptCall()
    {
    	_callAccepted = true;
    	updateForceCloseOnServiceTerminated();
    	
    	getShell();
    	_incomingCall = null;
    	
	    _participantArea.callAccepted();
	    
	    // Drawing is paused while widgets are disposed and rebuilt, and turned back on once the
	    // layout settles, to avoid flicker.
	    _contentArea.setRedraw(false);
	    _actionBarArea.redraw();

		if(_useCallControlsPrototype)
		{
			_actionBarArea.acceptIncomingCall(null);
		}
		else
		{
	    	_actionBarArea.redraw();
		}
		
		// The incoming title bar is not part of the in-call layout, so it is disposed and
		// forgotten.
		if (_callTitleBar != null){
			if (!_callTitleBar.isDisposed()) 
				_callTitleBar.dispose();
			_callTitleBar = null;
		}
    	
    	recreateButtonArea();
    	
    	// _startingVideo prevents a second start when video is already being brought up.
    	if (getCall().isVideoCall() && !_startingVideo)
    	{
			startVideoUI();
	    	checkAndStartVideo();
    	}
    	_contentArea.layout(true);
    	_contentArea.setRedraw(true);
    	_contentArea.redraw();
    	
    	updateCallWindowUI();
    	
    	_contentArea.layout(true);
    	_contentArea.setRedraw(true);
    	_contentArea.redraw();
    	
    	// Collapses the participant area when the stored preference says it should be hidden;
    	// video calls ignore that preference.
    	if( !getDisplayParticipantsPreference() )
    		displayParticipantArea(false);
    }
        
    
    @Override
	public void redrawActionBar() {
    	if (_actionBarArea == null) {
    		return;
    	}
    	if (_actionBarArea.isDisposed()) {
    		return;
    	}
		_actionBarArea.redraw();
	}

    /**
     * Rebuilds only when setDeviceInUse asked for it, and clears the request first.
     */
    public void redrawActionButtonArea()
    {
    	if( _redrawActionButtons )
    	{
    		_redrawActionButtons = false;
	    	recreateButtonArea();
    	}
    }
    
    /**
     * Disposes the old action button area and lays the content out again for the current state. An
     * unanswered incoming telephone call gets the forwarded layout instead; otherwise the gear
     * area is attached under the title bar (or the top) and the participants fill the rest. It
     * returns early once the participants viewer is gone, for example after close.
     */
    public void recreateButtonArea()
    {
    	// Kept at 0, so the 65 and 30 pixel heights below are the real heights.
    	final int BUTTON_CONTENT_AREA_ADDITIONAL_HEIGHT = 0;
    	if( _actionButtonArea != null )
    	{
    		_actionButtonArea.dispose();
    	}
    	
    	if( isIncomingCall() && !_callAccepted && getIncomingCall() != null && getIncomingCall().isTelephoneCall() ) {
    		showSUTCallForwardedWindow();
    		return;
    	}
    	if( isIncomingCall() && !_callAccepted ) {
    		_actionButtonArea = createActionButtonsArea(_contentArea);
    	}
    	
		if( _participantArea == null || _participantArea.isDisposed() )
		{
			return;
		}
    	FormData ibmBlackFormData = new FormData();
    	if (_callTitleBar != null && !_callTitleBar.isDisposed()){
    		ibmBlackFormData.top = new FormAttachment(_callTitleBar,0);
    	} else {
    		ibmBlackFormData.top = new FormAttachment(0,0);
    	}
        ibmBlackFormData.left = new FormAttachment(0,0);
        ibmBlackFormData.right = new FormAttachment(100,0);
        ibmBlackArea.setLayoutData(ibmBlackFormData);
	    // Puts the gear area at the top of the z-order so it is not covered by neighbouring
	    // controls.
	    ibmBlackArea.moveAbove(null);
    	
	    FormData data = new FormData();
		if (!_useCallControlsPrototype) {
		    if (isIncomingCall() && !isMissedCall()) {
		    	// Classic controls only: 65 px for an incoming call that was not missed, 30 px
		    	// otherwise; the prototype bar keeps its own height.
		    	data.height = 65 + BUTTON_CONTENT_AREA_ADDITIONAL_HEIGHT;
		    } else {
		    	data.height = 30 +BUTTON_CONTENT_AREA_ADDITIONAL_HEIGHT;
		    }       
		}
        data.top = new FormAttachment(ibmBlackArea,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
	    
        if (isIncomingCall() && !_callAccepted) {
        	if (_actionButtonArea != null) {
        		_actionButtonArea.setLayoutData(data);
        	}
        }
        
	    ibmBlackArea.setVisible(true);
	    _participantsArea.setVisible(true);
	    
	    data = new FormData();
	    data.top = new FormAttachment(ibmBlackArea, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        
		if (_participantArea != null && !_participantArea.isDisposed())
		{
	        _participantsArea.setLayoutData(data);
		    _participantsArea.layout();
		    _participantsArea.redraw();
		}
        
        // An accepted conference video call moves up-left by 100 px and becomes 500x500; a window
        // at (300, 200) ends at (200, 100, 500, 500).
        if( _callAccepted && isVideoCall() && isConferenceCall() )
        {
        	Shell shell = getShell();
        	Rectangle bounds = shell.getBounds();
        	shell.setBounds(bounds.x - 100, bounds.y - 100, 500, 500);
        }
	    _contentArea.layout();
    }
    
    /**
     * Lays out an unanswered incoming telephone call like createContents does: the title bar runs
     * from the header down to the action buttons, the participants sit left of the title bar, and
     * the buttons run from under the participants to the bottom. It relies on the header and title
     * bar created for incoming calls.
     */
    private void showSUTCallForwardedWindow() {
		_actionButtonArea = createActionButtonsArea(_contentArea);

		Object data = null;
		if( isIncomingCall() )
		{
	    	data = new FormData();
	    	((FormData)data).top = new FormAttachment(blackHeaderComp,0);
	    	((FormData)data).left = new FormAttachment(0,0);
	    	((FormData)data).right = new FormAttachment(100,0);
	    	((FormData)data).bottom = new FormAttachment(_actionButtonArea,0);
		    _callTitleBar.setLayoutData(data);
		    _callTitleBar.moveAbove(null);
		}
	    
	    data = new FormData();
	    if( isIncomingCall() )
	    {
			((FormData)data).top = new FormAttachment(blackHeaderComp, 0);
			((FormData)data).right = new FormAttachment(_callTitleBar, 0);
		}
		else
		{
			((FormData)data).top = new FormAttachment(ibmBlackArea, 0);
	        ((FormData)data).bottom = new FormAttachment(100, 0);
			((FormData)data).right = new FormAttachment(100, 0);
		}
		((FormData)data).left = new FormAttachment(0, 0);
        _participantsArea.setLayoutData(data);
        
	    data = new FormData();
	    if( isIncomingCall() )
	    {
	    	((FormData)data).top = new FormAttachment(_participantsArea,0);
	    	((FormData)data).bottom = new FormAttachment(100,0);
		}
		else
		{			 
			((FormData)data).top = new FormAttachment(ibmBlackArea, 0);
		}
		((FormData)data).left = new FormAttachment(0, 0);
		((FormData)data).right = new FormAttachment(100, 0);
		if (!_useCallControlsPrototype) {
			if( !SwtUtils.usingHighContrast() ) {
			    if( isIncomingCall() ) {
			    	((FormData)data).height = 65;
			    } else {
			    	((FormData)data).height = 30;
			    }
			}
		}
		if( isIncomingCall() )
		{
			_actionButtonArea.setLayoutData(data);
		    _actionButtonArea.setVisible(true);
		    _actionButtonArea.moveAbove(null);
		}
		    
	    Shell s = getShell();
	    Rectangle bounds = s.getBounds();
	    // Changing the width by one pixel gives the shell a resize, after which it lays out and
	    // redraws with the new attachments.
	    s.setSize(bounds.width - 1,bounds.height);
	    s.layout(true);
	    s.redraw();
	}
	
	/**
	 * The shell exists now, so WindowUtils is created again with it; the title image, title text
	 * and the tray item (created only once) follow.
	 */
	protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        _winutil = WindowUtils.createInstance(newShell);
        setTitleImage(newShell);
        newShell.setText(computeTitle());
        if( _callTrayItem == null )
        {
        	_callTrayItem = new CallSystemTray(newShell, this, _call);
        }
    }
					
    /**
     * Left empty so JFace does not clamp the shell after opening; initializeBounds already applies
     * getConstrainedShellBounds itself.
     */
    protected void constrainShellSize()
    {
    }
	
	/**
	 * The position comes from getSavedWindowPosition (centered or saved and cascaded), is clamped
	 * to the display, and is then applied in a single setBounds.
	 */
	protected void initializeBounds()
	{
		final Point p = getInitialSize();
		Rectangle bounds = getSavedWindowPosition(p);				
		final Rectangle constrained = getConstrainedShellBounds(bounds);
		final Shell shell = getShell();
		shell.setBounds(constrained);

		if(_logger.isLoggable(Level.FINER))
		{
			_logger.finer("Initialize call window bounds = " + constrained + 
						" initial size = " + p +
						" style = " + Integer.toHexString(getShell().getStyle()));
		}
	}
	
	/**
	 * Starts from the JFace preferred size and raises it to at least 400x289, except for incoming
	 * calls with prototype controls. High contrast adds 300x100; otherwise an outgoing video call
	 * adds getVideoHeightAddon() - 150, which can be negative. For example, video 240 px high
	 * gives 30 - 150 = -120, so 400x289 becomes 400x169.
	 */
	protected Point getInitialSize() 
	{
		Point size = super.getInitialSize();
		if (!isIncomingCall() || !_useCallControlsPrototype) {
			if (size.x < 400) {
				size.x = 400;
			}
			if (size.y < 289) {
				size.y = 289;
			}
		}
		
		boolean isVideoCall = isVideoCall();
		int videoAddonWidth = 0;
		int videoAddonHeight = 0;
		if (SwtUtils.usingHighContrast())
		{
			videoAddonWidth += 300;
			videoAddonHeight += 100;
		}
		else
		{			
			if (isVideoCall && !isIncomingCall()){
			   videoAddonHeight += getVideoHeightAddon() - 150;
			}
		}
		// Non-English SUT clients get 50 px of extra width.
		if( !TelephonyUtil.isEnglish() && CommunityAdapter.isSUTEnabled() ) {
			videoAddonWidth += 50;
		}

		// For an SUT conference or multi-party call without video, a fixed 400x290 (400x267 on
		// Mac) is used when the preferred size is smaller in both dimensions; otherwise the
		// preferred size is kept.
		if (CommunityAdapter.isSUTEnabled() &&
				(_helper.isConferenceCall() || _helper.getParticipantCount() > 2) && !isVideoCall) {
			Point preferredSize = super.getInitialSize();
			if (preferredSize.x < size.x && preferredSize.y < size.y) {
				if( OSUtils.isMac() ) {
					return(new Point(400, 267));
				}
				return(new Point(400, 290));
			} else {
				return(preferredSize);
			}
		}
		
		if (isConferenceCall() && isVideoCall() && !isIncomingCall()) 
		{
			// An outgoing conference video call gets 100 px more width and 181 px more height on
			// top of the add-ons.
			size = new Point(size.x + videoAddonWidth + 100, size.y + videoAddonHeight + 181);
		}
		else if( isIncomingCall() )
		{
			// Incoming calls use fixed sizes: 400x267 on Mac, 400x290 normally, and 400x320 on
			// Vista or later or with large fonts.
			if( OSUtils.isMac() ) {
				size = new Point(400, 267);
			} else if( !TelephonyCoreUtil.isVista() && !TelephonyUtil.isLargeFont() ){
				size = new Point(400, 290);				
			} else {
				//Extra size needed for Vista and later or large fonts
				size = new Point(400, 320);
			}
		}
		else
		{
			size = new Point(size.x + videoAddonWidth, size.y + videoAddonHeight);
		}		
		return size;
	}
   
	/**
	 * Without the preference, the window is centered on the primary monitor; for example a 400x289
	 * window on a 1920x1080 monitor at 0,0 lands at (760, 395). With it, x and y come from the
	 * saved JSON, and the saved size too for a video call whose resolution equals the saved one.
	 * When other call windows are open it is then cascaded.
	 */
	private Rectangle getSavedWindowPosition(final Point p)
    {
		Point bounds = super.getInitialLocation(p);
		final Rectangle rc = new Rectangle(bounds.x,bounds.y,p.x,p.y);
		
    	if( ! _usePreviousCallWindowPos )
    	{
    		// Shell size has already been checked to fit the screen,
    		// force position left and top to center the window.
	    	final Shell s = getShell();
	    	final Rectangle screen = s.getDisplay().getPrimaryMonitor().getBounds();
	    	rc.x = screen.x + (screen.width - p.x)/2;
	    	rc.y = screen.y + (screen.height - p.y)/2;
    	}
    	else 
    	{
    		String windowPosSettingValue = TelephonyUIPlugin.getDefault().getDialogSettings().get(WINDOW_POS_DIALOG_SETTING);
    		if( windowPosSettingValue != null )
    		{
    			try
	    		{
	    			JSONObject savedPos = JSONObject.parse(windowPosSettingValue);
                    rc.x = ((Long)savedPos.get(WINDOW_POS_DIALOG_SETTING_X)).intValue();
                    rc.y = ((Long)savedPos.get(WINDOW_POS_DIALOG_SETTING_Y)).intValue();
	    			
                    if( isVideoCall() )
                    {
	                    VideoResolution vr = TelephonyUtil.getVideoResolution(_call.getId());
	                    // Saved resolution values of 0, which putSavedWindowPosition writes for
	                    // non-video calls, leave the computed size in place.
	                    int resX = ((Long)savedPos.get(WINDOW_POS_DIALOG_SETTING_RES_X)).intValue();
	                    int resY = ((Long)savedPos.get(WINDOW_POS_DIALOG_SETTING_RES_Y)).intValue();
	                    if( resX > 0 && resY > 0 )
	                    {
		                    if( resX == vr.getWidth() && resY == vr.getHeight() ) 
		                    {
		                    	// Video resolution same as previous saved one, show call window
		                    	// with exact same saved size.
			                    rc.width = ((Long)savedPos.get(WINDOW_POS_DIALOG_SETTING_WIDTH)).intValue();
			                    rc.height = ((Long)savedPos.get(WINDOW_POS_DIALOG_SETTING_HEIGHT)).intValue();
		                    }	                    	
	                    }
                    }

                    // Cascade the window when other call windows are open
                    int count = CallWindowHandler.getAllOpenCallWindows().size();

                    // Assuming the count includes this window, the offset is 20 px per other
                    // window, so the third open window moves by (40, 40).
                    if( count > 1 )
	                {
		                	rc.x += (count - 1) * POSITION_HOFFSET;
		                	rc.y += (count - 1) * POSITION_VOFFSET;
		                	_offsetBounds = rc;					
	                }
	    		} 
	    		catch(final Exception e )
	    		{
	    			// A missing key or bad JSON is logged; x and y already read from the JSON stay
	    			// in effect.
	    			_logger.log(Level.WARNING,e.getLocalizedMessage(), e);
	    		}
    		}	                
    	}

    	return rc;
    }
    
    /**
     * Stores x, y, width, height and the video resolution as a JSON string in dialog settings. It
     * only saves when the preference is on and the window is a visible, normal-state dialed-call
     * window that has been moved away from its cascaded position.
     */
    private void putSavedWindowPosition()
    {
    	if( ! _usePreviousCallWindowPos )
    	{
    		// If preference not set, don't save anything.
    		return;
    	}

    	Shell s = getShell();
        if( isIncomingCall() || 
            s == null || 
            s.isDisposed() ||
            !s.isVisible() ||
            s.getMaximized() ||
            s.getMinimized() ) {
    		// Don't save the position of an incoming call window or of
    		// a window that is not shown in its normal state.
    		return;
    	}

		Rectangle rc = getShell().getBounds();
		
		if(isSamePosition(_offsetBounds,rc))
		{
			return;
		}
		
		JSONObject windowPosJSON = new JSONObject();
		windowPosJSON.put(WINDOW_POS_DIALOG_SETTING_X,rc.x);
		windowPosJSON.put(WINDOW_POS_DIALOG_SETTING_Y, rc.y);
    	windowPosJSON.put(WINDOW_POS_DIALOG_SETTING_WIDTH, rc.width);
    	windowPosJSON.put(WINDOW_POS_DIALOG_SETTING_HEIGHT, rc.height);

    	// Non-video calls save a resolution of 0, which stops getSavedWindowPosition from
    	// restoring their size for a video call.
    	int resX = 0;
    	int resY = 0;
    	if( isVideoCall() )
    	{    	
    		VideoResolution vr = TelephonyUtil.getVideoResolution(_call.getId());
    		resX = vr.getWidth();
    		resY = vr.getHeight();    		
    	}
		windowPosJSON.put(WINDOW_POS_DIALOG_SETTING_RES_X,resX);
		windowPosJSON.put(WINDOW_POS_DIALOG_SETTING_RES_Y,resY);

		try {
			
			String windowPosSettingValue = windowPosJSON.serialize();
			IDialogSettings dialogSettings = TelephonyUIPlugin.getDefault().getDialogSettings();
			dialogSettings.put(WINDOW_POS_DIALOG_SETTING, windowPosSettingValue);
		} 
		catch (IOException e) 
		{
		}
		return;			
    }

    /**
     * Compares only the top-left corner; size is ignored and either side being null means not the
     * same.
     */
    private boolean isSamePosition(Rectangle bound1, Rectangle bound2) 
    {
    	if(bound1 == null || bound2 == null)
    	{
    		return false;
    	}
	    
    	if(bound1.x == bound2.x && bound1.y == bound2.y )
    	{
    		return true;
    	}
    	
		return false;
	}

	/**
	 * Height add-on by video height: no resolution or over 250 gives 180, over 130 gives 30, else
	 * 10. For example, 288 gives 180, 240 gives 30 and 120 gives 10.
	 */
	protected int getVideoHeightAddon()
	{
		VideoResolution vr = getVideoResolution();
		if( vr == null ) {
			// Without a resolution return the largest addon.
			return 180;
		}
		else
		{
			int height = vr.getHeight();
			if( height > 250 ) {
				return 180;
			}
			else if( height > 130 ) {
				return 30;
			}
			else {
				return 10;
			}
		}
	}
	
	private VideoResolution getVideoResolution()
	{		
		return TelephonyUtil.getVideoResolution(getCallID());
	}
	
	/**
	 * Builds the content tree under a FormLayout. For incoming calls there is a header, a title
	 * bar and action buttons, with the gear area and participants hidden until accept; for dialed
	 * calls the gear area is on top and the participants fill the rest. It also installs the
	 * keep-on-screen resize listener, the DTMF key listener and the shell listener.
	 */
	protected Control createContents(Composite parent)
	{								
		// If we are restoring the window (not starting the call) then make sure we don't
		// show the ParticipantArea as an image grid if there are too many participants
		if(_helper != null) 
		{
			final ParticipantInternal[] participants = _helper.getParticipants();
			// Seven or more participants switch the image grid off in favour of the list.
			if(participants != null && participants.length >= 7 && _imageView )
			{
				showImageView(false);
			}			
		}
		parent.setLayout(new FillLayout());
		// Create a composite for content under the title area.
		_contentArea = new Composite(parent, SWT.NONE);
		_contentArea.setLayout( new FormLayout() );
		blackHeaderComp = null;
    	if (!_useCallControlsPrototype) {
		    if( isIncomingCall() )
		    {
		    	blackHeaderComp = TelephonyUtil.createTopBlackCompositeForPopUpDialogs(_contentArea, Messages.label_incoming_call);	    	
		    	_callTitleBar = createTitleArea(_contentArea);
		    	FormData blackHeaderFormData = new FormData();
		    	blackHeaderFormData.top = new FormAttachment(0,0);
		    	blackHeaderFormData.left = new FormAttachment(0,0);
		    	blackHeaderFormData.right = new FormAttachment(100,0);    	
		    	blackHeaderComp.setLayoutData(blackHeaderFormData);
		    }		
    	}
	    
	    // IBM black area
	    ibmBlackArea = createGearMenuToolBarComposite(_contentArea);
	    
	    if( isIncomingCall() )
	    {
	    	_actionButtonArea = createActionButtonsArea(_contentArea);
	    }
	     
	    _participantsArea = createParticipantsArea(_contentArea);
	    
	    if( isIncomingCall() )
	    {
	    	// Hidden until acceptCall makes recreateButtonArea show them again.
	    	ibmBlackArea.setVisible(false);
	    	_participantsArea.setVisible(false);
	    }
	    
	    FormData data = new FormData();
	    
	    data = new FormData();
	    if (_callTitleBar == null || _callTitleBar.isDisposed()){	    
		    data.top = new FormAttachment(0,0);
		    data.left = new FormAttachment(0,0);
		    data.right = new FormAttachment(100,0);
		    ibmBlackArea.setLayoutData(data);
	    }
	    
	    data = null;
	    if( isIncomingCall() )
		{
	    	data = new FormData();
	    	data.top = new FormAttachment(blackHeaderComp,0);
	    	data.left = new FormAttachment(0,0);
	    	data.right = new FormAttachment(100,0);
	    	data.bottom = new FormAttachment(_actionButtonArea,0);
		    _callTitleBar.setLayoutData(data);
		    _callTitleBar.moveAbove(null);
		}
	    
	    data = new FormData();
	    if( isIncomingCall() )
	    {
			data.top = new FormAttachment(blackHeaderComp, 0);
			data.right = new FormAttachment(_callTitleBar, 0);
		}
		else
		{
			data.top = new FormAttachment(ibmBlackArea, 0);
	        data.bottom = new FormAttachment(100, 0);
			data.right = new FormAttachment(100, 0);
		}
		data.left = new FormAttachment(0, 0);
        _participantsArea.setLayoutData(data);
        
	    data = null;
	    if( isIncomingCall() )
	    {
	    	data = new FormData();
	    	data.top = new FormAttachment(_participantsArea,0);
	    	data.bottom = new FormAttachment(100,0);
		}
		else
		{			 
			data = new FormData();			
			data.top = new FormAttachment(ibmBlackArea, 0);
		}
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		if (!_useCallControlsPrototype) {
			if( !SwtUtils.usingHighContrast() ) {
			    if( isIncomingCall() )
			    {
			    	data.height = 65;
			    }
			    else
			    {
			    	data.height = 30;
			    }
			}
		}
		if( isIncomingCall() )
		{
			_actionButtonArea.setLayoutData(data);
		}

		// A dialed call counts as accepted from the start, so the accept paths never run for it.
		if( ! isIncomingCall() )
		{
			_callAccepted = true;
			updateForceCloseOnServiceTerminated();				
		}
		
		_contentArea.getShell().addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e) {
						boolean newMax = isShellMaximized();
						if (newMax != _maximized) {
							_maximized = newMax;
							
							if (_logger.isLoggable(Level.FINER))							
								_logger.log(Level.FINER, "maximized=" + Boolean.toString(_maximized) + ", updating fullscreen action");						
						}			
						// _maximized now equals newMax, so this runs whenever the shell is not
						// maximized.
						if(!newMax & !_maximized) {
							// Make sure the shell was not dragged off the screen
							final Shell shell = getShell();
							Rectangle bounds = shell.getBounds();
							final Rectangle screen = shell.getDisplay().getBounds();
							boolean reset = false;
							// Pulls the shell back inside the display; for example a 500 px wide
							// shell at x 1600 on a 1920 px display moves to x 1420.
							if( bounds.x < 0 ) {
								reset = true;
								bounds.x = 0;
							}
							else if( bounds.x+bounds.width > screen.width ) {
								reset = true;
								bounds.x = screen.width- bounds.width;
							}
							if( bounds.y < 0 ) {
								reset = true;
								if(TelephonyCoreUtil.isMac())
								{
									// On Mac the top is set to 22 rather than 0.
									bounds.y = 22;
								}
								else
								{
									bounds.y = 0;
								}
							}
							else if( bounds.y+bounds.height > screen.height ) {
								reset = true;
								bounds.y = screen.height - bounds.height;
							}
							if( reset ) {
								shell.setLocation(bounds.x, bounds.y);
								_logger.log(Level.FINEST, "CallWindow truncated at screen edge - bounds reset x=" + bounds.x + ",y=" + bounds.y + ",width=" + bounds.width + ",height=" + bounds.height);
							}					
						}
					}			
		});	
		
		_dtmfKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {				
				// On a computer endpoint, a key that maps to a DTMF digit is sent to the call, and
				// any other key is swallowed with doit = false. Other devices get the default key
				// handling.
				if( getDeviceInUse().isComputer() ) {					
					int digit = TelephonyUtil.getDTMFDigit(e.character);
					if( digit != -1 ) {
						TelephonyUtil.sendDTMFDigit(_call, digit);
					} else {
						e.doit = false;
					}					
				} else {
					super.keyPressed(e);
				}
			}
		};
		_contentArea.addKeyListener(_dtmfKeyListener);		
		// Set up the shell listener
		getShell().addShellListener(new CallWindowShellListener());
			
		return _contentArea;
	}
	
	/**
	 * For connected video calls it hides the video canvas on minimize and shows it on restore
	 * through the call; the other shell events are only logged.
	 */
	class CallWindowShellListener implements ShellListener {
		public void shellIconified(ShellEvent e) {
			_logger.fine("Call window is minimized, hide video canvas citrix");
            if (getCall() != null)
			if( getCall().isConnected() && getCall().isVideoCall()) {
				getCall().showHideVideoCanvasCitrix(false);
			}				 
		}
		
		public void shellDeiconified(ShellEvent e) {
			_logger.fine("Call window is restored, show video canvas citrix");
            if (getCall() != null)
			if( getCall().isConnected() && getCall().isVideoCall() ) {
				getCall().showHideVideoCanvasCitrix(true);
			}
		}
		
		public void shellDeactivated(ShellEvent e) {
			_logger.fine("Call window shell deactivated");
		}
		
		public void shellClosed(ShellEvent e) {
			_logger.finest("Call window shell closed");				
		}
		
		public void shellActivated(ShellEvent e) {
			_logger.fine("Call window shell activated");			
		}
	}
	
	/**
	 * Creates the toolbar renderer and its gear menu inside a new composite; renderer must be set
	 * before getCallActionToolBar or getToolBarRenderer are used.
	 */
	private Composite createGearMenuToolBarComposite(Composite parent)
	{
		Composite comp = new Composite(parent,SWT.NONE);		
		renderer = new CallWindowGearMenuToolBarRenderer(this);
		_callGearMenu = renderer.createContents(comp);
		return comp;
	}
	
	/**
	 * Starts video right away only if the always-show-my-video preference is on and the call's
	 * endpoint is a video device.
	 */
	private void checkAndStartVideo()
	{
		final EndpointDescriptor device = _call.getEndpoint();		
		if( VideoPreferences.isAlwaysShowMyVideo() && device != null && device.isVideoDevice() ) {
			startVideoUI();
			startVideo(getCall());
		}
	}
	
	protected Composite createParticipantsArea(Composite parent)
	{
		_participantArea = createParticipantArea(parent);
		return _participantArea;
	}
	
	/**
	 * Returns null for a missing or disposed parent; otherwise it replaces _actionBarArea with a
	 * prototype or classic bar depending on the preference.
	 */
	protected Composite createActionButtonsArea(Composite parent)
	{
		if( parent == null || parent.isDisposed() ) {
			return null;
		}
		
		if(_useCallControlsPrototype)
		{
			_actionBarArea = new CallActionBarPrototype(this,parent,SWT.NONE);
		}
		else
		{
        	_actionBarArea = new CallActionBar(this, parent, SWT.NONE);		
		}
		return _actionBarArea; 			
	}
	
	/**
	 * Uses the live shell text when the shell exists, else computes it.
	 */
	public String getTitle()
	{
		Shell shell = getShell();
		if(shell != null && ! shell.isDisposed()) {
			return shell.getText();
		}
		
		return computeTitle();		
	}
	
    /**
     * Chooses the title from encryption, call type and connected-participant count (more than two
     * means conference). Otherwise it uses the other participant's name, and falls back to the
     * plain call or video title when there is no other participant.
     */
    public String computeTitle() {
        String title;
        Participant other = null;
        
        int count = _helper.getConnectedParticipantCount();
        
        if ( ((CallInternal)_call).isEncrypted() ) {
            if ( _call.isConferenceCall() ||  count > 2 ) {
                title = _call.isVideoCall() ?
                        Messages.title_video_call_encrypted : Messages.title_conference_call_encrypted;
            }
            else {
                title = _call.isVideoCall() ?
                        Messages.title_video_call_encrypted : Messages.title_call_encrypted;

            }
        }
        else {
            if ( _call.isConferenceCall() ||  count > 2 ) {
                title = Messages.title_conference_call;
            }
            else {
                if(_call.isTelephoneCall()) {
                    // For telephone calls a display name starting with "$xn$" is not shown. The
                    // person's own display name is used instead if it is non-empty, does not start
                    // with "$xn$" and differs from the address URI; otherwise a generic "sip"
                    // phone-number label is shown.
                    if(getHelper().getOtherParticipant() != null && getHelper().getOtherParticipant().getDisplayName() != null && getHelper().getOtherParticipant().getDisplayName().startsWith("$xn$")) {
                        if(getHelper().getOtherParticipant().getPerson() != null && getHelper().getOtherParticipant().getPerson().getDisplayName() != null && !getHelper().getOtherParticipant().getPerson().getDisplayName().isEmpty() && !getHelper().getOtherParticipant().getPerson().getDisplayName().startsWith("$xn$") &&
                           !getHelper().getOtherParticipant().getPerson().getDisplayName().equalsIgnoreCase(getHelper().getOtherParticipant().getAddressUri())) {
                            title = _call.isVideoCall() ?
                                (getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_video_call_with, getHelper().getOtherParticipant().getPerson().getDisplayName()) : Messages.title_video_call)
                                    :
                                (getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_call_with, getHelper().getOtherParticipant().getPerson().getDisplayName()) : Messages.title_call);   
                        } else {
                            title = _call.isVideoCall() ?
                                (getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_video_call_with, "sip " + Messages.phone_number.toLowerCase()) : Messages.title_video_call)
                                    :
                                (getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_call_with, "sip " + Messages.phone_number.toLowerCase()) : Messages.title_call);   
                        }
                    } else {
                    
                        title = _call.isVideoCall() ?
                        		(getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_video_call_with, getHelper().getOtherParticipant().getDisplayName()) : Messages.title_video_call)
                        		:
                        		(getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_call_with, getHelper().getOtherParticipant().getDisplayName()) : Messages.title_call);
                    }
                } else {
                    title = _call.isVideoCall() ?
                			(getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_video_call_with, getHelper().getOtherParticipant().getDisplayName()) : Messages.title_video_call) 
                			:
                			(getHelper().getOtherParticipant() != null ? NLS.bind(Messages.title_call_with, getHelper().getOtherParticipant().getDisplayName()) : Messages.title_call);
                }
                
            }
        }
        return title;
    }

    /**
     * Builds a gear menu toolbar in _gearMenuArea and returns its menu, replacing the one made by
     * createGearMenuToolBarComposite.
     */
    protected Menu createMenuBar(Shell shell)
    {
		_callGearMenu = new CallActionGearMenuToolBar(this, _gearMenuArea);
    	return _callGearMenu.getMenu();
    }
    
    protected CallActionGearMenuToolBar getMenuBar() {
    	return _callGearMenu;
    }
	        
	/**
	 * Re-reads enablement and text for every action item in the actions and video-controls menus
	 * so they match the call's current state.
	 */
	public void updateAccelerators()
	{
		// Update actions with enablement state
		if(_callGearMenu != null  && _callGearMenu.getActionsMenuManager()!= null)
		{
			IContributionItem[] items = _callGearMenu.getActionsMenuManager().getItems();
			for(int i = 0; i < items.length;i++)
			{
				if(items[i] instanceof ActionContributionItem)
				{
					items[i].update("enabled");
					items[i].update("text");
				}
			}
		}
		
		if(_callGearMenu != null && _callGearMenu.getVideoControlsMenuManager() != null)
		{
			IContributionItem[] items = _callGearMenu.getVideoControlsMenuManager().getItems();
			for(int i = 0; i < items.length;i++)
			{
				if(items[i] instanceof ActionContributionItem)
				{
					items[i].update("enabled");
					items[i].update("text");
				}
			}
		}
	}
	
	protected CallTitleBar createTitleArea(Composite parent)
	{
		String callerName = getCallerName();
		
		CallTitleBar callTitleBar = new CallTitleBar(this, parent, SWT.NONE, callerName, getIncomingCall());
		
		return callTitleBar;
	}
		
	protected CallParticipantsViewerEx createParticipantArea(Composite parent)
	{
		CallParticipantsViewerEx viewer = new CallParticipantsViewerEx(this, parent, SWT.NONE);
		
		return viewer;
	}

    public boolean isIncomingCall() 
    {    	
        return (_incomingCall != null) ? true : false;
    }
    
	/**
	 * Removing first means adding the same listener twice leaves one registration.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		removePropertyChangeListener(listener);
		_propertySupport.addPropertyChangeListener(listener);
	}
    
    /**
     * True only when video is on or starting and the endpoint is a computer; a null endpoint means
     * false.
     */
    public boolean hasVideo() 
    {
    	EndpointDescriptor device = _call.getEndpoint();
        return (_startingVideo || isVideoCall()) && device != null && device.isComputer();
    }
    
    public boolean isImageView() 
    {
    	return _imageView;
    }
    
    public boolean isCallAccepted()
    {
    	return _callAccepted;
    }
    
    
    public boolean isCallPaused()
    {
    	Call call = getCall();    	
    	return call.isPaused();
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
    	_propertySupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Connecting ends the incoming state, loads the allowed video layouts if none are cached, and
     * decides whether a service termination forces the window closed. Disconnecting only records
     * the flag.
     */
    public void setConnected(boolean connected)
    {
        _connected = connected;
        if ( _connected ) {
        	_incomingCall = null;
        	if(_allowedLayoutsID == null || _allowedLayoutsID.size() == 0){
        		_allowedLayoutsID = getAllowedVideoLayouts();
        	}
        	updateForceCloseOnServiceTerminated();
        }
    }
    
    private void updateForceCloseOnServiceTerminated()
    {
    	// Force the window to close on service termination only for connected calls on a
    	// non computer device through an external service provider.
		
		if( _connected && !_forceCloseOnServiceTerminated )
        {
			// For example a desk-phone endpoint through a provider whose id is not one of the two
			// listed sets the flag; a computer endpoint or a missing provider id does not.
			EndpointDescriptor deviceUsed = getDeviceInUse();

        	Call call = getCall();
        	if( call != null && call.getCallOptions() != null ) 
        	{
	    		// 1. check against the endpoint being used.
	    		if( deviceUsed != null && !deviceUsed.isComputer() ) {
	    			
	    			// 2. check against the service provider being used.
	    			Properties props = call.getCallOptions().getProperties();
	    			String spid = props != null ? props.getProperty("ServiceProviderId") : null;
	    			if( spid != null && 
	    				!"com.ibm.collaboration.realtime.telephony.sti.service".equals(spid) && 
	    				!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(spid) ) {
	    		        if (_logger.isLoggable(Level.FINE)){
	    		        	_logger.fine("Setting _forceCloseOnServiceTerminated to true");
	    		        }
	     		    	_forceCloseOnServiceTerminated = true;
	    			}
	    		}
        	}        	
        }
    }
    
    public boolean forceCloseOnServiceTerminated()
    {
    	return _forceCloseOnServiceTerminated;
    } 
    
    public void setNotDefaultClose(boolean notdefaultclose)
    {
    	_notdefaultclose = notdefaultclose;
    }


    /**
     * Tries up to 10 times to start video on the current canvases; any Throwable counts as a
     * failed attempt. When the call supports "delayStartVideo" each attempt first waits the
     * "start.video.hack" system property in ms (2000 by default), so this must not run on the
     * display thread.
     */
    private void createVideoUI(Call call)
    {
    	int retries = 0;
    	int MAX_RETRIES = 10;
    	
	    while (retries < MAX_RETRIES) 
	    {
	    	try {    	    	
	    	    if (call.isCapabilitySupported("delayStartVideo") && call.getCallOptions().isVideoCall()) 
	    			Thread.sleep(Integer.getInteger("start.video.hack", 2000)); 

	    	    Canvas remoteCanvas = getRemoteVideoCanvas();
	    	    Canvas localCanvas = getLocalVideoCanvas();
	    	    
	    		if( remoteCanvas == null )
	    		{	   
	    	    	_logger.log(Level.FINE, "In createVideoUI - remote canvas is null - calling layout ****************");
	    		}        	    	
	    	
	        	if( localCanvas == null )
	    		{	   
	        	    	_logger.log(Level.FINE, "In createVideoUI - local canvas is null ****************");
	    		}

	        	call.startVideo(remoteCanvas, localCanvas);	        	
				
				// The local preview is stopped again if the user had hidden it.
				if (!isLocalVideoShown) {
					call.stopLocalVideo();
				}
				// Applies the chosen video layout in a separate job once video has started.
				reSetVideoLayout();	
				break;
	    		
			} catch (Throwable t) 
			{
		    	_logger.throwing(CallWindow.class.getName(), "createVideoUI", t);
				retries++;
			}             						        
	    }
    }
    
    public void startVideoUI(final Call call) throws TelephonyServiceException
    {
    	startVideoUI();
    	startVideo(call);
    }
    
    /**
     * The remote canvas follows the flag; the local canvas is only hidden and moved to the bottom,
     * and only while a camera is available.
     */
    public void setVideoVisible(boolean visible)
    {
        if (_remoteVideoCanvas != null && !_remoteVideoCanvas.isDisposed()) {
            _remoteVideoCanvas.setVisible(visible);
        }

        if (_localVideoCanvas != null && !_localVideoCanvas.isDisposed()) {
	        if ( isLocalVideoCanvasAvailable() ) {
	        	// The local video canvas is always hidden here
	        	_localVideoCanvas.setVisible(false);
	        	_localVideoCanvas.moveBelow(null);
	        }
        }
    }
        
    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null.
     */
    private void propertyChanged(String property, Object oldValue, Object newValue)
    {
        _propertySupport.firePropertyChange(property, oldValue, newValue);
    }
    
    public void fireDisconnectedEvent()
    {
    	propertyChanged("disconnected", "false", "true");    	
    }

    public MenuManager getMenuManager()
    {
    	if (_menuManager == null)
    	{
    		_menuManager = new MenuManager();
    	}
    	
    	return _menuManager;
    }
	
	public EndCallDialog getEndCallDialog()
	{
		return _endCallDialog;
	}
	
	public void resetEndCallDialog()
	{
		_endCallDialog = null;
	}
	
    public EndpointDescriptor getDeviceInUse() 
    {
        return _call.getEndpoint();
    }
    
    public List<EndpointDescriptor> getAlternativeDevices() 
    {
        // Alternatives depend on the incoming event, which is null after accept, and on the
        // current endpoint.
        return EndpointManager.getAlternateEndpoints(_incomingCall, _call.getEndpoint());
    }
    
    /**
     * A failed endpoint change is only logged; the button rebuild request and the title bar update
     * happen either way.
     */
    public void setDeviceInUse(EndpointDescriptor device, boolean redrawButtons)
    {
        try {
            _call.setEndpoint(device);
        } catch (TelephonyServiceException e) {
            _logger.log(Level.WARNING, e.getMessage(), e);
        }
    	_redrawActionButtons = redrawButtons;
    	if (_callTitleBar != null) 
    		_callTitleBar.setDeviceInUse(device);        
    }
      
    public void updateCallWindowUI()
    {
    	/* Update the UI 500ms after the event is received, this reduces the potential impact of a barage 
    	 * of events being received at the same time.
    	 */
    	getHelper().getUpdateCallWindowUIJob().schedule(500);    	   	
    }
    
    /**
     * Null id or no dialog stored yet returns null.
     */
    public AdjustSndDialog getAdjustSndDialogForParticipant(String participantId)
    {
    	if (participantId != null && _participantsSoundAdjDialogs != null)
    		return _participantsSoundAdjDialogs.get(participantId);
    	return null;
    }
    
    /**
     * Null id or dialog is ignored; otherwise it replaces any dialog stored for the id.
     */
    public void setAdjustSndDialogForParticipant(String participantId, AdjustSndDialog dialog)
    {
    	if (participantId != null && dialog != null)
    	{
    		if (_participantsSoundAdjDialogs == null)
    			_participantsSoundAdjDialogs = new Hashtable<String, AdjustSndDialog>();
    		
    		_participantsSoundAdjDialogs.put(participantId, dialog);
    	}
    }
    
    public AVHardwareSettingsDialog getAVHardwareSettingsDialogForParticipant(String participantId)
    {
    	if (participantId != null && _participantsAVHardwareDialogs != null)
    		return _participantsAVHardwareDialogs.get(participantId);
    	return null;
    }
    
    public void setAVHardwareSettingsDialogForParticipant(String participantId, AVHardwareSettingsDialog dialog)
    {
    	if (participantId != null && dialog != null)
    	{
    		if (_participantsAVHardwareDialogs == null)
    			_participantsAVHardwareDialogs = new Hashtable<String, AVHardwareSettingsDialog>();
    		
    		_participantsAVHardwareDialogs.put(participantId, dialog);
    	}
    }
    
	/**
	 * The initiator comes from the call for conferences and from the helper otherwise. The name
	 * falls back from the participant's display name to its person's name to its id, and is null
	 * when there is no initiator.
	 */
	public String getName() 
	{
		ParticipantInternal initiator = isConferenceCall() ? (ParticipantInternal)getCall().getInitiator() : _helper.getInitiatorParticipant();
		if(initiator == null)
				return null;

		String name = initiator.getDisplayName();
		if(name == null) 
		{
			Person person = initiator.getPerson();
			if(person != null) {
				name = person.getDisplayName();
			}
		}

		if(name == null) 
		{
			name = initiator.getId();			
		}
		
		return name;
	}	
	
	/**
	 * Prefers the other participant's display name. Otherwise it needs the incoming event: the
	 * event's caller name is checked against the contact list. When the contact's name is just its
	 * prettified contact id, the contact is renamed to the caller name; otherwise the contact's
	 * name wins. It never returns null.
	 */
	public String getCallerName()
	{
		String	name = "";
		Participant otherParticipant = getHelper().getOtherParticipant();
		if (otherParticipant != null && otherParticipant.getDisplayName() != null)
			return otherParticipant.getDisplayName();
		
		name = _incomingCall.getCallerName();
		
		// Check contact list for name
		Person person = PeopleUtil.getPerson(_incomingCall.getParticipantId(), _incomingCall.getCommunityId());
		
		// If the contact only has its id as display name, use the name
		// from the call info.
		if (person != null)
		{
			if ((name != null) && (!"".equals(name)))
			{
				String displayName = PeopleUtil.beautifyContactId(person.getContactId());
				if (person.getDisplayName().equalsIgnoreCase(displayName))
					person.setDisplayName(name);
				else
					name = person.getDisplayName();
			} else {
				name = person.getDisplayName();
			}
		}
		
		if( name == null ) {
			name = "";
		}
		
		return name;
	}
		
	/**
	 * Image view is the default; only a stored "participantView" of 1 selects the list.
	 */
	private void loadprefs()
	{
		_imageView = true;
		
		int option = TelephonyUIPlugin.getDefault().getPreferenceStore().getInt("participantView");
		if (option == 1)
			_imageView = false;
	}
	
	public boolean isRequestingVideo()
	{
		return _requestingVideo;
	}
	
	public void setIsRequestingVideo(boolean requestingVideo)
	{
		_requestingVideo = requestingVideo;
	}	
	
	public void setMissedCall(boolean missedCall)
	{
		_missedCall = missedCall;
	}
	
	public boolean isMissedCall()
	{
		return _missedCall;
	}
	public void setErrorDisplayedTime(String error_msg){		
		this._lastDisplayedTime =  Calendar.getInstance().getTimeInMillis();		
		this._lastDisplayedMessage = error_msg;
	}
	
	/**
	 * Allows an error when it differs from the last one or when at least 2000 ms have passed. For
	 * example, the same message 1500 ms after the last is held back, while at 2500 ms it is shown.
	 */
	public boolean canDisplayError(String error_msg){
		if (  ( _lastDisplayedMessage == null || !_lastDisplayedMessage.equals(error_msg))		        
		        ||   ( (Calendar.getInstance().getTimeInMillis() - _lastDisplayedTime) >= 2000)
		    )
			return true;
		else
			return false;
	}
	
	public boolean	isVideoCameraAvailable() {
		
		_localVideoCanvasAvailable = TelephonyUtil.isVideoCameraAvailable();
		return( _localVideoCanvasAvailable);
	}
	
	public void setDoNotClose(boolean donotclose)
	{
		_donotclose = donotclose;
	}
	
	/**
	 * Schedule a UI job for a window resize.
	 */
	public void scheduleResize() {
		_resizeWindowUIJob.schedule(200);
	}
	
	/**
	 * Resize requests from controls also go through the 200 ms job.
	 */
	public void doWindowResize() {
		scheduleResize();
	}
	
	public void setIncomingCall(IncomingCallEvent incomingcall)
	{
		_incomingCall = incomingcall;
	}
	
	/**
	 * The new state is the inverse of the shell's current one: full screen on Mac, maximize
	 * elsewhere. The helper's traverse listener is added when entering it and removed when
	 * leaving.
	 */
	public void toggleFullScreen()
	{
		// toggle full screen state
		_maximized = !isShellMaximized();
		if (TelephonyCoreUtil.isMac()) {
			getShell().setFullScreen(_maximized);
		}
		else {
			getShell().setMaximized(_maximized);
		}
		if(_maximized)
		{
			getShell().addListener(SWT.Traverse, _helper.getFullScreenEscListener());
		}
		else
		{
			if(_helper.getFullScreenEscListener() != null)
			{
				getShell().removeListener(SWT.Traverse, _helper.getFullScreenEscListener());
			}
		}
	}
	
	/**
	 * Tells you if the shell is maximised or not.
	 */
	public boolean isShellMaximized()
	{
		// False before the shell exists.
		if(getShell() == null)
			return false;
		if (TelephonyCoreUtil.isMac()) {
			return getShell().getFullScreen();
		}
		else {
			return getShell().getMaximized();
		}
	}

	/**
	 * When the collapsed state changes in list view, the shell size is remembered on collapse and
	 * restored on expand. It resizes around the UI refresh, stores the choice as both value and
	 * default, saves the preferences, and returns keyboard focus to the content area where the
	 * DTMF listener sits.
	 */
	public void displayParticipantArea(boolean show) {
		if( _participantAreaCollapsed != !show ) {
			_participantAreaCollapsed = !show;
			
			if( !_imageView ) {
				if (_participantAreaCollapsed) {
					_currentSize = getShell().getSize();
				}
				else {
					if (_currentSize.y != 0) {
						getShell().setSize(_currentSize);
					}
				}
			}
		}
		resizeWindow();
		updateCallWindowUI();
		resizeWindow();
		TelephonyUIPlugin.getDefault().getPreferenceStore().setValue("displayParticipants", show);
		TelephonyUIPlugin.getDefault().getPreferenceStore().setDefault("displayParticipants", show);	
		TelephonyUIPlugin.getDefault().savePluginPreferences();
		
    	if( _contentArea != null ) {
    		_contentArea.forceFocus();
    	}
	}
	
	public boolean isParticipantAreaCollapsed()
	{
		return _participantAreaCollapsed;
	}
	
	public CallParticipantsViewerEx getParticipantViewer()
	{
		return _participantArea;
	}
	
	public CallWindowHelper getHelper()
	{
		return _helper;
	}

	public void setHasVideo(boolean videoCall) {
		_videoCall = videoCall;
	}
	
	public void setIsVoiceChat (boolean voiceChat) {
        _voiceChat = voiceChat;
    }
	
	/**
	 * Participants are shown unless the preference is stored and says no; video calls ignore the
	 * stored value.
	 */
	public boolean getDisplayParticipantsPreference()
	{
		boolean showParticipants = true;
		IPreferenceStore store = TelephonyUIPlugin.getDefault().getPreferenceStore();
		// The stored preference is ignored for video calls
		if( store.contains("displayParticipants") && !(getCall().isVideoCall()) ) {  
			showParticipants = store.getBoolean("displayParticipants");
		}
		return showParticipants;
	}
    
	public DialPad getDialPad(){
		return dialPad;
	}
	
	public void setDialPad( DialPad dialpad){
		this.dialPad = dialpad;
	}
	
	public boolean isDoNotClose()
	{
		return _donotclose;
	}

	public boolean isDeclined() {
		return _declined;
	}

	public void setDeclined(boolean declined) {
		this._declined = declined;
	}
	
	public boolean isExternalVideoInUse() {
		return _externalVideoInUse;
	}

	/**
	 * The title is refreshed only when the value actually changes.
	 */
	public void setIsExternalVideoInUse(boolean inUse) {
		if( _externalVideoInUse != inUse ) {
			_externalVideoInUse = inUse;
			updateTitleBar();
		}
	}
	
	private void updateTitleBar()
	{
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell  = getShell();
				if(shell == null || shell.isDisposed())
						return;
				setTitleImage(shell);
				shell.setText(computeTitle());
			}
		});
	}

	/**
	 * Posts to the display thread; the shell title and, while present, the incoming title bar get
	 * the new name.
	 */
	void updateCallerName(final String callerName)
	{
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell  = getShell();
				if(shell == null || shell.isDisposed())
						return;
				shell.setText(computeTitle());
				if (_callTitleBar != null && !_callTitleBar.isDisposed()) {
					_callTitleBar.setCallerName(callerName);
			        _callTitleBar.redraw();
			        _callTitleBar.update();
				}
			}
		});
	}
	
	/**
	 * Receives events from the call and from each participant this window registered with, on
	 * whatever thread fires them. Only the connected case touches widgets, and it does so through
	 * the display queue.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		final String propName = event.getPropertyName();
		final Object newValue = event.getNewValue();
		
		if("participantAdded".equals(propName))
		{
			ParticipantInternal p = (ParticipantInternal)event.getNewValue();
			// Only the local user's participant is cached and listened to.
			if(p.isLocalUser())
			{
				_localParticipant = p;
				_localParticipant.addPropertyChangeListener(this);
			}
		}
		else if("connected".equals(propName))
		{
			
			// Don't get the local participant from the event. Some times the local participant does not come
			// from the event.
			if(_localParticipant == null)
			{			
				// The helper is asked for the local participant here because the connected event
				// may arrive without it.
				_localParticipant = _helper.getLocalParticipant();
				_localParticipant.addPropertyChangeListener(this);
			}
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					Shell shell  = getShell();
					if(shell == null || shell.isDisposed())
							return;
					// Menu enablement is refreshed only when the call becomes connected.
					if( newValue.equals(Boolean.TRUE) )
					{
						updateAccelerators();
					}
				}
			});
		}
		else if( "PARTICIPANT_DISPLAY_NAME".equals(propName))
		{
			if (_callTitleBar != null && !_callTitleBar.isDisposed()){
				_callTitleBar.setCallerName(getCallerName());
			}			
			updateControlUI();
		}
		else if("PARTICIPANT_IMAGE".equals(propName))
		{
			updateControlUI();
		}
	}
	
	/**
	 * The shell gets the 16 and 32 pixel title images, chosen by whether the call is video or
	 * audio.
	 */
	private void setTitleImage(Shell shell) 
	{
		Image titleImage16 = null;
		Image titleImage32 = null;
		Image titleImage48 = null;
		Image titleImage128 = null;
		
		
		if( _call.isVideoCall() )
		{
			titleImage16 = ImageUtils.getImage("images/oneUI/ST9_window_title_video.png");
			titleImage32 = ImageUtils.getImage("images/oneUI/ST9_window_title_video_32px.png");
			titleImage48 = ImageUtils.getImage("images/video/Video_32x32.png");
			titleImage48 = ImageUtils.getImage("images/video/Video_48x48.png");
			titleImage128 = ImageUtils.getImage("images/video/Video_128x128.png");
		}
		else
		{
			titleImage16 = ImageUtils.getImage("images/oneUI/ST9_window_title_audio.png");
			titleImage32 = ImageUtils.getImage("images/oneUI/ST9_window_title_audio_32px.png");
			titleImage48 = ImageUtils.getImage("images/call/Call_32x32.png");
			titleImage48 = ImageUtils.getImage("images/call/Call_48x48.png");
			titleImage128 = ImageUtils.getImage("images/call/Call_128x128.png");
		}
		shell.setImages(new Image[] { titleImage16, titleImage32 });
	}

	public CallActionBarBase getCallActionBar() {
		return _actionBarArea;
	}

	/** Brings the action bar's leave-call drop-down in line with the call. */
	public void updateLeaveCallMenu() {
		if (_actionBarArea != null && !_actionBarArea.isDisposed()) {
			_actionBarArea.updateLeaveCallMenu();
		}
	}
	
	public CallTitleBar getCallTitleBar() {
		return _callTitleBar;
	}
	
	private void updateSystemTray() {
		if( _callTrayItem != null )
		{
			_callTrayItem.updateTray();
		}
	}
	
	public Shell getControlShell() {
		return getShell();
	}
	
	public IncomingCallEvent getIncomingCallEvent() {
		return _incomingCall;
	}

	public ParticipantInternal getLocalParticipant() {
		return getHelper().getLocalParticipant();
	}
	
	public ParticipantInternal[] getParticipants() {
		return getHelper().getParticipants();
	}
	
	public boolean isChatMsgReceived() {
		return _chatMsgReceived;
	}
	
	public void setChatMsgReceived(boolean chatMsgReceived) {
		this._chatMsgReceived = chatMsgReceived;
	}

	public boolean isConference() {
		return isConferenceCall();
	}

	public boolean isConnected() {
		return _connected;
	}
	
	/**
	 * Synchronized because the start-video job reads the canvases from a worker thread.
	 */
	public synchronized Canvas getRemoteVideoCanvas() {
		return _remoteVideoCanvas;
	}
	
	/**
	 * Null is ignored; a stored canvas gets a black background.
	 */
	public synchronized void setRemoteVideoCanvas(Canvas canvas){
		if (canvas == null){
			return;
		}	
		_remoteVideoCanvas = canvas;
		_remoteVideoCanvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));		
	}
	
	public synchronized Canvas getLocalVideoCanvas() {
		return _localVideoCanvas;
	}

	public synchronized void setLocalVideoCanvas(Canvas canvas){
		if (canvas == null){
			return;
		}		
		_localVideoCanvas = canvas;				
		_localVideoCanvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	}
	
	public boolean isLocalVideoCanvasAvailable() {

		return( _localVideoCanvasAvailable);
	}
	
	/**
	 * Moves both canvases into a hidden composite so they survive their old parent being disposed.
	 * The result is that of the last reparent, the remote canvas when it exists, and false when
	 * there is no canvas.
	 */
	public boolean storeVideoCanvasesForReuse(){

		if (_hiddenVideoCanvasStorage == null){
			_hiddenVideoCanvasStorage = new Composite(_contentArea,SWT.NONE);
			_hiddenVideoCanvasStorage.setVisible(false);
		}
		
		boolean reparentedOK = false;
		if( _localVideoCanvas != null && !_localVideoCanvas.isDisposed() ) {
			reparentedOK = _localVideoCanvas.setParent(_hiddenVideoCanvasStorage);
		}
		if (_remoteVideoCanvas != null && !_remoteVideoCanvas.isDisposed()){
			reparentedOK = _remoteVideoCanvas.setParent(_hiddenVideoCanvasStorage);
		}
		return( reparentedOK);
	}

	/**
	 * Toggles the local participant's video mute on a connected call and records the state in
	 * videoPaused so a later start can reapply it. Resuming restarts the preview only if the user
	 * had not hidden it.
	 */
	public void pauseResumeVideo(){
		try 
		{
            
			Call call = getCall();

			if( call != null && call.isConnected() ){
				Participant localParticipant = call.getLocalParticipant();
				
				if( localParticipant != null )
				{
					if( localParticipant.isVideoMuted() )
					{		
	                    localParticipant.unmuteVideo();
						videoPaused = false;
						if (_showLocalVideoCanvas){
							getCall().startLocalVideo(null);
							isLocalVideoShown = true;
						}
					}
					else //Unmuted
					{
						localParticipant.muteVideo();
						videoPaused = true;
						if (isLocalVideoShown){
							getCall().stopLocalVideo();
							isLocalVideoShown = false;
						}
					}
				}
			}
		} 
		catch (TelephonyServiceException e) 
		{
    		if (_logger.isLoggable(Level.WARNING))
			{
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Does nothing until a local canvas exists; otherwise it flips the preview on or off.
	 */
	public void hideShowLocalVideo() {
		
		if (getLocalVideoCanvas() != null){
			_showLocalVideoCanvas = ! _showLocalVideoCanvas;
			try {
				if (_showLocalVideoCanvas){
						getCall().startLocalVideo(null);
						isLocalVideoShown = true;
				}
				else{
						getCall().stopLocalVideo();
						isLocalVideoShown = false;
				}
			} 
			catch (TelephonyServiceException e) {
				e.printStackTrace();
			} 
		}		
	}
	
	/**
	 * Records the first start time for the line-rate check, marks the call as video, shows the
	 * canvases, hides the collapse button, fires VIDEO_ADDED and makes sure participants are
	 * visible.
	 */
	public void startVideoUI() 
	{
		if (videoStartTime == 0) {
			videoStartTime = System.currentTimeMillis();
		}
		_startingVideo = true;
		_videoCall = true;
		_voiceChat = false;
		setVideoVisible(true);
		if(getToolBarRenderer() != null)
			getToolBarRenderer().setCollapseButtonAreaVisible(false);
		    	
		propertyChanged("VIDEO_ADDED", Boolean.FALSE, Boolean.TRUE);
		
    	// Video now showing - so dont hide the participant area if it is shown to start with
    	if( _participantAreaCollapsed ) {
    		displayParticipantArea(true);
    	}		
	}
	
	/**
	 * Runs the line-rate check, returns the window to voice-chat or telephone mode, hides video,
	 * restores the collapse button and closes any statistics dialog.
	 */
	public void stopVideoUI() 
	{
		setCanShowVideoAccordingToLineRate();
		_startingVideo = false;
		_videoCall = false;
		_voiceChat = !getCall().isTelephoneCall();
		setVideoVisible(false);
		if(getToolBarRenderer() != null)
			getToolBarRenderer().setCollapseButtonAreaVisible(true);	

		propertyChanged("VIDEO_ADDED", Boolean.TRUE, Boolean.FALSE);
		
		if (_performanceStatusDialog != null) {
			_performanceStatusDialog.close();
			_performanceStatusDialog = null;
		}
	}
	
	/**
	 * Background job first run after 100 ms. While the call can start video and the shell is
	 * alive, it waits by rescheduling every 200 ms until a remote canvas exists. It then hides the
	 * local canvas on the display thread and runs createVideoUI on the job thread, muting again if
	 * video was paused.
	 */
	public void startVideo(final Call call)
	{				
		Job startVideoJob = new Job("start video job")
		{
			protected IStatus run(IProgressMonitor monitor) {
				
				boolean doReschedule = true;
				if( call.canStartVideo() &&
				    getShell() != null &&
				    ! getShell().isDisposed() ) {
					
					if( videoStartTime == 0 ) {
						videoStartTime = System.currentTimeMillis();
					}
					// Without a remote canvas the job is rescheduled
					if( getRemoteVideoCanvas() != null ) {
						_logger.log(Level.FINE,"starting video - start video job from callReady");

						DisplayLoop.getDisplay().syncExec(new Runnable(){
							public void run() {
								// Move the local canvas behind the window; redraw and resize calls must come after this
								getShell().update();
								Canvas localCanvas = getLocalVideoCanvas();
								if( localCanvas != null ) {
									localCanvas.setVisible(false);
									localCanvas.moveBelow(null);
								}
							}
						});
						
						createVideoUI(call);
						
						doReschedule = false;
						if(videoPaused){
				    		try {
				    			call.getLocalParticipant().muteVideo();
							} catch (TelephonyServiceException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else{
					// The call cannot start video or the window is gone, so the job stops without
					// rescheduling.
					doReschedule = false;
				}
				
				if( doReschedule ) {
					schedule(200);
				}
				return Status.OK_STATUS;
			}
		};
				
		startVideoJob.setSystem(true);
		startVideoJob.schedule(100);		
	}

	
	/**
	 * Stops video off the display thread, and only for video calls; failures are logged.
	 */
	public void stopVideo(final Call call)
	{
		if( call.isVideoCall() ){
			Job stopVideoJob = new Job("stop video")
			{					
				protected IStatus run(IProgressMonitor monitor) {
	
					try {
						call.stopVideo();
					} 
					catch (TelephonyServiceException e) {
						if (_logger.isLoggable(Level.WARNING)){
							_logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
	        		return Status.OK_STATUS;
			    }
			};	        		    
			stopVideoJob.schedule();	    		
		}
	}	

	

	/**
	 * Returns the cached list when it is non-empty, otherwise asks the call again.
	 */
	public List<String> getAllowedVideoLayouts() 
	{
		if(_allowedLayoutsID != null && _allowedLayoutsID.size() > 0)
			return _allowedLayoutsID;
		
		_allowedLayoutsID = getCall().getAllowedVideoLayouts(false);
		return _allowedLayoutsID;
	}
	
	public void setVideoLayout(String videoLayouyId) 
	{
		_selectedVideoLayout = videoLayouyId;
		getCall().setVideoLayout(videoLayouyId);
	}

	/**
	 * Ends only a call that has not ended yet; on failure the connected flag is left as it was.
	 */
	public void stopCall(final Call call, boolean confirmation)
	{		
		if( call != null && !call.isEnded() ){
			try 
			{
				TelephonyCallHandler.endCall(call.getId(), confirmation);
				setConnected(false);
			} 
			catch (TelephonyServiceException e) 
			{
				_logger.log(Level.WARNING,e.getMessage(), e);
				
			}
		}
	}
	
	public void toggleFullScreenMode() {
		toggleFullScreen();
	}

	public boolean isMaximized() {
		return isShellMaximized();
	}

	/**
	 * Keeps one sound dialog per local participant id; an open one gets focus instead of being
	 * duplicated.
	 */
	public void openAdjustSoundDialog() {
		ParticipantInternal participant = getHelper().getLocalParticipant();
    	if (participant != null){
    		AdjustSndDialog participantSndAdjustDialog;
    		
    		participantSndAdjustDialog = getAdjustSndDialogForParticipant(participant.getId());    		
    		if (participantSndAdjustDialog != null && participantSndAdjustDialog.getShell() != null && !participantSndAdjustDialog.getShell().isDisposed())
    			participantSndAdjustDialog.getShell().setFocus();    			
    	    else{    	    	
    	    	participantSndAdjustDialog  = new AdjustSndDialog(getShell(), null);
    	    	participantSndAdjustDialog.open();
    	    	setAdjustSndDialogForParticipant(participant.getId(), participantSndAdjustDialog);
    	    }
		}
	}

	public void openAVHardwareSettingsDialog() {
		ParticipantInternal participant = getHelper().getLocalParticipant();
    	if (participant != null) {
    		AVHardwareSettingsDialog participantHwSettingsDialog;
    		
    		participantHwSettingsDialog = getAVHardwareSettingsDialogForParticipant(participant.getId());    		
    		if (participantHwSettingsDialog != null && participantHwSettingsDialog.getShell() != null && !participantHwSettingsDialog.getShell().isDisposed())
    			participantHwSettingsDialog.getShell().setFocus();    			
    	    else{    	    	
    	    	participantHwSettingsDialog  = new AVHardwareSettingsDialog(getShell(), null);
    	    	participantHwSettingsDialog.open();
    	    	setAVHardwareSettingsDialogForParticipant(participant.getId(), participantHwSettingsDialog);
    	    }
		}
	}

	/**
	 * Opens a new invite dialog only when none is open; otherwise the open one is activated.
	 */
	public void openInviteDialog() {
		int style = 0;
		if (_inviteDialog == null || _inviteDialog.getShell() == null || _inviteDialog.getShell().isDisposed()) {
			_inviteDialog = new TelephonyInviteDialog(getShell(), style, getCallID(), Messages.invite_others_title);
			_inviteDialog.open();
		}
		else {
			_inviteDialog.getShell().setActive();
		}
	}

	public void openSipTransferInviteDialog() {
		int style = 0;

		if (_transferInviteDialog == null || _transferInviteDialog.getShell() == null || _transferInviteDialog.getShell().isDisposed()) {
			_transferInviteDialog = new TelephonySipTransferInviteDialog(getShell(), style, getCallID(),"Transfer call as Announced or Unannounced");
			_transferInviteDialog.open();
		}
		else {
			_transferInviteDialog.getShell().setActive();
		}
	}

	/**
	 * Posts the refresh to the display thread first, then schedules the helper's delayed UI job.
	 */
	public void updateControlUI() {
		DisplayLoop.getDisplay().asyncExec(new Runnable(){
	        public void run(){
	        	updateCallWindowUI();
	        }
	    });
	}

	public void doControlResize() {		
		doWindowResize();		
	}

	public CallActionToolBar getCallActionToolBar() {
		return renderer.getCallActionToolBar();
	}

	public CallWindowGearMenuToolBarRenderer getToolBarRenderer() {
		return renderer;
	}
	
	@Override
	public String getPluginId() {
		return TelephonyUIPlugin.getDefault().getId();
	}
	
	/**
	 * Reuses the statistics dialog unless it was never made or is disposed.
	 */
	public void openVideoStatisticsDialog() {
		if ((_performanceStatusDialog == null) || (_performanceStatusDialog.isDisposed())) {
			_performanceStatusDialog  = new PerformanceStatusDialog(getShell(), this.getCall());
		}
		
		_performanceStatusDialog.open();
	}
	
	public WindowUtils getWindowUtils() {
		return _winutil;
	}
	
	/**
	 * Writes a diagnostic summary of the connection, video and device state and the call.
	 */
	public void write(PrintWriter w) {
	    w.println("isConnected=" + isConnected());
        w.println("isVideoCall=" + isVideoCall());
        w.println("hasVideo=" + hasVideo());
		
		w.println("device=" + getDeviceInUse());
		w.println("call=" + getCall());
	    
	}

	public boolean getIsLocalVideoShown() {
		return isLocalVideoShown;
	}

	/**
	 * False when there is no call or local participant, or when asking the call fails.
	 */
	public boolean isModerator() {
		try {
			if(getCall() == null)
				return false;
			
			Participant localParticipant = getCall().getLocalParticipant();
			if( localParticipant == null )
				return false;
			
			return localParticipant.isModerator();
		}
		catch(TelephonyServiceException e) {
			return false;
		}
	}
	
	public boolean isLectureStyleMeeting() {
		return false;
	}

	public boolean isPresenter(String communityId) {
		return false;
	}
	
	public String getSelectedVideoLayout(){
		if(_selectedVideoLayout != null)
			return _selectedVideoLayout;
		
		return "Auto";
	}
	
	public boolean getCanShowVideoAccordingToLineRate(){
		return canShowVideoAccordingToLineRate;
	}
	
	/**
	 * Only the first stop counts. Video that ran less than 3000 ms, or never recorded a start,
	 * clears the flag; for example, a start at 10000 ms and a stop at 12000 ms give 2000 ms, so
	 * video is marked as not showable.
	 */
	public void setCanShowVideoAccordingToLineRate() {
		if (videoStopTime == 0) {
			videoStopTime = System.currentTimeMillis();
			if (videoStartTime == 0 || (videoStopTime - videoStartTime) < 3000) { // less than 3 seconds
				canShowVideoAccordingToLineRate = false;
			}
		}
	}
	
	/**
	 * Job run after 100 ms that refreshes the allowed layouts. With no choice yet it only records
	 * "Auto"; otherwise it sends the chosen layout to the call again.
	 */
	public void reSetVideoLayout(){
		
		Job startVideoJob = new Job("start video job")
		{
			protected IStatus run(IProgressMonitor monitor) {
				try
				{
					_allowedLayoutsID = getCall().getAllowedVideoLayouts(false);
					if(_selectedVideoLayout == null){
						_selectedVideoLayout = "Auto";
					}else{
						CallWindow.this.setVideoLayout(_selectedVideoLayout);
					}
				}catch(Exception e){}

	    		return Status.OK_STATUS;
	    	}
		};
	
		startVideoJob.setSystem(true);
		startVideoJob.schedule(100);
	}
	


}
