/*
 * Loops messages back to the local user on the same thread, with no network. A request is handed
 * straight to the listener as an incoming message, and the answer must come back through sendData
 * as a response before that listener call returns. Open, close and the STUN lookup do nothing, and
 * the session always reports itself open.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used as a loop-back interface when the target identity is the same
 * as the local user.
 *
 */
public class LocalSession implements MsgSession {

	public static final Logger logger = Logger.getLogger(LocalSession.class.getPackage().getName());  
	private final Hashtable responses=new Hashtable();
	
	private int msgCount=0;
	private MsgSessionListener listener;

	public LocalSession() {
	}

	public void addMsgListener(MsgSessionListener listener) {
		this.listener = listener;
	}

	public boolean isAuthenticated() {
		return false;
	}

	public boolean isReflectorRequired() {
		return false;
	}

	public Reflector getReflector() {
		return null;
	}

	/**
	 * A request (type 0) takes the next counter value as its number; a response keeps the number
	 * of the request it answers.
	 */
	public Msg sendData(Msg msg) throws PhoneGridException {
		//assign the count if we are not responding
		if(msg.getType()==0)
			msg.setNum(msgCount++);
			
		// send the data
		if (logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.LocalSession_0+msg.toString());
		
		// A response moves its payload to the incoming side and is parked under its number for the
		// request that is still inside the listener call below.
		if (msg.getType()==1) {
			msg.setIncoming(msg.getOutgoing());
			msg.setOutgoing(null);
			responses.put(msg.getNum()+"", msg);
			synchronized (this) {
				notifyAll();
			}
		} else {
			Msg resp = new Msg();
			resp.setIncoming(msg.getOutgoing());
			resp.setNum(msg.getNum());
			resp.setType(msg.getType());
			if (listener!=null)
				listener.msgReceived(resp);
			// If the listener did not reply synchronously, there is no response to return, so the
			// request fails with code 12.
			if (msg.getType()==0) {
				if (responses.containsKey(Integer.toString(msg.getNum())))
					return (Msg)responses.remove(Integer.toString(msg.getNum()));
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING,LogMessages.LocalSession_2+msg);
				throw new PhoneGridException(12);
			}
		}
		return null;
	}

	public void close(int reason) {
		
	}

	public boolean isOpen() {
		return true;
	}

	public void open() {
	}

	public InetSocketAddress getStunServer() {
		return null;
	}


}
