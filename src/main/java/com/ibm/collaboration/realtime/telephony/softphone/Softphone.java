package com.ibm.collaboration.realtime.telephony.softphone;

import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.softphone.strings.Messages;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * The soft phone's SIP user agent: registers the phone's address (sip.user.name) with the
 * registrar named by sip.proxy.address ("host" or "host:port", port 5060 by default) over UDP,
 * answering a digest challenge with sip.auth.id and the password, and unregisters it again. Its
 * listeners get a {@link SoftphoneEvent} (registered, unregistered, registration failed) and a
 * status line for each step. Audio and video of calls belong to the media engine, which this
 * build does not hold.
 */
public class Softphone {
	private static final Random RANDOM = new Random();
	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"?([^\",]*)\"?"); //$NON-NLS-1$

	private final List<SoftphoneListener> _listeners = new CopyOnWriteArrayList<SoftphoneListener>();
	/** registered address of record -> Call-ID of its registration */
	private final Map<String, String> _registrations = new HashMap<String, String>();
	private int _cseq = 1;

	public void addSoftphoneListener(SoftphoneListener listener) {
		_listeners.add(listener);
	}

	public void removeSoftphoneListener(SoftphoneListener listener) {
		_listeners.remove(listener);
	}

	public synchronized boolean isRegistered(String addressOfRecord) {
		return _registrations.containsKey(addressOfRecord);
	}

	/** Registers sip.user.name for sip.register.expires seconds; true when the registrar said 2xx. */
	public boolean register(Properties props, String password) throws IOException {
		String expires = props.getProperty("sip.register.expires", "1800"); //$NON-NLS-1$ //$NON-NLS-2$
		return send(props, password, expires);
	}

	/** Removes the registration of sip.user.name (Expires: 0). */
	public boolean unregister(Properties props, String password) throws IOException {
		return send(props, password, "0"); //$NON-NLS-1$
	}

	private boolean send(Properties props, String password, String expires) throws IOException {
		String aor = props.getProperty("sip.user.name"); //$NON-NLS-1$
		String proxy = props.getProperty("sip.proxy.address"); //$NON-NLS-1$
		if (aor == null || proxy == null)
			throw new IOException("sip.user.name and sip.proxy.address are needed"); //$NON-NLS-1$
		if (!aor.startsWith("sip:")) //$NON-NLS-1$
			aor = "sip:" + aor; //$NON-NLS-1$
		String host = proxy;
		int port = 5060;
		int colon = proxy.lastIndexOf(':');
		if (colon > 0) {
			host = proxy.substring(0, colon);
			port = Integer.parseInt(proxy.substring(colon + 1));
		}
		String requestUri = "sip:" + aor.substring(aor.indexOf('@') + 1); //$NON-NLS-1$
		boolean unregister = "0".equals(expires); //$NON-NLS-1$
		String callId;
		synchronized (this) {
			callId = _registrations.get(aor);
		}
		if (callId == null)
			callId = Long.toHexString(RANDOM.nextLong()) + "@softphone"; //$NON-NLS-1$
		int timeout = Integer.parseInt(props.getProperty("sip.register.timeout", "5000")); //$NON-NLS-1$ //$NON-NLS-2$

		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			String authorization = null;
			String[] status = null;
			for (int attempt = 0; attempt < 2; attempt++) {
				String request = buildRegister(requestUri, aor, callId, expires, socket, authorization);
				byte[] out = request.getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(out, out.length, address, port));
				byte[] in = new byte[8192];
				DatagramPacket reply = new DatagramPacket(in, in.length);
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException e) {
					status = new String[] { "408", "Request Timeout" }; //$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
				String response = new String(in, 0, reply.getLength(), StandardCharsets.UTF_8);
				status = statusOf(response);
				fireStatus(NLS.bind(Messages.received_response, new Object[] { status[0], status[1], callId }));
				String challenge = header(response, status[0].equals("407") ? "Proxy-Authenticate" : "WWW-Authenticate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if ((status[0].equals("401") || status[0].equals("407")) && challenge != null && authorization == null) //$NON-NLS-1$ //$NON-NLS-2$
					authorization = (status[0].equals("407") ? "Proxy-Authorization: " : "Authorization: ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ digest(challenge, props.getProperty("sip.auth.id", aor), password, requestUri); //$NON-NLS-1$
				else
					break;
			}
			boolean ok = status[0].startsWith("2"); //$NON-NLS-1$
			synchronized (this) {
				if (ok && !unregister)
					_registrations.put(aor, callId);
				else if (ok)
					_registrations.remove(aor);
			}
			if (ok && !unregister)
				fireStatus(NLS.bind(Messages.sucessfully_registered, aor));
			else if (!ok)
				fireStatus(NLS.bind(Messages.registration_failed, new Object[] { status[0], status[1], callId }));
			int type = !ok ? SoftphoneEvent.PHONE_REGISTRATION_FAILED
					: unregister ? SoftphoneEvent.PHONE_UNREGISTERED : SoftphoneEvent.PHONE_REGISTERED;
			firePhoneEvent(new SoftphoneEvent(this, type, callId, aor, requestUri, aor, status[0] + " " + status[1])); //$NON-NLS-1$
			return ok;
		} finally {
			socket.close();
		}
	}

	private synchronized String buildRegister(String requestUri, String aor, String callId, String expires,
			DatagramSocket socket, String authorization) throws IOException {
		String local = InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort(); //$NON-NLS-1$
		String user = aor.substring(4, aor.indexOf('@') > 0 ? aor.indexOf('@') : aor.length());
		StringBuilder sb = new StringBuilder();
		sb.append("REGISTER ").append(requestUri).append(" SIP/2.0\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Via: SIP/2.0/UDP ").append(local).append(";branch=z9hG4bK").append(Long.toHexString(RANDOM.nextLong())).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("Max-Forwards: 70\r\n"); //$NON-NLS-1$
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
		String line = response.substring(0, Math.max(0, response.indexOf("\r\n"))); //$NON-NLS-1$
		String[] parts = line.split(" ", 3); //$NON-NLS-1$
		if (parts.length < 2 || !parts[0].startsWith("SIP/")) //$NON-NLS-1$
			return new String[] { "500", "Malformed response" }; //$NON-NLS-1$ //$NON-NLS-2$
		return new String[] { parts[1], parts.length > 2 ? parts[2] : "" }; //$NON-NLS-1$
	}

	static String header(String message, String name) {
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
		Matcher m = PARAM.matcher(challenge);
		while (m.find())
			params.put(m.group(1).toLowerCase(), m.group(2));
		String realm = params.get("realm"); //$NON-NLS-1$
		String nonce = params.get("nonce"); //$NON-NLS-1$
		String ha1 = md5(userName + ":" + realm + ":" + (password == null ? "" : password)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String ha2 = md5("REGISTER:" + uri); //$NON-NLS-1$
		return "Digest username=\"" + userName + "\", realm=\"" + realm + "\", nonce=\"" + nonce //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\", uri=\"" + uri + "\", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\", algorithm=MD5"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) //$NON-NLS-1$
				sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void firePhoneEvent(SoftphoneEvent event) {
		for (SoftphoneListener l : _listeners)
			l.phoneEventReceived(event);
	}

	protected void fireMediaEvent(MediaEvent event) {
		for (SoftphoneListener l : _listeners)
			l.mediaEventReceived(event);
	}

	protected void fireStatus(String status) {
		for (SoftphoneListener l : _listeners)
			l.phoneStatusReceived(status);
	}
}
