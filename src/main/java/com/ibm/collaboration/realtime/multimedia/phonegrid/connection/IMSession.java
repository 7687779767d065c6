/*
 * Carries request and response messages to one remote user over a Sametime instant-messaging
 * channel. sendData numbers each outgoing request from a per-session counter and, for a request,
 * blocks the caller until a response with the same number arrives. dataReceived runs on the IM
 * listener's thread, stores that response and wakes the waiting caller. A response sent to the
 * peer reuses the number of the request it answers. Other incoming data, and the open, close and
 * open-failure events, go to the single registered MsgSessionListener, while the responses table
 * and this object's monitor are shared by the sending and receiving threads.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/*
 * Instant messaging session.
 */
public class IMSession implements MsgSession, ImListener {

	private final Im im;
	private static final Logger logger = Logger.getLogger(IMSession.class.getPackage().getName());
	
	/**
	 * Source of request numbers; it is incremented on every sendData call, including responses,
	 * which then discard the value.
	 */
	private int msgCount=0;
	private MsgSessionListener listener;
	private Reflector reflector=null;
	
	private InetSocketAddress _stun=null;

	public IMSession(Im im, String userId) {
		this.im=im;
		this.userId = userId;
	}

	public boolean isReflectorRequired() {
		if (reflector!=null)
			return true;
		return false;
	}

	
	public void addMsgListener(MsgSessionListener listener) {
		this.listener = listener;
	}

	public boolean isAuthenticated() {
		return false;
	}

	public void close(int reason) {
		im.close(reason);
	}

	public boolean isOpen() {
		return im.isOpen();
	}

	public void open() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.IMSession_0+userId);
		im.open();
	}

	private static final long TIMEOUT_MS = 5000;
	/**
	 * Responses that have arrived but are not yet claimed, keyed by message number as a decimal
	 * string; dataReceived writes them and the waiting sendData removes them.
	 */
	private final Hashtable responses=new Hashtable();
	private final String userId;

	/**
	 * Type 0 is a request that waits for its answer. Any other type, including type 1 responses,
	 * is sent without waiting and returns null. The number travels as the IM data subtype, which
	 * is how dataReceived matches a response back to its request.
	 */
	public Msg sendData(Msg msg) throws PhoneGridException {
		int num=msgCount++;
		// set the count
		if(msg.getType()==1)
			num=msg.getNum();
		else
			msg.setNum(num);
		// send the data
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,NLS.bind(LogMessages.IMSession_1, userId, msg));
		im.sendData(true,msg.getType(),num,msg.getOutgoing());
		if (msg.getType()==0) {
			long timeout=TIMEOUT_MS;
			// give INVITE messages a longer timeout
			String outingString = new String(msg.getOutgoing());
			// Only payloads that start with these words get 300000 ms (five minutes) instead of
			// the 5000 ms default.
			if (outingString.indexOf("INVITE ")==0
				|| outingString.indexOf("INVITE_TEL ")==0)
				timeout = 300000L;
			
			long startTime=System.currentTimeMillis();
			try {
				// wait for the response
				do {
					synchronized (this) {
						if (responses.containsKey(Integer.toString(num))) {
							return (Msg)responses.remove(Integer.toString(num));
						}
						// The remaining time is recomputed each pass, so a spurious wakeup or an
						// unrelated notifyAll does not restart the timeout. Once it reaches zero or
						// less the loop ends, since wait(0) would block with no limit.
						long remaining=timeout-(System.currentTimeMillis()-startTime);
						if (remaining<=0)
							break;
						wait(remaining);
					}
					// imClosed calls notifyAll, so a closed IM wakes the waiter here and fails it
					// with code 12 instead of leaving it to wait out the timeout.
					if (!isOpen())
						throw new PhoneGridException(12);
					if (responses.containsKey(Integer.toString(num))) {
						return (Msg)responses.remove(Integer.toString(num));
					}
				} while (System.currentTimeMillis()-startTime<=timeout);
				// Code 39 means no response arrived within the timeout; an interrupt is reported
				// as code 12, the same code as a closed session.
				throw new PhoneGridException(39);
			} catch (InterruptedException e) {
				throw new PhoneGridException(12);
			}
		} else
			return null;
	}

	public void dataReceived(ImEvent evt) {
		Msg msg = new Msg();
		msg.setType(evt.getDataType());
		msg.setIncoming(evt.getData());
		msg.setNum(evt.getDataSubType());
		msg.setPartner(evt.getIm().getPartner());
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.IMSession_3, userId, msg));
		// Responses are parked for the thread blocked in sendData; notifyAll wakes every waiter,
		// and each one checks only its own number.
		if (evt.getDataType()== 1) {
			synchronized (this) {
				responses.put(Integer.toString(evt.getDataSubType()),msg);
				notifyAll();
			}
		} else {
			if (listener!=null)
				listener.msgReceived(msg);
		}
	}

	public void imClosed(ImEvent evt) {
		listener.sessionClosed(3);
		synchronized (this) {
			notifyAll();
		}
	}

	public void imOpened(ImEvent evt) {
		listener.sessionOpened();
	}

	public void openImFailed(ImEvent evt) {
		listener.openFailed();
	}

	// ignore these
	public void textReceived(ImEvent evt) {
	}

	public Reflector getReflector() {
		return reflector;
	}

	public void setReflector(Reflector reflector) {
		this.reflector = reflector;
	}

	public void setStunServer(InetSocketAddress _stun) {
		this._stun = _stun;
	}

	public InetSocketAddress getStunServer() {
		return _stun;
	}
}
