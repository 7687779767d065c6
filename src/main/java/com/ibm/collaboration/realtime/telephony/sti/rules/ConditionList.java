package com.ibm.collaboration.realtime.telephony.sti.rules;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

/**
 * This is an abstract representation of a list of conditions.
 */
public interface ConditionList
extends STISerializable
{

    /**
     * This is a collection of the conditions used to evaluate a rule.
     * @return <code>Condition</code>[] The list of conditions as an array.
     */
    public Condition[] getConditions();

    /**
     * Adds a condition to those evaluated for the rule.
     */
    public void addCondition(Condition condition);

    /**
     * Removes a condition; uses equals, which these classes do not override.
     */
    public void removeCondition(Condition condition);

}
