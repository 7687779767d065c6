/*
 * Checked exception for PhoneGrid that carries an integer error code and an optional message. When
 * no non-empty message was given, toString picks a localized text from the Errors strings by code,
 * or a generic text with the code number for codes without a case, and caches it in msg.
 * getMessage returns the same text as toString, so logs and stack traces show only that text.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;

import org.eclipse.osgi.util.NLS;

/**
 * This class is for all exceptions produced by PhoneGrid.
 * 
 */
public class PhoneGridException extends Exception {
	private static final long serialVersionUID = 6594680090985260503L;
	/**
	 * Codes run from 0 to 40 with no constant for 20; getCode returns whichever int was passed,
	 * whether or not it matches one.
	 */
	public static final int WRONG_ARGUMENT = 0;
	public static final int WRONG_NUMBER_ARGUMENT = 1;
	public static final int PROXY_DENIED = 2;
	public static final int PROXY_EXPIRED = 3;
	public static final int UNEXPECTED_EXCEPTION = 4;
	public static final int WRONG_CHALLENGE = 5;
	public static final int ASSERT_ERROR = 6;
	public static final int INVALID_COMMAND = 7;
	public static final int CONFERENCE_NOT_FOUND = 8;
	public static final int OPERATION_NOT_ALLOWED = 9;
	public static final int CONFERENCE_ALREADY_CREATED = 10;
	public static final int CONNECTION_REFUSED = 11;
	public static final int CONNECTION_CLOSED = 12;
	public static final int TOO_MANY_CALLERS = 13;
	public static final int GIPS_ERROR = 14;
	public static final int PHONEGRID_NOT_INITIALIZED = 15;
	public static final int MIXER_DESTROYED = 16;
	public static final int SIP_ERROR = 17;
	public static final int REMOTE_EXCEPTION = 18;
	public static final int AUTHENTICATION_FAULT = 19;
	public static final int AUTHORIZATION_FAULT = 21;
	public static final int SIP_UNSUPPORTED = 22;
	public static final int SERVER_ERROR = 23;
	public static final int INIT_ERROR = 24;
	public static final int IM_SERVICE_NOT_AVAILABLE = 25;
	public static final int INVALID_STATE = 26;
	public static final int SESSION_AUTHENTICATION_FAULT = 27;
	public static final int AUDIO_DEVICE_ERROR = 28;
	public static final int INVALID_SOUND_FILE = 29;
	public static final int VOIP_UNSUPPORTED = 30;
	public static final int IP_DETECTION_FAILED = 31;
	public static final int ALREADY_JOINED = 32;
	public static final int SERVICE_UNVAILABLE = 33;
	public static final int SIP_NOT_INITIALIZED = 34;
	public static final int UNSUPPORTED_FORMAT = 35;
	public static final int REFLECTOR_UNAVAILABLE = 36;
	public static final int TELEPHONY_NOT_SUPPORTED = 37;
	public static final int VIDEO_UNSUPPORTED = 38;
	public static final int REQUEST_TIMED_OUT = 39;
	public static final int ALSA_PULSEAUDIO_CONFIG_ERROR = 40;
	/**
	 * -1 when no code was given; toString then falls to its default branch and reports code -1.
	 */
	private int code = -1;
	/**
	 * Text that toString returns; null until set by a constructor, setMessage or toString itself.
	 */
	private String msg = null;

	/**
	 * New exception for PhoneGrid.
	 */
	public PhoneGridException() {
	}

	/**
	 * New exception for PhoneGrid.
	 * 
	 * @param code
	 */
	public PhoneGridException(int code) {
		// msg stays null, so the text is derived from the code on the first toString.
		this.code = code;
	}

	/**
	 * New exception for PhoneGrid.
	 * 
	 * @param message
	 */
	public PhoneGridException(String message) {
		super(message);
		// Kept in msg as well, because getMessage is overridden and never returns the detail
		// stored by the superclass.
		this.msg = message;
	}

	/**
	 * New exception for PhoneGrid.
	 * 
	 * @param message
	 * @param code
	 */
	public PhoneGridException(String message, int code) {
		super(message);
		this.code = code;
		this.msg = message;
	}

	/**
	 * New exception for PhoneGrid
	 * 
	 * @param e
	 *            base exception.
	 */
	public PhoneGridException(Exception e) {
		// Only the cause is recorded: code stays -1 and msg null, so toString yields the generic
		// text for -1, not the cause's message.
		super(e);
	}

	/**
	 * New exception for PhoneGrid.
	 * 
	 * @param e
	 *            base exception.
	 * @param code
	 *            of the error.
	 */
	public PhoneGridException(Exception e, int code) {
		super(e);
		this.code = code;
		// If the cause has no message, msg is null and the code's text is used instead.
		this.msg = e.getMessage();
	}

	/**
	 * Sets the message of this exception.
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		// Replaces any cached or derived text; null or an empty string makes the next toString
		// derive it again from the code.
		this.msg = message;
	}

	/** Returns the code. **/
	public int getCode() {
		return code;
	}

	/** Returns exception message. **/
	@Override
	public String getMessage() {
		// Delegates so that getMessage and toString always agree, including the code-derived text.
		return this.toString();
	}

	/** Returns the exception message. **/
	@Override
	public String toString() {
		String msg = this.msg;
		// Null and empty are treated alike: both select the code lookup.
		if (msg == null || msg.length() == 0) {
			// Not every code has a case: REMOTE_EXCEPTION (18), INVALID_STATE (26) and
			// REQUEST_TIMED_OUT (39), for example, reach the default branch.
			switch (code) {
			case WRONG_ARGUMENT:
				msg = Errors.invalid_parameter;
				break;
			case WRONG_NUMBER_ARGUMENT:
				msg = Errors.invalid_number_arg;
				break;
			case PROXY_DENIED:
				msg = Errors.proxy_denied;
				break;
			case PROXY_EXPIRED:
				msg = Errors.proxy_expired;
				break;
			case UNEXPECTED_EXCEPTION:
				msg = Errors.unexpected_error;
				break;
			case WRONG_CHALLENGE:
				msg = Errors.wrong_challenge;
				break;
			case ASSERT_ERROR:
				msg = Errors.assert_error;
				break;
			case INVALID_COMMAND:
				msg = Errors.invalid_command;
				break;
			case CONFERENCE_NOT_FOUND:
				msg = Errors.conference_not_found;
				break;
			case OPERATION_NOT_ALLOWED:
				msg = Errors.operation_not_allowed;
				break;
			case CONFERENCE_ALREADY_CREATED:
				msg = Errors.conference_already_created;
				break;
			case CONNECTION_REFUSED:
				msg = Errors.connection_refused;
				break;
			case CONNECTION_CLOSED:
				msg = Errors.connection_closed;
				break;
			case TOO_MANY_CALLERS:
				msg = Errors.too_many_callers;
				break;
			case GIPS_ERROR:
				msg = Errors.gips_error;
				break;
			case PHONEGRID_NOT_INITIALIZED:
				msg = Errors.phonegrid_not_init;
				break;
			case MIXER_DESTROYED:
				msg = Errors.mixer_destroyed;
				break;
			case SIP_ERROR:
				msg = Errors.sip_error;
				break;
			case IM_SERVICE_NOT_AVAILABLE:
				msg = Errors.im_service_not_avail;
				break;
			case AUDIO_DEVICE_ERROR:
				msg = Errors.audio_device_error;
				break;
			case VOIP_UNSUPPORTED:
				msg = Errors.voip_unsupported;
				break;
			case ALREADY_JOINED:
				msg = Errors.already_joined_conf;
				break;
			case ALSA_PULSEAUDIO_CONFIG_ERROR:
				msg = Errors.alsa_pulseaudio_config_error;
				break;
			default:
				// NLS.bind fills the template's placeholder with the code, so code 18 yields that
				// template with 18 inserted.
				msg = NLS.bind(Errors.no_error_message, Integer.toString(code));
				break;
			}
			// Cached so later calls skip the switch; a later setMessage still replaces it.
			this.msg = msg;
		}
		return msg;
	}

}
