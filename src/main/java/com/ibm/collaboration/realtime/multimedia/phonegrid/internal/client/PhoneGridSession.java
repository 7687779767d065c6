/*
 * Speaks a text protocol over a MsgSession, either as the conference host answering requests
 * against a MixerController or as a client of a remote host. Incoming type 0 requests are
 * dispatched by command code in processRequestInput and answered on the same Msg as type 1; type 2
 * notifications go to handleNotification and update activeConf, the mixer or the observers.
 * sendRequest blocks for an OK, ERROR or FATAL reply, while sendNotification expects none. Mixer
 * events arrive through the MixerListener callbacks and are forwarded to the peer, and ICE
 * sessions in _media swap negotiated sockets into the audio or video channel.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.im.community.CommunityHostFilter;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityProviderIdFilter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityFilter;
import com.ibm.collaboration.realtime.multimedia.ice.util.IceSessionAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.IMSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSessionListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSessionService;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.Caller;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerController;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.TokenService;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.User;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Protocol;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Dial;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.ProductVersion;
import com.ibm.ice.api.ICandidate;
import com.ibm.ice.api.MediaSession;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * One instance serves one peer connection and one user: as MixerListener it relays its
 * conference's events to the peer, as MsgSessionListener it receives that peer's traffic, and as
 * codec change listener it reports send-codec changes.
 */
public class PhoneGridSession implements PhoneSession, MixerListener,
		MsgSessionListener, GIPSVideoCodecChangeListener {

	/**
	 * Spaces separate protocol tokens, so every ID, name or label that may contain one travels
	 * with each space replaced by SPACE_HOLDER and is restored with replaceAll on receipt; for
	 * example "Room A" is sent as "Room_0_A".
	 */
	private final static String SPACE = " ";
	private final static String SPACE_HOLDER = "_0_";
	/**
	 * Marks an absent optional invite field; it is Base64 encoded like a real value so the token
	 * count stays fixed, and processInviteTel turns a decoded "()" back into null.
	 */
	private final static String NULL_HOLDER = "()";
	/**
	 * Set only by openFailed, together with myException; processInvite polls it while waiting for
	 * a ringing session to open and then rethrows myException.
	 */
	private boolean sessionHasException = false;
	/**
	 * Shared by every session in the process: processInvite files a RingLock under the invited ID,
	 * processInviteCancel signals it, and the ringing code removes it when finished. Signalling
	 * holds the table's own monitor, which Hashtable's put and remove also use.
	 */
	static Hashtable ringLocks = new Hashtable();
	/**
	 * The bytes whose signature processChallenge verifies with the user's public key; a peer's
	 * challenge reply passes only if it signed exactly these bytes.
	 */
	private byte[] challenge;
	private PhoneGridException myException = null;
	/**
	 * The conference this session follows as a client, set by createConferenceCall or
	 * getConferenceCall; most conference notifications in handleNotification are dropped while it
	 * is null.
	 */
	private ConferenceCallImpl activeConf = null;
	/**
	 * Set once by notifyCallerLeft so the teardown for this session's own user runs at most once,
	 * even if the mixer reports that departure again.
	 */
	private boolean sessionClosed = false;
	/**
	 * PhoneGridSessionListener instances; every notifier iterates a snapshot from getListeners, so
	 * adding an observer during a notification does not disturb the running loop.
	 */
	protected ListenerList observers = new ListenerList();
	/**
	 * Peer version string, replaced by authenticate or processAuthST. Until then getNumberVersion
	 * reads it as 0, so processJoinConf treats the peer as an older client.
	 */
	private String version = "0.0.0";

	private static final String CNAME = PhoneGridSession.class.getName();
	/**
	 * Keys under which inviteTelephony packs the encryption key and the message into a single
	 * field with packField; processInviteTel reads them back after unpackField.
	 */
	private static final String PROPERTY_ENCRYPTION_KEY = "encr";
	private static final String PROPERTY_MESSAGE = "msg";
	public static final Logger logger = Logger.getLogger(PhoneGridSession.class.getPackage().getName());
	/**
	 * Plugin preferences holding the ICE switches and timeouts; they are read at each use, so a
	 * changed value applies to the next negotiation.
	 */
	private static final Preferences _pluginPrefs = 
		PhonegridPlugin.getDefault().getPluginPreferences();

	private static final String AUDIO_MEDIA_TYPE = "audio";
	private static final String VIDEO_MEDIA_TYPE = "video";

	/**
	 * Component numbers of an ICE media session: RTP selects the SDP that is sent and the media
	 * socket, RTCP the control socket.
	 */
	private static final int RTP  = 1;
	private static final int RTCP = RTP + 1;
	
	/**
	 * The enabled flags gate startICE, the swap flags gate replacing channel sockets, the audio
	 * and video timeouts bound the wait for a start signal, and the session and negotiation
	 * timeouts are copied into the media session properties in milliseconds.
	 */
	private static final String PREF_ICE_ENABLED           = "ice.enabled";
	private static final String PREF_ICE_AUDIO_ENABLED     = "ice.audio.enabled";
	private static final String PREF_ICE_AUDIO_SWAP        = "ice.audio.swap";
	private static final String PREF_ICE_AUDIO_TIMEOUT     = "ice.audio.timeout";
	private static final String PREF_ICE_VIDEO_ENABLED     = "ice.video.enabled";
	private static final String PREF_ICE_VIDEO_SWAP        = "ice.video.swap";
	private static final String PREF_ICE_VIDEO_TIMEOUT     = "ice.video.timeout";
	private static final String PREF_ICE_SESSION_TIMEOUT      = "ice.session.timeout";
	private static final String PREF_ICE_NEGOTIATION_TIMEOUT  = "ice.negotiation.timeout";
	
	//connection states
	private static final int NEW_USER = 0;
	/**
	 * The challenge response (case 1) is accepted only in WAITING_CHALLENGE and case 42 only in
	 * NEW_USER; cases 47 and 61 are accepted in any state and every other request needs
	 * AUTHENTICATED.
	 */
	private static final int WAITING_CHALLENGE = NEW_USER + 1;
	private static final int AUTHENTICATED = NEW_USER + 2;

	//invitation timeout
	private static final long DEFAULT_INVITE_TIMEOUT = 30000;

	//private connection state
	private MsgSession session;
	/**
	 * Provider ID given to the outgoing constructor; authenticate uses it as the TokenService key
	 * when fetching and refreshing tokens.
	 */
	private String mixerID;
	private int state = NEW_USER;
	/**
	 * The user this session acts for; its conf ID selects the mixer in getMixer. processAuthST
	 * replaces the object and processCreateConf renames it.
	 */
	private User user;
	/**
	 * Created by the first RING in processRing; while it is set, later RING requests are answered
	 * "OK 7" without a new invite, and sessionClosed rejects it if it is still valid.
	 */
	private CallInviteImpl callInvite;
	private CommunityInternal community;

	// ICE objects for audio and video
	private Map<String,PhoneGridMediaSession> _media = 
		new Hashtable<String,PhoneGridMediaSession>();
	/**
	 * Guards _audioStarted and _audioChannel; audioSessionReady waits on it for the start signal
	 * and closeMediaSession notifies it.
	 */
	private final Object _audioMutex = new Object();
	private boolean _audioStarted = false;
	private GIPSChannel _audioChannel = null;
	/**
	 * Same pairing for video: videoStatus sets _videoStarted and notifies, while processIceFail
	 * and closeMediaSession notify so that a waiting videoSessionReady returns.
	 */
	private final Object _videoMutex = new Object();
	private boolean _videoStarted = false;
	private GIPSVideoChannelImpl _videoChannel = null;

	/**
	 * The conf ID lives in user and is set by the outgoing constructor, createConferenceCall,
	 * processGetConf, processCreateConf and processRing.
	 */
	public String getConfID() {
		return user.getConfID();
	}

	public String getMixerID() {
		return mixerID;
	}

	/**
	 * Wraps a connection opened by the peer. If the transport already reports itself
	 * authenticated, state starts at AUTHENTICATED and requests are accepted without an AUTH_ST
	 * exchange; userID stays until processAuthST or processCreateConf replaces it.
	 */
	public PhoneGridSession(MsgSession session, CommunityInternal community, String userID) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_3, userID, community));
		this.session = session;
		this.community = community;
		this.session.addMsgListener(this);
		if (this.session.isAuthenticated())
			state = AUTHENTICATED;
		user = new User(userID);
	}

	public String getUserId() {
		if (user != null) {
			return user.getUserID();
		}
		return null;
	}

	/**
	 * Incoming connection whose user is "N/A" until authentication or CREATE_CONF names it.
	 */
	public PhoneGridSession(MsgSession session, CommunityInternal community) {
		this(session, community, "N/A");
	}

	/**
	 * Builds a session towards providerId for an existing conference, as processInvite does for
	 * ringing. The MsgSession is created here but not opened; open() and then authenticate() must
	 * follow before requests are sent.
	 */
	public PhoneGridSession(CommunityInternal community,
			String providerId, String confId) throws PhoneGridException {
		if (logger
				.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_7,
					new Object[] { providerId, community.getHost() }));
		
			this.community = community;
			this.mixerID = providerId;
			session = MsgSessionService.createSession(
					providerId.trim(), community);
			session.addMsgListener(this);
			if (session.isAuthenticated())
				state = AUTHENTICATED;
			user = new User(providerId);
			user.setConfID(confId);

			if (logger
					.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_10,
						new Object[] { providerId, community.getHost() }));
		

	}

	/**
	 * Receive connection error
	 */
	public void openFailed() {
		// Observers hear reason 4 on a Job; the flag and exception let processInvite's open-wait
		// loop stop and rethrow instead of waiting out its 30 seconds.
		notifyObserversConnectionClosed(4);
		this.sessionHasException = true;
		myException = new PhoneGridException(Errors.connection_failed, PhoneGridException.CONNECTION_REFUSED);
	}

	public boolean isAuthenticated(){
		if (state == AUTHENTICATED)
			return true;
		else
			return false;
	}
	/**
	 * Received a new message
	 */
	public void msgReceived(Msg msg) {
		// notification
		if (msg.getType() == 2) {
			// Type 2 is a notification with no reply and type 0 a request that must be answered;
			// replies to this session's own requests come back from sendData inside sendRequest,
			// so other types are ignored here. Only a CONNECTION_CLOSED failure while answering
			// reaches observers, as reason 0.
			handleNotification(msg);
		}
		// request
		else if (msg.getType() == 0){
			try {
				handleRequest(msg);
			} catch (PhoneGridException e) {
				// connection broken
				if (e.getCode() == PhoneGridException.CONNECTION_CLOSED)
					notifyObserversConnectionClosed(0);
			}
		}
	}

	/**
	 * Handles a request
	 * 
	 * @param telMsg
	 * @throws PhoneGridException
	 */
	private void handleRequest(Msg telMsg) throws PhoneGridException {

		// Decodes the request, answers on the same Msg marked as type 1, and turns any
		// PhoneGridException into an "ERROR <code>" reply. A failure while sending that error
		// reply propagates to msgReceived.
		try {
			//get msg
			String request = null;
			try {
				// UTF-8 is tried first and the platform default charset only if decoding throws;
				// the same fallback is used for every encode and decode in this class.
				request = new String(telMsg.getIncoming(), "UTF8");
			} catch (Throwable t){
				if (logger
						.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, t.getMessage(), t);
				request = new String(telMsg.getIncoming());
			}
			//parse the msg; the reply is a response
			telMsg.setType(1);
			// Protocol.checkArguments runs on the token list before any handler indexes into it; a
			// PhoneGridException it throws becomes an ERROR reply.
			String[] tokens = Tools.getTokens(request);
			int command = Protocol.getCommand(tokens[0]);
			Protocol.checkArguments(command, tokens);
			//retrieve args (47 is the telephony invite)
			final String [] Args;
			// Telephony invites are padded first so processInviteTel can read every optional field
			// even from a shorter request.
			if (command == 47){
				Args = getInviteTelArgs(tokens, telMsg);
			}else{
				Args = tokens;
			}
			
			//execute command
			if (command == 47){
				// The telephony invite is answered from a Job, so msgReceived returns before the
				// observers decide; the reply goes out on the same Msg when processInviteTel
				// returns.
				new Job("Telephony Invite ("+Args[1].replaceAll(SPACE_HOLDER, SPACE)+")"){
					
					protected IStatus run(IProgressMonitor monitor) {
						try{
							String response = processInviteTel(Args);
							telMsg.setType(1);
							byte [] outBytes = null;
							try{
								outBytes = response.getBytes("UTF8");
							}catch (Throwable t){
								outBytes =  response.getBytes();
							}
							telMsg.setOutgoing(outBytes);
							session.sendData(telMsg);
						} catch (PhoneGridException e1){
							// A failed invite still gets an "ERROR <code>" reply; if that send
							// fails too, the failure is dropped.
							telMsg.setOutgoing(
									("ERROR "+ e1.getCode()).getBytes());
									telMsg.setType(1);
									try{
										session.sendData(telMsg);
									}catch (PhoneGridException e2){
									}
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}else{
				// All other commands are answered synchronously on the thread that delivered the
				// message.
				String response = processRequestInput(command, Args);
				//return OK <RESPONSE>
				byte[] responseByte = null;
				try {
					responseByte = response.getBytes("UTF8");
				} catch (Throwable t){
					responseByte = response.getBytes();
				}
				telMsg.setOutgoing(responseByte);
				session.sendData(telMsg);
			}
		} catch (PhoneGridException e) {
			// return "ERROR (Code)"
			telMsg.setOutgoing(("ERROR "+ e.getCode()).getBytes());
			// The "ERROR <code>" text is what getError parses on the requesting side, so the code
			// reaches the caller of sendRequest as the PhoneGridException code.
			telMsg.setType(1);
			session.sendData(telMsg);

		}
	}

	/**
	 * Rejoins the tokens and appends defaults for any of the six trailing fields the sender left
	 * out, then re-tokenizes, so a request of at least four tokens always yields ten. A four-token
	 * request gains an encoded "()" for release, room, provider and moderator, "-1" as media flag
	 * and the partner's display name as caller name, "()" without a partner or "N/A" for a blank
	 * name. Requests under four tokens pass through unchanged.
	 */
	private String [] getInviteTelArgs(String [] argv, Msg msg){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < argv.length; i++){
			if (i == 0)
				sb.append(argv[i]);
			else
				sb.append(SPACE+argv[i]);
		}
		// fill in the arguments older senders do not provide
		if (argv.length >= 4){
		if (argv.length < 5)
			sb.append(SPACE+encodeBase64(NULL_HOLDER));
		if (argv.length < 6)
			sb.append(" -1");
		if (argv.length < 7)
			sb.append(SPACE+encodeBase64(NULL_HOLDER));
		if (argv.length < 8)
			sb.append(SPACE+encodeBase64(NULL_HOLDER));
		if (argv.length < 9)
			sb.append(SPACE+encodeBase64(NULL_HOLDER));
		if (argv.length < 10)
			if (msg.getPartner() != null )
				sb.append(SPACE+encodeBase64(msg.getPartner().getDisplayName()));
			else
				sb.append(SPACE+encodeBase64(NULL_HOLDER));
		}
		return Tools.getTokens(sb.toString());
	}
	/**
	 * Process a request
	 * 
	 * @param command
	 *            command code as returned by Protocol.getCommand
	 * @param Args
	 *            input arguments
	 * @return response
	 * @throws PhoneGridException
	 */
	private String processRequestInput(int command, final String[] Args)
			throws PhoneGridException {
		// Maps each command code to its handler. A handler runs only when its state guard matches;
		// otherwise response stays null and INVALID_STATE is thrown after the switch, while
		// unknown codes throw INVALID_COMMAND. The repeated state assignments leave the state as
		// it was.
		String response = null;
		switch (command) {
		// challenge response
		case 1:
			// State only advances when processChallenge returns; a failed check throws past the
			// assignment.
			if (state == WAITING_CHALLENGE) {
				response = processChallenge(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 3:
			if (state == AUTHENTICATED) {
				response = processCreateConf(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 4:
			if (state == AUTHENTICATED) {
				response = processGetConf(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 13:
			if (state == AUTHENTICATED) {
				response = processGetCallers();
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 37:
			if (state == AUTHENTICATED) {
				response = processGetRecorders();
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 33:
			if (state == AUTHENTICATED) {
				response = processGetModerators();
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 25:
			if (state == AUTHENTICATED) {
				response = processGetAllowedCallers();
				//renew state
				state = AUTHENTICATED;
			}
			break;		

		case 14:
			if (state == AUTHENTICATED) {
				response = processGetPrivate();
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 12:
			if (state == AUTHENTICATED) {
				response = processGetOwner();
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 9:
			if (state == AUTHENTICATED) {
				response = processSetTopic(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 8:
			if (state == AUTHENTICATED) {
				response = processGetTopic();
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 10:
			if (state == AUTHENTICATED) {
				response = processAllowUser(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 17:
			if (state == AUTHENTICATED) {
				response = processDenyUser(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 11:
			if (state == AUTHENTICATED) {
				response = processJoinConf(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		// query the user (callee side)
		case 16:
			if (state == AUTHENTICATED) {
				// The invite runs on a Job and the request is answered "OK 7" at once, before
				// ringing starts; the outcome reaches the mixer's listeners through
				// notifyListenersInviteResponse, and a PhoneGridException from processInvite
				// leaves no such report.
				new Job("Inviting "+Args[1].replaceAll(SPACE_HOLDER, SPACE)){

					protected IStatus run(IProgressMonitor monitor) {
						try{
							int res = processInvite(Args);
							getMixer().notifyListenersInviteResponse(Args[1].replaceAll(SPACE_HOLDER, SPACE), res);
						} catch (PhoneGridException e1){

						}
						return Status.OK_STATUS;
					}
				}.schedule();
				response = "OK 7";
			}
			break;

		case 19:
			if (state == AUTHENTICATED) {
				response = processMuteUser(Args, true);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 20:
			if (state == AUTHENTICATED) {
				response = processMuteUser(Args, false);
				//renew state
				state = AUTHENTICATED;
			}
			break;
			
		case 54:
			if (state == AUTHENTICATED) {
				response = processMuteVideo(Args, true);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 55:
			if (state == AUTHENTICATED) {
				response = processMuteVideo(Args, false);
				//renew state
				state = AUTHENTICATED;
			}
			break;
			
		case 18:
			if (state == AUTHENTICATED) {
				response = processKickUser(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 52:
			if (state == AUTHENTICATED) {
				response = processStartVideo(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 53:
			if (state == AUTHENTICATED) {
				response = processStopVideo();
				//renew state
				state = AUTHENTICATED;
			}
			break;			

		case 21:
			if (state == AUTHENTICATED) {
				response = processSetModerator(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

			case 38:
			if (state == AUTHENTICATED) {
				response = processCallSIP(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 40:
			if (state == AUTHENTICATED) {
				response = processSendDTMF(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;

		case 42:
			// The token authentication request is the only one accepted in NEW_USER; state
			// advances only when processAuthST returns, since a failure throws past the
			// assignment.
			if (state == NEW_USER) {
				response = processAuthST(Args);
				//renew state
				state = AUTHENTICATED;
			}
			break;
		// Ringing requests are answered in the authenticated state without reassigning it.
		case 27:
			if (state == AUTHENTICATED) {
				response = processRing(Args);
			}
			break;


		case 28:
			if (state == AUTHENTICATED) {
				response = processStopRing();
			}
			break;
		case 44:
			if (state == AUTHENTICATED) {
				response = processRecordingCall(Args);
				state = AUTHENTICATED;
			}
			break;
		// Telephony invite messages skip the state check and are accepted whatever the peer's
		// authentication state.
		case 47:
			response = processInviteTel(Args);
			break;
		case 61:
			response = processTelInviteCancelled(Args);
			break;

		default:
			//error in protocol
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, Integer.toString(command)),
		          PhoneGridException.INVALID_COMMAND);
		}
		// A null response means the state guard did not match. A second AUTH_ST to an already
		// authenticated session ends here, and authenticate() on the requesting side maps that
		// INVALID_STATE to version "1.2.0".
		if (response == null){
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, Integer.toString(command)),
					PhoneGridException.INVALID_STATE);
		}

		return response;
	}

	/**
	 * Handles messages that need no reply. The text is split with StringTokenizer and argc counts
	 * the command token too, so loops running i from 1 to argc-1 read each remaining token once.
	 * An unknown command is logged and dropped, and a notification is never answered.
	 */
	private void handleNotification(Msg msg) {
		if (logger
				.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_22,
					user.getUserID(), msg));
		String notification = null;
		//get msg
		try {
			notification = new String(msg.getIncoming(), "UTF8");
		} catch (Throwable t) {
			notification = new String(msg.getIncoming());
		}
		//parse the msg
		StringTokenizer st = new StringTokenizer(notification);
		int argc = st.countTokens();
		String command = st.nextToken();
		//extract code
		int code;
		try {
			code = Protocol.getCommand(command);
		} catch (Throwable t){
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, NLS.bind(Errors.protocol_processing_error, notification), t);
			return;
		}

			//execute command
			switch (code) {
			// leave conference
			case 6:
				// The peer left the conference: its caller is removed from the mixer, and a
				// missing mixer is only logged.
				if (state == AUTHENTICATED) {
					try {
						processLeaveConf();
					} catch (PhoneGridException e) {
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, LogMessages.PhoneGridSession_25 + user.getUserID());
					}
					//renew state
					state = AUTHENTICATED;
				}
				break;

			// The peer sent QUIT, as close(true) does; handled as a close with reason 3 plus
			// removal from the mixer.
			case 15:
				//quit notification 
				sessionClosed(3);
				break;

			// The ID, with spaces restored, is looked up in ringLocks; a pending ringing wait
			// under that key wakes with response 4.
			case 46:
				if (state == AUTHENTICATED) {
					processInviteCancel(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
					//renew state
					state = AUTHENTICATED;
				}
				break;
				//A user has joined this conference
			case 24:
				// The name and count fields are optional: "JOINING id" gives name = id and count
				// -1, "JOINING id name" keeps count -1; notifyCallerJoined always sends all three.
				if (activeConf != null) {
					String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					String callerName = callerID;
					int callerCount = -1;
					if (st.hasMoreTokens()){
						callerName = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
						if (st.hasMoreTokens())
							callerCount = Integer.parseInt(st.nextToken());
					}
					activeConf.callerJoined(callerID, callerName, callerCount);
				}
				break;
				//A user has left this conference
			case 22:
				if (activeConf != null)
					activeConf.callerLeft(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
				break;

			// The topic arrives Base64 encoded by notifyTopicChanged, so spaces and line breaks
			// survive tokenizing.
			case 23:
				if (activeConf != null) {
					String topic = null;
					byte [] topicBytes = Base64.decode(st.nextToken());
					try {
						topic = new String(topicBytes, "UTF8");
					} catch (Throwable t1){
						topic = new String(topicBytes);
					}
					activeConf.topicChanged(topic);
				}
				break;

			// Observers of activeConf are told first, then the connection closes without sending
			// QUIT; errors from close are ignored.
			case 26:
				if (activeConf != null) {
					String reason = null;
					byte [] reasonBytes = Base64.decode(st.nextToken());
					try {
						reason = new String(reasonBytes, "UTF8");
					}catch(Throwable t){
						reason = new String(reasonBytes);
					}
					activeConf.conferenceTerminated(reason);
				}
				try {
					close(false);
				} catch (PhoneGridException e) {

				}

				break;			

			// Moderator lists carry one ID per token and the loop reads every token after the
			// command.
			case 29:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						activeConf.moderatorAdded((st.nextToken()).replaceAll(SPACE_HOLDER, SPACE));
					}
				}
				break;

			case 30:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						activeConf.moderatorRemoved(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
					}
				}
				break;

			// notifyUserMuted appends "1" after the ID when the user muted themselves, so a token
			// following the ID sets self; a mixer error for one ID is logged and the loop moves
			// on.
			case 31:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
						boolean self = false;
						if (st.hasMoreTokens()){
							self = true;
						}
						try {
							activeConf.userMuted(callerID, self);
						} catch (PhoneGridException e) {
							if (logger
									.isLoggable(Level.WARNING))
								logger.log(Level.WARNING, NLS.bind(Errors.protocol_processing_error,notification));
						}
					}
				}
				break;

			case 32:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
						boolean self = false;
						if (st.hasMoreTokens()){
							self = true;
						}
						try {
							activeConf.userUnMuted(callerID, self);
						} catch (PhoneGridException e) {
							if (logger
									.isLoggable(Level.WARNING))
								logger.log(Level.WARNING, NLS.bind(Errors.protocol_processing_error,notification));
						}
					}
				}
				break;
				
			// Video mute lists carry one caller ID per token, as sent by notifyUserVideoMuted and
			// notifyUserVideoUnMuted.
			case 54:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);						
						activeConf.muteVideo(callerID);
					}
				}
				break;

			case 55:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);						
						activeConf.unmuteVideo(callerID);
					}
				}
				break;
		
			// Pause and resume act on this session's own user in the mixer; failures are swallowed
			// inside processPauseCall and processResumeCall.
			case 34:
				if (state == AUTHENTICATED) {
					processPauseCall();
					//renew state
					state = AUTHENTICATED;
				}
				break;

			case 35:
				if (state == AUTHENTICATED) {
					processResumeCall();
				}
				break;

			// Two tokens: the recording user ID and a flag read with Boolean.valueOf, so any value
			// other than "true" in any case counts as false.
			case 36:

				if (activeConf != null)
					activeConf.recordingCall(st.nextToken().replaceAll(SPACE_HOLDER, SPACE), Boolean.valueOf(st.nextToken()));
				break;

			case 48:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						activeConf.callPaused(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
					}
				}
				break;

			case 49:
				if (activeConf != null){
					for (int i = 1; i < argc; i++){
						activeConf.callResumed(st.nextToken().replaceAll(SPACE_HOLDER, SPACE));
					}
				}
				break;

			// USER_ADDED always carries both ID and name, as sent by notifyCallerAdded.
			case 50:
				if (activeConf != null){
					String callerID = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					String callerName = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
					activeConf.callerAdded(callerID, callerName);
				}
				break;

			// Boolean.valueOf enables video for "true" in any case and disables it for anything
			// else.
			case 51:
				if (activeConf != null){
					boolean enabled = Boolean.valueOf(st.nextToken());
					activeConf.videoEnabled(enabled);
				}
				break;
				
			// video send codec changed
			case 56:
				// Codec changes carry mime, width, height and frame rate, as sent by
				// notifySendCodecChanged. Without an active conference the change is applied
				// through the mixer instead, using the remote canvas of this conf ID's ConfClient;
				// a missing mixer is logged.
				String mime = st.nextToken();
				int width = Integer.valueOf(st.nextToken());
				int height = Integer.valueOf(st.nextToken());
				int frameRate = Integer.valueOf(st.nextToken());
				if (activeConf!= null){
					activeConf.sendCodecChanged(mime, width, height, frameRate);
				} else {
					try{
						ConfClient confClient = ConfClient.getConfClient(getConfID());
						Canvas canvas = confClient.getRemoteCanvas();
						String usrID = user.getUserID();
						MixerController mixer = getMixer();
						mixer.sendCodecChanged(usrID, canvas, mime, width, height, frameRate);
					} catch (PhoneGridException e){
						if (logger.isLoggable(Level.WARNING)){
							logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
				}
				break;
				
			// Destination and numeric status, as sent by notifySIPEventStatus; both tokens are
			// read before the activeConf check.
			case 39:
				String destAddress = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
				int status = Integer.parseInt(st.nextToken());
				if (activeConf != null)
					activeConf.sipStatus(destAddress, status);
				break;

			case 45:
				if (activeConf != null){
					activeConf.notifyObserversInviteResponse(
							st.nextToken().replaceAll(SPACE_HOLDER, SPACE), 
							Integer.parseInt(st.nextToken()));
				}
				break;

			// Ring status from the callee, delivered on this thread rather than on a Job; see
			// notifyObserversRingResponse.
			case 43:
				notifyObserversRingResponse(
						Integer.parseInt(st.nextToken()));
				break;

			case 41:
				notifyObserversError(
						st.nextToken());
				break;
				
		// ICE Offer
		case 57:
			// ICE messages are split on single spaces rather than tokenized, and their handlers
			// index tokens[1] and tokens[2]; the media type and SDP are Base64 so each stays one
			// token.
			processIceOffer(notification.split(SPACE));
			break;
			
		// ICE Accept
		case 58:
			processIceAccept(notification.split(SPACE));
			break;

		// ICE Ready
		case 59:
			processIceReady(notification.split(SPACE));
			break;

		// ICE Fail
		case 60:
			processIceFail(notification.split(SPACE));
			break;

			default:
				//unknown notification
				if (logger
						.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, NLS.bind(
							Errors.protocol_processing_error, notification));
			}
	}

	/**
	 * Closing notice from the transport; the caller is also removed from the mixer.
	 */
	public void sessionClosed(int reason) {
		sessionClosed(reason, true);
	}

	/**
	 * Observers hear the given reason unless a call invite is still valid, in which case the
	 * invite is rejected and observers get reason 1 instead. The mixer removal runs on a Job and
	 * ignores every error, such as CONFERENCE_NOT_FOUND when no conference was joined;
	 * notifyCallerLeft passes false because it runs from the mixer's own callerLeft report.
	 */
	public void sessionClosed(int reason, boolean removeListener) {
		if (logger
				.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_28,
					new Object[] { user.getUserID(),
							Integer.valueOf(reason), Boolean.valueOf(removeListener) }));
		if (callInvite != null) {
			if (callInvite.isValid()) {
				if (logger
						.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.PhoneGridSession_31 + user.getUserID());
				callInvite.reject(false);
				notifyObserversConnectionClosed(1);
			} else {
				notifyObserversConnectionClosed(reason);
			}
		} else {
			//notify observers
			notifyObserversConnectionClosed(reason);
		}

		new Job("Removing caller from mixer"){
			
			protected IStatus run(IProgressMonitor arg0) {
				if(removeListener) {
					try {
						//remove from mixer
						getMixer().removeCurrentCaller(user.getUserID(), true);
					} catch (Throwable e) {
						//do nothing
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	public void sessionOpened() {

	}

	public String getVersion(){
		return version ;
	}
	/**
	 * Starts the connection; processInvite polls isOpen and hasException afterwards instead of
	 * assuming the session is open when this returns.
	 */
	public void open() {
		//open socket
		session.open();
	}

	/* all notification related */
	public void addObserver(PhoneGridSessionListener observer) {
		observers.add(observer);
	}

	/**
	 * Runs on a Job so the caller, often the message thread, is not held up; each listener's
	 * exception is swallowed so the remaining listeners are still told.
	 */
	private void notifyObserversConnectionClosed(final int reason) {

		new Job("Connection closed"){

			protected IStatus run(IProgressMonitor arg0) {
				Object[] tmpObservers = observers.getListeners();
				for (int i = 0; i < tmpObservers.length; i++) {
					try {                                
						((PhoneGridSessionListener)tmpObservers[i]).connectionClosed(reason);
					} catch (Throwable t){
						//do nothing
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void notifyObserversError(final String msg) {

		new Job("Connection closed"){

			protected IStatus run(IProgressMonitor arg0) {
				Object[] tmpObservers = observers.getListeners();
				for (int i = 0; i < tmpObservers.length; i++) {
					try {                                
						((PhoneGridSessionListener)tmpObservers[i]).error(msg);
					} catch (Throwable t){
						//do nothing
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Raised when the peer's version string differs from Tools.getVersion(); authentication still
	 * succeeds.
	 */
	private void notifyObserversOutdatedVersion(final String version) {


		new Job("Outdated version"){

			protected IStatus run(IProgressMonitor arg0) {
				Object[] tmpObservers = observers.getListeners();
				for (int i = 0; i < tmpObservers.length; i++) {
					try {
						((PhoneGridSessionListener)tmpObservers[i]).outdatedVersion(version);
					} catch (Throwable t){
						//do nothing
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Listeners run on the thread that called msgReceived, and each listener's exception is
	 * swallowed.
	 */
	private void notifyObserversRingResponse(final int status) {
		// handed on at once, not in a job: the QUIT that follows a decline must not overtake it
		Object[] tmpObservers = observers.getListeners();
		for (int i = 0; i < tmpObservers.length; i++) {
			try {                                
				((PhoneGridSessionListener)tmpObservers[i]).ringResponse(status);
			} catch (Throwable t){    
				//do nothing
			}
		}
	}

	/* getter API*/

	public boolean hasException() {
		return this.sessionHasException;
	}

	public PhoneGridException getException() {
		return this.myException;
	}

	/**
	 * The topic comes back Base64 encoded, as processGetTopic produces it, and is decoded as
	 * UTF-8.
	 */
	public String getTopic() throws PhoneGridException {
		String topic = null;
		byte [] topicBytes = Base64.decode(sendRequest("GET_TOPIC"));
		try {
			topic = new String(topicBytes, "UTF8");
		} catch (Throwable t) {
			topic = new String(topicBytes);
		}
		return topic;
	}

	public void pauseCall() throws PhoneGridException {
		sendNotification("PAUSE_CALL");

	}

	public void resumeCall() throws PhoneGridException {
		sendNotification("RESUME_CALL");
	}

	/**
	 * Returns the reply payload that follows "OK " unchanged.
	 */
	public String inviteUser(String id, String message) throws PhoneGridException {

		String request = "INVITE " + id.replaceAll(SPACE, SPACE_HOLDER)+SPACE+encodeBase64(message);
		String response = sendRequest(request);

		return response;
	}

	public void cancelInvite(String confID) {

		sendNotification("INVITE_CANCEL " + confID.replaceAll(SPACE,SPACE_HOLDER));
	}

	/**
	 * Encodes value as UTF-8 Base64 so free text becomes a single token. Null, empty or all-blank
	 * values are sent as "N/A" so the field is never missing; receivers keep "N/A" as text,
	 * whereas the "()" placeholder is turned back into null.
	 */
	private static String encodeBase64(String value) {

		if (value != null && value.trim().length() > 0) {
			byte [] valueBytes = null;
			try {
				valueBytes = value.getBytes("UTF8");
			} catch (Throwable t) {
				valueBytes = value.getBytes();
			}
			return Base64.encode(valueBytes);
		} else {
			byte [] defaultValueBytes = null;
			try {
				defaultValueBytes = "N/A".getBytes("UTF8");
			} catch (Throwable t) {
				defaultValueBytes = "N/A".getBytes();
			}
			return Base64.encode(defaultValueBytes);
		}
	}
	
	/**
	 * Pack a dictionary of name/value pairs into a string.
	 * 
	 * @param field
	 *            a set of properties
	 * @return the encoded properties
	 */
	private String packField(Properties field) {

		// Writes each entry as "<length>:<name>=<value>" inside braces, where length counts name,
		// '=' and value, so encr=abc becomes "{8:encr=abc}". Entries with a null value are skipped
		// and the order follows the Properties key set.
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		for (Iterator iter = field.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			String value = field.getProperty(name);
			if (value != null) {
				buffer.append(Integer.toString(name.length() + value.length()
						+ 1));
				buffer.append(':');
				buffer.append(name);
				buffer.append('=');
				buffer.append(value);
			}
		}
		buffer.append('}');
		return buffer.toString();
	}

	/**
	 * Unpack a dictionary of name/value pairs from a string.
	 * 
	 * @param s
	 *            the properties encoded in a string
	 * @return the decoded properties
	 */
	private Properties unpackField(String s) {

		// Reverses packField: each length prefix says exactly how many characters to take, so
		// values may contain ':', '=' or '}'; "{8:encr=abc5:msg=x}" yields encr=abc and msg=x.
		// Text without the braces returns null. A bad prefix, a missing '=' or a short remainder
		// stops parsing and keeps the entries read so far, so braced text with no valid entry
		// yields an empty Properties.
		Properties ret = null;
		if (s.startsWith("{") && s.endsWith("}")) {
			ret = new Properties();
			s = s.substring(1, s.length() - 1);
			while (s.length() > 0) {
				int index = s.indexOf(':');
				if (index > 0) {
					try {
						int n = Integer.parseInt(s.substring(0, index));
						String property = s.substring(index + 1, index + 1 + n);
						int eq = property.indexOf('=');
						if (eq > 0) {
							s = s.substring(index + 1 + n);
							ret.setProperty(property.substring(0, eq),
									property.substring(eq + 1));
						} else
							s = "";
					} catch (Exception ex) {
						logger.logp(java.util.logging.Level.WARNING, CNAME,
								"unpackField", ex.getMessage());
						s = "";
					}
				} else
					s = "";
			}
		}
		return ret;
	}

	/**
	 * With an encryption key, key and message are packed into one field by packField; otherwise
	 * the plain message is sent. Every free-text field is Base64 encoded and missing optional IDs
	 * become the "()" placeholder. The reply "<status> [phone]" fills the returned
	 * TelephonyInviteInternal, with placeholders in the phone number turned back into spaces.
	 */
	public TelephonyInviteInternal inviteTelephony(String inviteeName, String message, int timeout, int mediaFlag, String roomId, String serviceProviderId, String moderatorId, String encryptionKey) throws PhoneGridException {

		// Pack the caller's message and encryption key into a form for
		// traversal over the wire.  Pass down the other parameters to the mixer as
		// necessary.
		Properties prop;
		String encrMessage = message;
		if (encryptionKey != null) {
			prop = new Properties();
			prop.setProperty(PROPERTY_ENCRYPTION_KEY, encryptionKey);
			if (message != null)
				prop.setProperty(PROPERTY_MESSAGE, message);			
			encrMessage = packField(prop);
		}
		String msgBase64 = encodeBase64(encrMessage);
		
		String request = "INVITE_TEL " + encodeBase64(inviteeName) + 
					SPACE + msgBase64 + SPACE + timeout + SPACE + encodeBase64(ProductVersion.getRelease()) + SPACE
					+ Integer.toString(mediaFlag) + SPACE + encodeBase64(roomId == null ? NULL_HOLDER : roomId) + SPACE +
					encodeBase64(serviceProviderId == null ? NULL_HOLDER : serviceProviderId) + SPACE +
					encodeBase64(moderatorId == null ? NULL_HOLDER : moderatorId);
		String response = sendRequest(request);
		String [] response_tokens = Tools.getTokens(response);
		TelephonyInviteInternal ti = new TelephonyInviteInternal();
		ti.setStatus(Integer.parseInt(response_tokens[0]));
		if (response_tokens.length > 1)
			ti.setPhoneNumber(response_tokens[1].replaceAll(SPACE_HOLDER, SPACE));
		return ti;
	}
	
	public void cancelTelInvite(String mixerID) throws PhoneGridException{
		sendRequest("INVITE_TEL_CANCEL " + encodeBase64(mixerID));
	}

	/**
	 * Each field has its spaces replaced with the placeholder; processCallSIP restores them and
	 * uses the phone number as label when the third field is absent.
	 */
	public String callSIPNumber(String destinationAddress, String phoneNumber,
			String label) throws PhoneGridException {
		return sendRequest("CALL_SIP " + 
				destinationAddress.replaceAll(SPACE, SPACE_HOLDER)+SPACE+phoneNumber.replaceAll(SPACE, SPACE_HOLDER)+SPACE+label.replaceAll(SPACE, SPACE_HOLDER));
	}

	String stopRinging() throws PhoneGridException {
		return sendRequest("STOPRING");
	}

	/**
	 * Token authentication towards the host, in the "AUTH_ST <token> <user> <host> <version>"
	 * layout processAuthST reads. A SESSION_AUTHENTICATION_FAULT triggers one retry with a
	 * refreshed token; INVALID_STATE, which the host returns when this connection is already
	 * authenticated, is accepted as version "1.2.0". A one-token reply is the host's version and a
	 * differing version only notifies observers; any other reply throws INVALID_COMMAND.
	 */
	public void authenticate() throws PhoneGridException {

		//get token
		String tk = TokenService.getToken(mixerID);
		String response = null;
		//attempt to authenticate
		try {
			String request = "AUTH_ST " + tk+SPACE+community.getUserId().replaceAll(SPACE, SPACE_HOLDER)+SPACE+community.getHost()+SPACE+Tools.getVersion();
			response = sendRequest(request);
		} catch (PhoneGridException e) {
			//if it fails with bad token code
			if (e.getCode() == PhoneGridException.SESSION_AUTHENTICATION_FAULT){
				//force token refresh
				TokenService.invalidate(mixerID);
				tk = TokenService.getToken(mixerID);
				try {
					//reattempt authentication
					String request = "AUTH_ST " + tk+SPACE+community.getUserId().replaceAll(SPACE, SPACE_HOLDER)+SPACE+community.getHost()+SPACE+Tools.getVersion();
					response = sendRequest(request);
				} catch (PhoneGridException e2){
					throw e2;
				}
			}
			//if it fails in protocol
			else if (e.getCode() == PhoneGridException.INVALID_STATE){
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.PhoneGridSession_2 + user.getUserID());
				response = "1.2.0";
			}
			else
				throw e;
		}

		if (logger
				.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.PhoneGridSession_54);
		//interpret the response
		String [] argv = Tools.getTokens(response);
		if (argv.length == 1){
			//success
			version = argv[0];
			if (!version.equalsIgnoreCase(Tools.getVersion()))
				notifyObserversOutdatedVersion(version);
			//change state
			state = AUTHENTICATED;
		}
		else
			throw new PhoneGridException(response, PhoneGridException.INVALID_COMMAND);
	}

	public String getRemoteVersion(){
		return version;
	}
	/**
	 * Sends "AUTH <user> <version>" and, unless notChallenge is set, expects a "name=<Base64
	 * challenge>" token plus the peer's version; everything after the first '=' is the challenge.
	 * The challenge bytes are signed with MD5withRSA and returned as "CHALLENGE <signature>", and
	 * state becomes AUTHENTICATED only if that request succeeds. Algorithm, key and signature
	 * errors are logged and leave state unchanged; with notChallenge set the reply is ignored and
	 * state is not touched.
	 */
	public void authenticate(String userID, PrivateKey rsaPrivateKey, boolean notChallenge) throws PhoneGridException {
		//request authentication
		String response = sendRequest("AUTH " + userID+ SPACE+Tools.getVersion());

		if (!notChallenge){
			//tokenize output
			String [] argv = Tools.getTokens(response);

			//check response
			if (argv.length != 2){
				throw new PhoneGridException(7);
			}
			//expected remote version
			String remoteVersion = argv[1];
			if (!remoteVersion.equalsIgnoreCase(Tools.getVersion()))
				notifyObserversOutdatedVersion(remoteVersion);

			//get token (the server generated challenge)
			String challengeStr = argv[0].substring(argv[0].indexOf("=")+1);
			//get byte array
			byte [] serverChallenge = Base64.decode(challengeStr);
			//sign and send it back
			try {
				Signature signature = Signature.getInstance("MD5withRSA");
				//encode the data using our RSA private key
				signature.initSign(rsaPrivateKey);
				signature.update(serverChallenge);
				String signedChallenge = Base64.encode(signature.sign());
				//send the challenge back for authentication
				sendRequest("CHALLENGE " + signedChallenge);
				if (logger
						.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.PhoneGridSession_59);
				//change state
				state = AUTHENTICATED;
			} catch (NoSuchAlgorithmException e) {
				if (logger
						.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (InvalidKeyException e) {
				if (logger
						.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (SignatureException e) {
				if (logger
						.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Synchronized so concurrent closes, from a CONF_TERMINATED notification and from
	 * notifyCallerLeft for example, run one at a time. The mixer listener is removed first so
	 * mixer events stop producing notifications on a closing connection; QUIT is sent and the
	 * session closed only while it is open, so a repeated call does nothing more.
	 */
	public synchronized void close(boolean sendQUIT) throws PhoneGridException {
		try {
		//stop receiving mixer events before closing
		getMixer().removeListener(this);
		} catch (Throwable t) {
			//ignore
		}
		
		if (session.isOpen()) {
			if (logger.isLoggable(Level.FINE))
				logger.fine(LogMessages.PhoneGridSession_60 + sendQUIT);
			//send quit
			if (sendQUIT)
				sendNotification("QUIT");
			//close session
			session.close(0);
			if (logger.isLoggable(Level.FINE))
				logger.fine(LogMessages.PhoneGridSession_62);
		}

	}

	/**
	 * Any payload other than "true", ignoring case, yields false.
	 */
	public boolean getPrivateMode() throws PhoneGridException {
		return Boolean.valueOf(sendRequest("GET_PRIVATE"))
		.booleanValue();
	}

	/**
	 * The reply lists IDs separated by spaces with placeholders inside IDs; an empty payload
	 * yields an empty array.
	 */
	public String [] getCurrentCallers() throws PhoneGridException {

		String response = sendRequest("GET_CALLERS");
		StringTokenizer st = new StringTokenizer(response);
		int i=0;
		String [] currentCallers = new String[st.countTokens()];
		while(st.hasMoreElements()){
			currentCallers[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		}
		return currentCallers;
	}

	public String [] getCurrentRecorders() throws PhoneGridException {

		String response = sendRequest("GET_RECORDERS");
		StringTokenizer st = new StringTokenizer(response);
		int i=0;
		String [] currentCallers = new String[st.countTokens()];
		while(st.hasMoreElements()){
			currentCallers[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		}
		return currentCallers;
	}

	public String [] getModerators() throws PhoneGridException {

		String response = sendRequest("GET_MODERATORS");
		StringTokenizer st = new StringTokenizer(response);
		int i=0;
		String [] moderators = new String[st.countTokens()];
		while(st.hasMoreElements()){
			moderators[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		}
		return moderators;
	}

	/**
	 * Unlike the other getters this one does not throw: a failed request is logged and an empty
	 * array returned.
	 */
	public String [] getAllowedCallers() {

		String response = "";
		try {
			response = sendRequest("GET_ALLOWED_CALLERS");
		} catch (PhoneGridException pge) {
			if (logger
					.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, pge.getMessage(), pge);
		}
		StringTokenizer st = new StringTokenizer(response);
		int i=0;
		String [] moderators = new String[st.countTokens()];
		while(st.hasMoreElements()){
			moderators[i++] = st.nextToken().replaceAll(SPACE_HOLDER, SPACE);
		}
		return moderators;
	}
	
	public String getOwner() throws PhoneGridException {

		return sendRequest("GET_OWNER").replaceAll(SPACE_HOLDER, SPACE);

	}

	public String setTopic(String topic) throws PhoneGridException {

		return sendRequest("SET_TOPIC " + encodeBase64(topic));
	}

	public String allowUser(String callerId) throws PhoneGridException {

		return sendRequest("ALLOW_USER " + callerId.replaceAll(SPACE,SPACE_HOLDER));

	}

	/**
	 * Both values travel as decimal strings and processSendDTMF parses them back with
	 * Integer.parseInt.
	 */
	public String sendDTMF(int number, int duration) throws PhoneGridException {

		return sendRequest("SEND_DTMF " + 
				Integer.toString(number)+ SPACE +Integer.toString(duration));
	}

	/**
	 * isModerator is appended as "true" or "false", which processSetModerator reads with
	 * Boolean.valueOf.
	 */
	public String setModerator(String callerId, boolean isModerator) throws PhoneGridException {

		return sendRequest("SET_MODERATOR " + 
				callerId.replaceAll(SPACE, SPACE_HOLDER)+SPACE+isModerator);
	}

	public String denyUser(String callerId) throws PhoneGridException {

		return sendRequest("DENY_USER " + callerId.replaceAll(SPACE, SPACE_HOLDER));

	}

	public String muteUser(String callerId) throws PhoneGridException {

		return sendRequest("MUTE_USER " + callerId.replaceAll(SPACE, SPACE_HOLDER));

	}

	public String muteVideo(String callerId) throws PhoneGridException {

		return sendRequest("MUTE_VIDEO " + callerId.replaceAll(SPACE, SPACE_HOLDER));

	}

	public String unmuteVideo(String callerId) throws PhoneGridException {

		return sendRequest("UNMUTE_VIDEO " + callerId.replaceAll(SPACE, SPACE_HOLDER));

	}

	public String unmuteUser(String callerId) throws PhoneGridException {

		return sendRequest("UNMUTE_USER " + callerId.replaceAll(SPACE, SPACE_HOLDER));
	}

	public String kickUser(String callerId) throws PhoneGridException {

		return sendRequest("KICK_USER " + callerId.replaceAll(SPACE, SPACE_HOLDER));
	}

	/**
	 * Records the conf ID and sets activeConf before sending CREATE_CONF, so notifications handled
	 * while the reply is pending already reach cc. The reply "<ip> <port> <pathId> <key> [ip ...]"
	 * is what processCreateConf builds: the first address is the reflector or mixer, the Base64
	 * key is decoded into cc, and further addresses are added once each. With a reflector, the
	 * receiving path ID comes from the local reflector before the request.
	 */
	public ConferenceCallImpl createConferenceCall(ConferenceCallListener [] listeners, String confId, String topic) throws PhoneGridException {

		//init the conference
		user.setConfID(confId);
		ConferenceCallImpl cc = new ConferenceCallImpl(this, listeners);
		if (session.isReflectorRequired()){
			if (logger.isLoggable(Level.FINE))
				logger.fine(LogMessages.PhoneGridSession_78 + session.getReflector().getAudioPathId());
			cc.setReceivingReflectorPathId(session.getReflector().getAudioPathId());
		}
		activeConf=cc;
		String reply = sendRequest("CREATE_CONF " + confId+ SPACE+community.getUserId().replaceAll(SPACE, SPACE_HOLDER)+SPACE+encodeBase64(topic));
		StringTokenizer st = new StringTokenizer(reply);
		Vector mixerIPs = new Vector();
		mixerIPs.add(st.nextToken()); // mixer IP for reflection
		cc.setMixerPort(Integer.parseInt(st.nextToken()));
		cc.setSendingReflectorPathId(Integer.parseInt(st.nextToken()));
		cc.setEncryptionKey(Base64.decode(st.nextToken()));

		while (st.hasMoreTokens()) {
			String mixerIP = st.nextToken();
			if (!mixerIPs.contains(mixerIP)){
				mixerIPs.add(mixerIP); // mixer IP
			}
		}
		cc.setMixerIPs((String [])mixerIPs.toArray(new String[mixerIPs.size()]));

		return cc;
	}

	/**
	 * Same as createConferenceCall for an existing conference, except the reply "<ip> <port>
	 * <private> <pathId> <key> [ip ...]" from processGetConf also carries the private flag, and
	 * the conf ID is not recorded in user here.
	 */
	public ConferenceCallImpl getConferenceCall(String confID, ConferenceCallListener [] listeners) throws PhoneGridException {

		ConferenceCallImpl cc = new ConferenceCallImpl(this, listeners);
		activeConf=cc;

		String request = "GET_CONF " + confID;
		String reply = sendRequest(request);
		StringTokenizer st = new StringTokenizer(reply);
		Vector mixerIPs = new Vector();
		mixerIPs.add(st.nextToken()); // mixer IP for reflection
		cc.setMixerPort(Integer.parseInt(st.nextToken()));
		cc.setPrivate(Boolean.valueOf(st.nextToken()));
		cc.setSendingReflectorPathId(Integer.parseInt(st.nextToken()));
		cc.setEncryptionKey(Base64.decode(st.nextToken()));

		while (st.hasMoreTokens()) {
			String mixerIP = st.nextToken();
			if (!mixerIPs.contains(mixerIP)){
				mixerIPs.add(mixerIP); // mixer IP
			}
		}
		cc.setMixerIPs((String [])mixerIPs.toArray(new String[mixerIPs.size()]));

		return cc;
	}
	
	/**
	 * A sending path ID of -1 means no reflector, so the given local port is sent; otherwise the
	 * reflector's port replaces it and its video RTP and RTCP path IDs are appended and stored on
	 * the ConfClient as receiving IDs. activeConf must be set before this call.
	 */
	public String startVideo(String videoCodecId, int width, int height, int port) throws PhoneGridException {
		String request = "";
		if (activeConf.getSendingReflectorPathId() == -1){
			request = request+"START_VIDEO "+videoCodecId+ SPACE+port+ SPACE+width+ SPACE+height;
		}else{
			Reflector reflector = activeConf.getReflector();
			request = request+"START_VIDEO "+videoCodecId+ SPACE+reflector.getPort()+ SPACE+width+ SPACE+height;
			request = request +SPACE+reflector.getVideoRTPPathId()+SPACE+reflector.getVideoRTCPPathId();
			activeConf.getConfClient().setReceivingReflectorVideoRTPPathId(reflector.getVideoRTPPathId());
			activeConf.getConfClient().setReceivingReflectorVideoRTCPPathId(reflector.getVideoRTCPPathId());
		}
		
		return sendRequest(request);	
	}
	
	public void stopVideo() throws PhoneGridException {	
		sendRequest("STOP_VIDEO");	
	}

	/**
	 * Mixer address, port, path ID and extra addresses are appended only when the sending path ID
	 * is -1 (no reflector); otherwise only the conf ID is sent. activeConf must be set before this
	 * call.
	 */
	public void joinConferenceCall(String confId, String [] mixerIPs, int mixerPort) throws PhoneGridException {

		StringBuilder request = new StringBuilder();
		request.append("JOIN_CONF " + confId+ SPACE);
		//if reflector is not used for audio
		if (activeConf.getSendingReflectorPathId() == -1){
			request.append(mixerIPs[0]+ SPACE +mixerPort+ SPACE +activeConf.getSendingReflectorPathId());	
			for (int i=1;i<mixerIPs.length; i++){
				request.append(" "+mixerIPs[i]);
			}
		}

		sendRequest(request.toString());
	}

	public void leaveConferenceCall() throws PhoneGridException {

		sendNotification("LEAVE_CONF");
	}

	/**
	 * Returns the numeric code of a reply that starts with "ERROR", so "ERROR 27" gives 27, and -1
	 * for any other reply; a non-numeric code throws NumberFormatException.
	 */
	private int getError(String str) {
		int error = -1;
		int idx = str.indexOf("ERROR");
		if (idx == 0) {
			StringTokenizer st = new StringTokenizer(str);
			//get error
			st.nextToken(); //skip error keyword
			error = Integer.parseInt(st.nextToken()); //get error value
		}
		return error;
	}

	/**
	 * Same parsing as getError for replies that start with "FATAL".
	 */
	private int getFatal(String str) {
		int fatal = -1;
		int idx = str.indexOf("FATAL");
		if (idx == 0) {
			StringTokenizer st = new StringTokenizer(str);
			//get error
			st.nextToken(); //skip fatal keyword
			fatal = Integer.parseInt(st.nextToken()); //get error value
		}
		return fatal;
	}

	public boolean isOpen(){
		return session.isOpen();
	}

	/**
	 * Blocking round trip in which session.sendData returns the reply Msg. FATAL is checked before
	 * ERROR and each becomes a PhoneGridException carrying the peer's code, which authenticate
	 * branches on; any other reply not starting with "OK" is UNEXPECTED_EXCEPTION. The payload is
	 * what follows "OK ": "OK" alone gives "", "OK 7 30000" gives "7 30000".
	 */
	private String sendRequest(String request) throws PhoneGridException {
		//prepare msg
		Msg outMsg = new Msg();
		outMsg.setType(0);
		//prepare request
		byte [] requestBytes = null;
		try {
			requestBytes = request.getBytes("UTF8");
		} catch (Throwable t){
			if (logger
					.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, t.getMessage(), t);
			requestBytes = request.getBytes();
		}
		outMsg.setOutgoing(requestBytes);

		//can throw an exception
		Msg msg = session.sendData(outMsg);
		String result = null;
		try {
			result = new String(msg.getIncoming(), "UTF8");
		} catch (Throwable t){
			if (logger
					.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, t.getMessage(), t);
			result = new String(msg.getIncoming());
		}
		//check message
		if (result == null){                    	
			if (logger
					.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, NLS.bind(LogMessages.warn_protocol_processing, request));
			//broken session
			throw new PhoneGridException(Errors.connection_broken, PhoneGridException.CONNECTION_CLOSED);
		}

		if (result == null)
			throw new PhoneGridException(Errors.connection_closed, PhoneGridException.CONNECTION_CLOSED);

		//check for operation errors
		if (getFatal(result) != -1) {
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, request), getFatal(result));
		}
		if (getError(result) != -1) {
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, request), getError(result));
		}
		if (result.indexOf("OK") != 0) {
			throw new PhoneGridException(NLS.bind(Errors.protocol_processing_error, request), PhoneGridException.UNEXPECTED_EXCEPTION);
		}
		if (result.length() == 2)
			return "";

		return result.substring(3);
	}

	/**
	 * One-way message of type 2 with no reply. A CONNECTION_CLOSED failure becomes a reason 0
	 * close notice on a Job and any other send failure is ignored, so callers get no exception
	 * from a failed send.
	 */
	private void sendNotification(String notification){
		//prepare msg
		Msg outMsg = new Msg();
		outMsg.setType(2);
		//prepare notification
		byte [] notificationBytes = null;
		try {
			notificationBytes = notification.getBytes("UTF8");
		} catch (Throwable t){
			notificationBytes = notification.getBytes();
		}
		outMsg.setOutgoing(notificationBytes);
		try {
			session.sendData(outMsg);
		} catch (PhoneGridException e) {
			if (e.getCode() == PhoneGridException.CONNECTION_CLOSED) {
				// Raise an async event on a job to signal connection broken
				notifyObserversConnectionClosed(0);
			}
		}
	}

	/**
	 * JOIN_CONF carries the first mixer address in argv[2], the port in argv[3], the audio path ID
	 * in argv[4] and extra addresses from argv[5], so a seven-token request gives argv[2], argv[5]
	 * and argv[6]. The caller must be on the allowed list; this session is registered as mixer
	 * listener before the caller is added, and IM connections may start audio ICE. The reply "OK "
	 * has an empty payload.
	 */
	private String processJoinConf(String[] argv) throws PhoneGridException {

		if(!getMixer().isCallerAllowed(user.getUserID())) {
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_join, user.getUserID()), PhoneGridException.OPERATION_NOT_ALLOWED);
		}

		//Must be MixerIP beginning
		String mixerIP = argv[2];
		int mixerPort = Integer.parseInt(argv[3]);
		int audioPathId = Integer.parseInt(argv[4]);
		String [] mixerIPs = new String[argv.length-4];
		mixerIPs[0] = mixerIP;   

		for (int i=5; i<argv.length;i++){
			mixerIPs[i-4] = argv[i];
		}
		getMixer().addListener(this);
		// Peers below 751 by getNumberVersion, such as "7.5.0" (750) or the unset "0.0.0" (0), are
		// passed to the mixer as older clients.
		int ver = getNumberVersion(version);
		
		//note whether the remote side runs an older version
		logFine("Version = "+ver);

		boolean talkingToOlderClient = false;
		if (ver < 751) {
			talkingToOlderClient = true;
		} 
		logFine("talkingToAnOlderClient = "+talkingToOlderClient);

		getMixer().addCurrentCaller(user.getUserID(), mixerIPs, mixerPort, audioPathId, 
					(session.isReflectorRequired())?session.getReflector().getAudioPathId():-1, 
					talkingToOlderClient, CommunityUtil.isUsingTlsConnection(community));
		
		// start ICE for audio if IM connection
		if (session instanceof IMSession) {
			// Marks audio as running, so an audioSessionReady that checks the flag after this
			// point skips its wait.
			_audioStarted = true;
			
			if (!_pluginPrefs.getBoolean(PREF_ICE_ENABLED)) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning("[ICE] ICE disabled");
			} else if (!_pluginPrefs.getBoolean(PREF_ICE_AUDIO_ENABLED)) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning("[ICE] 'audio' media sessions disabled");
			} else {
				startICE(AUDIO_MEDIA_TYPE);
			}
		}

		return "OK ";
	}

	/**
	 * Concatenates the first three dot-separated parts as digits: "7.5.1" gives 751 and "10.0.0"
	 * gives 1000. Fewer than three parts give 0, extra parts are ignored, and a non-numeric part
	 * throws NumberFormatException.
	 */
	private int getNumberVersion(String version){
		int verNumber = 0;
		String [] versionIdentifiers = version.split("\\.");
		if (versionIdentifiers.length >= 3){
			verNumber = Integer.parseInt(versionIdentifiers[0]+versionIdentifiers[1]+versionIdentifiers[2]);
		}
		return verNumber;
	}

	/**
	 * Looks the mixer up in MixerManager by the user's conf ID on every call; no conf ID or no
	 * controller yields CONFERENCE_NOT_FOUND, which several callers catch and carry on without a
	 * mixer.
	 */
	MixerController getMixer() throws PhoneGridException {
		if (user.getConfID() == null || MixerManager.getMixerController(user.getConfID()) == null ) {
			throw new PhoneGridException(Errors.conference_not_created, PhoneGridException.CONFERENCE_NOT_FOUND);
		}
		return MixerManager.getMixerController(user.getConfID());
	}

	/**
	 * Binds this session to the requested conference, then checks the caller is allowed. A Job
	 * replays every current caller to the new client as USER_ADDED then JOINING through this
	 * session. The reply "<ip> <port> <private> <pathId> <key> [ip ...]" points at the reflector
	 * and its audio path ID when the session needs one, otherwise at the mixer with path -1; local
	 * addresses are appended only when there is more than one.
	 */
	private String processGetConf(String[] argv) throws PhoneGridException{

		user.setConfID(argv[1]);

		if(!getMixer().isCallerAllowed(user.getUserID())) {
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_join, user.getUserID()), PhoneGridException.OPERATION_NOT_ALLOWED);
		}

		String mixerIP = getMixer().getMixerIP();
		int mixerPort = getMixer().getMixerDataPort();
		byte[] key = getMixer().getEncryptionKey();
		StringBuffer sbIPs = new StringBuffer();
		if (Client.getInstance().getUserIP().length > 1) {
			for (int i = 0; i < Client.getInstance().getUserIP().length; i++) {
				sbIPs.append(" "+Client.getInstance().getUserIP()[i]);
			}
		}

		//notify current users
		new Job("Notification of current callers"){

			protected IStatus run(IProgressMonitor monitor) {
				try {
					Caller [] callers = getMixer().getCurrentCallers();
					//notify user
					for (int i=0;i<callers.length;i++){
						PhoneGridSession.this.callerAdded(callers[i].getUserID(), callers[i].getLabel());
						// callerJoined sends the channel ID in the JOINING count field.
						PhoneGridSession.this.callerJoined(callers[i].getUserID(), callers[i].getLabel(), callers[i].getChannel().getId());
					}
				}//no recovery, will be disconnected anyway
				catch (PhoneGridException e){} 
				return Status.OK_STATUS;
			}
		}.schedule();
		if (session.isReflectorRequired()){
			return "OK " + session.getReflector().getIpAddress() + SPACE
			+ session.getReflector().getPort() + SPACE
			+ getMixer().isCallPrivate() + SPACE
			+ session.getReflector().getAudioPathId() + SPACE
			+ Base64.encode(key)+ sbIPs.toString();
		}else
			return "OK " + mixerIP + SPACE
			+ mixerPort + SPACE
			+ getMixer().isCallPrivate() + SPACE
			+ -1 + SPACE
			+ Base64.encode(key) + sbIPs.toString();
	}

	private void processLeaveConf() throws PhoneGridException{
		//remove from mixer
		getMixer().removeCurrentCaller(user.getUserID(), true);
	}

	/**
	 * Moderators only; placeholders in the ID are restored before it is added to the mixer's
	 * allowed list.
	 */
	private String processAllowUser(String[] argv) throws PhoneGridException{
		checkModerator();
		//allow new user
		String callerId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		getMixer().addAllowedCaller(callerId);
		return ("OK");
	}

	private void processPauseCall() {
		try { 
			//pause call in mixer
			getMixer().pauseCall(user.getUserID());
		} catch (PhoneGridException e) {
		}
	}

	private void processResumeCall() {
		try { 
			//resume call to mixer
			getMixer().resumeCall(user.getUserID());
		} catch (PhoneGridException e) {
		}
	}
	
	/**
	 * Applies to this session's own user with no moderator check; Boolean.valueOf reads anything
	 * but "true" as false.
	 */
	private String processRecordingCall(String [] args) throws PhoneGridException {
		boolean recording = Boolean.valueOf(args[1]);
		getMixer().recordingCall(user.getUserID(), recording);
		return ("OK");
	}

	/**
	 * Moderators only: "true" in any case adds the caller as moderator and any other value removes
	 * them.
	 */
	private String processSetModerator(String[] argv) throws PhoneGridException{
		checkModerator();
		String callerId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		boolean isModerator = Boolean.valueOf(argv[2]);
		if (isModerator)
			getMixer().addModerator(callerId);
		else
			getMixer().removeModerator(callerId);
		return ("OK");
	}

	private String processDenyUser(String[] argv) throws PhoneGridException{
		checkModerator();
		String callerId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		getMixer().denyCaller(callerId);
		return ("OK");
	}

	/**
	 * Throws OPERATION_NOT_ALLOWED unless the mixer lists this session's user as moderator; a
	 * missing mixer throws CONFERENCE_NOT_FOUND from getMixer first.
	 */
	private void checkModerator() throws PhoneGridException {
		if (! getMixer().isModerator(user.getUserID())) {
			//error not a moderator
			if (logger
					.isLoggable(Level.FINE))
				logger.log(Level.FINE, user.getUserID() + LogMessages.PhoneGridSession_102);
			throw new PhoneGridException(Errors.moderator_only_action, PhoneGridException.OPERATION_NOT_ALLOWED);
		}
	}

	/**
	 * Anyone may mute or unmute themselves, while acting on another caller needs moderator rights;
	 * the self flag tells the mixer whether the caller acted on themselves.
	 */
	private String processMuteUser(String[] argv, boolean mute) throws PhoneGridException{
		String callerId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		//check if it is a moderator if not self
		if (!callerId.equals(user.getUserID())){
			checkModerator();
		}
		if (mute)
			getMixer().muteUser(callerId, callerId.equals(user.getUserID()));
		else
			getMixer().unmuteUser(callerId, callerId.equals(user.getUserID()));
		return ("OK");
	}
	
	/**
	 * Same rule as processMuteUser for the video stream: self needs no rights, another caller
	 * needs moderator rights.
	 */
	private String processMuteVideo(String[] argv, boolean mute) throws PhoneGridException{
		String callerId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		//check if it is a moderator if not self
		if (!callerId.equals(user.getUserID())){
			checkModerator();
		}
		if (mute)
			getMixer().muteVideo(callerId, callerId.equals(user.getUserID()));
		else
			getMixer().unmuteVideo(callerId, callerId.equals(user.getUserID()));
		return ("OK");
	}

	/**
	 * Removing yourself needs no rights, removing another caller needs moderator rights. A pending
	 * ring for that ID is cancelled first, waking its wait with response 4, before the caller is
	 * kicked.
	 */
	private String processKickUser(String[] argv) throws PhoneGridException{
		String callerId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		if (!callerId.equals(user.getUserID())){
			//check if it is a moderator if not self
			checkModerator();
		}
		processInviteCancel(callerId); // in case the user is in the middle of ringing
		getMixer().kickCurrentCaller(callerId);
		return ("OK");
	}

	/**
	 * START_VIDEO gives mime, width, height and fps in argv[1..4], plus sending reflector RTP and
	 * RTCP path IDs in argv[5..6] when at least seven tokens arrive, else -1. If this user hosts
	 * the mixer the reply is plain "OK"; otherwise it carries the send codec and a port, the
	 * reflector's port and receiving path IDs or else the server video port, and video ICE may
	 * start. The codec details are then registered and video started on the mixer.
	 */
	private String processStartVideo(String [] argv) throws PhoneGridException{	
		String mime = argv[1];
		int width = Integer.parseInt(argv[2]);
		int height = Integer.parseInt(argv[3]);
		int fps = Integer.parseInt(argv[4]);
		int sendingReflectorVideoRTPId = -1;
		int sendingReflectorVideoRTCPId = -1;
		
		if (argv.length >= 7){
			sendingReflectorVideoRTPId = Integer.parseInt(argv[5]);
			sendingReflectorVideoRTCPId = Integer.parseInt(argv[6]);
		}
		
		ConfClient confClient = ConfClient.getConfClient(getConfID());
		if (logger.isLoggable(Level.FINE)){
			logger.fine("active conf = "+activeConf);
			logger.fine("conf client = " + confClient);
			logger.fine("send codec =  "+confClient.getSendVideoCodec());
			logger.fine("sendingReflectorVideoRTPId =  "+sendingReflectorVideoRTPId);
			logger.fine("sendingReflectorVideoRTCPId =  "+sendingReflectorVideoRTCPId);
			logger.fine("recevingReflectorVideoRTPId =  "+confClient.getReceivingReflectorVideoRTPPathId());
			logger.fine("recevingReflectorVideoRTCPId =  "+confClient.getReceivingReflectorVideoRTCPPathId());

		}
		int receivingReflectorVideoRTPId = -1;
		int receivingReflectorVideoRTCPId = -1;
		
		GIPSVideoCodec sendingCodec = confClient.getSendVideoCodec();
		int serverVideoPort = Client.getServerVideoPort();
		Canvas canvas = confClient.getRemoteCanvas();

		boolean isFirstToStart = getMixer().isHostingMixer(user.getUserID());
		StringBuilder response = new StringBuilder("OK");
		if (!isFirstToStart){
			if (session.isReflectorRequired()){
				Reflector reflector = session.getReflector();
				receivingReflectorVideoRTPId = reflector.getVideoRTPPathId();
				receivingReflectorVideoRTCPId = reflector.getVideoRTCPPathId();
				
				response.append(" "+sendingCodec.getRtpPayloadMime()+" "+reflector.getPort()+" "+sendingCodec.getWidth()+" "+sendingCodec.getHeight()+" "+
						receivingReflectorVideoRTPId + " "+receivingReflectorVideoRTCPId);
				
			}else{
				response.append(" "+sendingCodec.getRtpPayloadMime()+" "+serverVideoPort+" "+sendingCodec.getWidth()+" "+sendingCodec.getHeight());
			}
			
			// Setup ICE negotiation for video, if enabled.
			if (!_pluginPrefs.getBoolean(PREF_ICE_ENABLED)) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning("[ICE] ICE disabled");
			} else if (!_pluginPrefs.getBoolean(PREF_ICE_VIDEO_ENABLED)) {
				if (logger.isLoggable(Level.WARNING))
					logger.warning("[ICE] 'video' media sessions disabled");
			} else {
				startICE(VIDEO_MEDIA_TYPE);
			}
		}

		getMixer().addVideoCodecDetails(user.getUserID(), mime, width, height, fps, sendingReflectorVideoRTPId,sendingReflectorVideoRTCPId);
		getMixer().startVideo(user.getUserID(), sendingCodec, serverVideoPort, canvas, receivingReflectorVideoRTPId, receivingReflectorVideoRTCPId, confClient, this);
		if (activeConf != null)
			activeConf.videoStarted();

		return response.toString();
	}

	private String processStopVideo() throws PhoneGridException{
		getMixer().stopVideo(user.getUserID());
		if (activeConf != null)
			activeConf.videoStopped();
		return ("OK");
	}

	private String processSendDTMF(String[] argv) throws PhoneGridException{
		int number = Integer.parseInt(argv[1]);
		int duration = Integer.parseInt(argv[2]);
		getMixer().sendDTMF(number, duration);
		return ("OK");
	}
	/**
	 * Ownership is granted only when MixerManager allows this conf ID, but the user ID from
	 * argv[2] is always applied, even before OPERATION_NOT_ALLOWED is thrown. An existing
	 * controller gives CONFERENCE_ALREADY_CREATED. Otherwise a controller is created on the server
	 * port, this session listens to it, and the user becomes owner and moderator; argv[3], when
	 * present, is the Base64 topic. Local addresses are appended only on the direct mixer path.
	 */
	private String processCreateConf(String[] argv) throws PhoneGridException {
		if (MixerManager.isConfAllowed(argv[1])) {
			user.setConfID(argv[1]);
			user.setOwner(true);
		}
		user.setUserID(argv[2].replaceAll(SPACE_HOLDER, SPACE));

		if (!user.isOwner()) {
			//error, not conference owner
			throw new PhoneGridException(NLS.bind(Errors.not_authorized_create_conf, user.getConfID()), PhoneGridException.OPERATION_NOT_ALLOWED);
		}
		if (user.getConfID() != null && MixerManager.getMixerController(user.getConfID()) != null) {
			throw new PhoneGridException(Errors.conference_already_created, PhoneGridException.CONFERENCE_ALREADY_CREATED);
		} else {
			MixerManager.createMixerController(user.getConfID(), true, Client.getServerPort());
			getMixer().addListener(this);
			getMixer().setOwner(user.getUserID());
			getMixer().addModerator(user.getUserID());
			
			
			//set topic if provided
			if (argv.length >= 4){
				byte [] topicBytes = Base64.decode(argv[3]);
				String topic = null;
				try {
					topic = new String(topicBytes, "UTF8");
				} catch (Throwable t){
					topic = new String(topicBytes);
				}
				getMixer().setConferenceTopic(topic);
			}
			
			String key = Base64.encode(getMixer().getEncryptionKey());
			StringBuffer sbIPs = new StringBuffer();
			if (Client.getInstance().getUserIP().length > 1) {
				for (int i = 0; i < Client.getInstance().getUserIP().length; i++) {
					sbIPs.append(" "+Client.getInstance().getUserIP()[i]);
				}
			}
			if (session.isReflectorRequired())
				return "OK " + session.getReflector().getIpAddress() + SPACE
					+ session.getReflector().getPort() + SPACE
					+ session.getReflector().getAudioPathId() + SPACE
					+ key;
			else
			return "OK " + getMixer().getMixerIP() + SPACE
			+ getMixer().getMixerDataPort() + SPACE
			+ -1 + SPACE
			+ key
			+ sbIPs.toString();
		}
	}
	/* all notification events */
	protected boolean notifyCallerLeft(String userID, boolean notify) {
		// Forwards a departure as LEAVING when notify is set. If the departing ID is this
		// session's own user, the first such call closes the connection without QUIT and reports
		// close reason 3 without removing the caller from the mixer again. The return value is
		// always the inverse of notify.
		boolean ownDestroyed = !notify;
		String msg = "";
		boolean isOwner = false;
		if (userID.equals(user.getUserID())){
			isOwner = true;
		}
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER)+ SPACE;

		msg = msg.trim();

		//send msg
		if (notify)
			sendNotification("LEAVING " + msg);
		//if this session's user left, close the session
		if (isOwner && !sessionClosed){
			ownDestroyed = !notify;
			sessionClosed = true;
			if (logger
					.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.PhoneGridSession_116 + user.getUserID());
			try {
				//close conference
				this.close(false);
			} catch (PhoneGridException e) {
			}
			//close session
			sessionClosed(3, false);
		}
		return ownDestroyed;
	}

	/**
	 * Sends "JOINING <id> <label> <count>", the three fields handleNotification reads for a join.
	 */
	protected void notifyCallerJoined(String callerID, String label, int callerCount) {
		String msg = "";
		msg = msg + callerID.replaceAll(SPACE, SPACE_HOLDER)+ SPACE;
		msg = msg +  label.replaceAll(SPACE, SPACE_HOLDER).trim();
		sendNotification("JOINING " + msg+SPACE+callerCount);
	}

	/**
	 * Codec change callback; forwarded to the peer as a send codec notification.
	 */
	@Override
	public void sendVideoCodecChanged(GIPSVideoCodec codec) {
		notifySendCodecChanged(codec);
	}
	
	/**
	 * Mime, width, height and frame rate separated by spaces, matching the four tokens
	 * handleNotification reads for a send codec change.
	 */
	protected void notifySendCodecChanged(GIPSVideoCodec codec){
		String msg="";
		msg = msg + codec.getRtpPayloadMime()+" "+codec.getWidth()+" "+codec.getHeight()+" "+codec.getFrameRate();
		sendNotification("VIDEO_SEND_CODEC_CHANGED " + msg);
	}
	
	protected void notifyVideoEnabled(boolean enabled){
		String msg="";
		msg = msg + enabled;
		sendNotification("VIDEO_ENABLED " + msg);
	}

	/**
	 * Topic and termination reason travel Base64 encoded so spaces and line breaks survive; a null
	 * or blank text is sent as "N/A".
	 */
	protected void notifyTopicChanged(String topic){
		String msg="";
		msg = msg + encodeBase64(topic);
		sendNotification("TOPIC " + msg);

	}
	protected void notifyPrivateModeChanged(boolean privateMode){
		String msg="";
		msg = msg + privateMode;
		sendNotification("PRIVATE " + msg);
	}
	protected void notifyConfTerminated(String reason){
		String msg="";
		msg = msg + encodeBase64(reason);
		sendNotification("CONF_TERMINATED " + msg);
	}

	protected void notifyModeratorAdded(String userID){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("MODERATOR_ADDED " + msg);
	}
	protected void notifyModeratorRemoved(String userID){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("MODERATOR_REMOVED " + msg);
	}

	/**
	 * A trailing "1" marks a self-mute; handleNotification sets self when a token follows the ID.
	 */
	protected void notifyUserMuted(String userID, boolean self){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		if (self)
			msg = msg + SPACE+"1";
		sendNotification("USER_MUTED " + msg);
	}
	
	protected void notifyUserVideoMuted(String userID){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("MUTE_VIDEO " + msg);
	}
	
	protected void notifyUserVideoUnMuted(String userID){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("UNMUTE_VIDEO " + msg);
	}
	
	protected void notifyUserUnMuted(String userID, boolean self){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		if (self)
			msg = msg + SPACE +"1";
		sendNotification("USER_UNMUTED " + msg);
	}

	protected void notifyUserCallPaused(String userID){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("USER_CALL_PAUSED " + msg);
	}
	protected void notifyUserCallResumed(String userID){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("USER_CALL_RESUMED " + msg);
	}

	protected void notifySIPEventStatus(String destAddress, int status){
		String msg="";
		msg = msg + destAddress.replaceAll(SPACE, SPACE_HOLDER)+ SPACE+status;
		sendNotification("SIP_STATUS " + msg);
	}

	protected void notifyCallerAdded(String userID, String userName){
		String msg="";
		msg = msg + userID.replaceAll(SPACE, SPACE_HOLDER)+ SPACE;
		msg = msg + userName.replaceAll(SPACE, SPACE_HOLDER);
		sendNotification("USER_ADDED " + msg);
	}

	/**
	 * Status for the RING that created this session's invite; the inviting side reads it
	 * synchronously through notifyObserversRingResponse.
	 */
	public void notifyRingResponse(int status) throws PhoneGridException {
		String msg = "RING_RESPONSE " + status;
		sendNotification(msg);
	}

	/**
	 * Sent as a request, so it waits for the reply and throws on an ERROR or FATAL answer; userID
	 * is not included.
	 */
	public void notifyRecordingCall(String userID, boolean recording) throws PhoneGridException {
		String request = "RECORDING_CALL  " + recording;
		sendRequest(request);
	}
	private String processGetTopic() throws PhoneGridException {
		//get topic
		String topic = getMixer().getConferenceTopic();
		return "OK " + encodeBase64(topic);
	}

	/**
	 * Reads the padded INVITE_TEL fields: argv[1] conference ID, argv[2] message, argv[3] the
	 * value passed on as timeout, then release, media flag, room, provider, moderator and caller
	 * name. Each optional text field that decodes to "()" becomes null. Observers decide through
	 * Client and their TelephonyInvite becomes "OK <status> <phone>", with "N/A" when no phone
	 * number is given; no TelephonyInvite throws PhoneGridException(37).
	 */
	private String processInviteTel(String[] argv) throws PhoneGridException{

		// Get conf ID and calling user's name from the request
		byte [] conferenceIDBytes = Base64.decode(argv[1]);
		String conferenceID = null;
		try {
			conferenceID = new String(conferenceIDBytes, "UTF8");
		} catch (Throwable t){
			conferenceID = new String(conferenceIDBytes);
		}

		byte [] inviteeNameBytes = Base64.decode(argv[2]);
		String inviteeName = null;
		try {
			inviteeName = new String(inviteeNameBytes, "UTF8");
		} catch (Throwable t){
			inviteeName = new String(inviteeNameBytes);
		}

		int timeout = Integer.parseInt(argv[3]);
		

		String productRelease = null;
		if (argv.length > 4){
			byte [] productReleaseBytes = Base64.decode(argv[4]);
			try {
				productRelease = new String(productReleaseBytes, "UTF8");
			} catch (Throwable t){
				productRelease = new String(productReleaseBytes);
			}
			if (productRelease!=null && productRelease.equals(NULL_HOLDER)){
				productRelease = null;
			}
		}
		
		int mediaFlag = -1;
		String roomId = null;
		String serviceProviderId = null;
		if (argv.length > 5){
			mediaFlag = Integer.parseInt(argv[5]);
		}
		if (argv.length > 6){
			byte [] roomIdBytes = Base64.decode(argv[6]);
			try {
				roomId = new String(roomIdBytes, "UTF8");
			} catch (Throwable t){
				roomId = new String(roomIdBytes);
			}
			if (roomId!=null && roomId.equals(NULL_HOLDER)){
				roomId = null;
			}
		}
		if (argv.length > 7){
			byte [] serviceProviderIdBytes = Base64.decode(argv[7]);
			try {
				serviceProviderId = new String(serviceProviderIdBytes, "UTF8");
			} catch (Throwable t){
				serviceProviderId = new String(serviceProviderIdBytes);
			}
			if (serviceProviderId!=null && serviceProviderId.equals(NULL_HOLDER)){
				serviceProviderId = null;
			}
		}
		
		String moderatorId = null;
		if (argv.length > 8){

			byte [] moderatorIdBytes = Base64.decode(argv[8]);
			try {
				moderatorId = new String(moderatorIdBytes, "UTF8");
			} catch (Throwable t){
				moderatorId = new String(moderatorIdBytes);
			}
			if (moderatorId!=null && moderatorId.equals(NULL_HOLDER)){
				moderatorId = null;
			}
		}
		
		String callerName = null;
		if (argv.length > 9){
			byte [] callerNameBytes = Base64.decode(argv[9]);
			try {
				callerName = new String(callerNameBytes, "UTF8");
			} catch (Throwable t){
				callerName = new String(callerNameBytes);
			}
			if (callerName!=null && callerName.equals(NULL_HOLDER)){
				callerName = null;
			}
		}
		
		String encryptionKey = null;
		
		// A message in packField form yields the encryption key and is replaced by its msg entry,
		// which is null when the sender packed no message.
		if (inviteeName != null){
			//unpack the inviteeName
			Properties prop = unpackField(inviteeName);
			if (prop != null){
				// Message fields
				encryptionKey = prop.getProperty(PROPERTY_ENCRYPTION_KEY);
				inviteeName = prop.getProperty(PROPERTY_MESSAGE);
			}
		}
		if (logger.isLoggable(Level.FINE)){
			logger.logp(Level.FINE, "PhoneGridSession", "processInviteTel", "Received Tel Invite with community="+community.getId()
						+", user="+user.getUserID()+", callerName="+callerName+", meetingName="+conferenceID+", message="+inviteeName+
						", numInvitees="+timeout+", productRelease="+productRelease+", mediaFlag="+mediaFlag+", meetingRoomId="+roomId
						+", serviceProviderId="+serviceProviderId+", moderatorId="+moderatorId+", callerName="+callerName + ", encryptionKey=" + (encryptionKey == null ? "null" : "*"));
		}
		//Send the details of the call to the observers
		TelephonyInvite ti = Client.getInstance().notifyObserversTelephonyInviteIncoming(
				community.getId(), user.getUserID(), callerName, conferenceID, inviteeName,
				timeout, productRelease, mediaFlag, roomId, serviceProviderId, moderatorId, encryptionKey);
		
		//Return the result from the TelephonyInvite to the mixer
		if (ti != null){
			if (ti.getPhoneNumber() != null)
				return "OK "+ ti.getStatus() + SPACE + ti.getPhoneNumber().replaceAll(SPACE, SPACE_HOLDER);
			else
				return "OK "+ ti.getStatus() + SPACE + "N/A";
		}
		else
			throw new PhoneGridException(37);
	}

	/**
	 * Tells observers the invite for this conference ID was withdrawn; the reply body is "QUIT"
	 * rather than an OK line.
	 */
	private String processTelInviteCancelled(String[] argv) throws PhoneGridException{
		// Get the conf ID from the request
		byte [] conferenceIDBytes = Base64.decode(argv[1]);
		String conferenceID = null;
		try {
			conferenceID = new String(conferenceIDBytes, "UTF8");
		} catch (Throwable t){
			conferenceID = new String(conferenceIDBytes);
		}


		//Notify the registered observers that the telephony invite with the given ID has been cancelled
		Client.getInstance().notifyObserversTelephonyInviteCancelled(conferenceID);

		return "QUIT";
	}

	private String processGetOwner() throws PhoneGridException {
		// get owner
		String owner = getMixer().getOwner();
		return "OK " + owner.replaceAll(SPACE, SPACE_HOLDER);
	}

	/**
	 * Sets response 4, which the ringing job treats as cancelled, and wakes one waiter. Holding
	 * the ringLocks monitor keeps the entry from being removed between the lookup and the signal.
	 */
	private void processInviteCancel(String confId){
		synchronized(ringLocks){
			if (ringLocks.containsKey(confId)){
				if (logger
						.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.PhoneGridSession_144 + confId);
				}
				synchronized (ringLocks.get(confId)){
					// cancelled
					((RingLock)ringLocks.get(confId)).setResponse(4);
					ringLocks.get(confId).notify();
				}
			}
		}
	}
	/**
	 * Rings targetId for this session's user. The target is added to the allowed callers, a
	 * RingLock is filed under its ID, and a separate session to the target is opened, registered
	 * as mixer listener and observed: a close wakes the lock, a ring response stores its status
	 * and wakes it. A first status of 7 (still ringing) returns 7 at once and leaves a Job
	 * waiting; any other status is returned directly. The ring session stays open only when the
	 * final status is 1, and any failure returns 0.
	 */
	int processInvite(String [] argv) throws PhoneGridException{
		if(!getMixer().isCallerAllowed(user.getUserID())) {
			throw new PhoneGridException(NLS.bind(Errors.call_access_denied, user.getUserID()), PhoneGridException.OPERATION_NOT_ALLOWED);
		} else {
			String targetId = argv[1].replaceAll(SPACE_HOLDER, SPACE);
			//allow the target participant
			getMixer().addAllowedCaller(targetId);

			if (logger
					.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_145,
						new Object[]{getConfID(), targetId, user.getUserID()}));

			//Create ringlock object for ringing controlling
			final RingLock ringLock = new RingLock();
			// put replaces any older lock filed for the same target.
			ringLocks.put(targetId, ringLock);

			//Try to ring the user
			try{
				//Create a phonegridsession to the user (a special one for ringing - will not
				//connect to the conference by default
				final PhoneGridSession ringPGS = new PhoneGridSession(community, targetId, getConfID());				
				//open the connection
				ringPGS.open();
				ringLock.setPgs(ringPGS);
				getMixer().addListener(ringPGS);
				ringPGS.addObserver(new PhoneGridSessionListener(){
					public void connectionClosed(int reason) {
						//if connection closed, then target user didn't answer in time
						synchronized (ringLock) {
							ringLock.notifyAll();
						}
					}		

					public void outdatedVersion(String version) {
						//do nothing
					}

					public void error(String error) {
						if (logger
								.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, NLS.bind(LogMessages.err_ringing, error));
					}

					public void ringResponse(int status) {
						if (logger
								.isLoggable(Level.FINE))
							logger.log(Level.FINE, LogMessages.PhoneGridSession_148+status);
						ringLock.setResponse(status);
						synchronized (ringLock) {
							ringLock.notifyAll();
						}
					}
				});
				if (logger
						.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_149, targetId, community.getHost()));
				//wait up to 30 secs for the connection
				int counter = 300;
				// Polls every 100 ms up to 300 times, about 30 seconds; an interrupted sleep still
				// counts, and an open failure is rethrown to the outer catch, which returns 0.
				while (!ringPGS.isOpen() && counter-- > 0){
					try {
						if (ringPGS.hasException()){
							throw ringPGS.getException();
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {}
				}

				//close/remove listener if not able to connect
				if (!ringPGS.isOpen()){
					try{
						//remove listener
						getMixer().removeListener(ringPGS);	
						ringPGS.close(true);
					}
					catch (Exception e){}

					ringLocks.remove(targetId);
					return    0;
				}

				if (logger
						.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_151, targetId, community.getHost()));
				//authenticate
				if (!ringPGS.isAuthenticated())
					ringPGS.authenticate();
				//send ring request
				String request = "RING " + getConfID()+ SPACE+user.getUserID().replaceAll(SPACE, SPACE_HOLDER)+ SPACE+argv[2];
				// argv[2] is forwarded unchanged; processRing on the callee decodes it as the
				// Base64 invitation text.
				String response = ringPGS.sendRequest(request);

				//Response of form 
				//OK <STATUS> (<TIMEOUT>)?
				String [] output = Tools.getTokens(response);

				int inviteStatus = Integer.parseInt(output[0]);
				final long timeout;

				// A reply "7 45000" waits 45000 ms, while a bare "7", which processRing sends when
				// an invite is already pending, waits DEFAULT_INVITE_TIMEOUT.
				if (output.length == 2){
					timeout = Long.parseLong(output[1]);
				} else {
					timeout = DEFAULT_INVITE_TIMEOUT;
				}

				ringLock.setResponse(inviteStatus);
				if (logger
						.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_154,
							new Object[]{targetId, user.getUserID(), Integer.valueOf(ringLock.getResponse())}));
				// still ringing
				if (ringLock.getResponse() == 7){

					/* ringing job */
					new Job("Ringing"){

						protected IStatus run(IProgressMonitor monitor) {
							//wait until interrupted
							synchronized (ringLock) {
								try {
									// Wakes on a ring response, a closed ring session, a cancel
									// from processInviteCancel, or when the timeout expires.
									ringLock.wait(timeout);
								} catch (InterruptedException e2) {
									//interrupted while waiting
								}
							}
							//when awaken or interrupted complete the query procedure
							if (logger
									.isLoggable(Level.FINE))
								logger.log(Level.FINE, LogMessages.PhoneGridSession_158 + ringLock.getResponse());
							// Response 4 stops the remote ringing; a 7 still present means nothing
							// arrived in time and is reported as 3; other statuses pass through.
							switch (ringLock.getResponse()){
							// cancelled
							case 4:	
								try {
									ringPGS.stopRinging();
								} catch (PhoneGridException e2) {
								}
								break;
							// no answer in time
							case 7:
								ringLock.setResponse(3);
								break;
							default:
							}		
							try{
								// Status 1 keeps the ring session open and listening to the mixer;
								// any other status closes it here without QUIT.
								if (ringPGS != null && ringLock.getResponse() != 1){
									//disconnect ringingPGS

									//remove listener
									getMixer().removeListener(ringPGS);	

									ringPGS.close(false);
								}
								getMixer().notifyListenersInviteResponse(targetId, ringLock.getResponse());

							}catch (Exception e2){};
							ringLocks.remove(targetId);
							return Status.OK_STATUS;
						}

					}.schedule();
					// Listeners hear 7 now and the final status later from the ringing job.
					getMixer().notifyListenersInviteResponse(targetId, 7);
					return 7;
				}else{
					try{
						if (ringPGS != null && ringLock.getResponse() != 1){
							//disconnect ringingPGS

							//remove listener
							getMixer().removeListener(ringPGS);	

							// On this immediate path the ring session is closed with QUIT.
							ringPGS.close(true);
						}
					}catch (Exception e2){};
					ringLocks.remove(targetId);
					return ringLock.getResponse();
				}
			} catch (PhoneGridException e){
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, NLS.bind(LogMessages.err_inviting, targetId), e);
				try{
					// Uses the session stored in the lock because ringPGS is not in scope in this
					// handler; it is null if the failure came before the session was stored.
					if (ringLock.getPgs() != null && ringLock.getResponse() != 1){
						//disconnect ringingPGS

						//remove listener
						getMixer().removeListener(ringLock.getPgs());	

						ringLock.getPgs().close(true);
					}
				}catch (Exception e2){}
				return 0;
			}
		}
	}

	/**
	 * "INVITE_RESPONSE <id> <status>" is read by handleNotification and passed to activeConf's
	 * observers.
	 */
	public void inviteResponse(String targetId, int response) {
		sendNotification("INVITE_RESPONSE " + targetId.replaceAll(SPACE, SPACE_HOLDER) + SPACE + response);
	}

	/**
	 * Cancels the pending call invite, if any; the reply is "OK" either way.
	 */
	private String processStopRing() {
		String response = "OK";
		//cancel call invite
		if (callInvite != null)
			callInvite.cancel();
		return response;

	}

	/**
	 * Needs SIP support and spare mixer capacity. argv[1] is the destination and argv[2] the phone
	 * number, which is also the label when argv[3] is absent. A random ID ties the dial action to
	 * the SIP info recorded in the mixer, and destinations starting with "sip:A" switch the
	 * internal caller ID off. A dial that processCallAction refuses throws SIP_UNSUPPORTED.
	 */
	private String processCallSIP(String[] argv) throws PhoneGridException{

		if (!SIPFactory.isSIPAvailable())
			throw new PhoneGridException(22); // "SIP is not available."

		//check capacity
		getMixer().checkMaxCallerLimit();

		String destinationAddress = argv[1].replaceAll(SPACE_HOLDER, SPACE);
		String phoneNumber = argv[2].replaceAll(SPACE_HOLDER, SPACE);
		String label = phoneNumber;
		if (argv.length >= 4){
			label = argv[3].replaceAll(SPACE_HOLDER, SPACE);
		}

		//action to call
		CallAction_Dial callDialAction = new CallAction_Dial(getMixer());

		// Make outgoing call
		callDialAction.setDestAddress(destinationAddress);
		String callId = Tools.getRandomId();
		callDialAction .setOwnerUiDialogId(callId);
		boolean sipAVoice = destinationAddress.indexOf("sip:A") == 0;

		Client.getInstance().setCallerIdInternal(! sipAVoice );


		if (SIPFactory.getInstance().processCallAction(callDialAction)) {
			SIPFactory.getInstance().attachCallEventHandler(getMixer());
			getMixer().addSIPInfo(callId, phoneNumber,
					destinationAddress, label);

			return "OK "+phoneNumber;
		} else {
			throw new PhoneGridException(NLS.bind(Errors.call_number_error, destinationAddress), PhoneGridException.SIP_UNSUPPORTED);

		}
	}

	/**
	 * Only the first RING creates a call invite; a RING while an invite exists is answered "OK 7"
	 * with no timeout. In do-not-disturb mode the answer is "OK 6" with voicemail forwarding or
	 * "OK 2" without, and no invite is made. Otherwise argv[3] is decoded as the message and the
	 * reply appends the invite timeout, giving "OK 7 <timeout>", which processInvite parses.
	 */
	private String processRing(String[] argv){
		String body;
		//get conference id
		String confId = argv[1];
		user.setConfID(argv[1]);
		//get caller user id
		String caller = argv[2].replaceAll(SPACE_HOLDER, SPACE);

		// calling
		body = "OK 7";

		if (callInvite == null){
			if (logger
					.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.PhoneGridSession_164);

			if (Client.getInstance().isDndMode()){
			    if (Client.getInstance().isVoiceMailForward())
					body = "OK 6";
			    else
			        body = "OK 2";
			}
			else {                  
				String inviteMsg = null;
				byte [] inviteMsgBytes = Base64.decode(argv[3]);
				try {
					inviteMsg = new String(inviteMsgBytes, "UTF8");
				} catch (Throwable t){
					inviteMsg = new String(inviteMsgBytes);
				}
				
				String communityID = null; 
				if (community != null)
					communityID = community.getId();
				//create invite
				callInvite = new CallInviteImpl(confId,communityID , true, this);
				callInvite.setCallOwner(caller);
				callInvite.setPlaceId(confId);
				callInvite.setInviter(caller);
				
				// A leading "audio:" or "video:" sets the call type and text after the first "::"
				// is the invitation message, so "audio:x::Hello" gives an audio call with message
				// "Hello".
				callInvite.setAudioCall(inviteMsg.indexOf("audio:") == 0);
				callInvite.setVideoCall(inviteMsg.indexOf("video:") == 0);
				
				int i = inviteMsg.indexOf("::");
				if (i >= 0)
					callInvite.setInvitationMessage(inviteMsg.substring(i + "::".length()));
				
				//notify user interface
				Client.getInstance().notifyObserversCallInviteIncoming(callInvite);
				body = body + SPACE+CallInviteImpl.getInviteTimeOut();

			}
		}
		return body;
	}

	private String processGetCallers() throws PhoneGridException{
		StringBuffer sb = new StringBuffer("OK ");

		return sb.toString().trim();
	}

	/**
	 * IDs are joined with spaces, placeholders inside, and the trailing space trimmed; no
	 * recorders yields plain "OK".
	 */
	private String processGetRecorders() throws PhoneGridException{
		// make list of recording callers
		StringBuffer sb = new StringBuffer("OK ");

		String [] callers = getMixer().getUsersRecording();
		for (int i=0; i<callers.length;i++){
			sb.append(callers[i].replaceAll(SPACE,SPACE_HOLDER)+ SPACE);
		}
		return sb.toString().trim();
	}

	/**
	 * Same list format as processGetRecorders, so an empty moderator list yields plain "OK".
	 */
	private String processGetModerators() throws PhoneGridException{
		// make list of moderators
		StringBuffer sb = new StringBuffer("OK ");

		String [] moderators = getMixer().getModerators();
		for (int i=0; i<moderators.length;i++){
			sb.append(moderators[i].replaceAll(SPACE,SPACE_HOLDER)+ SPACE);
		}
		return sb.toString().trim();
	}

	private String processGetAllowedCallers() throws PhoneGridException{
		// make list of allowed callers
		StringBuffer sb = new StringBuffer("OK ");

		String [] moderators = getMixer().getAllowedCallers();
		for (int i=0; i<moderators.length;i++){
			sb.append(moderators[i].replaceAll(SPACE,SPACE_HOLDER)+ SPACE);
		}
		return sb.toString().trim();
	}
	/**
	 * Answers "OK true" or "OK false", which getPrivateMode reads.
	 */
	private String processGetPrivate() throws PhoneGridException{
		// report private mode
		StringBuffer sb = new StringBuffer("OK ");
		sb.append(getMixer().isCallPrivate());
		return sb.toString();
	}

	/**
	 * Only moderators may change the topic; argv[1] is the Base64 topic that setTopic sends.
	 */
	private String processSetTopic(String [] argv) throws PhoneGridException{
		String topic = null;
		byte [] topicBytes = Base64.decode(argv[1]);
		try {
			topic = new String(topicBytes, "UTF8");
		} catch (Throwable t){
			topic = new String(topicBytes);
		}
		//check if it is a moderator
		checkModerator();

		//set conference topic
		getMixer().setConferenceTopic(topic);
		return "OK";
	}

	/**
	 * Reads the fields authenticate sends: argv[1] token, argv[2] user ID with placeholders,
	 * argv[3] community host, argv[4] peer version. A valid token replaces user, dropping any
	 * earlier conf ID, and the reply is "OK <local version>". A session without a community takes
	 * the first one whose host matches argv[3] and passes the provider filter, failing with code
	 * 25 if none does; an invalid token fails with code 27.
	 */
	private String processAuthST(String [] argv) throws PhoneGridException {

		//the user is current caller
		boolean isValid = TokenService.validate(argv[2].replaceAll(SPACE_HOLDER, SPACE), argv[1]);

		if (isValid){
			//create a new user
			user = new User(argv[2].replaceAll(SPACE_HOLDER, SPACE)); 
			String response = "OK " + Tools.getVersion();

			//get server host == community ids
			String communityID = argv[3];

			if (community == null) {
				//filter
				CommunityHostFilter commHostFilter = new CommunityHostFilter(
						communityID);
				CommunityProviderIdFilter providerFilter = new CommunityProviderIdFilter(
				"sametime");
				ICommunityFilter[] filter = { commHostFilter, providerFilter };
				//get available communities
				CommunityInternal[] communities = CommunityUtil.getCommunityMgr()
				.filterCommunities(filter);

				if (communities.length < 1)
					throw new PhoneGridException(25);

				if (logger
						.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.PhoneGridSession_178 + communities[0].getHost());

				//pick the first available community
				this.community = communities[0]; 
			}

			version = argv[4];

			return response;
		}else{
			if (logger
					.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.PhoneGridSession_179, argv[2], argv[1]));
		}

		throw new PhoneGridException(27);
	}

	/**
	 * Verifies the peer's MD5withRSA signature over challenge with the user's public key; any
	 * problem, including a missing key or algorithm, is logged and treated as a failed check, code
	 * 27.
	 */
	private String processChallenge(String[] argv) throws PhoneGridException {

		//get incoming challenge
		byte [] inChallenge = Base64.decode(argv[1]);
		//signature algorithm
		Signature signature;
		boolean authenticated = false;
		try {
			signature = Signature.getInstance("MD5withRSA");
			//verify signature
			signature.initVerify(user.getPublicKey());
			signature.update(challenge);
			//check signature
			if (signature.verify(inChallenge))
				authenticated = true;
		} catch (Throwable t) {
			if (logger
					.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, t.getMessage(), t);
		}
		//check if authenticated
		if (authenticated)
			return "OK";
		else
			throw new PhoneGridException(27);

	}


	/**
	 * MixerListener callbacks: each forwards a mixer event to the peer as a notification.
	 */
	public boolean callerLeft(String id, boolean notify) {
		return notifyCallerLeft(id, notify);
	}

	/**
	 * The channel ID goes out in the count field of the JOINING notification.
	 */
	public void callerJoined(String id, String label, int channelId) {
		notifyCallerJoined(id, label, channelId);
	}

	public void videoEnabled(boolean enabled) {
		notifyVideoEnabled(enabled);
		
	}

	public void callerAdded(String id, String label) {
		notifyCallerAdded(id, label);		
	}

	public void conferenceTopicChanged(String topic) {
		notifyTopicChanged(topic);
	}

	public void privateModeChanged(boolean enabled) {
		notifyPrivateModeChanged(enabled);
	}

	public void conferenceTerminated(String reason) {
		notifyConfTerminated(reason);
	}

	/**
	 * Acts only when this session's own user is denied: the peer gets CONF_TERMINATED with the
	 * access-denied text and the transport closes with reason 3, without QUIT.
	 */
	public void callerDenied(String callerId) {
		if (user.getUserID().equals(callerId)) {
			this.notifyConfTerminated(Errors.call_access_denied);
			closeConnection(3);
		}
	}

	private void closeConnection(int reason) {
		session.close(reason);
	}

	public void moderatorAdded(String id) {
		notifyModeratorAdded(id);		
	}

	public void moderatorRemoved(String id) {
		notifyModeratorRemoved(id);
	}

	public void userMuted(String id, boolean self) {
		notifyUserMuted(id, self);
	}

	public void userUnMuted(String id, boolean self) {
		notifyUserUnMuted(id, self);
	}

	public void callPaused(String id) {
		notifyUserCallPaused(id);
	}

	public void callResumed(String id) {
		notifyUserCallResumed(id);
	}

	public void sipEvent(String destAddress, int status) {
		notifySIPEventStatus(destAddress, status);
	}

	/**
	 * Sent as "USER_RECORDING_CALL <id> <flag>" with placeholders in the ID.
	 */
	public void recordingCall(String userID, boolean recording) {
		sendNotification("USER_RECORDING_CALL " + userID.replaceAll(SPACE, SPACE_HOLDER) + SPACE + recording);
	}

	public void userVideoMuted(String id) {
		notifyUserVideoMuted(id);
	}
	
	public void userVideoUnMuted(String id) {
		notifyUserVideoUnMuted(id);
	}

	private void logFine(String msg){
		if (logger.isLoggable(Level.FINE))
			logger.fine(msg);
	}

	/**
	 * Rendezvous for one ringing attempt: response holds the latest status, and its monitor is
	 * what the ringing job waits on and what the ring session's observer and processInviteCancel
	 * notify; pgs keeps the ring session for cleanup after errors.
	 */
	private static class RingLock {
		private int response;
		private PhoneGridSession pgs;
		public RingLock(){}

		public int getResponse() {
			return response;
		}

		public void setResponse(int response) {
			this.response = response;
		}

		public PhoneGridSession getPgs() {
			return pgs;
		}

		public void setPgs(PhoneGridSession pgs) {
			this.pgs = pgs;
		}	
	}

	public CommunityInternal getCommunity() {
		return community;
	}
	
	// ================================================================================
	// Interactive connectivity establishment (ICE) code block
	// ================================================================================
	class PhoneGridMediaSession extends IceSessionAdapter {
		
		/**
		 * ICE negotiation for one media type. The side that calls createSession without SDP, as
		 * startICE does, is the controller and sends ICE_OFFER once its session exists; the other
		 * side builds its session from that offer, answers ICE_ACCEPT and starts negotiating, and
		 * the controller starts on the accept. When negotiation finishes, sessionReady swaps the
		 * sockets into the matching channel and reports ICE_READY or ICE_FAIL.
		 */
		String _type         = null;
		
		PhoneGridMediaSession(String type, InetSocketAddress server) {
			super(server);
			_type = type;
			if (logger.isLoggable(Level.INFO))
				logger.info("[ICE] creating '"+type+"' media session, STUN server @ "+(server!=null?server:"(NONE)"));
		}
		
		String getType() {
			return _type;
		}
		
		/**
		 * Reads the flag createSession stores; false before createSession has run.
		 */
		boolean isController() {
			Properties props = getProperties();
			return Boolean.parseBoolean(props.getProperty("controller"));
		}
		
	    @Override
	    public Map<Integer,Object[]> createSession(String sdp) {
	    	//the side creating the session without a remote SDP is the controller
	    	Properties props = getProperties();
	    	// A null SDP means no offer was received, which makes this side the controller.
	    	props.setProperty("controller",sdp==null?"true":"false");
	    	if (logger.isLoggable(Level.INFO))
	    		logger.info("[ICE] '"+getType()+"' media session controller? "+isController());
	    	return super.createSession(sdp);
	    }
		
		public void sessionCreated() {
	    	if (logger.isLoggable(Level.INFO))
	    		logger.info("[ICE] '"+getType()+"' media session created");
			// Only the RTP component's SDP is sent. Type and SDP are Base64 encoded because the
			// SDP holds spaces and line breaks and the receiving handlers split on spaces.
			String sdp = getSDP(RTP).toString();
			if (isController()) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] send OFFER w/ SDP\n"+sdp);
				sendNotification("ICE_OFFER " + 
									encodeBase64(getType()) + SPACE + encodeBase64(sdp));
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] send ACCEPT w/ SDP\n"+sdp);
				sendNotification("ICE_ACCEPT " + 
									encodeBase64(getType()) + SPACE + encodeBase64(sdp));
				// Activate ICE non-controller session...
				if (logger.isLoggable(Level.INFO))
					logger.info("[ICE] negotiating '"+getType()+"' media session");
	    		startSession();
			}
	    }
	    
	    /**
	     * Runs the channel swap for the media type; a false result sends ICE_FAIL and closes the
	     * session, while an exception is only logged and sends nothing.
	     */
	    public void sessionReady() {
	    	if (logger.isLoggable(Level.FINE))
	    		logger.fine("[ICE] '"+getType()+"' media session ready to use");

	    	if (logger.isLoggable(Level.FINE))
	    		dumpChannels();
	    	
	    	try {
				boolean result = false;
		    	if (getType().equals(AUDIO_MEDIA_TYPE)) {
		    		result = audioSessionReady(this);
		    	} else if (getType().equals(VIDEO_MEDIA_TYPE)) {
		    		result = videoSessionReady(this);
		    	} else if (logger.isLoggable(Level.FINE))
		    		logger.fine("[ICE] unknown '"+getType()+"' media session");
		    	
				if (result) {
					if (logger.isLoggable(Level.FINE))
						logger.fine("[ICE] '"+getType()+"' media session ready");
					sendNotification("ICE_READY " +
											encodeBase64(getType()));
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.fine("[ICE] '"+getType()+"' media session failed");
					sendNotification("ICE_FAIL " +
											encodeBase64(getType()));
					closeSession();
				}
	    	} catch (Exception e) {
	    		logger.severe("[ICE] error readying session '"+getType()+
	    						"'; EXCEPTION: "+e.getLocalizedMessage());
	    	}
	    }
	    
	    /**
	     * Negotiation failed locally, so the peer gets ICE_FAIL and the session is closed.
	     */
	    public void sessionFailed() {
	    	if (logger.isLoggable(Level.WARNING))
	    		logger.warning("[ICE] '"+getType()+"' media session negotiation failed");
			sendNotification("ICE_FAIL " +
									encodeBase64(getType()));
			closeSession();
	    }
	    
	    @Override
	    public void dataReceived(MediaSession mediaSession, int streamType, ByteBuffer data) {}
	    
		@Override
		public void mediaSessionReadyToUse(MediaSession session, Map<Integer, ? extends ICandidate> selectedCandidates, boolean controlling) {}	    
	}

	/**
	 * Only an enabled status on an IM connection counts: it sets _videoStarted and wakes a
	 * videoSessionReady waiting for it.
	 */
	public void videoStatus(boolean status) {
		if (logger.isLoggable(Level.INFO))
			logger.info("[ICE] video "+(status?"ENABLED":"DISABLED")+" ("+hashCode()+")");
		if (status && session instanceof IMSession) {
			if (logger.isLoggable(Level.FINE))
				dumpChannels();
			synchronized(_videoMutex) {
				_videoStarted = true;
				_videoMutex.notify();
			}
		}			
	}
	
	/**
	 * Starts the controller side for mediaType; without a STUN server only local interfaces are
	 * gathered. Session and negotiation timeouts from the preferences, in milliseconds, are copied
	 * into the session properties when present. The session is stored in _media before
	 * createSession, so the ICE_ACCEPT answering its offer can find it.
	 */
	public void startICE(String mediaType) {
		if (logger.isLoggable(Level.INFO))
			logger.info("[ICE] starting ICE for '"+mediaType+"' media session");
			InetSocketAddress stunServer = 
				session.getStunServer();
			if (stunServer == null && logger.isLoggable(Level.INFO))
				logger.info("[ICE] STUN server not configured; only local interfaces will be detected");

			if (logger.isLoggable(Level.INFO))
				logger.info("[ICE] creating '" + mediaType + "' media session");

			PhoneGridMediaSession media = new PhoneGridMediaSession(mediaType, stunServer);

			if (logger.isLoggable(Level.FINE))
				logger.fine("[ICE] '" + mediaType + "' media session ~ "+hashCode());

			//configuration file; units are milliseconds
			if (_pluginPrefs.contains(PREF_ICE_SESSION_TIMEOUT)) {
				Long timeout = _pluginPrefs.getLong(PREF_ICE_SESSION_TIMEOUT);
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] set '" + mediaType
								+ "' media session creation timeout to "
								+ timeout + "ms");
				media.getProperties().setProperty("iceSessionTimeout",
								new StringBuilder().append(timeout).toString());
			}
			if (_pluginPrefs.contains(PREF_ICE_NEGOTIATION_TIMEOUT)) {
				Long timeout = _pluginPrefs.getLong(PREF_ICE_NEGOTIATION_TIMEOUT);
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] set '" + mediaType
								+ "' media session negotiation timeout to "
								+ timeout + "ms");
				media.getProperties().setProperty("iceSessionNegotiationTimeout",
								new StringBuilder().append(timeout).toString());
			}
			_media.put(mediaType, media);
			media.createSession();
	}

	/**
	 * Non-controller side: tokens[1] is the Base64 media type and tokens[2] the Base64 SDP, both
	 * decoded with the default charset. The new session replaces any stored one of the same type
	 * and is created from the offer, after which sessionCreated sends ICE_ACCEPT.
	 */
	private void processIceOffer(String[] tokens) {
		String mediaType = new String(Base64.decode(tokens[1]));
		String sdp = new String(Base64.decode(tokens[2]));
		if (logger.isLoggable(Level.INFO))
			logger.info("[ICE] received OFFER for '"+mediaType+"' media session w/ SDP\n"+sdp);
				InetSocketAddress stunServer = 
					session.getStunServer();
				if (stunServer == null && logger.isLoggable(Level.INFO))
					logger.info("[ICE] STUN server not configured; only local interfaces will be detected");

				if (logger.isLoggable(Level.INFO))
					logger.info("[ICE] creating '" + mediaType
							+ "' media session w/ SDP\n" + sdp);

				PhoneGridMediaSession media = new PhoneGridMediaSession(mediaType, stunServer);

				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] '" + mediaType + "' media session ~ "+hashCode());

				_media.put(mediaType, media);
				media.createSession(sdp);
	}
	
	/**
	 * The controller continues negotiation with the peer's SDP; if no session of that type is
	 * stored, the peer gets ICE_FAIL.
	 */
	private void processIceAccept(String[] tokens) {
		String mediaType = new String(Base64.decode(tokens[1]));
		String sdp = new String(Base64.decode(tokens[2]));
		PhoneGridMediaSession media = _media.get(mediaType);
		if (logger.isLoggable(Level.INFO))
			logger.info("[ICE] '"+mediaType+"' media session ACCEPTED w/ SDP\n"+sdp);
		if (media != null) {
			// Activate ICE controller session with remote SDP...
			if (logger.isLoggable(Level.INFO))
				logger.info("[ICE] negotiating '"+mediaType+"' media session");
			media.startSession(sdp);
		} else {
			if (logger.isLoggable(Level.WARNING))
				logger.warning("[ICE] '"+mediaType+"' media session not found!");
			sendNotification("ICE_FAIL " +
									encodeBase64(mediaType));
		}
	}
	
	/**
	 * Only logged; local readiness is decided by this side's own sessionReady.
	 */
	private void processIceReady(String[] tokens) {
		String mediaType = new String(Base64.decode(tokens[1]));
		if (logger.isLoggable(Level.INFO))
			logger.info("[ICE] received '"+mediaType+"' media session ready indication");
	}
	
	/**
	 * Closes the stored session of that type but leaves it in _media. For video, a
	 * videoSessionReady waiting on _videoMutex is woken and returns false unless _videoStarted was
	 * set meanwhile.
	 */
	private void processIceFail(String[] tokens) {
		String mediaType = new String(Base64.decode(tokens[1]));
		logger.warning("[ICE] received '"+mediaType+"' media session failure indication");
		PhoneGridMediaSession media = _media.get(mediaType);
		if (media != null) {
			media.closeSession();
		}
		if (mediaType.equals(VIDEO_MEDIA_TYPE)) {
			logger.fine("[ICE] waiting for '"+mediaType+"' mutex");
			synchronized(_videoMutex) {
				logger.fine("[ICE] notify '"+mediaType+"' mutex");
				_videoMutex.notify();
			}
			logger.fine("[ICE] '"+mediaType+"' mutex notified");
		}
	}

	/**
	 * Waits under _audioMutex up to the audio timeout for _audioStarted; if the preference is
	 * unset, getLong gives 0 and wait(0) waits until notified. With a mixer, this user's channel
	 * comes from the current callers; without one, from ConfClient by conf ID. If the ICE session
	 * is still live and swapping is enabled, the channel stops listening, takes the RTP and RTCP
	 * sockets and restarts. Returns true only after a swap; any exception yields false.
	 */
	boolean audioSessionReady(PhoneGridMediaSession media) {
		boolean result = false;
		try {
			MixerController mixer = null;
			synchronized(_audioMutex) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] audio started? "+_audioStarted);
				if (!_audioStarted) {
					long timeout = _pluginPrefs.getLong(PREF_ICE_AUDIO_TIMEOUT);
					if (logger.isLoggable(Level.FINE))
						logger.fine("[ICE] waiting "+timeout+"ms for audio start notification");
					_audioMutex.wait(timeout);
					if (logger.isLoggable(Level.FINE))
						logger.fine("[ICE] audio started? "+_audioStarted);
					if (!_audioStarted) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] no audio start notification");
						return result;
					}
					if (logger.isLoggable(Level.FINE))
						dumpChannels();
				}
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] audio ready");
			}
			try {
				//grab the mixer for this user
				mixer = getMixer();
			} catch (Exception e) {}
			if (logger.isLoggable(Level.FINE))
				logger.fine("[ICE] mixer? "+(mixer!=null));
			if (mixer != null) {
				//by design the sender should have an active channel in some conference
				Caller [] callers = mixer.getCurrentCallers();
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] searching "+callers.length+
									" callers for "+user.getUserID());
				for (int i = 0; i < callers.length; i++) {
					if (callers[i].getUserID() == null) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] caller["+i+"] ID is null");
					} else if (callers[i].getChannel() == null) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] caller["+i+"] audio channel is null for "+
												callers[i].getUserID());
					} else {
						if (logger.isLoggable(Level.FINE))
							logger.fine("[ICE] audio channel "+callers[i].getChannel().getId()
											+" ~ "+callers[i].getUserID());
						if (user.getUserID().equals(callers[i].getUserID())) {
							if (logger.isLoggable(Level.FINE))
								logger.fine("[ICE] found audio channel for "+user.getUserID());
							_audioChannel = callers[i].getChannel();
							break;
						}
					}
				}
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] get audio channel for conference "+getConfID());
				// For P2P calls, get the audio channel
				_audioChannel = ConfClient.getChannel(getConfID());
			}
			// The ICE session may have been closed while this method waited, in which case nothing
			// is swapped.
			if (media.getSession() == null) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] session not longer valid");
				return result;
			}
			if (_audioChannel != null) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] replace audio channel "+_audioChannel.getId()+
									" for "+user.getUserID());
				// Retrieve RTP/RTCP datagram (UDP) sockets from 'media' session
				DatagramSocket rtpSocket = media.getSession().getDatagramSocket(RTP);
				DatagramSocket rtcpSocket = media.getSession().getDatagramSocket(RTCP);
				if (rtpSocket!=null && rtcpSocket!=null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("[ICE] replace audio channel w/ '"+media.getType()+
										"' media session RTP socket; local "+
										rtpSocket.getLocalSocketAddress()+", remote "+
										rtpSocket.getRemoteSocketAddress());
						logger.fine("[ICE] replace audio channel w/ '"+media.getType()+
										"' media session RTCP socket; local "+
										rtcpSocket.getLocalSocketAddress()+", remote "+
										rtcpSocket.getRemoteSocketAddress());
					}
					boolean swap = _pluginPrefs.getBoolean(PREF_ICE_AUDIO_SWAP);
					if (swap) {
						//stop, swap, and restart the current audio channel
						_audioChannel.stopListening();
						_audioChannel.setRtpSocket(rtpSocket);
						_audioChannel.setRtcpSocket(rtcpSocket);
						_audioChannel.startListening();
						result = true;
					} else if (logger.isLoggable(Level.WARNING))
    					logger.warning("[ICE] audio channel swapping disabled");
				} else if (logger.isLoggable(Level.FINE)) {
					if (rtpSocket==null)
						logger.fine("[ICE] invalid RTP socket for '"+
										media.getType()+"' media session");
					if (rtcpSocket==null)
						logger.fine("[ICE] invalid RTCP socket for '"+
										media.getType()+"' media session");
				}
			} else if (logger.isLoggable(Level.WARNING))
				logger.warning("[ICE] audio channel not found for "+user.getUserID());
		} catch (Exception e) {
			logger.severe("[ICE] error swapping audio channel; EXCEPTION: "+
							e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Same steps as audioSessionReady for the caller's video channel, except that the sockets are
	 * replaced without stopping or restarting the channel and the swap is gated by the video swap
	 * preference.
	 */
	boolean videoSessionReady(PhoneGridMediaSession media) {
		boolean result = false;
		try {
			MixerController mixer = null;
			synchronized(_videoMutex) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] video started? "+_videoStarted);
				if (!_videoStarted) {
					long timeout = _pluginPrefs.getLong(PREF_ICE_VIDEO_TIMEOUT);
					if (logger.isLoggable(Level.FINE))
						logger.fine("[ICE] waiting "+timeout+"ms for video start notification");
					_videoMutex.wait(timeout);
					if (logger.isLoggable(Level.FINE))
						logger.fine("[ICE] video started? "+_videoStarted);
					if (!_videoStarted) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] no video start notification");
						return result;
					}
					if (logger.isLoggable(Level.FINE))
						dumpChannels();
				}
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] video ready");
			}
			try {
				//grab the mixer for this user
				mixer = getMixer();
			} catch (Exception e) {}
			if (logger.isLoggable(Level.FINE))
				logger.fine("[ICE] mixer? "+(mixer!=null));
			if (mixer != null) {
				//by design the sender should have an active channel in some conference
				Caller [] callers = mixer.getCurrentCallers();
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] searching "+callers.length+
									" callers for "+user.getUserID());
				for (int i = 0; i < callers.length; i++) {
					if (callers[i].getUserID() == null) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] caller["+i+"] ID is null");
					} else if (callers[i].getVideoChannel() == null) {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] caller["+i+"] video channel is null for "+
												callers[i].getUserID());
					} else {
						if (logger.isLoggable(Level.FINE))
							logger.fine("[ICE] video channel "+callers[i].getVideoChannel().getChannelId()
											+" ~ "+callers[i].getUserID());
						if (callers[i].getUserID().equals(user.getUserID())) {
							if (logger.isLoggable(Level.FINE))
								logger.fine("[ICE] found video channel for "+user.getUserID());
							_videoChannel = (GIPSVideoChannelImpl) callers[i].getVideoChannel();
							break;
						}
					}
				}
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] get video channel for conference "+getConfID());
				// For P2P calls, get the video channel
				ConfClient cc = ConfClient.getConfClient(getConfID());
				_videoChannel = (GIPSVideoChannelImpl) cc.getVideoChannel();
			}
			if (media.getSession() == null) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] session not longer valid");
				return result;
			}
			if (_videoChannel != null) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("[ICE] replace video channel "+_videoChannel.getChannelId()
									+" for "+user.getUserID());
				//retrieve RTP/RTCP datagram (UDP) sockets from 'media' session
				DatagramSocket rtpSocket = media.getSession().getDatagramSocket(RTP);
				DatagramSocket rtcpSocket = media.getSession().getDatagramSocket(RTCP);
				if (rtpSocket!=null && rtcpSocket!=null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("[ICE] replace video channel w/ '"+media.getType()+
										"' media session RTP socket ");
						logger.fine("[ICE] replace video channel w/ '"+media.getType()+
										"' media session RTCP socket ");
					}
					boolean swap = _pluginPrefs.getBoolean(PREF_ICE_VIDEO_SWAP);
					if (swap) {
						//swap the sockets of the current video channel
						_videoChannel.setRtpSocket(rtpSocket);
						_videoChannel.setRtcpSocket(rtcpSocket);
						result = true;
					} else {
						if (logger.isLoggable(Level.WARNING))
							logger.warning("[ICE] video channel swapping disabled");
					}
				} else if (logger.isLoggable(Level.FINE)) {
					if (rtpSocket==null)
						logger.fine("[ICE] invalid RTP socket for '"+
										media.getType()+"' media session");
					if (rtcpSocket==null)
						logger.fine("[ICE] invalid RTCP socket for '"+
										media.getType()+"' media session");
				}
			} else if (logger.isLoggable(Level.WARNING)) {
				logger.warning("[ICE] video channel not found for "+user.getUserID());
			}
		} catch (Exception e) {
			logger.severe("[ICE] error swapping video channel; EXCEPTION: "+
							e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Builds one INFO log entry listing the session kind, the mixer's callers with their audio and
	 * video channel IDs, and the channels known to activeConf and to ConfClient; the callers here
	 * invoke it only when FINE logging is on.
	 */
	void dumpChannels() {
		String report = "";
		MixerController mc = null;
		report += "session: "+session.hashCode()+
				  " ("+(session instanceof IMSession?"IM":"local")+")\n";
		report += "conference ID: "+getConfID()+"\n";
		try {
			//grab the mixer for this user
			mc = getMixer();
		} catch (Exception e) {}
		report += "mixer: "+(mc!=null)+"\n";
		Caller [] cs = mc!=null?mc.getCurrentCallers():new Caller[0];
		report += (cs.length) + " current callers\n";
		for (int i = 0; i < cs.length; i++) {
			GIPSChannel audio = cs[i].getChannel();
			GIPSVideoChannel video = cs[i].getVideoChannel();
			report += "caller["+i+"]: "+cs[i].getUserID()+
					  ", audio channel "+(audio!=null?audio.getId():null)+
					  ", video channel "+(video!=null?video.getChannelId():null)+"\n";
		}
		report += "activeConf: "+activeConf+"\n";
		if (activeConf != null) {
			String id = activeConf.getConfID();
			report += "activeConf conference ID: "+id+"\n";
			GIPSChannel audio = ConfClient.getChannel(id);
			report += "activeConf audio channel: "+
						   (audio!=null?audio.getId():null)+"\n";
			GIPSVideoChannel video = activeConf.getConfClient().getVideoChannel();
			report += "activeConf video channel: "+
					       (video!=null?video.getChannelId():null)+"\n";
		}
		ConfClient cc = ConfClient.getConfClient(getConfID());
		report += "ConfClient for "+getConfID()+": "+cc+"\n";
		if (cc != null) {
			GIPSChannel audio = ConfClient.getChannel(getConfID());
			report += "ConfClient audio channel: "+
					       (audio!=null?audio.getId():null)+"\n";
			GIPSVideoChannel video = cc.getVideoChannel();
			report += "ConfClient video channel: "+
						   (video!=null?video.getChannelId():null)+"\n";
		}
		logger.info("audio/video channel details:\n"+report);
	}
	
	/**
	 * Resets the channel and start flag under the matching mutex and wakes a waiter, which then
	 * sees the flag false and returns without swapping; then closes and removes the stored session
	 * of that type.
	 */
	private void closeMediaSession(String mediaType) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("[ICE] closing '"+mediaType+"' media session ("+hashCode()+")");
		if (mediaType.equals(AUDIO_MEDIA_TYPE)) {
			synchronized(_audioMutex) {
				_audioChannel = null;
				_audioStarted = false;
				_audioMutex.notify();
			}
		} else if (mediaType.equals(VIDEO_MEDIA_TYPE)) {
			synchronized(_videoMutex) {
				_videoChannel = null;
				_videoStarted = false;
				_videoMutex.notify();
			}
		}
		if (_media.containsKey(mediaType)) {
			PhoneGridMediaSession media = _media.get(mediaType);
			if (media != null)
				media.closeSession();
			_media.remove(mediaType);
		} else if (logger.isLoggable(Level.FINE))
			logger.fine("[ICE] '"+mediaType+"' media session not found");
	}
}
