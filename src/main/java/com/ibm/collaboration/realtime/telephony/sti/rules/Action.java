package com.ibm.collaboration.realtime.telephony.sti.rules;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

/**
 * This is an abstract representation of an action that is executed when
 * a rule is triggered.
 */
public interface Action
extends STISerializable
{

}
