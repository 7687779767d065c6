/*
 * Builds events in two ways: from a community ChannelEvent into a read-only STIEvent, or from a
 * type string into a settable STIEventInternal.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.Initializable;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageFactory;
import com.lotus.sametime.community.ChannelEvent;

//(State)
//Implies
//readonly attribute STIEventFactory;
public interface STIEventFactory extends Initializable, STIMessageFactory
{	
	public STIEvent createEvent(ChannelEvent aChannelEvent);
	public STIEventInternal createEvent(String aEventType);
}
