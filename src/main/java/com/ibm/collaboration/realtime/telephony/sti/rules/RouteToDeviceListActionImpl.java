package com.ibm.collaboration.realtime.telephony.sti.rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a RouteToDeviceListAction as defined by the
 * Service Trigger Interface.
 *
 */
public class RouteToDeviceListActionImpl
implements RouteToDeviceListAction
{
    private String _namedDeviceListId;

    public RouteToDeviceListActionImpl()
    {
        super();
    }

    public RouteToDeviceListActionImpl(String namedDeviceListId)
    {
        setNamedDeviceListId(namedDeviceListId);
    }

    /**
     * Reads a single UTF string; writeTo writes the same layout.
     */
    public void readFrom(InputStream is)
    throws IOException
    {
        DataInputStream dis = new DataInputStream(is);
        setNamedDeviceListId(dis.readUTF());
    }

    public void writeTo(OutputStream os)
    throws IOException
    {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeUTF(getNamedDeviceListId());
    }

    /**
     * @return the list id, or an empty string if none is set
     */
    public String getNamedDeviceListId()
    {
        if (_namedDeviceListId == null)
            _namedDeviceListId = "";
        return _namedDeviceListId;
    }

    /**
     * @param listId the new list id
     */
    public void setNamedDeviceListId(String listId)
    {
        // A null value is kept as given; the getter later replaces it with an empty string.
        _namedDeviceListId = listId;
    }

}
