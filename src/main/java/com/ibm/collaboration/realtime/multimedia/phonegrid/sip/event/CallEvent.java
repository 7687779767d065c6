/*
 * Base call event that carries an integer type code, an integer priority and an owner dialog
 * identifier string. Each subclass shown here fixes its type code by calling setEventType in its
 * constructor and adds its own payload fields. A receiver can compare getEventType with the
 * CallEvent_ constants to pick a case, and toString turns the code into a readable name.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent {
	
	/**
	 * Type codes run from -1 to 8. A plain CallEvent keeps -1 until setEventType is called.
	 */
	public static final int CallEvent_Unknown       = -1;
	public static final int CallEvent_Dial          = 0;
	public static final int CallEvent_Answer        = 1;
	public static final int CallEvent_Cancel        = 2;
	public static final int CallEvent_Reject        = 3;
	public static final int CallEvent_Hangup        = 4;
	public static final int CallEvent_Status        = 5;
	public static final int CallEvent_Error         = 6;
	public static final int CallEvent_Registration  = 7;
	public static final int CallEvent_VpnAddress   = 8;
	
	/**
	 * The priority constants span -1 to 1, but setEventPriority stores any int without checking
	 * this range.
	 */
	public static final int CallEventPriority_Min	 = -1;
	public static final int CallEventPriority_Normal = 0;
	public static final int CallEventPriority_Max	 = 1;
	
	protected int eventType       = CallEvent_Unknown;
	protected int eventPriority	  = CallEventPriority_Normal;
	/**
	 * Stays null until setOwnerUiDialogId is called, and no method here checks it.
	 */
	protected String ownerUiDialogId = null;
	
	
	/**
	 * @return Returns the ownerUiDialogId.
	 */
	public String getOwnerUiDialogId() {
		return ownerUiDialogId;
	}
	/**
	 * @param ownerUiDialogId The ownerUiDialogId to set.
	 */
	public void setOwnerUiDialogId(String ownerUiDialogId) {
		this.ownerUiDialogId = ownerUiDialogId;
	}
	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	
	
	/**
	 * @return Returns the eventPriority.
	 */
	public int getEventPriority() {
		return eventPriority;
	}
	/**
	 * @param eventPriority The eventPriority to set.
	 */
	public void setEventPriority(int eventPriority) {
		this.eventPriority = eventPriority;
	}
	public String toString() {
		// This text is built first, so any code without a case below keeps it; for example, type
		// 42 gives "unknown event, type=42".
		String eventString = "unknown event, type=" + eventType;
		switch (eventType) {
		case CallEvent_Unknown:
			eventString = "CallEvent_Unknown";
			break;
		case CallEvent_Dial:
			eventString = "CallEvent_Dial";
			break;
		case CallEvent_Answer:
			eventString = "CallEvent_Answer";
			break;
		case CallEvent_Cancel:
			eventString = "CallEvent_Cancel";
			break;
		case CallEvent_Reject:
			eventString = "CallEvent_Reject";
			break;
		case CallEvent_Hangup:
			eventString = "CallEvent_Hangup";
			break;
		case CallEvent_Status:
			eventString = "CallEvent_Status";
			break;
		case CallEvent_Registration:
			eventString = "CallEvent_Registration";
			break;
		default:
			break;
		}
		
		return eventString;
	}

}
