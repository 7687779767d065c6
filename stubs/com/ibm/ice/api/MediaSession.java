/*
 * Stand-in for the ICE library's media session. It gathers host candidates only (one UDP socket
 * per component, advertised on each up interface address; no STUN, no relay), writes and reads
 * them as SDP "a=candidate" lines, and on start connects each component's socket to the remote
 * candidate of the highest priority, without connectivity checks.
 */
package com.ibm.ice.api;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaSession {

	public static final int RTP = 1;
	public static final int RTCP = 2;

	private static class Candidate implements ICandidate {
		final int component;
		final InetSocketAddress address;
		final long priority;

		Candidate(int component, InetSocketAddress address, long priority) {
			this.component = component;
			this.address = address;
			this.priority = priority;
		}

		public int getComponentId() {
			return component;
		}

		public InetSocketAddress getAddress() {
			return address;
		}
	}

	private final MediaSessionListener listener;
	private final boolean controlling;
	private final Map<Integer, DatagramSocket> sockets = new LinkedHashMap<Integer, DatagramSocket>();
	private final List<Candidate> local = new ArrayList<Candidate>();

	public MediaSession(MediaSessionListener listener, boolean controlling) throws IOException {
		this.listener = listener;
		this.controlling = controlling;
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nif.isUp()) {
				addresses.addAll(Collections.list(nif.getInetAddresses()));
			}
		}
		for (int component = RTP; component <= RTCP; component++) {
			DatagramSocket socket = new DatagramSocket(0);
			sockets.put(component, socket);
			for (InetAddress address : addresses) {
				if (address.getAddress().length == 4) {
					// host candidates: other interfaces before loopback, RTP before RTCP
					long priority = ((address.isLoopbackAddress() ? 100L : 126L) << 24) + (256 - component);
					local.add(new Candidate(component, new InetSocketAddress(address, socket.getLocalPort()), priority));
				}
			}
		}
	}

	public Map<Integer, ? extends ICandidate> getLocalCandidates() {
		Map<Integer, Candidate> best = new LinkedHashMap<Integer, Candidate>();
		for (Candidate c : local) {
			if (!best.containsKey(c.component) || best.get(c.component).priority < c.priority) {
				best.put(c.component, c);
			}
		}
		return best;
	}

	/** The candidate lines of the session (all components when streamType is 0). */
	public String getSDP(int streamType) {
		StringBuilder sdp = new StringBuilder();
		int foundation = 1;
		for (Candidate c : local) {
			if (streamType == 0 || streamType == c.component) {
				sdp.append("a=candidate:").append(foundation++).append(' ').append(c.component).append(" UDP ")
						.append(c.priority).append(' ').append(c.address.getAddress().getHostAddress()).append(' ')
						.append(c.address.getPort()).append(" typ host\n");
			}
		}
		return sdp.toString();
	}

	/** Selects the best remote candidate of each component and connects its socket to it. */
	public void start(String remoteSdp) throws IOException {
		Map<Integer, Candidate> selected = new LinkedHashMap<Integer, Candidate>();
		for (String line : remoteSdp.split("\n")) {
			String[] f = line.trim().split(" ");
			if (f.length >= 8 && f[0].startsWith("a=candidate:") && "UDP".equalsIgnoreCase(f[2])) {
				Candidate c = new Candidate(Integer.parseInt(f[1]),
						new InetSocketAddress(InetAddress.getByName(f[4]), Integer.parseInt(f[5])), Long.parseLong(f[3]));
				Candidate best = selected.get(c.component);
				if (sockets.containsKey(c.component) && (best == null || best.priority < c.priority)) {
					selected.put(c.component, c);
				}
			}
		}
		if (selected.size() != sockets.size()) {
			throw new IOException("no remote candidate for every component");
		}
		for (Candidate c : selected.values()) {
			sockets.get(c.component).connect(c.address);
		}
		listener.mediaSessionReadyToUse(this, selected, controlling);
	}

	public DatagramSocket getDatagramSocket(int component) {
		return sockets.get(component);
	}

	public void close() {
		for (DatagramSocket socket : sockets.values()) {
			socket.close();
		}
	}
}
