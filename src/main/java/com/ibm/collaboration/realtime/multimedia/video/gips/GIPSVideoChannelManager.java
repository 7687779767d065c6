/*
 * Keeps a shared registry of video channels. Channels obtained from the service hub are stored by
 * channel id, and an "ip:port" string can map to a channel id, so an address resolves to a channel
 * in two lookups. Both tables are public static; only creation is synchronized.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSVideoChannelManager {
	private static final Logger logger = Logger
			.getLogger(GIPSVideoChannelManager.class.getPackage().getName());

	public static Hashtable<Integer, GIPSVideoChannel> videoChannelsById = new Hashtable<Integer, GIPSVideoChannel>();
	public static Hashtable<String, Integer> videoChannelipMapper = new Hashtable<String, Integer>();

	// Not supported; always returns null.
	public static synchronized GIPSVideoChannel createVideoChannel(int channelId) {
		GIPSVideoChannel videoChannel = null; 

		return videoChannel;
	}

	public static synchronized GIPSVideoChannel createVideoChannel(int channelId,
			GIPSVideoTransport transport, List codecList, int rtpport, boolean startVideoEngine,
			int videoLayout) throws GIPSVideoException {

		GIPSVideoChannel implementation = null;
		if (ServiceHub
				.isServiceRegistered("com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl")) {
			try {
				implementation = (GIPSVideoChannel) ServiceHub
						.getService("com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl");
				implementation.init(channelId, codecList, rtpport,
						startVideoEngine, videoLayout);
				// Only channels given a transport are stored by id, so a channel created without
				// one is returned but cannot be found later.
				if (transport!=null) {
					implementation.setTransport(transport);
					videoChannelsById.put(implementation.getChannelId(),
							implementation);
				}
			} catch (ServiceException e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
				// A service failure reaches the caller as null, not as an exception.
				return null;
			}
		}

		// This is also null when the implementation service is not registered.
		return implementation;
	}

	public static GIPSVideoChannel getVideoChannelById(int channelId) {
		return videoChannelsById.get(channelId);

	}

	/**
	 * Mapping the same address and port again replaces the earlier channel id.
	 */
	public static void assoicateVideoChannel(int channelId, String ipaddress,
			int port) {
		String key = getKey(ipaddress, port);
		videoChannelipMapper.put(key, channelId);

	}

	private static String getKey(String ipaddress, int port) {
		// String.valueOf turns a null address into "null", so a null ip with port 5004 gives the
		// key "null:5004".
		StringBuilder key = new StringBuilder(String.valueOf(ipaddress)).append(":").append(
				port);
		return key.toString();
	}

	public static GIPSVideoChannel getVideoChannel(String ip, int port) {
		GIPSVideoChannel videoChannel = null;
		Integer channelId = videoChannelipMapper.get(getKey(ip, port));
		if (channelId != null) {
			videoChannel = videoChannelsById.get(channelId);
		}
		return videoChannel;
	}
	
	public static void removeVideoChannel(GIPSVideoChannel videoChannel) {
		videoChannelsById.remove((Integer)videoChannel.getChannelId());
		
		// The address table is keyed by address, so every entry is scanned, and all addresses
		// mapped to this channel's id are dropped.
		Enumeration e = videoChannelipMapper.keys();
		while (e.hasMoreElements()){
			Object key = e.nextElement();
			if (videoChannelipMapper.get(key).intValue()==videoChannel.getChannelId()) {
				videoChannelipMapper.remove(key);
			}
		}
	}
}
