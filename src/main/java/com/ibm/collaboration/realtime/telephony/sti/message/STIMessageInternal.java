/*
 * Joins the message type view with stream serialization in one type.
 */
package com.ibm.collaboration.realtime.telephony.sti.message;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

public interface STIMessageInternal extends STIMessage, STISerializable
{
}
