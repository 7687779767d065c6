package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

/**
 * Base type for requests sent to processCallAction; subclasses set actionType in their
 * constructors and may raise priority.
 */
public class CallAction {

	// various types of Call Action

	// used as fault value, when an event type is not supported yet
	public static final int			CallAction_Unknown					= -1;

	/**
	 * Each subclass uses its own constant here; new types should get a new value and a case in
	 * toString.
	 */
	public static final int			CallAction_Dial						= 0;
	public static final int			CallAction_Answer					= 1;
	public static final int			CallAction_Cancel					= 2;
	public static final int			CallAction_Reject					= 3;
	public static final int			CallAction_Hangup					= 4;

	public static final int			CallAction_Dtmf						= 5;

	public static final int			CallAction_Registration				= 6;
	// set VPN address from UI
	public static final int			CallAction_VpnAddress				= 7;
	// set volume from UI
	public static final int			CallAction_Volume					= 8;
	/******************************************************************/

	// various frequency level of the action relative to other actions
	public static final int			CallActionPriority_Min				= -1;
	// useful, when a call with this dialog Id was already initiated, making an
	// additional dial request (but no incoming call available)
	public static final int			CallActionPriority_Normal			= 0;
	// the highest frequency level, as for "Cancel" or "Hangup"
	public static final int			CallActionPriority_Max				= 1;

	/**
	 * Stays Unknown (-1) unless a subclass or caller sets a type.
	 */
	protected int					actionType							= CallAction.CallAction_Unknown;

	/**
	 * Defaults to Normal; Cancel and Dtmf raise it to Max in their constructors.
	 */
	protected int					actionPriority						= CallAction.CallActionPriority_Normal;

	protected String				ownerUiDialogId						= null;

	/**
	 * @return the ownerUi
	 */
	public String getOwnerUiDialogId() {
	    return ownerUiDialogId;
	}

	/**
	 * @param ownerUi
	 *            the ownerUi to set
	 */
	public void setOwnerUiDialogId(String ownerUi) {
	    this.ownerUiDialogId = ownerUi;
	}

	/**
	 * @return the actionType
	 */
	public int getActionType() {
	    return actionType;
	}

	/**
	 * @param actionType
	 *                the actionType to set
	 */
	public void setActionType(int actionType) {
	    this.actionType = actionType;
	}

	/**
	 * @return the actionPriority
	 */
	public int getActionPriority() {
	    return actionPriority;
	}

	/**
	 * @param actionPriority
	 *                the actionPriority to set
	 */
	public void setActionPriority(int actionPriority) {
	    this.actionPriority = actionPriority;
	}

	@Override
    public String toString() {
		String result = "";

		// Dtmf, VpnAddress and Volume have no case, so for them the text starts with an empty
		// name, giving " Prio NORM" for a default-priority Volume action.
		switch (actionType) {
		case CallAction_Unknown:
			result = "CallAction_Unknown";
			break;
		case CallAction_Dial:
			result = "CallAction_Dial";
			break;
		case CallAction_Answer:
			result = "CallAction_Answer";
			break;
		case CallAction_Cancel:
			result = "CallAction_Cancel";
			break;
		case CallAction_Reject:
			result = "CallAction_Reject";
			break;
		case CallAction_Hangup:
			result = "CallAction_Hangup";
			break;
		case CallAction_Registration:
			result = "CallAction_Registration";
			break;

		}

		result += " Prio ";
		// A priority outside -1..1 leaves the text ending in "Prio ".
		switch (actionPriority) {
		case CallActionPriority_Min:
			result += "MIN";
			break;
		case CallActionPriority_Normal:
			result += "NORM";
			break;
		case CallActionPriority_Max:
			result += "MAX";
			break;
		}
		return result;
	}
}
