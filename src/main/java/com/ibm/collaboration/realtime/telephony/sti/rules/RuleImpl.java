/*
 * Rule made of a name, one action and a list of conditions, serialized in that order. The name is
 * a UTF string, followed by the action's record and then the condition list's count-prefixed
 * records. The condition list is created lazily on first access.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RuleImpl
implements Rule
{

    private String _name;
    private Action _action;
    private ConditionList _conditionList;

    public Action getAction()
    {
        return _action;
    }

    public ConditionList getConditionList()
    {
        if (_conditionList == null)
            _conditionList = new ConditionListImpl();
        return _conditionList;
    }

    public String getName()
    {
        return _name;
    }

    public void setAction(Action action)
    {
        _action = action;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void readFrom(InputStream is)
        throws IOException
    {
        DataInputStream dis = new DataInputStream(is);
        setName(dis.readUTF());
        // The action is always read as a RouteToDeviceListActionImpl, so the stream must carry
        // that action's single UTF list id at this point.
        Action action = new RouteToDeviceListActionImpl();
        action.readFrom(is);
        setAction(action);
        ConditionList list = new ConditionListImpl();
        list.readFrom(is);

        // Conditions are read into a separate list and then appended to the rule's own list, so
        // any conditions it already had are kept.
        Condition conditions[] = list.getConditions();
        ConditionList joinList = getConditionList();

        for (int i = 0; i < conditions.length; i++)
            joinList.addCondition(conditions[i]);
    }

    public void writeTo(OutputStream os)
        throws IOException
    {
        DataOutputStream dos = new DataOutputStream(os);
        // Name and action must be set before writing, since writeUTF and the action's writeTo need
        // non-null values.
        dos.writeUTF(getName());
        getAction().writeTo(os);
        getConditionList().writeTo(os);
    }

}
