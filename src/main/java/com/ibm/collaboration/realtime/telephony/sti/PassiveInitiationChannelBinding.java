/*
 * Waits for the peer to open a channel instead of opening one: establishChannel registers a
 * channel service listener, which attaches the supplied listener to the first channel of this
 * binding's service type, accepts it at that channel's own encryption level, and then unregisters
 * itself through dispose. With no channel service, nothing is registered.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.community.ChannelServiceListener;

public class PassiveInitiationChannelBinding extends AbstractChannelBinding {
	private ChannelListener _channelListener;
	private ChannelServiceHandler _channelHandler;

	@Override
	public void establishChannel(ChannelListener listener) {
		ChannelService channelService = getChannelService();	
		if (channelService != null) {
			_channelListener = listener;
			_channelHandler = new ChannelServiceHandler();
			channelService.addChannelServiceListener(_channelHandler);
		}
	}

	public void dispose() {
		ChannelService channelService = getChannelService();	
		if (channelService != null) {
			channelService.removeChannelServiceListener(_channelHandler);
		}
		
		_channelHandler = null;
	}
	
	private class ChannelServiceHandler implements ChannelServiceListener {
		/**
		 * Called when a client needs access to the service. Accepts the
		 * channel.
		 * @param e
		 */
		public void channelReceived(ChannelEvent e) {
			if (e.getChannel().getServiceType() == getServiceType()) {
				e.getChannel().addChannelListener(_channelListener);
				e.getChannel().accept(e.getChannel().getEncLevel(), null);
				// Unregistering here means this binding accepts only the first matching channel.
				dispose();
			}
		}
	}
}
