/*
 * Wraps an ASConnection and re-publishes what it receives, so other components can listen without
 * touching the wrapped connection. The delegate reports disconnects through this instance as its
 * ConnectionListener, and delivers decoded messages through the MessageListener callbacks here,
 * each of which fires the message to this instance's own listener list. This instance sits in the
 * delegate's listener list only while this connection has listeners of its own. init and destroy
 * pass straight to the delegate, while sendMessage and deliverData have empty bodies.
 */
package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.message.HostInformationMessage;
import com.ibm.collaboration.realtime.appshare.message.LateJoinerRequestMessage;
import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.message.MessageListener;
import com.ibm.collaboration.realtime.appshare.message.MouseUpdateMessage;
import com.ibm.collaboration.realtime.appshare.message.ServerImageUpdateMessage;
import com.ibm.collaboration.realtime.appshare.message.StartHostingMessage;
import com.ibm.collaboration.realtime.appshare.message.StopHostingMessage;
import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.collaboration.realtime.appshare.spi.Transport;

import java.io.IOException;

/**
 * Connection that forwards messages and disconnect events received from a delegate connection
 * to its own listeners.
 */
public class AbstractDelegateConnection extends ASConnection implements MessageListener, ConnectionListener {

	private final ASConnection delegate;

	/**
	 * Counts addMessageListener calls, duplicates included: add A, add B gives 2 while the
	 * delegate holds this once; remove A gives 1; remove B gives 0 and unregisters.
	 */
	private int delegateListenerCount;

	public AbstractDelegateConnection(ASConnection delegate) {
		this.delegate = delegate;
		// Routes the delegate's disconnect events into disconnect(int) below.
		delegate.setConnectionListener(this);
	}
	
	public AbstractDelegateConnection(Transport transport) {
		// The new ASConnection registers itself with the transport, so incoming bytes are decoded
		// there before reaching the callbacks here.
		this(new ASConnection(transport));
	}

	public void init() throws IOException {
		delegate.init();
	}

	public void disconnect(int reason) {
		// Relays to the listener set on this instance, not the delegate's.
		fireDisconnectEvent(reason);
	}

	public void onHostInformation(HostInformationMessage message,
			String fromId) {
		// Messages arrive already decoded by the delegate and are passed on unchanged with the
		// sender id.
		fireMessage(message, fromId);
	}

	public void onLateJoinerRequest(LateJoinerRequestMessage message,
			String fromId) {
		fireMessage(message, fromId);

	}

	public void onMouseUpdate(MouseUpdateMessage message, String fromId) {
		fireMessage(message, fromId);
	}

	public void onServerImageUpdate(ServerImageUpdateMessage message,
			String fromId) {
		fireMessage(message, fromId);
	}

	public void onStartHosting(StartHostingMessage message, String fromId) {
		fireMessage(message, fromId);
	}

	public void onStopHosting(StopHostingMessage message, String fromId) {
		fireMessage(message, fromId);
	}

	/**
	 * The delegate's list gains this instance once, when the first listener is added. It is taken
	 * back out when the last added listener is removed.
	 */
	public void addMessageListener(Object listener) {
		super.addMessageListener(listener);
		// Post-increment means only the step from zero to one registers this instance.
		if (delegateListenerCount++ == 0) {
			delegate.addMessageListener(this);
		}
	}
	
	public void destroy() {
		delegate.destroy();
	}

	public void removeMessageListener(Object listener) {
		super.removeMessageListener(listener);
		// The guard keeps the count at zero when there are more removals than additions.
		if (delegateListenerCount > 0 && --delegateListenerCount == 0) {
			delegate.removeMessageListener(this);
		}
	}

	public void sendMessage(Message message) throws IOException {
	}

	/**
	 * This instance is not a transport listener, so no decoding happens here.
	 */
	public void deliverData(byte[] data, String from)
			throws MessageFormatException {
	}

}
