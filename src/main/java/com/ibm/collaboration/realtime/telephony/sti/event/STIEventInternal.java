/*
 * Joins the event view with STIMessageInternal, forming the base that settable event interfaces
 * extend.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;

public interface STIEventInternal extends STIEvent, STIMessageInternal
{

}
