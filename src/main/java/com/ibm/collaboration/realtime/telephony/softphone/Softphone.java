/*
 * Acts as a SIP user agent over one UDP socket. register and unregister build a REGISTER and send
 * it through transact, retrying once with digest credentials when the registrar answers 401 or
 * 407. A daemon thread started by socket() reads every datagram: it hands each response to the
 * queue that transact left under its Call-ID and passes each request to serve, which keeps offered
 * calls in _calls by Call-ID. answer, hangUp and sendDtmf act on those calls, replying through
 * respond or sending in-dialog requests through request. Each step reaches the listeners as a
 * status string or a SoftphoneEvent, on whichever thread made it.
 */
package com.ibm.collaboration.realtime.telephony.softphone;

import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.softphone.strings.Messages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * The soft phone's SIP user agent: registers the phone's address (sip.user.name) with the
 * registrar named by sip.proxy.address ("host" or "host:port", port 5060 by default) over UDP,
 * answering a digest challenge with sip.auth.id and the password, and unregisters it again. All
 * goes through one socket, which the registered Contact names, so the calls the proxy offers
 * (INVITE) come to it: the phone keeps each by its Call-ID, answers it ({@link #answer}), sends
 * DTMF digits in it ({@link #sendDtmf}) and ends it ({@link #hangUp}), or the proxy does (BYE).
 * Its listeners get a {@link SoftphoneEvent} (call alerting, connected, disconnected; registered,
 * unregistered, registration failed) and a status line for each step. Audio and video of calls
 * belong to the media engine, which this build does not hold.
 */
public class Softphone {
	/**
	 * One generator shared by every instance for Call-IDs, Via branches, tags and SDP session
	 * numbers.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Matches name=value pairs in a digest challenge, quoted or not; a value stops at the first
	 * quote or comma, so realm="a,b" yields "a".
	 */
	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"?([^\",]*)\"?"); //$NON-NLS-1$
	/**
	 * Matches ;name=value header parameters; the value is a whole quoted string (quotes kept) or
	 * runs up to ;, comma, whitespace or >. For example, "<sip:a@h>;tag=9f" yields tag and 9f.
	 */
	private static final Pattern HEADER_PARAM = Pattern.compile(";\\s*([\\w.-]+)=(\"[^\"]*\"|[^;,\\s>]*)"); //$NON-NLS-1$

	/**
	 * Copy-on-write: the fire methods iterate a snapshot, so adding or removing a listener during
	 * delivery does not disturb it.
	 */
	private final List<SoftphoneListener> _listeners = new CopyOnWriteArrayList<SoftphoneListener>();
	/** registered address of record -> Call-ID of its registration */
	private final Map<String, String> _registrations = new HashMap<String, String>();
	/**
	 * REGISTER counter shared by all registrations; it is incremented only inside the synchronized
	 * buildRegister, so every request, including the authenticated retry, gets a new number.
	 */
	private int _cseq = 1;
	/**
	 * Set once by socket() and never replaced.
	 */
	private DatagramSocket _socket;
	/** Call-ID -> the responses for the request that waits for them */
	private final Map<String, BlockingQueue<String>> _transactions = new ConcurrentHashMap<String, BlockingQueue<String>>();
	/** Call-ID -> the calls offered to the phone (answered or not) */
	private final Map<String, Call> _calls = new ConcurrentHashMap<String, Call>();

	public void addSoftphoneListener(SoftphoneListener listener) {
		_listeners.add(listener);
	}

	public void removeSoftphoneListener(SoftphoneListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Synchronized because send updates this plain HashMap from the caller's thread.
	 */
	public synchronized boolean isRegistered(String addressOfRecord) {
		return _registrations.containsKey(addressOfRecord);
	}

	/** Registers sip.user.name for sip.register.expires seconds; true when the registrar said 2xx. */
	public boolean register(Properties props, String password) throws IOException {
		// Defaults to 1800 seconds; the text is copied into the Expires header as given.
		String expires = props.getProperty("sip.register.expires", "1800"); //$NON-NLS-1$ //$NON-NLS-2$
		return send(props, password, expires);
	}

	/** Removes the registration of sip.user.name (Expires: 0). */
	public boolean unregister(Properties props, String password) throws IOException {
		// "0" is also how send tells an unregister apart, so register with sip.register.expires=0
		// behaves exactly like this.
		return send(props, password, "0"); //$NON-NLS-1$
	}

	private boolean send(Properties props, String password, String expires) throws IOException {
		String aor = props.getProperty("sip.user.name"); //$NON-NLS-1$
		String proxy = props.getProperty("sip.proxy.address"); //$NON-NLS-1$
		if (aor == null || proxy == null)
			throw new IOException("sip.user.name and sip.proxy.address are needed"); //$NON-NLS-1$
		// A bare user@host gets the sip: scheme, which buildRegister relies on when it skips four
		// characters.
		if (!aor.startsWith("sip:")) //$NON-NLS-1$
			aor = "sip:" + aor; //$NON-NLS-1$
		proxy = proxy.split(";")[0]; // its parameters (";transport=UDP"): the phone speaks UDP //$NON-NLS-1$
		String host = proxy;
		int port = 5060;
		// For example, "reg.local:5070" gives host reg.local and port 5070; a colon at index 0 is
		// not taken as a separator, and a non-numeric port throws NumberFormatException.
		int colon = proxy.lastIndexOf(':');
		if (colon > 0) {
			host = proxy.substring(0, colon);
			port = Integer.parseInt(proxy.substring(colon + 1));
		}
		// The request URI is the domain of the address of record: "sip:user@domain" gives
		// "sip:domain".
		String requestUri = "sip:" + aor.substring(aor.indexOf('@') + 1); //$NON-NLS-1$
		boolean unregister = "0".equals(expires); //$NON-NLS-1$
		String callId;
		// One Call-ID per address of record, so refreshes and the unregister continue the same
		// registration.
		synchronized (this) {
			callId = _registrations.get(aor);
		}
		// First registration of this address: a fresh Call-ID of random hex digits followed by
		// "@softphone".
		if (callId == null)
			callId = Long.toHexString(RANDOM.nextLong()) + "@softphone"; //$NON-NLS-1$
		// Milliseconds that transact waits for a final response in each round; 5000 by default.
		int timeout = Integer.parseInt(props.getProperty("sip.register.timeout", "5000")); //$NON-NLS-1$ //$NON-NLS-2$

		InetAddress address = InetAddress.getByName(host);
		String authorization = null;
		String[] status = null;
		// At most two rounds: the first without credentials, the second only after a 401 or 407
		// that carried a challenge. A second challenge ends the loop with that status, so rejected
		// credentials are never retried.
		for (int attempt = 0; attempt < 2; attempt++) {
			String request = buildRegister(requestUri, aor, callId, expires, authorization, address);
			// The request's own CSeq is passed so transact can skip responses to an earlier
			// REGISTER of the same Call-ID, such as a late 401 to CSeq 3 while CSeq 4 waits.
			String response = transact(callId, header(request, "CSeq"), request, address, port, timeout); //$NON-NLS-1$
			// No final response in time is reported as 408.
			if (response == null) {
				status = new String[] { "408", "Request Timeout" }; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			status = statusOf(response);
			// A 407 comes from a proxy and carries Proxy-Authenticate; any other status is looked
			// up under WWW-Authenticate.
			String challenge = header(response, status[0].equals("407") ? "Proxy-Authenticate" : "WWW-Authenticate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The answer header mirrors the challenge. The digest username is sip.auth.id, or else
			// the AOR with its sip: prefix.
			if ((status[0].equals("401") || status[0].equals("407")) && challenge != null && authorization == null) //$NON-NLS-1$ //$NON-NLS-2$
				authorization = (status[0].equals("407") ? "Proxy-Authorization: " : "Authorization: ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ digest(challenge, props.getProperty("sip.auth.id", aor), password, requestUri); //$NON-NLS-1$
			else
				break;
		}
		// Any 2xx is success; status is set on every path, because the loop body runs at least
		// once.
		boolean ok = status[0].startsWith("2"); //$NON-NLS-1$
		// A failed REGISTER leaves the map unchanged, so after a failed refresh the earlier
		// Call-ID is kept and isRegistered still answers true.
		synchronized (this) {
			if (ok && !unregister)
				_registrations.put(aor, callId);
			else if (ok)
				_registrations.remove(aor);
		}
		// A successful unregister sends no status line, only the event below.
		if (ok && !unregister)
			fireStatus(NLS.bind(Messages.sucessfully_registered, aor));
		else if (!ok)
			fireStatus(NLS.bind(Messages.registration_failed, new Object[] { status[0], status[1], callId }));
		// Failure wins over the Expires test. The event's data is the final status, e.g. "200 OK"
		// or "408 Request Timeout".
		int type = !ok ? SoftphoneEvent.PHONE_REGISTRATION_FAILED
				: unregister ? SoftphoneEvent.PHONE_UNREGISTERED : SoftphoneEvent.PHONE_REGISTERED;
		firePhoneEvent(new SoftphoneEvent(this, type, callId, aor, requestUri, aor, status[0] + " " + status[1])); //$NON-NLS-1$
		return ok;
	}

	/** The phone's one SIP socket (any address, a port of the system's choosing), opened with its receiving thread on first use. */
	private synchronized DatagramSocket socket() throws IOException {
		// Synchronized so two first callers cannot open two sockets with two receiving threads.
		if (_socket == null) {
			final DatagramSocket socket = new DatagramSocket();
			Thread receiver = new Thread("Softphone SIP " + socket.getLocalPort()) { //$NON-NLS-1$
				public void run() {
					receive(socket);
				}
			};
			// Daemon, so the thread blocked in receive does not keep the JVM alive.
			receiver.setDaemon(true);
			receiver.start();
			_socket = socket;
		}
		return _socket;
	}

	/** "host:port" of the phone's socket as the requests and the Contact name it, for the peer. */
	private String localAddress(InetAddress peer) throws IOException {
		return hostTowards(peer) + ":" + socket().getLocalPort(); //$NON-NLS-1$
	}

	/** The address of this host on the way to the peer (loopback for a peer on this host). */
	private static String hostTowards(InetAddress peer) throws IOException {
		// Connecting a UDP socket sends nothing; it only makes the system choose the local address
		// of the route to the peer, and port 5060 merely completes that destination.
		try (DatagramSocket probe = new DatagramSocket()) {
			probe.connect(new InetSocketAddress(peer, 5060));
			return probe.getLocalAddress().getHostAddress();
		}
	}

	private void send(String message, InetAddress address, int port) throws IOException {
		// UTF-8 bytes, the same unit in which withBody counts Content-Length.
		byte[] out = message.getBytes(StandardCharsets.UTF_8);
		socket().send(new DatagramPacket(out, out.length, address, port));
	}

	/**
	 * Sends a request and waits for its final response (the provisional ones and the answers to
	 * another request of the same Call-ID are passed over); null when none came in time.
	 */
	private String transact(String callId, String cseq, String request, InetAddress address, int port, int timeout)
			throws IOException {
		// Registered before sending, so a response that arrives right after send still finds its
		// queue.
		BlockingQueue<String> responses = new LinkedBlockingQueue<String>();
		// Keyed by Call-ID alone: a second transaction on the same Call-ID replaces this queue
		// until one of them removes it.
		_transactions.put(callId, responses);
		try {
			send(request, address, port);
			long end = System.currentTimeMillis() + timeout;
			// The wait shrinks with each message taken: with 5000 ms and a 100 Trying after 300
			// ms, the next poll waits about 4700 ms.
			for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
				String response = responses.poll(left, TimeUnit.MILLISECONDS);
				if (response == null)
					break;
				String responseCSeq = header(response, "CSeq"); //$NON-NLS-1$
				// Taken when final (not 1xx) and its CSeq, with whitespace runs folded to one
				// space, equals the request's; a response without CSeq is taken too.
				if (!statusOf(response)[0].startsWith("1") //$NON-NLS-1$
						&& (responseCSeq == null || responseCSeq.replaceAll("\\s+", " ").equals(cseq))) //$NON-NLS-1$ //$NON-NLS-2$
					return response;
			}
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			// Always removed, so responses arriving later find no queue and are only reported.
			_transactions.remove(callId);
		}
	}

	/** The receiving thread: responses go to the request that waits for them, requests are served. */
	private void receive(DatagramSocket socket) {
		// One buffer, reused: each packet becomes a String before the next receive overwrites it;
		// 65535 bytes holds any UDP datagram.
		byte[] in = new byte[65535];
		// The loop ends when the socket closes, because receive then throws and the thread
		// returns.
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(in, in.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			String message = new String(in, 0, packet.getLength(), StandardCharsets.UTF_8);
			// A failure while handling one message is logged, and the loop goes on with the next.
			try {
				String callId = header(message, "Call-ID"); //$NON-NLS-1$
				if (message.startsWith("SIP/")) { //$NON-NLS-1$
					String[] status = statusOf(message);
					fireStatus(NLS.bind(Messages.received_response, new Object[] { status[0], status[1], callId }));
					// Responses without a Call-ID, or with no request waiting, are only reported.
					BlockingQueue<String> waiting = callId == null ? null : _transactions.get(callId);
					if (waiting != null)
						waiting.add(message);
				} else
					serve(message, callId, packet.getAddress(), packet.getPort());
			} catch (Exception e) {
				LoggingUtil.LOGGER.log(Level.WARNING, e.toString(), e);
			}
		}
	}

	/** Serves a request of the proxy: a call offered (INVITE), its ACK, CANCEL and BYE, INFO and OPTIONS. */
	private void serve(String request, String callId, InetAddress address, int port) throws IOException {
		// The method is the text before the first space; without a space it is empty and ends in
		// 481 (unknown call) or 501.
		String method = request.substring(0, Math.max(0, request.indexOf(' ')));
		fireStatus(NLS.bind(Messages.received_request, method, callId));
		Call call = callId == null ? null : _calls.get(callId);
		// A repeated or new INVITE in a known call gets the same tag and session description once
		// answered; before that it gets no reply.
		if ("INVITE".equals(method) && call != null) { //$NON-NLS-1$
			if (call.answered) // a new offer in the call: the same answer
				respond(request, call.localTag, "200 OK", call, address, port); //$NON-NLS-1$
		} else if ("INVITE".equals(method)) { //$NON-NLS-1$
			// A new offer is stored and announced as alerting; no response goes out until answer
			// or hangUp.
			call = new Call(request, address, port);
			_calls.put(callId, call);
			firePhoneEvent(new SoftphoneEvent(this, SoftphoneEvent.CALL_ALERTING, callId, uriOf(call.local), uriOf(call.remote),
					uriOf(call.remote), parameters(request, callId)));
		} else if ("ACK".equals(method)) { //$NON-NLS-1$
			// Only the first ACK after answer connects the call; repeated ACKs, or ACKs before
			// answering, change nothing.
			if (call != null && call.answered && !call.connected) {
				call.connected = true;
				fireStatus(NLS.bind(Messages.call_established, callId));
				fireCallEvent(SoftphoneEvent.CALL_CONNECTED, call, null);
			}
		} else if (call == null && !"OPTIONS".equals(method)) //$NON-NLS-1$
			respond(request, null, "481 Call/Transaction Does Not Exist", null, address, port); //$NON-NLS-1$
		else if ("CANCEL".equals(method) || "BYE".equals(method)) { //$NON-NLS-1$ //$NON-NLS-2$
			// call is non-null here, because a CANCEL or BYE for an unknown Call-ID has already
			// been answered 481.
			boolean cancel = "CANCEL".equals(method); //$NON-NLS-1$
			// Once the call is answered, CANCEL no longer applies, and the remote side must send
			// BYE.
			if (cancel && call.answered) {
				respond(request, null, "481 Call/Transaction Does Not Exist", null, address, port); //$NON-NLS-1$
				return;
			}
			// The CANCEL or BYE is confirmed first; for CANCEL the pending INVITE is then closed
			// with 487, sent to the INVITE's own source.
			respond(request, call.localTag, "200 OK", null, address, port); //$NON-NLS-1$
			if (cancel)
				respond(call.invite, call.localTag, "487 Request Terminated", null, call.address, call.port); //$NON-NLS-1$
			// Forgotten before listeners hear of it; the event's data is the method name, CANCEL
			// or BYE.
			_calls.remove(callId);
			fireStatus(NLS.bind(cancel ? Messages.cancelling_call : Messages.call_ended_remote, callId));
			fireCallEvent(SoftphoneEvent.CALL_DISCONNECTED, call, method);
		} else if ("INFO".equals(method) || "OPTIONS".equals(method)) //$NON-NLS-1$ //$NON-NLS-2$
			respond(request, call == null ? null : call.localTag, "200 OK", null, address, port); //$NON-NLS-1$
		else
			respond(request, null, "501 Not Implemented", null, address, port); //$NON-NLS-1$
	}

	/** Answers a call offered: 200 OK with the phone's session description; the proxy's ACK connects it. */
	public void answer(String callId) throws IOException {
		Call call = call(callId);
		// Set before the 200 goes out, so an ACK that arrives at once finds the call answered;
		// calling answer again resends the 200.
		call.answered = true;
		respond(call.invite, call.localTag, "200 OK", call, call.address, call.port); //$NON-NLS-1$
		fireStatus(NLS.bind(Messages.waiting_for_ack, callId));
	}

	/** Ends a call: BYE once it was answered, else the offer is declined (603); the call is forgotten. */
	public void hangUp(String callId) throws IOException {
		// Removed before signalling, so a BYE or CANCEL from the remote side in the meantime gets
		// 481.
		Call call = call(callId);
		_calls.remove(callId);
		// An answered call is ended by a BYE in its dialog, and no reply to it is awaited; an
		// unanswered offer is refused on its INVITE.
		if (call.answered)
			request(call, "BYE", null, null); //$NON-NLS-1$
		else
			respond(call.invite, call.localTag, "603 Decline", null, call.address, call.port); //$NON-NLS-1$
		fireStatus(NLS.bind(Messages.call_ended_local, callId));
		fireCallEvent(SoftphoneEvent.CALL_DISCONNECTED, call, null);
	}

	/** Sends a DTMF digit (0-9, *, #, A-D) in a connected call as a SIP INFO (application/dtmf-relay). */
	public void sendDtmf(String callId, char digit) throws IOException {
		Call call = call(callId);
		// Only a call whose ACK has arrived can carry INFO.
		if (!call.connected)
			throw new IOException("The call is not connected: " + callId); //$NON-NLS-1$
		// For example, digit 5 gives the body "Signal=5" and "Duration=160"; the digit is sent as
		// given.
		request(call, "INFO", "application/dtmf-relay", "Signal=" + digit + "\r\nDuration=160\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Throws instead of returning null, so the public call methods fail with IOException for a
	 * null or unknown Call-ID.
	 */
	private Call call(String callId) throws IOException {
		Call call = callId == null ? null : _calls.get(callId);
		if (call == null)
			throw new IOException("No such call: " + callId); //$NON-NLS-1$
		return call;
	}

	/** A request in the call's dialog; it goes to the proxy the call came from. */
	private void request(Call call, String method, String contentType, String body) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Addressed to the remote Contact (target), but sent to the address and port the INVITE
		// came from.
		sb.append(method).append(' ').append(call.target).append(" SIP/2.0\r\n"); //$NON-NLS-1$
		sb.append("Via: SIP/2.0/UDP ").append(localAddress(call.address)).append(";branch=z9hG4bK").append(Long.toHexString(RANDOM.nextLong())).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("Max-Forwards: 70\r\n"); //$NON-NLS-1$
		// The phone is the From of its own requests, with the tag its responses put on the To, so
		// the remote side matches the dialog.
		sb.append("From: ").append(call.local).append(";tag=").append(call.localTag).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("To: ").append(call.remote).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Call-ID: ").append(call.callId).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Dialog CSeq starts at 1 and is separate from the REGISTER counter.
		sb.append("CSeq: ").append(call.nextCSeq()).append(' ').append(method).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		send(withBody(sb, contentType, body), call.address, call.port);
	}

	/** A response to a request: its Via, From, Call-ID and CSeq, its To with the phone's tag; the call's session description when a call is given. */
	private void respond(String request, String tag, String status, Call sdpOf, InetAddress address, int port) throws IOException {
		StringBuilder sb = new StringBuilder("SIP/2.0 ").append(status).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Copies Via, From, To, Call-ID and CSeq in the request's order and drops every other
		// header; To gets the phone's tag unless it already has one.
		for (String line : headers(request)) {
			String name = line.substring(0, line.indexOf(':')).trim();
			if (name.equalsIgnoreCase("To") && tag != null && !line.contains(";tag=")) //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(line).append(";tag=").append(tag).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			else if (name.matches("(?i)Via|From|To|Call-ID|CSeq")) //$NON-NLS-1$
				sb.append(line).append("\r\n"); //$NON-NLS-1$
		}
		String body = null;
		if (sdpOf != null) {
			String user = uriOf(sdpOf.local);
			// User part of the phone's URI: "sip:user@host" gives "user"; without an '@' the max
			// keeps the end at the start, and the user is empty.
			user = user.substring(user.indexOf(':') + 1, Math.max(user.indexOf(':') + 1, user.indexOf('@')));
			sb.append("Contact: <sip:").append(user).append('@').append(localAddress(address)).append(">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			// The offered audio port is the socket port rounded down to even, plus 2: ports 50000
			// and 50001 both give 50002.
			String host = hostTowards(address);
			// no media engine: the audio port is offered, no RTP flows
			body = "v=0\r\no=- " + sdpOf.session + " 1 IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "m=audio " + ((socket().getLocalPort() & ~1) + 2) + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// status must be a three-digit code, a space and a reason, such as "200 OK", since it is
		// cut at characters 3 and 4.
		fireStatus(NLS.bind(Messages.sending_response, new Object[] { status.substring(0, 3), status.substring(4), header(request, "Call-ID") })); //$NON-NLS-1$
		send(withBody(sb, body == null ? null : "application/sdp", body), address, port); //$NON-NLS-1$
	}

	private static String withBody(StringBuilder sb, String contentType, String body) {
		if (contentType != null)
			sb.append("Content-Type: ").append(contentType).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Counted in UTF-8 bytes to match send; with no body it is 0, and Content-Type appears
		// only when given.
		int length = body == null ? 0 : body.getBytes(StandardCharsets.UTF_8).length;
		sb.append("Content-Length: ").append(length).append("\r\n\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return body == null ? sb.toString() : sb.append(body).toString();
	}

	/** The header lines of a message, after its first line. */
	private static List<String> headers(String message) {
		// Only the text before the blank line is searched, so body lines containing a colon are
		// never taken as headers.
		int end = message.indexOf("\r\n\r\n"); //$NON-NLS-1$
		String[] lines = (end < 0 ? message : message.substring(0, end)).split("\r\n"); //$NON-NLS-1$
		List<String> headers = new ArrayList<String>();
		// Starts at 1 to skip the request or status line; lines whose first colon is missing or at
		// index 0 are dropped.
		for (int i = 1; i < lines.length; i++)
			if (lines[i].indexOf(':') > 0)
				headers.add(lines[i]);
		return headers;
	}

	/** A request's headers by name and the parameters they carry (name=value after a ';'), with "callId". */
	private static HashMap<String, String> parameters(String request, String callId) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (String line : headers(request)) {
			// A repeated header keeps its last line, but parameters only fill free keys, so the
			// first tag seen, from whichever header comes first, wins.
			String value = line.substring(line.indexOf(':') + 1).trim();
			data.put(line.substring(0, line.indexOf(':')).trim(), value);
			Matcher m = HEADER_PARAM.matcher(value);
			while (m.find())
				data.putIfAbsent(m.group(1), m.group(2));
		}
		// Put last, so "callId" always holds the Call-ID passed in.
		data.put("callId", callId); //$NON-NLS-1$
		return data;
	}

	/** The URI of a From, To or Contact value: "Bob <sip:b@h>;tag=1" gives "sip:b@h". */
	static String uriOf(String value) {
		// A bracketed URI wins; otherwise the text before the first ';' is used, so
		// "sip:b@h;tag=1" gives "sip:b@h". A '<' without '>' makes substring throw.
		int open = value.indexOf('<');
		if (open >= 0)
			return value.substring(open + 1, value.indexOf('>', open));
		int semicolon = value.indexOf(';');
		return (semicolon < 0 ? value : value.substring(0, semicolon)).trim();
	}

	private void fireCallEvent(int type, Call call, Object data) {
		firePhoneEvent(new SoftphoneEvent(this, type, call.callId, uriOf(call.local), uriOf(call.remote), uriOf(call.remote), data));
	}

	/** A call the proxy offered, and the dialog it opened (the phone's side is the To of the INVITE). */
	private static class Call {
		final String invite;
		final String callId;
		final InetAddress address;
		final int port;
		/**
		 * Chosen once per call, so every response and request in the dialog carries the same tag.
		 */
		final String localTag = Integer.toHexString(RANDOM.nextInt());
		/**
		 * SDP origin session number, fixed for the call, so a repeated 200 offers the same
		 * session.
		 */
		final long session = Math.abs(RANDOM.nextInt());
		/** To and From of the INVITE: the phone's party and the remote party (with its tag) */
		final String local;
		final String remote;
		/** where the dialog's requests are addressed: the INVITE's Contact, else its From */
		final String target;
		/**
		 * Per-dialog counter: the phone's first BYE or INFO in the call gets 1.
		 */
		private int _cseq = 1;
		/**
		 * volatile: answer writes these flags on the caller's thread, and serve reads them on the
		 * receiving thread.
		 */
		volatile boolean answered;
		volatile boolean connected;

		Call(String invite, InetAddress address, int port) {
			this.invite = invite;
			this.address = address;
			this.port = port;
			// Header values are kept whole, with display names and parameters, and uriOf strips
			// them where only the URI is needed; a missing header leaves the field null.
			callId = header(invite, "Call-ID"); //$NON-NLS-1$
			local = header(invite, "To"); //$NON-NLS-1$
			remote = header(invite, "From"); //$NON-NLS-1$
			String contact = header(invite, "Contact"); //$NON-NLS-1$
			// The Contact, the remote side's own address, is preferred, with From as the fallback.
			target = uriOf(contact != null ? contact : remote);
		}

		synchronized int nextCSeq() {
			return _cseq++;
		}
	}

	/**
	 * Synchronized so _cseq increments safely across concurrent register calls.
	 */
	private synchronized String buildRegister(String requestUri, String aor, String callId, String expires,
			String authorization, InetAddress address) throws IOException {
		String local = localAddress(address);
		// User part between "sip:" and '@': "sip:user@domain" gives "user"; with no '@' the rest
		// of the AOR is taken.
		String user = aor.substring(4, aor.indexOf('@') > 0 ? aor.indexOf('@') : aor.length());
		StringBuilder sb = new StringBuilder();
		sb.append("REGISTER ").append(requestUri).append(" SIP/2.0\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Via: SIP/2.0/UDP ").append(local).append(";branch=z9hG4bK").append(Long.toHexString(RANDOM.nextLong())).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("Max-Forwards: 70\r\n"); //$NON-NLS-1$
		// A new From tag on every REGISTER, retries included.
		sb.append("From: <").append(aor).append(">;tag=").append(Integer.toHexString(RANDOM.nextInt())).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("To: <").append(aor).append(">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Call-ID: ").append(callId).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("CSeq: ").append(_cseq++).append(" REGISTER\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Contact: <sip:").append(user).append('@').append(local).append(">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Expires: ").append(expires).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (authorization != null)
			sb.append(authorization).append("\r\n"); //$NON-NLS-1$
		sb.append("Content-Length: 0\r\n\r\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/** The code and reason of a response's status line, e.g. {"401", "Unauthorized"}. */
	static String[] statusOf(String response) {
		// Without a line break the line is empty and the 500 pair below is returned.
		String line = response.substring(0, Math.max(0, response.indexOf("\r\n"))); //$NON-NLS-1$
		String[] parts = line.split(" ", 3); //$NON-NLS-1$
		if (parts.length < 2 || !parts[0].startsWith("SIP/")) //$NON-NLS-1$
			return new String[] { "500", "Malformed response" }; //$NON-NLS-1$ //$NON-NLS-2$
		// split with limit 3 keeps the reason's spaces: "SIP/2.0 486 Busy Here" gives {"486",
		// "Busy Here"}.
		return new String[] { parts[1], parts.length > 2 ? parts[2] : "" }; //$NON-NLS-1$
	}

	static String header(String message, String name) {
		// Scans the whole message, body included, and returns the first line whose name matches
		// case-insensitively, trimmed; null when none does.
		for (String line : message.split("\r\n")) { //$NON-NLS-1$
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	/** The digest credentials (RFC 2617, no qop) that answer a challenge for REGISTER. */
	static String digest(String challenge, String userName, String password, String uri) {
		Map<String, String> params = new HashMap<String, String>();
		// Names are lower-cased and values kept; a missing realm or nonce is joined into the
		// strings as the text "null".
		Matcher m = PARAM.matcher(challenge);
		while (m.find())
			params.put(m.group(1).toLowerCase(), m.group(2));
		String realm = params.get("realm"); //$NON-NLS-1$
		String nonce = params.get("nonce"); //$NON-NLS-1$
		// HA1 = MD5(user:realm:password), HA2 = MD5(REGISTER:uri), response = MD5(HA1:nonce:HA2);
		// a null password counts as empty.
		String ha1 = md5(userName + ":" + realm + ":" + (password == null ? "" : password)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String ha2 = md5("REGISTER:" + uri); //$NON-NLS-1$
		return "Digest username=\"" + userName + "\", realm=\"" + realm + "\", nonce=\"" + nonce //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\", uri=\"" + uri + "\", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\", algorithm=MD5"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each byte as two lower-case hex digits, so the result is always 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) //$NON-NLS-1$
				sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this path is not expected to be
			// taken.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Listeners run on the calling thread. Their exceptions reach an API caller, but on the
	 * receiving thread they are logged by receive.
	 */
	protected void firePhoneEvent(SoftphoneEvent event) {
		for (SoftphoneListener l : _listeners)
			l.phoneEventReceived(event);
	}

	protected void fireMediaEvent(MediaEvent event) {
		for (SoftphoneListener l : _listeners)
			l.mediaEventReceived(event);
	}

	/**
	 * Delivers each status line in listener order, synchronously, like the event methods above.
	 */
	protected void fireStatus(String status) {
		for (SoftphoneListener l : _listeners)
			l.phoneStatusReceived(status);
	}
}
