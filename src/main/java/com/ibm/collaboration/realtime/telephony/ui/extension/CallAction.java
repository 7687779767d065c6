package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.CallInDialog;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * The action that is generated from the call action extension point
 *
 */
public class CallAction extends Action implements ICallUIExtension {

	static final Logger _logger = Logger.getLogger(CallAction.class.getPackage().getName());
	
	// Common values for path parameters that match existing actions
	// If one of these is specified in the button path, the action will be turned into a button on the call window.
	public static final String PATH_VIDEO_PARENT = "parent/video"; //$NON-NLS-1$
	public static final String PATH_EXTRAS_PARENT = "parent/extras" ; //$NON-NLS-1$
	public static final String PATH_CALL = "call"; //$NON-NLS-1$
	public static final String PATH_VIDEO = "video"; //$NON-NLS-1$
	public static final String PATH_EXTRAS = "extras"; //$NON-NLS-1$
	public static final String PATH_COLLAPSE = "collapse"; //$NON-NLS-1$
	public static final String PATH_TOOLS_START = "toolsStart"; //$NON-NLS-1$
	public static final String PATH_MEETING_FULLSCREEN = "meeting/av/fullscreen" ; //$NON-NLS-1$
	public static final String PATH_BEFORE_CALL = "before/call"; //$NON-NLS-1$
	public static final String PATH_ACCEPT_CALL = "accept"; //$NON-NLS-1$
	public static final String PATH_DECLINE_CALL = "decline"; //$NON-NLS-1$
	public static final String PATH_FORWARD_CALL= "forward"; //$NON-NLS-1$
	public static final String PATH_INCOMING_CALL_BUTTON = "incoming/button"; //$NON-NLS-1$
	public static final String PATH_LAYOUT = "layout"; //$NON-NLS-1$


	/**
	 * Simple type that corresponds to a call action
	 */
	public static int CALL_ACTION = 0;
	
	/**
	 * Simple type that corresponds to a video action
	 */
	public static int VIDEO_ACTION = 1;
		
	/**
	 * Simple type that corresponds to an action that appears on a context menu for an unknown object
	 * i.e. The call action is added to the phone book view.
	 */
	public static int EXTERNAL_ACTION = 2;
	
	/**
	 * Simple type that corresponds to a dynamic context menu action
	 */
	public static int MENU_ACTION = 3;

	// Required capabilities necessary in order for this action to be enabled
	private String requiredCaps;
	private MessageEvent event;
	private Call call;
	// The manager of this CallAction's drop-down menu
	private MenuManager manager;
	// The type of button that this CallAction should be used for (BUTTON_ACTION, VIDEO_ACTION) are currently supported
	private int buttonType = 0;
	// This will contain the call window action path which needs to be a related action under the call window. 
	private String _toolbarPath;
	private String menupath;
	private String activity = null;
	private boolean isVisible = true;
	// The StyledText box of the window that this action is invoked from or null if this is not a chat action
	private StyledText textArea;
	
	
	private ICallActionControl _control = null;
	private Boolean _isControlCallWindow = null;

	
	// The values that the CallWindowModifyDelegate needs to tell us what kind of window we should show this action for.
	// In general, these should be or'd to their own enum value
	public static int ENABLES_SINGLE = 1;
	public static int ENABLES_MULTI  = 2;
	public static int ENABLES_BOTH   = 3;
	public static int ENABLES_VIDEO  = 4;
	
	private int showsFor = ENABLES_BOTH;


	private SToolBarManager parentManager;
	
	private CallActionDelegate actionDelegate;

	private CallActionModifyDelegate _actionModifyDelegate;
	
	public CallAction() {
	}
	
	/**
	 * constructor
	 * @param event
	 */
	public CallAction(MessageEvent event) {
		this.event = event;
	}
	
	/**
	 * Create a new call ui action that will use the given call
	 * when it runs
	 */
	public CallAction(Call call) {
		this.call = call;
	}
	
	/**
	 * CallAction constructor with just a style argument
	 * @param style
	 */
	public CallAction(int style){
		super(null, style);
	}
	
	/**
	 * Constructor with text and style
	 * @param text
	 * @param style
	 */
	public CallAction(String text, int style) {
		super(text, style);
	}
	
	/**
	 * Check to see if the given path is a valid actionbar group/menu.
	 * A null or empty path is not valid.
	 * 
	 * Valid locations are for the call window taskbuttons or for a context menu.
	 * @param path A String containing the action bar group or menu name
	 * @see CallActionToolBar
	 * @return
	 */
	public static boolean isValidPath(String path) {
		// Null and empty paths are rejected before any comparison, so callers may pass unchecked
		// extension attributes.
		if (path == null || path.length() < 1) {
			return false;
			
		} else if (path.equals(PATH_BEFORE_CALL) || path.equals(PATH_CALL) ||
			path.equals(PATH_EXTRAS) || path.equals(PATH_EXTRAS_PARENT) ||
			path.equals(PATH_VIDEO) || path.equals(PATH_VIDEO_PARENT) || 
			path.equals(PATH_COLLAPSE) || path.equals(PATH_TOOLS_START) || path.equals(PATH_MEETING_FULLSCREEN) ||
			PATH_ACCEPT_CALL.equals(path) || PATH_DECLINE_CALL.equals(path)||
			PATH_FORWARD_CALL.equals(path) || PATH_INCOMING_CALL_BUTTON.equals(path) ||
			PATH_LAYOUT.equals(path)) { 
			return true; 
		}
		return false;
	}

	public MessageEvent getMessageEvent() {
		return event;
	}
	
	public Call getCall() {
		// The call is taken from the control once and then cached; a later control change does not
		// replace an already cached call.
		if(call == null){
			if(getControl() != null)
				call = getControl().getCall();
		}
		return call;
	}
	
	public IncomingCallEvent getIncomingCallEvent(){
		if(getControl() != null)
			return getControl().getIncomingCallEvent();
		return null;
	}

	/**
	 * Get the text to be displayed as the menu item text
	 * the default behavior is to disregard that text field in favor of the image
	 */
	public String getMenuText(){
		// A null menu text leaves only the image shown in the menu.
		return null;
	}

	public void setMessageEvent(MessageEvent event) {
		this.event = event;
	}
	
	public void setCall(Call call) {
		this.call = call;
	}
	
	/**
	 * The text of the action will never be shown in the menu
	 * @param manager
	 */
	public void setMenuManager(MenuManager manager){
		// Replacing the manager leaves any earlier menu creator's menu to that creator; the new
		// creator always reads the current manager field, so a later call redirects menus already
		// wired to this action.
		this.manager = manager;
		setMenuCreator(new IMenuCreator(){
			public void dispose() {
				// Only a manager that has created a menu is disposed here; a manager whose menu
				// was never built is left alone.
				if(CallAction.this.manager.getMenu() != null){
					CallAction.this.manager.getMenu().dispose();
					CallAction.this.manager.dispose();
				}
			}

			public Menu getMenu(Control parent) {
				return CallAction.this.manager.createContextMenu(parent);
			}

			// A cascading menu has no Control, so the submenu is built as a drop-down of the
			// parent menu and filled from the manager's items.
			public Menu getMenu(Menu parent) {
				Menu menu = new Menu(parent);
				IContributionItem[] items = CallAction.this.manager.getItems();
				for(int i = 0; i < items.length; i++){
					items[i].fill(menu, -1);
				}
				return menu;
			}
			
		});
	}

	public MenuManager getMenuManager(){
		return manager;
	}
	
	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}
	
	public int getButtonType() {
		return buttonType;
	}
	
	public void setActionDelegate(CallActionDelegate actionDelegate){
		this.actionDelegate = actionDelegate;
	}

	public CallActionDelegate getActionDelegate(){
		return this.actionDelegate;
	}
	
	/**
	 * Run the action using the provided event
	 * @param event - the keyboard event that triggered this action
	 */
	public void runWithEvent(Event event) {
		// A modify delegate takes over entirely: it runs with the lazily resolved call, and the
		// plain delegate in run() is skipped.
		if(_actionModifyDelegate != null){
			_actionModifyDelegate.run(this, getCall());
		}else if (event != null){
			super.runWithEvent(event);
		}else{
			// With no SWT event, run() is called directly instead of going through
			// Action.runWithEvent.
			run();
		}
	}
	
	/**
	 * Run the configured action delegate
	 */
	public void run() {
		CallActionDelegate actionDelegate = getActionDelegate();
		// The call passed here is the field as it stands, not getCall(), so a call only reachable
		// through the control is not resolved for a UI delegate.
		if(actionDelegate instanceof CallUIActionDelegate){
			((CallUIActionDelegate)actionDelegate).run(this, call);
		}else if(actionDelegate instanceof CallActionEventDelegate){
			((CallActionEventDelegate)actionDelegate).run(this, event);
		}
	}
	
	public void setActionModifyDelegate(CallActionModifyDelegate modifyDelegate){
		_actionModifyDelegate = modifyDelegate;
	}
	
	public CallActionModifyDelegate getActionModifyDelegate(){
		return _actionModifyDelegate;
	}
	
	/**
	 * Set the capabilities that are required for this
	 * action to be enabled. 
	 * @param caps
	 */
	public void setRequiredCapabilities(String caps){
		this.requiredCaps = caps;
	}
	
	
	public String getRequiredCapabilities(){
		return requiredCaps;
	}
	
	/**
	 * Get the call window path for this action. This specifies where in the windows button list
	 * it should be called, if at all
	 * @return
	 */
	public String getToolbarPath() {
		return _toolbarPath;
	}
	
	/**
	 * Set the call window toolbar group for this action which is where it should be placed on the 
	 * call window button list. An invalid path is replaced by the extras group.
	 * @param path
	 */
	public void setToolbarPath(String path) {
		// Any unknown toolbar path, including null, places the action in the extras group, so the
		// stored toolbar path is never null once set.
		if (isValidPath(path) == false) {
			path = PATH_EXTRAS;
		}
		_toolbarPath = path;
	}
	
	/**
	 * Get the dynamic context menu path for this action. This specifies where in the context menu
	 * it should be called, if at all
	 * @return
	 */
	public String getMenubarPath(){
		return menupath;
	}
	
	/**
	 * Set the call menu group for this action which is where it should be placed on the dynamic context menu.
	 * An invalid group falls back to the toolbar path, or to null if that is invalid too.
	 * @param menupath
	 */
	public void setMenubarPath(String menupath){
		// The fallback reads the current toolbar path, so setToolbarPath must run before
		// setMenubarPath for the fallback to apply; if the toolbar path was never set the menu
		// path becomes null.
		if(isValidPath(menupath) == false){
			if(isValidPath(_toolbarPath)){
				menupath = _toolbarPath;
			}else{
				menupath = null;
			}
		}
		this.menupath = menupath;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	public void dispose(){
		
	}
	
	/**
	 * Checks against the CallActionModifyDelegate if there is one.
	 * @param useDelegate use the CallActionModifyDelegate if the action had one
	 * @return
	 */
	public boolean isVisible(boolean useDelegate){
		// The modify delegate decides visibility only when asked to; the plain isVisible() always
		// returns the stored flag.
		if(useDelegate && (_actionModifyDelegate != null)){
			return _actionModifyDelegate.isVisible(this);
		}
		return isVisible();
	}
	/**
	 * The default visible state is true unless it is modified later
	 * @return true
	 */
	public boolean isVisible() {
		return isVisible;
	}
	
	/**
	 * Set the visible state of the action. If the action should be hidden, set to false.
	 * This is used mostly by the CallActionModifyDelegate  
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
    /**
     * See if this action should be supported for a given
     * user. This is currently done based on the required
     * capabilities for the action and the capabilities that 
     * this person supports.
     * 
     * @param p Person associated with this action
     * @return boolean
     */
	public boolean isCapable(Person p) {
		
		if(p == null){
			return false;
		}
		boolean capable = true;
		if(this.requiredCaps != null){
			// Capabilities are a comma separated list and all must be supported; spaces are not
			// trimmed, so "a, b" checks " b". A null list means every non-null person is capable.
			String[] caps = requiredCaps.split(","); //$NON-NLS-1$
			if(caps != null && caps.length > 0){
				for(int i = 0; i < caps.length; i++){
					// The person is assumed to be a PersonInternal; any other Person
					// implementation fails here with a ClassCastException.
					if(!((PersonInternal)p).isCapabilitySupported(caps[i])){
						capable = false;
						break;
					}
				}
			}
		}
		return capable;
	}
	
	/**
	 * Set the value of this actions showFor property.
	 * @param showsFor
	 */

	public void setShowsFor(String showsFor) {
		// Unrecognised values, including null, leave the current setting unchanged, which starts
		// as ENABLES_BOTH.
		if("single".equals(showsFor)) //$NON-NLS-1$
			this.showsFor = ENABLES_SINGLE;
		else if("multi".equals(showsFor)) //$NON-NLS-1$
			this.showsFor = ENABLES_MULTI;
		else if("both".equals(showsFor)) //$NON-NLS-1$
			this.showsFor = ENABLES_BOTH;
		else if("video".equals(showsFor)) //$NON-NLS-1$
			this.showsFor = ENABLES_VIDEO;
	}
	
	/**
	 * Get this actions showFor property. 
	 * If the field hasn't been explicitly set to another value, the 
	 * default is ENABLES_BOTH  
	 * @return
	 */
	public int getShowsFor(){
		return showsFor;
	}
	
	public void doEnablement(){
		// Pushes the computed call state into the Action's stored enabled flag so listeners on the
		// action are notified.
		this.setEnabled(isEnabled());
	}
	
	/**
	 * Called by the menu bar manager to set the parent menu bar
	 */
	public void setSToolBarManager(SToolBarManager parentManager){
		this.parentManager = parentManager;
	}
	
	public Rectangle getToolItemBounds(){
		if(parentManager != null){
			SToolBar sToolBar = (SToolBar)parentManager.getControl2();
			if(sToolBar != null){
				SToolItem[] items = sToolBar.getItems();
				for(int i = 0; i < items.length; i++){
					
					if(items[i].getData() instanceof SActionContributionItem){
						SActionContributionItem d = (SActionContributionItem)items[i].getData();
						// Matches the tool item by contribution id; actions without an id never
						// match and null is returned.
						if(d.getId() != null && d.getId().equals(this.getId())){
							Rectangle bounds = items[i].getBounds();
							// Item bounds are relative to the toolbar, so x and y are converted to
							// display coordinates while width and height are kept.
							Point point = sToolBar.toDisplay(bounds.x, bounds.y);
							bounds.x = point.x; bounds.y = point.y;
							return bounds;
						}
					}
						
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks against the CallActionModifyDelegate if there is one.
	 * @param useDelegate a boolean specifying to check if this action
	 *  has an action modify delegate
	 * @return
	 */
	public boolean isEnabled(boolean useDelegate){
		if(useDelegate && (_actionModifyDelegate != null)){
			// it is assumed that when a modify delegate is used that the action is enabled (since
			// isEnabled is used to show if a toolbar is visible (see ActionModifyDelegate doc) for differences)
			return _actionModifyDelegate.isEnabled(this);
		}
		return isEnabled();
	}
	
	/**
	 * Currently, this is based only on the state of the call and 
	 * does not consider what is being displayed or hit on the UI.
	 */
	public boolean isEnabled(){
		
		// Disabled unless a control is set, the call has an id, and the local participant is
		// connected.
		if(getControl()==null)
			return false;
		Call local_call = getCall();
		if(local_call == null)
			return false;
		if(local_call.getId()==null)
			return false;
		
		try{
			Participant self = local_call.getLocalParticipant();
			if (self == null)
				return false;
			String participantStatus = self.getStatus().getStatus();
			if(!"connected".equals(participantStatus)) //$NON-NLS-1$
					return false;
		} catch (TelephonyServiceException e) {
			_logger.log(Level.FINE, e.getMessage(), e);
		}
		
		return local_call.isActive();
	}

	public void setStyledText(StyledText styledText) {
		this.textArea = styledText;
	}
	
	public StyledText getStyledText(){
		return this.textArea;
	}

	public ICallActionControl getControl() {
		return _control;
	}

	public void setControl(ICallActionControl control) {
		_control = control;
		// Cleared so isControlCallWindow re-checks the type of the new control instead of
		// returning the cached answer.
		_isControlCallWindow = null;
	}

	// May not need, replaced with getStyledText
	public StyledText getTextArea() {
		return textArea;
	}

	// May not need, replaced with setStyledText
	public void setTextArea(StyledText textArea) {
		this.textArea = textArea;
	}

	private void logControlNotSetOnAction() {
		if(_logger.isLoggable(Level.FINE)){
			_logger.log(Level.FINE, "control not set on action"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the local participant of the control
	 * @return local participant
	 */
	protected ParticipantInternal getLocalParticipant() {
		if (_control != null) {
			return _control.getLocalParticipant();
		}
		logControlNotSetOnAction();
		return null;
	}

	protected boolean isConference() {
		if (_control != null) {
			return _control.isConference();
		}
		logControlNotSetOnAction();
		return false;
	}

	public Shell getControlShell() {
		if (_control != null) {
			return _control.getControlShell();
		}
		logControlNotSetOnAction();
		return null;
	}

	protected int getParticipantCount() {
		// Counts participants on the stored call only, not one reachable through the control; a
		// lookup failure counts as zero.
		if (call != null) {
			try {
				return call.getParticipants().size();
			} catch (TelephonyServiceException e) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, e.getMessage());
				}
				return 0;
			}

		} else {
			return 0;
		}
	}

	// From TelephoneUtils.getActiveParticipants()
	protected Person[] getConnectedParticipants() {

		Call c = this.getCall();
		if (c != null) {
			return TelephonyUtil.getActiveParticipants(c.getId(), true);
		} else {
			return new Person[0];
		}
	}
	
	protected int getMaxNumberParticipants() {
		return TelephonyUtil.getMaxNumberParticipants(call);
	}

	protected CallActionToolBar getCallActionToolBar() {
		if (_control != null) {
			return _control.getCallActionToolBar();
		}
		logControlNotSetOnAction();
		return null;
	}

	protected void openInviteDialog() {
		if (_control != null) {
			_control.openInviteDialog();
		}else{
			logControlNotSetOnAction();
		}
	}

	protected void openAdjustSndDialog() {
		if (_control != null) {
			_control.openAdjustSoundDialog();
		}else{
			logControlNotSetOnAction();
		}
	}
	protected void openAVHardwareSettingsDialog() {
		if (_control != null) {
			_control.openAVHardwareSettingsDialog();
		}else{
			logControlNotSetOnAction();
		}
	}
	
	private CallInDialog _callInDialog;
	
	protected void openCallInDialog() {
		Shell sh = getControlShell();
		if (isCTC()) {
			_callInDialog = new CallInDialog(sh);
			_callInDialog.open();
		}
	}

	protected boolean isCTC() {
		// Requires a non-null call with an id, since getCall() is dereferenced without a check.
		return CallHandler.getCallType(getCall().getId()).equals("c2c");
	}

	protected EndpointDescriptor getDeviceInUse() {

		if (getCall() != null) {
			return getCall().getEndpoint();
		} else {
			return null;
		}

	}

	protected boolean isControlCallWindow() {

		// The instanceof result is cached until setControl replaces the control.
		if (_isControlCallWindow == null) {
			if (getControl() instanceof ICallWindow) {
				_isControlCallWindow = Boolean.TRUE;
			} else {
				_isControlCallWindow = Boolean.FALSE;
			}
		}
		return _isControlCallWindow;
	}

	// TODO: may not need
	protected boolean isChatMsgReceived() {
		if (_control != null) {
			return _control.isChatMsgReceived();
		}
		logControlNotSetOnAction();
		return false;
	}

	protected void setChatMsgReceived(boolean value) {
		if (_control != null) {
			_control.setChatMsgReceived(value);
		}else{
			logControlNotSetOnAction();
		}
	}

	protected void updateControlUI() {
		if (_control != null) {
			_control.updateControlUI();
		}else{
			logControlNotSetOnAction();
		}
	}

	// TODO: may not need
	protected boolean isMaximized() {
		if (_control != null) {
			return _control.isMaximized();
		}
		logControlNotSetOnAction();
		return false;
	}

	protected void pauseResumeVideo() {
		if (_control != null) {
			_control.pauseResumeVideo();
		}else{
			logControlNotSetOnAction();
		}
	}

	protected void hideShowPIP() {
		if (_control != null) {
			_control.hideShowLocalVideo();
		}else{
			logControlNotSetOnAction();
		}
	}

	protected void openFullScreen() {
		if (_control != null) {
			_control.toggleFullScreenMode();
		}else{
			logControlNotSetOnAction();
		}
	}

	// return people in a call excluding my user
	protected Person[] getPeople() {
		if (getCall() == null) {
			return new Person[0];
		}
		return TelephonyUtil.getActiveParticipants(getCall().getId(), false);

	}

	protected ParticipantInternal[] getParticipants() {
		if (_control != null) {
			ParticipantInternal p[] = _control.getParticipants();
			return p;
		}
		logControlNotSetOnAction();
		return null;
	}

	protected boolean isCallPaused() {
		boolean isPaused = false;
		if (getCall() != null) {
			isPaused = getCall().isPaused();
		}
		return isPaused;
	}

    /**
     * Get the pause state of the local participant from its containing call.
     * @return
     */
    public boolean isLocalUserPaused() {
	    boolean isPaused = false;
	    if (call != null) {
	        try {
	            Participant self = call.getLocalParticipant();
	            if (self != null) {
		            isPaused = self.isPaused();
	            } else {
	                _logger.fine("participant is null");   //$NON-NLS-1$
	            }
            } catch (TelephonyServiceException e) {
    			_logger.log(Level.FINE, e.getLocalizedMessage(), e);
            }
        }
    	if (_logger.isLoggable(Level.FINER)) {
    		_logger.finer("isLocalUserPaused=" + isPaused); //$NON-NLS-1$
    	}
	    return isPaused;
    }

	// added for video actions
	protected Canvas getRemoteVideoCanvas() {
		if (_control != null) {
			return _control.getRemoteVideoCanvas();
		}
		logControlNotSetOnAction();
		return null;
	}

	protected void setRemoteVideoCanvas(Canvas canvas) {
		if (_control != null) {
			_control.setRemoteVideoCanvas(canvas);
		}else{
			logControlNotSetOnAction();
		}
	}

	// TODO: may not need
	protected Canvas getLocalVideoCanvas() {
		if (_control != null) {
			return _control.getLocalVideoCanvas();
		}
		logControlNotSetOnAction();
		return null;
	}
	
	// TODO: may not need
	protected boolean getIsLocalVideoShown() {
		if (_control != null) {
			return _control.getIsLocalVideoShown();
		}
		return false;
	}

	protected void setLocalVideoCanvas(Canvas canvas) {
		if (_control != null) {
			_control.setLocalVideoCanvas(canvas);
		}else{
			logControlNotSetOnAction();
		}
	}
	
	protected void stoppingVideo() {
		if (_control != null) {
			_control.stopVideoUI();
		}else{
			logControlNotSetOnAction();
		}
	}
	
	protected void startingVideo() {
		if (_control != null) {
			_control.startVideoUI();
		}else{
			logControlNotSetOnAction();
		}
	}
	
	protected void doControlwindowresize() {
		if (_control != null) {
			_control.doControlResize();
		}else{
			logControlNotSetOnAction();
		}
	}

	protected IStatus checkControlValidToStartVideo() {
		if (_control != null) {
			Shell shell = _control.getControlShell();

			// Video start is cancelled only for a live, undisposed shell whose control is not
			// connected; null means no objection, including when no control is set.
			if (shell != null && !shell.isDisposed()
					&& !_control.isConnected()) {
				return Status.CANCEL_STATUS;
			}
		}else{
			logControlNotSetOnAction();
		}
		return null;
	}

	protected boolean isFocusExistingChatWindow(String placeId) {
		ImChatWindowHandler chatOpen = ImChatPlugin.getChatWindowFromPlaceID(placeId);
		
		if (chatOpen != null) {
			// An existing chat window for the place is restored and focused instead of opening a
			// new one.
			chatOpen.getShell().setMinimized(false);
			chatOpen.getShell().setFocus();
			return true;
		}
		return false;
	}
	
	public CallAction getActionForMenuItem(String id){
		ArrayList callActions = TelephonyUIPlugin.getDefault().getCallActions();
    	for(int i = 0; i < callActions.size(); i++){
    		CallActionDescriptor descriptor = (CallActionDescriptor)callActions.get(i);
    		// Descriptor ids are compared ignoring case; a descriptor with a null id throws here.
    		if (descriptor != null && descriptor.getId().equalsIgnoreCase(id)){
    			CallAction callAction = descriptor.getAction(TelephonyUIPlugin.getDefault().getId());
    			if(callAction != null){
        			// The new action shares this action's call and control so it acts on the same
        			// call window.
        			callAction.setCall(getCall());
    				callAction.setControl(getControl());
    				return callAction;
    			}
    		}
    	}
    	return null;
	}

	/**
	 * -1 means the action has no keyboard shortcut.
	 */
	public int getKeyCode(){
		return -1;
	}
	
	public String getImagePath() {
		return null;
	}

	public void openSIPTransferInviteDialog() {
		if (_control != null) {
			_control.openSipTransferInviteDialog();
		}else{
			logControlNotSetOnAction();
		}
		
	}

}
