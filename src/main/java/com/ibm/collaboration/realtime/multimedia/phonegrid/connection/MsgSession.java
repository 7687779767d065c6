/*
 * Contract shared by the IM and local loop-back sessions. sendData sends a message and, for a
 * request, returns its response; addMsgListener registers the receiver of incoming messages and
 * session events; open and close manage the link.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;

import java.net.InetSocketAddress;

/*
 * Communication session with the calling phone.
 */
public interface MsgSession {
	public Msg sendData(Msg msg) throws PhoneGridException;

	public void addMsgListener(MsgSessionListener listener);

	public void open();

	public void close(int reason);

	public boolean isAuthenticated();

	public boolean isOpen();

	public boolean isReflectorRequired();

	public Reflector getReflector();

	public InetSocketAddress getStunServer();
	
}
