/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel between two sessions (one is often a server application): opened by one side, accepted by
 * the other, then messages go both ways until one side closes it.
 */
public class Channel {

	private final STBase owner;

	private final int serviceType;

	private final EncLevel encLevel;

	private final byte[] data;

	private final com.lotus.sametime.core.types.STId target;

	private final List<ChannelListener> listeners = new CopyOnWriteArrayList<ChannelListener>();

	private Channel peer;

	private volatile boolean open;

	Channel(STBase owner, int serviceType, EncLevel encLevel, byte[] data, com.lotus.sametime.core.types.STId target) {
		this.owner = owner;
		this.serviceType = serviceType;
		this.encLevel = encLevel;
		this.data = data;
		this.target = target;
	}

	public int getServiceType() {
		return serviceType;
	}

	public EncLevel getEncLevel() {
		return encLevel;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * @return the login at the other end
	 */
	public STUserInstance getRemoteInfo() {
		return peer == null || peer.owner.getLogin() == null ? null : peer.owner.getLogin().getMyUserInstance();
	}

	public boolean isOpen() {
		return open;
	}

	public void addChannelListener(ChannelListener listener) {
		listeners.add(listener);
	}

	public void removeChannelListener(ChannelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Ask the server application of the channel's service, or the target login, to take the channel.
	 */
	public void open() {
		STBase other = owner.findChannelPeer(serviceType, target);
		if (other == null) {
			fire(owner, 1, STError.ST_SERVICE_NOT_FOUND, (short) 0, null);
			return;
		}
		peer = new Channel(other, serviceType, encLevel, data, null);
		peer.peer = this;
		other.channelReceived(peer);
	}

	/**
	 * Take a channel another party opened.
	 */
	public void accept(EncLevel level, byte[] acceptData) {
		open = true;
		peer.open = true;
		fire(owner, 0, STError.ST_OK, (short) 0, acceptData);
		peer.fire(peer.owner, 0, STError.ST_OK, (short) 0, acceptData);
	}

	public void sendMsg(short messageType, byte[] msg, boolean encrypt) {
		if (open && peer != null) {
			peer.fire(peer.owner, 3, STError.ST_OK, messageType, msg);
		}
	}

	public void close(int reason, byte[] closeData) {
		if (open) {
			open = false;
			fire(owner, 2, reason, (short) 0, closeData);
			if (peer != null && peer.open) {
				peer.open = false;
				peer.fire(peer.owner, 2, reason, (short) 0, closeData);
			}
		}
	}

	/** kinds: 0 opened, 1 open failed, 2 closed, 3 message */
	private void fire(STBase at, final int kind, int reason, short type, byte[] bytes) {
		final ChannelEvent e = new ChannelEvent(this, this, reason, type, bytes);
		at.getSession().dispatch(() -> {
			for (ChannelListener l : listeners) {
				switch (kind) {
				case 0:
					l.channelOpened(e);
					break;
				case 1:
					l.channelOpenFailed(e);
					break;
				case 2:
					l.channelClosed(e);
					break;
				default:
					l.channelMsgReceived(e);
				}
			}
		});
	}
}
