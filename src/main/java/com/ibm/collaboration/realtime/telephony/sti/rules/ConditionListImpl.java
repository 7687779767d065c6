/*
 * Keeps an ordered list of conditions and serializes it as an int count followed by each
 * condition's own record, which ConditionFactory decodes one at a time on reading. The backing
 * list is created lazily, so every member reaches it through getConditionList.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents a collection of conditions that can be
 * used to trigger a rule.
 */
public class ConditionListImpl
implements ConditionList
{

    private ArrayList _conditionList;

    public ConditionListImpl()
    {
        super();
    }

    public void addCondition(Condition condition)
    {
        getConditionList().add(condition);
    }

    public Condition[] getConditions()
    {
        // Returns a new array, so changing it does not change the list.
        return (Condition[])getConditionList().toArray(new Condition[getConditionList().size()]);
    }

    public void removeCondition(Condition condition)
    {
        // Removes the first element equal to the argument; nothing happens if there is none.
        getConditionList().remove(condition);
    }

    public void readFrom(InputStream is)
    throws IOException
    {
        // Clearing first makes reading replace the current conditions rather than extend them.
        getConditionList().clear();
        DataInputStream dis = new DataInputStream(is);
        int size = dis.readInt();
        // Each pass consumes exactly one condition record, so the count must match the records
        // that follow it.
        for (int i = 0; i < size; i++)
            addCondition(ConditionFactory.getInstance().createCondition(is));
    }

    public void writeTo(OutputStream os)
    throws IOException
    {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(getConditionList().size());
        for (Iterator iter = getConditionList().iterator(); iter.hasNext();)
            ((Condition)iter.next()).writeTo(os);
    }

    private ArrayList getConditionList()
    {
        if (_conditionList == null)
            _conditionList = new ArrayList();
        return _conditionList;
    }

}
