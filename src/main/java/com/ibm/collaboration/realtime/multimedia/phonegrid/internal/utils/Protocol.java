/*
 * Turns textual command words into integer command codes and checks that a parsed command carries
 * enough arguments. getCommand maps a word to one of the code constants or throws a
 * PhoneGridException for an unknown word. checkArguments takes such a code with an argument array
 * and either returns true or throws. No state is shared beyond the static logger, which
 * checkArguments uses to dump a too-short array at FINE level. Failures carry INVALID_COMMAND or
 * WRONG_NUMBER_ARGUMENT so a caller can tell an unknown command from a short one.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * All members are static; the class is used through its constants and two static methods.
 */
public class Protocol {
	/**
	 * Named after the package rather than the class, so Logger.getLogger hands back the same
	 * Logger object that ProxyUtils in this package obtains.
	 */
	public static final Logger logger = Logger.getLogger(Protocol.class.getPackage().getName());
	
    /**
     * The values skip 2 and 7, so the 60 codes, ranging 0 to 61, cannot serve as positions in a
     * dense array; compare against the constants themselves.
     */
    public static final int AUTHENTICATION = 0;
    public static final int CHALLENGE = 1;
    public static final int CREATE_CONF = 3;
    public static final int GET_CONF = 4;
    public static final int INVALID_COMMAND = 5;
    public static final int LEAVE_CONF = 6;
    public static final int GET_TOPIC = 8;
    public static final int SET_TOPIC = 9;
    public static final int ALLOW_USER = 10;
    public static final int JOIN_CONF = 11;
    public static final int GET_OWNER = 12;
    public static final int GET_CALLERS = 13;
    public static final int GET_PRIVATE = 14;
    public static final int QUIT = 15;
    public static final int INVITE = 16;
    public static final int DENY_USER = 17;
    public static final int KICK_USER = 18;
    public static final int MUTE_USER = 19;
    public static final int UNMUTE_USER = 20;
    public static final int SET_MODERATOR = 21;
    public static final int LEAVING = 22;
    public static final int TOPIC = 23;
    public static final int JOINING = 24;
    public static final int GET_ALLOWED_CALLERS = 25;
    public static final int CONF_TERMINATED = 26;
    public static final int RING = 27;
    public static final int STOP_RING = 28;
    public static final int MODERATOR_ADDED = 29;
    public static final int MODERATOR_REMOVED = 30;
    public static final int USER_MUTED = 31;
    public static final int USER_UNMUTED = 32;
    public static final int GET_MODERATORS = 33;
    public static final int PAUSE_CALL = 34;
    public static final int RESUME_CALL = 35;
    public static final int USER_RECORDING_CALL = 36;
    public static final int GET_RECORDERS = 37;
    public static final int CALL_SIP = 38;
    public static final int SIP_STATUS = 39;
    public static final int SEND_DTMF = 40;
    public static final int ERROR = 41;
    public static final int AUTH_ST = 42;
    public static final int RING_RESPONSE = 43;
    public static final int RECORDING_CALL = 44;
    public static final int INVITE_RESPONSE = 45;
    public static final int INVITE_CANCEL = 46;
    public static final int INVITE_TEL = 47;
    public static final int CALL_PAUSED = 48;
    public static final int CALL_RESUMED = 49;
    public static final int USER_ADDED = 50;
    public static final int VIDEO_ENABLED = 51;
    public static final int START_VIDEO = 52;
    public static final int STOP_VIDEO = 53;
    public static final int MUTE_VIDEO = 54;
    public static final int UNMUTE_VIDEO = 55;
    public static final int VIDEO_SEND_CODEC_CHANGED = 56;
    public static final int ICE_OFFER = 57;
    public static final int ICE_ACCEPT = 58;
    public static final int ICE_READY = 59;
    public static final int ICE_FAIL = 60;
    public static final int INVITE_TEL_CANCEL = 61;
    
    /**
     * Compares the word with case-sensitive String.equals, one test after another. All literals
     * differ, so the order only changes how many comparisons run. Most wire words equal the
     * constant's name, with four exceptions marked below. INVALID_COMMAND comes back for null
     * only; no word maps to it.
     */
    public static int getCommand(String command) throws PhoneGridException {
    	int commandCode;
    	
    	// Null is not an error here: it yields code 5 without an exception. That code has no case
    	// in checkArguments, so passing it on makes checkArguments throw INVALID_COMMAND, or
    	// ArrayIndexOutOfBoundsException for an empty array.
    	if (command == null) {
    		return Protocol.INVALID_COMMAND;
    	} else if (command.equals("AUTH")) {
    		commandCode = Protocol.AUTHENTICATION;
    	} else if (command.equals("AUTH_ST")) {
    		commandCode = Protocol.AUTH_ST;
    	} else if (command.equals("STOP_VIDEO")) {
    		commandCode = Protocol.STOP_VIDEO;
    	} else if (command.equals("START_VIDEO")) {
    		commandCode = Protocol.START_VIDEO;
    	} else if (command.equals("VIDEO_ENABLED")) {
    		commandCode = Protocol.VIDEO_ENABLED;
    	} else if (command.equals("USER_ADDED")) {
    		commandCode = Protocol.USER_ADDED;
    	} else if (command.equals("INVITE_TEL")) {
    		commandCode = Protocol.INVITE_TEL;
    	} else if (command.equals("ERROR")) {
    		commandCode = Protocol.ERROR;
    	} else if (command.equals("CREATE_CONF")) {
    		commandCode = Protocol.CREATE_CONF;
    	} else if (command.equals("GET_RECORDERS")) {
    		commandCode = Protocol.GET_RECORDERS;
    	} else if (command.equals("RECORDING_CALL")) {
    		commandCode = Protocol.RECORDING_CALL;
    	} else if (command.equals("GET_CONF")) {
    		commandCode = Protocol.GET_CONF;
    	} else if (command.equals("GET_PRIVATE")) {
    		commandCode = Protocol.GET_PRIVATE;
    	} else if (command.equals("INVITE_CANCEL")) {
    		commandCode = Protocol.INVITE_CANCEL;
    	} else if (command.equals("INVITE_RESPONSE")) {
    		commandCode = Protocol.INVITE_RESPONSE;
    	} else if (command.equals("USER_RECORDING_CALL")) {
    		commandCode = Protocol.USER_RECORDING_CALL;
    	} else if (command.equals("LEAVE_CONF")) {
    		commandCode = Protocol.LEAVE_CONF;
    	} else if (command.equals("CONF_TERMINATED")) {
    		commandCode = Protocol.CONF_TERMINATED;
    	} else if (command.equals("RING_RESPONSE")) {
    		commandCode = Protocol.RING_RESPONSE;
    	} else if (command.equals("SEND_DTMF")) {
    		commandCode = Protocol.SEND_DTMF;
    	} else if (command.equals("CALL_SIP")) {
    		commandCode = Protocol.CALL_SIP;
    	} else if (command.equals("STOPRING")) {
    		commandCode = Protocol.STOP_RING;
    	} else if (command.equals("CHALLENGE")) {
    		commandCode = Protocol.CHALLENGE;
    	} else if (command.equals("PAUSE_CALL")) {
    		commandCode = Protocol.PAUSE_CALL;
    	} else if (command.equals("RESUME_CALL")) {
    		commandCode = Protocol.RESUME_CALL;
    	} else if (command.equals("SIP_STATUS")) {
    		commandCode = Protocol.SIP_STATUS;
    	} else if (command.equals("QUIT")) {
    		commandCode = Protocol.QUIT;
    	} else if (command.equals("INVITE")) {
    		commandCode = Protocol.INVITE;
    	} else if (command.equals("GET_TOPIC")) {
    		commandCode = Protocol.GET_TOPIC;
    	} else if (command.equals("RING")) {
    		commandCode = Protocol.RING;
    	} else if (command.equals("GET_CALLERS")) {
    		commandCode = Protocol.GET_CALLERS;
    	} else if (command.equals("GET_MODERATORS")) {
    		commandCode = Protocol.GET_MODERATORS;
    	} else if (command.equals("GET_OWNER")) {
    		commandCode = Protocol.GET_OWNER;
    	} else if (command.equals("SET_TOPIC")) {
    		commandCode = Protocol.SET_TOPIC;
    	} else if (command.equals("JOIN_CONF")) {
    		commandCode = Protocol.JOIN_CONF;
    	} else if (command.equals("ALLOW_USER")) {
    		commandCode = Protocol.ALLOW_USER;
    	} else if (command.equals("DENY_USER")) {
    		commandCode = Protocol.DENY_USER;
    	} else if (command.equals("KICK_USER")) {
    		commandCode = Protocol.KICK_USER;
    	} else if (command.equals("MUTE_USER")) {
    		commandCode = Protocol.MUTE_USER;
    	} else if (command.equals("UNMUTE_USER")) {
    		commandCode = Protocol.UNMUTE_USER;
    	} else if (command.equals("MUTE_VIDEO")) {
    		commandCode = Protocol.MUTE_VIDEO;
    	} else if (command.equals("UNMUTE_VIDEO")) {
    		commandCode = Protocol.UNMUTE_VIDEO;
    	} else if (command.equals("SET_MODERATOR")) {
    		commandCode = Protocol.SET_MODERATOR;
    	} else if (command.equals("LEAVING")) {
    		commandCode = Protocol.LEAVING;
    	} else if (command.equals("JOINING")) {
    		commandCode = Protocol.JOINING;
    	} else if (command.equals("TOPIC")) {
    		commandCode = Protocol.TOPIC;
    	} else if (command.equals("GET_ALLOWED_CALLERS")) {
    		commandCode = Protocol.GET_ALLOWED_CALLERS;
    	} else if (command.equals("MODERATOR_ADDED")) {
    		commandCode = Protocol.MODERATOR_ADDED;
    	} else if (command.equals("MODERATOR_REMOVED")) {
    		commandCode = Protocol.MODERATOR_REMOVED;
    	} else if (command.equals("USER_MUTED")) {
    		commandCode = Protocol.USER_MUTED;
    	} else if (command.equals("USER_UNMUTED")) {
    		commandCode = Protocol.USER_UNMUTED;
    	} else if (command.equals("USER_CALL_PAUSED")) {
    		commandCode = Protocol.CALL_PAUSED;
    	} else if (command.equals("USER_CALL_RESUMED")) {
    		commandCode = Protocol.CALL_RESUMED;
    	} else if (command.equals("VIDEO_SEND_CODEC_CHANGED")) {
    		commandCode = Protocol.VIDEO_SEND_CODEC_CHANGED;
    	} else if (command.equals("ICE_OFFER")) {
    		commandCode = Protocol.ICE_OFFER;
    	} else if (command.equals("ICE_ACCEPT")) {
    		commandCode = Protocol.ICE_ACCEPT;
    	} else if (command.equals("ICE_READY")) {
    		commandCode = Protocol.ICE_READY;
    	} else if (command.equals("ICE_FAIL")) {
    		commandCode = Protocol.ICE_FAIL;
    	} else if (command.equals("INVITE_TEL_CANCEL")) {
    		commandCode = Protocol.INVITE_TEL_CANCEL;
    	} else {
    		PhoneGridException pge = new PhoneGridException(NLS.bind(Errors.invalid_command, command), PhoneGridException.INVALID_COMMAND);
    		throw pge;
    	}

    	return commandCode;
    }
    
    /**
     * Never returns false. A short array breaks out of the switch to the logging and the
     * WRONG_NUMBER_ARGUMENT throw, and a code without a case throws INVALID_COMMAND. Minimums
     * count every element of args. Cases that return true at once never read args, so a null array
     * passes for them but raises NullPointerException for the counted ones.
     */
    public static boolean checkArguments(int command, String[] args) throws PhoneGridException {
    	switch(command) {
			// Each counted case returns from inside the switch on success; its break is the only
			// way to reach the code after the switch.
			case AUTHENTICATION:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case CHALLENGE:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case CREATE_CONF:{
	    		if (args.length >= 3) {
	    			return true;
	    		}
	    		break;
			}
			case GET_CONF:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			// Cases that return true at once have no required arguments, so any array length, even
			// zero, passes.
			case LEAVE_CONF:{
	    		return true;
			}
			case GET_TOPIC:{
	    		return true;
			}
			case SET_TOPIC:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case ALLOW_USER:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			// JOIN_CONF needs the largest count: an array of 4 elements breaks and throws, while 5
			// or more returns true.
			case JOIN_CONF:{
	    		if (args.length >= 5) {
	    			return true;
	    		}
	    		break;
			}
			case INVITE_TEL_CANCEL:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case GET_OWNER:{
	    		return true;
			}
			case GET_CALLERS:{
	    		return true;
			}
			case GET_PRIVATE:{
	    		return true;
			}
			case QUIT:{
	    		return true;
			}
			case INVITE:{
	    		if (args.length >= 3) {
	    			return true;
	    		}
	    		break;
			}
			case DENY_USER:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case KICK_USER:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case MUTE_USER:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case UNMUTE_USER:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case MUTE_VIDEO:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case UNMUTE_VIDEO:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}		
			case SET_MODERATOR:{
	    		if (args.length >= 3) {
	    			return true;
	    		}
	    		break;
			}
			case GET_ALLOWED_CALLERS:{
	    		return true;
			}
			case RING:{
	    		if (args.length >= 4) {
	    			return true;
	    		}
	    		break;
			}
			case STOP_RING:{
	    		return true;
			}
			case GET_MODERATORS:{
	    		return true;
			}
			case PAUSE_CALL:{
	    		return true;
			}
			case RESUME_CALL:{
	    		return true;
			}
			case USER_RECORDING_CALL:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case GET_RECORDERS:{
	    		return true;
			}
			case CALL_SIP:{
	    		if (args.length >= 3) {
	    			return true;
	    		}
	    		break;
			}
			case SIP_STATUS:{
	    		return true;
			}
			case SEND_DTMF:{
	    		if (args.length >= 3) {
	    			return true;
	    		}
	    		break;
			}
			case STOP_VIDEO:{
	    		return true;
			}
			case START_VIDEO:{
	    		return true;
			}
			case INVITE_RESPONSE:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case RING_RESPONSE:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case INVITE_CANCEL:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case INVITE_TEL:{
	    		if (args.length >= 4) {
	    			return true;
	    		}
	    		break;
			}
			case RECORDING_CALL:{
	    		if (args.length >= 2) {
	    			return true;
	    		}
	    		break;
			}
			case AUTH_ST:{
	    		if (args.length >= 4) {
	    			return true;
	    		}
	    		break;
			}
			case VIDEO_ENABLED:{
	    		return true;
			}
			// The four ICE codes share one check by falling through: at least one element. Unlike
			// the other cases, this block has no braces.
			case ICE_OFFER:
			case ICE_ACCEPT:
			case ICE_READY:
			case ICE_FAIL:
				if (args.length > 0) {
					return true;
				}
				break;

			// Reached by unknown values and also by codes that getCommand does produce but that
			// have no case here, such as ERROR, LEAVING, TOPIC, USER_MUTED or CONF_TERMINATED. The
			// message binds args[0], not the numeric code, so an empty array throws
			// ArrayIndexOutOfBoundsException and a null array NullPointerException before the
			// PhoneGridException exists.
			default:{
	    		PhoneGridException pge = new PhoneGridException(NLS.bind(Errors.invalid_command, args[0]), PhoneGridException.INVALID_COMMAND);
	    		throw pge;
			}
    	}

    	// The isLoggable guard skips building the NLS messages and running the loop when FINE is
    	// off. When it is on, the code and array length are logged, then one line per element with
    	// its index, all before the exception.
    	if (Protocol.logger.isLoggable(Level.FINE)) {
    		Protocol.logger.log(Level.FINE, NLS.bind(LogMessages.Protocol_51, command, args.length));
    		for (int i = 0; i < args.length; i++) {
    			Protocol.logger.log(Level.FINE, NLS.bind(LogMessages.Protocol_54, i, args[i]));
    		}
    	}

    	// Reached only when a known command has too few arguments; WRONG_NUMBER_ARGUMENT tells this
    	// apart from the unknown-command INVALID_COMMAND. args[0] is read here, so an empty array throws
    	// ArrayIndexOutOfBoundsException instead.
    	PhoneGridException pge = new PhoneGridException(NLS.bind(Errors.invalid_command, args[0]), PhoneGridException.WRONG_NUMBER_ARGUMENT);
    	throw pge;
    }
}
