package com.ibm.collaboration.realtime.telephony;

/**
 * The names of the capabilities a call service provider (or one of its calls) may support, as
 * asked with isCapabilitySupported.
 */
public class Capability {
	/**
	 * The string values, not the field names, are what isCapabilitySupported compares. Changing a
	 * value changes which capability is asked for.
	 */
	public static final String TELEPHONY = "telephony"; //$NON-NLS-1$
	public static final String AUDIO = "audio"; //$NON-NLS-1$
	public static final String VIDEO = "video"; //$NON-NLS-1$
	public static final String VOICE_CHAT = "voiceChat"; //$NON-NLS-1$
	public static final String SIP_URI = "sipUri"; //$NON-NLS-1$
	public static final String ADD_PARTICIPANT = "addParticipant"; //$NON-NLS-1$
	/**
	 * A narrower form of ADD_PARTICIPANT, limited to moderators.
	 */
	public static final String ADD_PARTICIPANT_MODERATOR_ONLY = "addParticipantModeratorOnly"; //$NON-NLS-1$
	public static final String REMOVE_PARTICIPANT = "removeParticipant"; //$NON-NLS-1$
	public static final String LEAVE_CALL = "leaveCall"; //$NON-NLS-1$
	public static final String LOCK_CALL = "lockCall"; //$NON-NLS-1$
	public static final String MUTE_CALL = "muteCall"; //$NON-NLS-1$
	public static final String PAUSE_CALL = "pauseCall"; //$NON-NLS-1$
	public static final String MERGE_CALLS = "mergeCalls"; //$NON-NLS-1$
	public static final String TRANSFER_CALL = "transferCall"; //$NON-NLS-1$
	/**
	 * Kinds of transfer beside TRANSFER_CALL.
	 */
	public static final String TRANSFER_FPCC_CALL = "transferFpccCall"; //$NON-NLS-1$
	public static final String TRANSFER_TO_DEVICE = "transferToDevice"; //$NON-NLS-1$
	/**
	 * These act on one participant, matching the mute, video mute, silence and volume methods of
	 * Participant.
	 */
	public static final String MUTE_PARTICIPANT = "muteParticipant"; //$NON-NLS-1$
	public static final String MUTE_PARTICIPANT_VIDEO = "muteParticipantVideo"; //$NON-NLS-1$
	public static final String SILENCE_PARTICIPANT = "silenceParticipant"; //$NON-NLS-1$
	public static final String SET_PARTICIPANT_VOLUME = "setParticipantVolume"; //$NON-NLS-1$
	/**
	 * DTMF_DIGITS goes with Call.sendDtmfDigits and DTMF_EVENT with Call.sendDtmfEvent.
	 */
	public static final String DTMF_DIGITS = "dtmfDigits"; //$NON-NLS-1$
	public static final String DTMF_EVENT = "dtmfEvent"; //$NON-NLS-1$
	/**
	 * These concern incoming calls before they are connected.
	 */
	public static final String REJECT_INCOMING_CALL = "rejectIncomingCall"; //$NON-NLS-1$
	public static final String REDIRECT_INCOMING_CALL = "redirectIncomingCall"; //$NON-NLS-1$
	public static final String ANSWER_UNIFIED_NUMBER = "answerUnifiedNumber"; //$NON-NLS-1$
	public static final String SET_CALL_PROPERTY = "setCallProperty"; //$NON-NLS-1$
	public static final String EXECUTE_COMMAND = "executeCommand"; //$NON-NLS-1$
	public static final String INVITE_OTHERS_IN_PAUSED_CALL = "inviteOthersInPausedCall"; //$NON-NLS-1$
	public static final String PLAY_INCOMING_RING = "playIncomingRing"; //$NON-NLS-1$
	/**
	 * These concern the local sound and video devices.
	 */
	public static final String AUDIO_TEST = "audioTest"; //$NON-NLS-1$
	public static final String AV_DEVICE_CONTROL = "avDeviceControl"; //$NON-NLS-1$
	public static final String MICROPHONE_VOLUME = "microphoneVolume"; //$NON-NLS-1$
	public static final String SPEAKER_VOLUME = "speakerVolume"; //$NON-NLS-1$
	/**
	 * These go with CallManager.setAudioPort and setVideoPort.
	 */
	public static final String SET_AUDIO_PORT = "setAudioPort"; //$NON-NLS-1$
	public static final String SET_VIDEO_PORT = "setVideoPort"; //$NON-NLS-1$
	public static final String DELAY_START_VIDEO = "delayStartVideo"; //$NON-NLS-1$
	public static final String OFFLINE_RULES = "offlineRules"; //$NON-NLS-1$
	public static final String RULES_XML_SUPPORTED = "rulesXmlSupported"; //$NON-NLS-1$
}
