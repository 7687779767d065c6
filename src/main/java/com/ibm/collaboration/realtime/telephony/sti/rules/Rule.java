package com.ibm.collaboration.realtime.telephony.sti.rules;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

/**
 * A named rule with one action and a list of conditions. The conditions are changed through the
 * returned list, since there is no setter for it.
 */
public interface Rule
extends STISerializable
{

    /**
     * This method gets the name of the Rule.
     * @return The name of the rule.
     */
    public String getName();

    /**
     * This method gets the action associated with the Rule.
     * @return The rule's action.
     */
    public Action getAction();

    /**
     * This method gets the list of conditions associated with
     * the Rule.
     * @return The rule's condition list.
     */
    public ConditionList getConditionList();

    /**
     * This method sets the name of the Rule.
     * @param name The new name of the rule.
     */
    public void setName(String name);

    /**
     * This method sets the action associated with the Rule.
     * @param action The new action for the rule.
     */
    public void setAction(Action action);

}
