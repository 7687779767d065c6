/*
 * Builds the right-click floor-control menu for one participant in a call. The parent menu is set
 * to empty itself before each show, and a listener then re-adds every action, so the entries are
 * rebuilt each time the menu opens. addAllActions first adds the built-in actions, chosen by
 * whether the local user is a moderator, the display mode and lecture-style rules, and then the
 * contributed extension actions. Each action reads the shared _participant and _callId fields when
 * it runs or is checked, and hands the real work to a FloorControlHandler. When _control is set,
 * it supplies moderator, presenter and lecture-style state.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuActionRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;

public class FloorControlMenuManager extends MenuManager {

	/**
	 * Target of every action, read when an action runs or is checked rather than when it is built,
	 * so setCallInfo also retargets actions already in the menu. It stays null after the
	 * one-argument constructor until setCallInfo is called.
	 */
	private ParticipantInternal _participant;

	/**
	 * Call identifier passed with the participant to each handler call. It may be null, and
	 * addActions checks for that before looking up the call's volume capability.
	 */
	private String _callId;

	/**
	 * Created through the overridable factory in each constructor, so a subclass can supply its
	 * own handler.
	 */
	private final FloorControlHandler _floorControlHandler;

	/**
	 * Menu that receives the actions. It is either a manager passed in or this object itself,
	 * depending on the constructor.
	 */
	private MenuManager _parentMenuManager;

	/**
	 * One listener instance, so dispose can remove exactly the listener that was added.
	 */
	private final IMenuListener _fcMenuListener = new MenuListener();

	/**
	 * When true and the local user is a moderator, a fixed set of actions is added and each one
	 * decides its own enabled state. When false, actions are filtered before they are added.
	 */
	private boolean _traditional = true;

	/**
	 * Set only by the four-argument constructor. When it is null, lecture-style checks report
	 * false and moderator status comes from TelephonyUtil instead.
	 */
	private ICallActionControl _control;

	/**
	 * The dialog returned by the handler is passed back on the next volume adjustment, so later
	 * runs get the earlier dialog.
	 */
	private AdjustSndDialog _adjustSndDialog;
	
	static final Logger logger = Logger.getLogger(FloorControlMenuManager.class.getPackage().getName());
	
	/**
	 * Attaches the floor control actions to the given menu manager; the actions
	 * are added each time the menu is shown.
	 */
	public FloorControlMenuManager(MenuManager menuManager) {
		
		// Clearing the menu before each show is what stops the listener's re-adding from piling up
		// duplicate entries.
		_floorControlHandler = createFloorControlHandler();
		_parentMenuManager = menuManager;
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(_fcMenuListener);
	}
	
	public IMenuListener getMenuListener() {
		return _fcMenuListener;
	}
	
	public ParticipantInternal getParticipant() {
		return _participant;
	}
	
	/**
	 * Unlike the other constructors, this one adds the actions at once through setMenuManager, as
	 * well as on every later show.
	 */
	public FloorControlMenuManager(MenuManager menuManager, ParticipantInternal participant, String callId) {
		
		_participant = participant;
		_callId = callId;
		_floorControlHandler = createFloorControlHandler();
		setMenuManager(menuManager);
	}
	
	public FloorControlMenuManager(ParticipantInternal participant, String callId) {
		
		_participant = participant;
		_callId = callId;
		_floorControlHandler = createFloorControlHandler();
		// The manager acts as its own menu, so the actions land in this object whenever it is
		// shown.
		_parentMenuManager = this;
		_parentMenuManager.setRemoveAllWhenShown(true);
		_parentMenuManager.addMenuListener(_fcMenuListener);
	}
	
	public FloorControlMenuManager(ParticipantInternal participant, String callId, ICallActionControl _control) {
		this(participant, callId);
		// Stored after the delegated constructor has finished. This is in time because actions,
		// including extension actions that copy the control, are only built when the menu is
		// shown.
		this._control = _control;

	}

	protected MenuManager getParentMenuManager() {
		return _parentMenuManager;
	}

	public void setCallInfo(ParticipantInternal participant, String callId) {
		
		_participant = participant;
		_callId = callId;
	}
	
	public void setTraditionalDisplayMode(boolean flag) {
		
		_traditional = flag;
	}
	
	public void setMenuManager(MenuManager menuManager){
		
		_parentMenuManager = menuManager;
		_parentMenuManager.setRemoveAllWhenShown(true);
		_parentMenuManager.addMenuListener(_fcMenuListener);
		// Populates the menu immediately, on top of the rebuild that happens on each show.
		addAllActions();
	}

	protected FloorControlHandler createFloorControlHandler() {

		return new FloorControlHandler();
	}

	public class MenuListener implements IMenuListener {

		public void menuAboutToShow(IMenuManager menuManager) {

			// Runs on every show, after the parent has already removed its old items.
			addAllActions();
		}

	}

	protected class FloorControlParticipantAction extends Action {

	}

	class ReinviteParticipantAction extends FloorControlParticipantAction {

		public ReinviteParticipantAction() {

			super();
			setText(Messages.floor_control_reinvite_participant);
		}

		public void run() {

			_floorControlHandler.reinviteParticipant(_participant, _callId);

		}

		public boolean isEnabled() {
			boolean canReinviteParticipant = _floorControlHandler.canReinviteParticipant(_participant, _callId);
			boolean c2c = "c2c".equals(CallHandler.getCallType(_callId));
			boolean phoneNumReq = TelephonyUtil.isPhoneNumberRequired(_participant.getPerson());
			// The three values are logged for tracing only; the test below evaluates them again.
			logger.log(Level.FINE,new StringBuilder().append(
					"ReinviteParticipantAction: canReinvite=").append(canReinviteParticipant).append(",c2c=").append(c2c).append(",phoneNumReq=").append(phoneNumReq).toString());


			// The action is enabled when the handler allows a reinvite and either the call type is
			// not "c2c" or the person needs no phone number. For example, a "c2c" call with a
			// person who requires a phone number gives false.
			if (_floorControlHandler.canReinviteParticipant(_participant, _callId)
					&& (!"c2c".equals(CallHandler.getCallType(_callId)) || !TelephonyUtil.isPhoneNumberRequired(_participant.getPerson()))) {
				return true;
			}
			return false;
		}

	}

	class DisconnectParticipantAction extends FloorControlParticipantAction {

		public DisconnectParticipantAction() {

			super();
			setText(Messages.floor_control_disconnect_participant);
		}

		public void run() {

			// The user must confirm, in a dialog parented to the parent menu's shell, before the
			// handler disconnects anyone. Cancelling does nothing.
			if (MessageDialog.openConfirm(_parentMenuManager.getMenu().getShell(), Messages.moderator_disconnect_person_dialog_title,
					NLS.bind(Messages.moderator_disconnect_person_dialog_body, _participant.getDisplayName()))) {
				_floorControlHandler.disconnectParticipant(_participant, _callId);
			}
		}

		public boolean isEnabled() {

			return _floorControlHandler.canDisconnectParticipant(_participant, _callId);
		}
	}

	class MuteParticipantAction extends FloorControlParticipantAction {

		public MuteParticipantAction() {

			super();
			setText(Messages.floor_control_mute_participant);
		}

		public void run() {
			// With a control present, a participant who is a moderator is silenced through
			// silenceParticipantAudio instead of being muted.
			if (_control != null && isModerator(_participant))
				_floorControlHandler.silenceParticipantAudio(_participant, _callId);
			else
				_floorControlHandler.muteParticipant(_participant, _callId);
		}

		public boolean isEnabled() {

			return _floorControlHandler.canMuteParticipant(_participant, _callId);
		}
	}

	class UnmuteParticipantAction extends FloorControlParticipantAction {

		public UnmuteParticipantAction() {

			super();
			setText(Messages.floor_control_unmute_participant);
		}

		public void run() {

			_floorControlHandler.unmuteParticipant(_participant, _callId);
		}

		public boolean isEnabled() {
		       // Because && binds tighter than ||, this reads as (handler allows and the meeting
		       // is not lecture-style) or either moderator-unmute check. So those checks can
		       // enable the action even when the handler refuses it.
		       if (_floorControlHandler.canUnmuteParticipant(_participant, _callId) && !isLectureStyleMeeting() || 
		    		   checkUnMuteAllowed() || checkUnMuteForModeratorToModerator())
		         return true;
			return false;
		}

	}

	class SilenceParticipantAction extends FloorControlParticipantAction {

		public SilenceParticipantAction() {

			super();
			setText(Messages.floor_control_silence_participant);
		}

		public void run() {

			_floorControlHandler.silenceParticipant(_participant, _callId);
		}

		public boolean isEnabled() {

			return _floorControlHandler.canSilenceParticipant(_participant, _callId);
		}
	}

	class MuteLockParticipantAction extends FloorControlParticipantAction {

		public MuteLockParticipantAction() {

			super();
			setText(Messages.floor_control_silence_participant);
		}

		public void run() {

			_floorControlHandler.muteLockParticipant(_participant, _callId);
		}

		public boolean isEnabled() {

			return _floorControlHandler.canMuteLockParticipant(_participant, _callId);
		}
	}

	class MuteUnLockParticipantAction extends FloorControlParticipantAction {

		public MuteUnLockParticipantAction() {

			super();
			setText(Messages.floor_control_turnoff_listen_only_mode);
		}

		public void run() {

			_floorControlHandler.muteUnLockParticipant(_participant, _callId);
		}

		public boolean isEnabled() {

			return _floorControlHandler.canMuteUnLockParticipant(_participant, _callId);
		}
	}

	class UnsilenceParticipantAction extends FloorControlParticipantAction {

		public UnsilenceParticipantAction() {

			super();
			setText(Messages.floor_control_unsilence_participant);
		}

		public void run() {

			_floorControlHandler.unsilenceParticipant(_participant, _callId);

		}

		public boolean isEnabled() {

			return _floorControlHandler.canUnsilenceParticipant(_participant, _callId);
		}
	}

	class AdjustParticipantVolumeAction extends  FloorControlParticipantAction
	{

		public void run(){		
			// Hands in the previous dialog and keeps whatever the handler returns for the next
			// run.
			_adjustSndDialog = _floorControlHandler.adjustParticipantVolume(_participant, _callId, null,_adjustSndDialog);
		}
		
		public AdjustParticipantVolumeAction(){
			super();
			setText(Messages.floor_control_adjust_volume_for_this_participant);
		}

		public boolean isEnabled() {
			return _floorControlHandler.canAdjustParticipantVolume(_participant, _callId);

		}

	}

	/**
	 * Group class for extended floor control actions
	 * 
	 */
	class FloorControlExtendedAction extends FloorControlParticipantAction {
		
		FloorControlsMenuAction _extMenuAction;

		FloorControlsMenuActionRunnable delegate;
				
		public FloorControlExtendedAction(FloorControlsMenuAction action) {
			
			super();
			_extMenuAction = action;
			// Label, control, call id and participant id are copied into the contributed runnable
			// once, here. Because a new wrapper is built on each show, it picks up the values
			// current at that moment.
			setText(_extMenuAction.getLabel());
			delegate = _extMenuAction.getRunnable();
			delegate.setCallActionControl(_control);
			StructuredSelection sel = new StructuredSelection();
			delegate.setSelection(sel);
			delegate.setCallID(_callId);
			if (_participant!=null)
				delegate.setParticipantID(_participant.getId());
			else
				delegate.setParticipantID(null);
			/*
			 * The selection, participant, and call object are provided only on initialization (construction). If the UI changes,
			 * the menu/action are not disposed/refreshed. NULL is used for the above when none are available.
			 */
		}
		
		public boolean isEnabled() {
			// Prefers the runnable's own enabled state and falls back to the contributed action
			// when there is no runnable.
			if (delegate != null)
				return delegate.isEnabled();
			else
				return _extMenuAction.isEnabled();
		}
		
		
		public void run() {

			delegate.run();
		}

	}

	/**
	 * Detaches the menu listener from the parent menu manager.
	 */
	public void dispose(){

		// Stops the rebuild-on-show behaviour. Items already in the menu are left in place.
		_parentMenuManager.removeMenuListener(_fcMenuListener);
	}
	
	/**
	 * Using methods to allow group management of participants. This method
	 * should be overridden to add custom actions.
	 */
	protected void addActions() {
		logger.finest("Going to add actions in FloorControls");
		// In traditional mode every moderator action is added without handler pre-checks. Each
		// action's isEnabled then decides whether it can be used.
		if (_traditional && isModerator()) {
			logger.finest("Going to add actions in FloorControls for N way calls, menu manager is:" + _parentMenuManager);
			_parentMenuManager.add(new DisconnectParticipantAction());
			_parentMenuManager.add(new MuteParticipantAction());
			_parentMenuManager.add(new UnmuteParticipantAction());
			logger.finest("Going to add action- set participant volume in FloorControl");
			// The volume action is added only when the call is found and reports the
			// "setParticipantVolume" capability.
			if (_callId != null && CallHandler.getCall(_callId) != null) {
				if (CallHandler.getCall(_callId).isCapabilitySupported("setParticipantVolume"))
					_parentMenuManager.add(new AdjustParticipantVolumeAction());
			}
			_parentMenuManager.add(new ReinviteParticipantAction());
			logger.finest("All the required actions are added in FloorControl");
		}
		else if (isModerator()) {
			// In lecture-style meetings only presenters can be disconnected. _control is non-null
			// whenever isLectureStyleMeeting is true, so the isPresenter call cannot hit a null
			// control.
			if (_floorControlHandler.canDisconnectParticipant(_participant, _callId)
					&& (!isLectureStyleMeeting()|| _control.isPresenter(_participant.getId())))
				_parentMenuManager.add(new DisconnectParticipantAction());
			if (_floorControlHandler.canMuteParticipant(_participant, _callId) && checkMuteAllowed())
				_parentMenuManager.add(new MuteParticipantAction());
			// Uses the same precedence as UnmuteParticipantAction.isEnabled: the handler check
			// combined with the not-lecture test, or either unmute check on its own.
			if (_floorControlHandler.canUnmuteParticipant(_participant, _callId) && !isLectureStyleMeeting() || 
					checkUnMuteAllowed()  ||
					checkUnMuteForModeratorToModerator())
				_parentMenuManager.add(new UnmuteParticipantAction());
			// Mute-lock is offered only in lecture-style meetings, and only for participants who
			// are neither moderators nor presenters.
			if (_floorControlHandler.canMuteLockParticipant(_participant, _callId) && isLectureStyleMeeting() && !isModerator(_participant) && !_control.isPresenter(_participant.getId()))
				_parentMenuManager.add(new MuteLockParticipantAction());	
			if (_floorControlHandler.canMuteUnLockParticipant(_participant, _callId) && isLectureStyleMeeting())
				_parentMenuManager.add(new MuteUnLockParticipantAction());	
			if (_floorControlHandler.canAdjustParticipantVolume(_participant, _callId) && (!isLectureStyleMeeting() || _control.isPresenter(_participant.getId())))
				_parentMenuManager.add(new AdjustParticipantVolumeAction());
			// Reinvite is never offered in lecture-style meetings.
			if (_floorControlHandler.canReinviteParticipant(_participant, _callId) && !isLectureStyleMeeting())
				_parentMenuManager.add(new ReinviteParticipantAction());
		}
	}

	private boolean checkUnMuteForModeratorToModerator() {
		try {
			// True only when a control exists, the participant is a moderator, and their audio was
			// muted by a moderator. Any exception is printed and counts as false.
			if (_control != null && isModerator(_participant) && _participant.isAudioMuted() && _participant.isAudioMutedByModerator())
				return true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	private boolean isLectureStyleMeeting() {

		// With no control, meetings are treated as not lecture-style.
		if (_control != null)
			return _control.isLectureStyleMeeting();
		return false;
	}
	
	/**
	 * Checks whether the participant is one of the call's moderators.
	 */
	private boolean isModerator(ParticipantInternal participantInternal) {
		try {
			// Finds the participant in the call that CallHandler has for _callId and tests
			// membership in the control's moderator list, using _participant's id. Any exception,
			// for example from a missing control or call, is printed and gives false.
			return _control.getCall().getModerators().contains(CallHandler.getCall(_callId).getParticipant(_participant.getId()));
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		return false;
		
	}
		
	private boolean checkMuteAllowed() {
		try {
			// Returns false only for a lecture-style meeting where the participant is neither a
			// moderator nor a presenter. Any exception also returns false.
			if (_control.isLectureStyleMeeting() && !isModerator(_participant) && !_control.isPresenter(_participant.getId()))
				return false;
			else return true;
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		return false;
	}
	

	private boolean checkUnMuteAllowed() {
	try {
        // True only in lecture-style meetings, for a moderator or presenter whose audio was muted
        // by a moderator.
        if (_control != null && _control.isLectureStyleMeeting() && (isModerator(_participant) || _control.isPresenter(_participant.getId())) && _participant.isAudioMuted() && _participant.isAudioMutedByModerator())
            return true;
    } catch (Exception e) {
            e.printStackTrace();
    }
	return false;
	}
	
	/**
	 * Using methods to allow group management of participants. This method
	 * should be overridden to add custom actions.
	 */
	protected void addActionExtensions() {
		// Contributed actions are looked up under the floor-control extension id. A null or empty
		// result adds nothing, not even the separator.
		FloorControlsMenuAction[] floorControlsMenuActions = TelephonyUIPlugin.getDefault().getFloorControlsMenuActions("com.ibm.collaboration.realtime.telephony.floorcontrol");
		if (floorControlsMenuActions != null && floorControlsMenuActions.length > 0) {
			// The separator goes into this manager, while the actions go into the parent. These
			// are the same object only when this manager is its own parent.
			add(new Separator());
			for (int i = 0; i < floorControlsMenuActions.length; i++) {
				FloorControlExtendedAction addAction = new FloorControlExtendedAction(floorControlsMenuActions[i]);
				// Each contribution is wrapped afresh, and only wrappers reporting enabled are
				// added.
				if (addAction.isEnabled())
					_parentMenuManager.add(addAction);
			}

		}
	}

	 public void addAllActions(){
		
		// Built-in actions come first, then extensions after their separator.
		addActions();
		addActionExtensions();
	}
	
	/**
	 * Tests the local user, not the selected participant. The control is preferred, and without
	 * one the role is looked up by call id.
	 */
	private boolean isModerator() {
		logger.finest("checking if local user is moderator, in FloorControl");
		if (_control != null)
			return _control.isModerator();
		else {
			logger.finest("control is NULL so chekcing in utils for moderator role, in FloorControl, call id is:" + _callId);
			return TelephonyUtil.isModerator(_callId);
		}
	}
}
