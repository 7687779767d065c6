/*
 * Runs a minimal SIP registrar on a loopback UDP socket in a daemon thread, recording every
 * request and answering each with answer. The soft phone is then registered and unregistered
 * against it, which checks the digest exchange and the Expires values, and fails against a wrong
 * password or a socket that never replies. Another test binds a registrar to a non-loopback
 * address to check the Contact header, and a last one expects calls to be refused without a media
 * engine.
 */
package com.ibm.collaboration.realtime.telephony.mfw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.mfw.dto.SIPProperties;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The soft phone registers its account with a SIP registrar (a small digest-checking
 * registrar on loopback), a wrong password and an absent registrar are failures, and calls are
 * refused without a media engine.
 */
public class SoftphoneRegistrationTest {
	/**
	 * A fresh socket per test, opened in startRegistrar and closed in stopRegistrar.
	 */
	private DatagramSocket _registrar;
	/**
	 * Synchronized because the receiver thread appends while the test thread reads.
	 */
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startRegistrar() throws Exception {
		// Port 0 lets the system pick a free port, which account then puts in the proxy address.
		_registrar = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				// The buffer is reused; each request is copied into a String before the next
				// receive overwrites it.
				byte[] buf = new byte[8192];
				while (!_registrar.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						_registrar.receive(p);
						String req = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
						_requests.add(req);
						byte[] out = answer(req).getBytes(StandardCharsets.UTF_8);
						_registrar.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
					} catch (Exception e) {
						// Any exception ends the thread, including the one receive throws when the
						// socket is closed after the test.
						return;
					}
				}
			}
		};
		// A daemon thread does not keep the JVM running if the loop is still blocked in receive.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stopRegistrar() {
		_registrar.close();
	}

	/** 401 with a challenge; then 200 when the digest matches alice's password "secret", else 403. */
	static String answer(String req) throws Exception {
		// The Call-ID is echoed in the reply so the phone can pair it with its request.
		String callId = header(req, "Call-ID");
		// Expects username first and then nonce, uri and response in exactly that order separated
		// by ", "; a header laid out otherwise is treated as absent and gets 401 again.
		Matcher m = Pattern.compile("Authorization: Digest username=\"([^\"]*)\".*nonce=\"([^\"]*)\", uri=\"([^\"]*)\", response=\"([^\"]*)\"").matcher(req);
		String status = "401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"test\", nonce=\"n1\"";
		if (m.find()) {
			String ha1 = md5(m.group(1) + ":test:secret");
			// response = md5(HA1:nonce:HA2) with HA2 = md5("REGISTER:" + uri), so only a REGISTER
			// digest can match; for alice/secret, HA1 = md5("alice:test:secret").
			String expected = md5(ha1 + ":" + m.group(2) + ":" + md5("REGISTER:" + m.group(3)));
			// Both the digest and the user name must match; any other authorized request gets 403.
			status = expected.equals(m.group(4)) && m.group(1).equals("alice") ? "200 OK" : "403 Forbidden";
		}
		return "SIP/2.0 " + status + "\r\nCall-ID: " + callId + "\r\nContent-Length: 0\r\n\r\n";
	}

	static String header(String msg, String name) {
		// Matching is case-sensitive and on the name plus colon, so "Call-ID" does not match
		// "Call-IDX".
		for (String line : msg.split("\r\n"))
			if (line.startsWith(name + ":"))
				return line.substring(name.length() + 1).trim();
		// null when no line carries the header.
		return null;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private SIPProperties account(String password, int port) {
		SIPProperties props = new SIPProperties();
		props.setProperty("sip.user.name", "sip:alice@example.test");
		props.setProperty("sip.proxy.address", "127.0.0.1:" + port);
		// The auth id is the username the digest carries, which answer requires to be alice.
		props.setProperty("sip.auth.id", "alice");
		props.setProperty("sip.register.timeout", "2000");
		props.setAuthPassword(password.toCharArray());
		return props;
	}

	@Test
	public void registersAndUnregistersWithDigest() throws Exception {
		AbstractSoftphoneServiceProvider phone = Activator.getSIPSoftphoneServiceProvider();
		SIPProperties props = account("secret", _registrar.getLocalPort());
		assertTrue(phone.register(props));
		assertTrue(phone.isRegistered("sip:alice@example.test"));
		// Exactly two requests: the first without credentials, answered 401, and the second with
		// the digest, answered 200.
		assertEquals(2, _requests.size());
		// The request URI is the domain part of the user's address.
		assertTrue(_requests.get(0).startsWith("REGISTER sip:example.test SIP/2.0"));
		assertTrue(_requests.get(1).contains("Expires: 1800"));
		assertTrue(phone.unregister(props));
		// Unregistration also goes through 401 and then the digest, so index 3 is its authorized
		// request, which carries Expires 0.
		assertTrue(_requests.get(3).contains("Expires: 0"));
		assertFalse(phone.isRegistered("sip:alice@example.test"));
	}

	@Test
	public void wrongPasswordAndMissingRegistrarFail() throws Exception {
		AbstractSoftphoneServiceProvider phone = Activator.getSIPSoftphoneServiceProvider();
		// The digest built from "wrong" does not match, so the registrar answers 403 and register
		// returns false.
		assertFalse(phone.register(account("wrong", _registrar.getLocalPort())));
		assertFalse(phone.isRegistered("sip:alice@example.test"));
		// A bound socket that is never read keeps the port taken while nothing ever answers.
		DatagramSocket unused = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int silent = unused.getLocalPort();
		SIPProperties props = account("secret", silent);
		props.setProperty("sip.register.timeout", "300");
		try {
			// Needs the 300 timeout set above to end without a reply.
			assertFalse(phone.register(props));
		} finally {
			unused.close();
		}
	}

	/** A registrar on another host (here: this host's network address) is told the address it reaches the phone at. */
	@Test
	public void contactNamesTheAddressTheRegistrarReaches() throws Exception {
		// The first non-loopback IPv4 address of any interface; if there is none, Assume skips the
		// test instead of failing it.
		InetAddress site = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
				.flatMap(i -> Collections.list(i.getInetAddresses()).stream())
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
		Assume.assumeNotNull(site);
		try (DatagramSocket registrar = new DatagramSocket(0, site)) {
			// The 5 s receive timeout makes the test fail instead of hanging if the phone sends
			// nothing.
			registrar.setSoTimeout(5000);
			SIPProperties props = account("secret", 0);
			props.setProperty("sip.proxy.address", site.getHostAddress() + ":" + registrar.getLocalPort());
			props.setProperty("sip.register.timeout", "300");
			// Nothing answers on this socket, so register fails after the 300 timeout; only the
			// request it sent is examined.
			assertFalse(Activator.getSIPSoftphoneServiceProvider().register(props));
			DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
			registrar.receive(p);
			String contact = header(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), "Contact");
			// The Contact must carry the site address, not loopback, since that is the address
			// this registrar can reach.
			assertTrue(contact, contact.startsWith("<sip:alice@" + site.getHostAddress() + ":"));
		}
	}

	@Test(expected = UnsupportedCapabilityException.class)
	public void callsNeedAMediaEngine() throws Exception {
		// A raw empty list and null suffice because the call is expected to throw
		// UnsupportedCapabilityException.
		Activator.getSIPSoftphoneServiceProvider().startCall(new ArrayList(), null);
	}
}
