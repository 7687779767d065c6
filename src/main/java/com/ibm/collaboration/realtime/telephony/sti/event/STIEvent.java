/*
 * Base read-only event type that the event interfaces here extend, directly or through CallEvent;
 * it holds the message-type code, the event category codes, the call-state names and the reason
 * strings they share. Interface fields are implicitly public, static and final, so each constant
 * below is fixed even where final is left out.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.message.STIMessage;

//readonly attribute STIEvent
/*# 
	ReadOnly(STIEvent);
#*/
public interface STIEvent extends STIMessage
{
	/**
	 * Message-type code inherited by every implementer of this interface.
	 */
	static short MESSAGE_TYPE = 100; 
	//eventCategory
	static short DISCOVERY_EVENT = 1;
	static short SERVICE_EVENT = 2;
	static String SERVICE_AVAILABLE = "serviceAvailable";
	static short CALL_EVENT	= 3;
	//Event types of interest for remote clients
	public static String MOVED = "moved";
	/**
	 * Equal to NewConnectionEvent.TYPE, just as MOVED equals MovedEvent.TYPE; keep each pair in
	 * step when renaming either side.
	 */
	public static String NEW_CONNECTION = "newConnection"; 

	static short WORKFLOW_EVENT = 4;
	static String WORKFLOW_UDPATED = "workflowUpdated";
	static String WORKFLOW_ERROR = "workflowError";

	//Call states
	interface CallState
	{
		/**
		 * Call-state names are plain strings, and several equal the TYPE of the matching call
		 * event, such as "connected", "held" and "dialtone".
		 */
		public static String ALERTING = "alerting";
		public static String BUSY = "busy";
		public static String CONNECTED = "connected";
		public static String DIALTONE = "dialtone";
		public static String FAILED = "failed";
		public static String HELD = "held";
		public static String INITIATED = "initiated";
		public static String OFFERRED = "offerred";
		public static String RINGBACK = "ringback";
		public static String TERMINATED = "terminated";
		public static String TRANSFER_PENDING = "transferPending";
		public static String UNKNOWN = "unknown";	
	}


	//TODO Verify whether this is maintained through Event wrapper layers
	interface Reason
	{
		/**
		 * Reasons are compared as strings, so callers should use these constants; UNKNOWN here
		 * holds the same value as CallState.UNKNOWN.
		 */
		static final String NORMAL = "normal";
		static final String CONSULTATION = "consultation";
		static final String DEFLECT = "deflect";
		static final String CONFERENCE = "conference";
		static final String BUSY = "busy";
		static final String DO_NOT_DISTURB = "doNotDisturb";
		static final String RESOURCE_UNAVAILABLE = "resourceUnavailable";
		static final String BLOCKED = "blocked";
		static final String SINGLE_STEP_TRANSFER = "singleStepTransfer";
		static final String UNKNOWN = "unknown";
		static final String OUT_OF_SERVICE = "outOfService";
		static final String CALL_PICKUP	= "callPickup";
		static final String CALL_FORWARD_BUSY = "callForwardBusy";	
		static final String CALL_FORWARD_IMMEDIATE = "callForwardImmediate";
		static final String CALL_FORWARD_NOANSWER = "callForwardNoAnswer";
		static final String CALL_FORWARD_UNSPECIFIED = "callForwardUnspecified";
		static final String TRANSFER = "transfer";
		static final String DEST_OUT_OF_ORDER = "destOutOfOrder";
		static final String ERROR = "error";
		static final String NUMBER_UNALLOCATED = "numberUnallocated";
		static final String REORDER_TONE = "reorderTone";		
	}
}
