/*
 * Declares the contract for processing internal commands over Sametime channels: it registers
 * channel observers, sets up bindings for a whole session or for one user, hands out the event,
 * command and message factories, and accepts commands either through the queueCommand overloads or
 * through processCommand.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEventFactory;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageFactory;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

public interface STICommandProcessor {
	public void addChannelObserver(ChannelListener channelListener);
	
	public void removeChannelObserver(ChannelListener channelListener);
	
	public void establishGlobalBindings(STSession stSession);
	
	public void disposeGlobalBindings();
	
	/**
	 * Per-user counterpart of establishGlobalBindings, taking the user's STId besides the session;
	 * no per-user dispose method is declared.
	 */
	public void establishBindingForUser(STSession stSession, STId userId);
	
	public STIEventFactory getEventFactory();
	
	public STICommandFactory getCommandFactory();
	
	public STIMessageFactory getTasMessageFactory();

	public void queueCommand(STICommandInternal command);

	public void queueCommand(STICommandInternal command, boolean available);
	
	public void queueCommand(STICommandInternal command, long delayMillis, boolean recurring);

	public void processCommand(STICommandInternal command);
}
