package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Codes of the message events the client's parts post to each other.
 */
public interface MessageEventConstants {

	/**
	 * Fields of an interface are implicitly public, static and final, so each constant is made
	 * once, when the interface is initialized, and every part that names it shares that one
	 * object.
	 */
	MessageEventCode AlertUser = new MessageEventCode("/alert/user"); //$NON-NLS-1$

	MessageEventCode ComputerAvailabilityChanged = new MessageEventCode("/computer/availability/changed"); //$NON-NLS-1$

	MessageEventCode ConfigureAlerts = new MessageEventCode("/configure/alerts"); //$NON-NLS-1$

	MessageEventCode DoNotDisturbMode = new MessageEventCode("/do/not/disturb/mode"); //$NON-NLS-1$

	MessageEventCode FpccEnabled = new MessageEventCode("/fpcc/enabled"); //$NON-NLS-1$

	MessageEventCode GipsAudioPlayerAvailable = new MessageEventCode("/gips/audio/player/available"); //$NON-NLS-1$

	MessageEventCode HoverBizCardOpened = new MessageEventCode("/hover/biz/card/opened"); //$NON-NLS-1$

	MessageEventCode ImConnected = new MessageEventCode("/im/connected"); //$NON-NLS-1$

	MessageEventCode ImConnectionStatusLocationChange = new MessageEventCode("/im/connection/status/location/change"); //$NON-NLS-1$

	MessageEventCode ImDisconnected = new MessageEventCode("/im/disconnected"); //$NON-NLS-1$

	MessageEventCode ImTextConnectionOpen = new MessageEventCode("/im/text/connection/open"); //$NON-NLS-1$

	MessageEventCode ImTextReceived = new MessageEventCode("/im/text/received"); //$NON-NLS-1$

	MessageEventCode ImVoiceClientPreferredNumberChange = new MessageEventCode("/im/voice/client/preferred/number/change"); //$NON-NLS-1$

	MessageEventCode ImVoiceConnectionCallPaused = new MessageEventCode("/im/voice/connection/call/paused"); //$NON-NLS-1$

	MessageEventCode ImVoiceConnectionCallResumed = new MessageEventCode("/im/voice/connection/call/resumed"); //$NON-NLS-1$

	MessageEventCode ImVoiceConnectionOpen = new MessageEventCode("/im/voice/connection/open"); //$NON-NLS-1$

	MessageEventCode ImVoiceExternalPreferredNumberChange = new MessageEventCode("/im/voice/external/preferred/number/change"); //$NON-NLS-1$

	MessageEventCode ImVoicePreferredNumberListRequest = new MessageEventCode("/im/voice/preferred/number/list/request"); //$NON-NLS-1$

	MessageEventCode ImVoicePreferredNumberListResponse = new MessageEventCode("/im/voice/preferred/number/list/response"); //$NON-NLS-1$

	MessageEventCode ImVoiceShowDialog = new MessageEventCode("/im/voice/show/dialog"); //$NON-NLS-1$

	MessageEventCode ImWindowClosed = new MessageEventCode("/im/window/closed"); //$NON-NLS-1$

	MessageEventCode ImWindowOpened = new MessageEventCode("/im/window/opened"); //$NON-NLS-1$

	MessageEventCode InitializeGuiCommand = new MessageEventCode("/initialize/gui/command"); //$NON-NLS-1$

	MessageEventCode ManyToManyCreate = new MessageEventCode("/many/to/many/create"); //$NON-NLS-1$

	MessageEventCode ManyToManyInviteTelephony = new MessageEventCode("/many/to/many/invite/telephony"); //$NON-NLS-1$

	MessageEventCode ManyToManyInviteVideo = new MessageEventCode("/many/to/many/invite/video"); //$NON-NLS-1$

	MessageEventCode ManyToManyInviteVoice = new MessageEventCode("/many/to/many/invite/voice"); //$NON-NLS-1$

	MessageEventCode ManyToManyTextReceived = new MessageEventCode("/many/to/many/text/received"); //$NON-NLS-1$

	MessageEventCode PartnerLocationFromServer = new MessageEventCode("/partner/location/from/server"); //$NON-NLS-1$

	MessageEventCode PartnerStatusUpdate = new MessageEventCode("/partner/status/update"); //$NON-NLS-1$

	MessageEventCode PhonebookAddEntry = new MessageEventCode("/phonebook/add/entry"); //$NON-NLS-1$

	MessageEventCode PolicyChanged = new MessageEventCode("/policy/changed"); //$NON-NLS-1$

	MessageEventCode PubSubConnectionConnected = new MessageEventCode("/pub/sub/connection/connected"); //$NON-NLS-1$

	MessageEventCode PubSubConnectionConnecting = new MessageEventCode("/pub/sub/connection/connecting"); //$NON-NLS-1$

	MessageEventCode PubSubConnectionFailed = new MessageEventCode("/pub/sub/connection/failed"); //$NON-NLS-1$

	MessageEventCode PubSubMessageReceived = new MessageEventCode("/pub/sub/message/received"); //$NON-NLS-1$

	MessageEventCode PubSubMessageSend = new MessageEventCode("/pub/sub/message/send"); //$NON-NLS-1$

	MessageEventCode PubSubMessageSendResult = new MessageEventCode("/pub/sub/message/send/result"); //$NON-NLS-1$

	MessageEventCode PubSubSubscribeRequest = new MessageEventCode("/pub/sub/subscribe/request"); //$NON-NLS-1$

	MessageEventCode PubSubSubscribeSuccess = new MessageEventCode("/pub/sub/subscribe/success"); //$NON-NLS-1$

	MessageEventCode PubSubUnsubscribeRequest = new MessageEventCode("/pub/sub/unsubscribe/request"); //$NON-NLS-1$

	MessageEventCode ResetUser = new MessageEventCode("/reset/user"); //$NON-NLS-1$

	MessageEventCode ServiceAvailable = new MessageEventCode("/service/available"); //$NON-NLS-1$

	MessageEventCode ServiceUnavailable = new MessageEventCode("/service/unavailable"); //$NON-NLS-1$

	MessageEventCode SutLiteDisabled = new MessageEventCode("/sut/lite/disabled"); //$NON-NLS-1$

	MessageEventCode SutLiteEnabled = new MessageEventCode("/sut/lite/enabled"); //$NON-NLS-1$

	MessageEventCode SystemVersionInfo = new MessageEventCode("/system/version/info"); //$NON-NLS-1$

	MessageEventCode WizardClosed = new MessageEventCode("/wizard/closed"); //$NON-NLS-1$

	MessageEventCode WizardOpened = new MessageEventCode("/wizard/opened"); //$NON-NLS-1$

	MessageEventCode WizardPageRequest = new MessageEventCode("/wizard/page/request"); //$NON-NLS-1$

	MessageEventCode updateRibbonTitle = new MessageEventCode("/update/ribbon/title"); //$NON-NLS-1$

	/** The name of a partner's status (0 offline, 1 active, 2 away, 3 do not disturb, 4 idle, 5 in a meeting), for logs. */
	static String mapPartnerStatusToText(int status) {
		// A static method in an interface is implicitly public. Each known status maps to one
		// word, and because the text is only for logs, an unmapped value still yields text instead
		// of failing.
		switch (status) {
		case 0: return "offline"; //$NON-NLS-1$
		case 1: return "active"; //$NON-NLS-1$
		case 2: return "away"; //$NON-NLS-1$
		case 3: return "dnd"; //$NON-NLS-1$
		case 4: return "idle"; //$NON-NLS-1$
		case 5: return "meeting"; //$NON-NLS-1$
		// Any other number, negative ones included, keeps its value in the text: 7 gives
		// "unknown(7)" and -1 gives "unknown(-1)".
		default: return "unknown(" + status + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
