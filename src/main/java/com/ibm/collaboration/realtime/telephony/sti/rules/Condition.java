package com.ibm.collaboration.realtime.telephony.sti.rules;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

/**
 * This is an abstract representation of an item used as a condition for
 * a rule.
 */
public interface Condition
extends STISerializable
{

    /**
     * This method returns the type of the condition.
     * @return The condition type as a String.
     */
    public String getType();

}
