/*
 * Abstract base for the event stubs: it only forwards the message type name to STIMessageImpl,
 * whose readFrom and writeTo the subclasses call before handling their own fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.impl.STIMessageImpl;

/**
 * Implementation of the STIEvent interface.
 * 
 */
abstract public class STIEventImpl extends STIMessageImpl implements STIEventInternal {

	protected STIEventImpl(String messageType) {
		super(messageType);
	}

}
