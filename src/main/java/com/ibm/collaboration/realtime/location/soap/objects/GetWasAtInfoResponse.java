/*
 * Serializable holder for four strings named after a heartbeat interval, a server address, a
 * heartbeat port and a server port. Values are stored as text with no parsing, so numeric checks
 * and conversion are left to whoever reads them. A four-argument constructor or the setters fill
 * the fields, and equals and hashCode cover all four.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import java.io.Serializable;

public class GetWasAtInfoResponse
    implements Serializable
{
    /**
     * Kept as a String like the port fields, so "" or any non-numeric text is accepted and
     * compared literally.
     */
    private String whereWasHeartbeatInterval;
    private String whereWasServerAddr;
    private String whereWasServerHeartbeatPort;
    private String whereWasServerPort;

    public GetWasAtInfoResponse()
    {
    }

    /**
     * Stores the four strings in declaration order. Since all parameters are String, swapping the
     * two port arguments still compiles.
     */
    public GetWasAtInfoResponse(String whereWasHeartbeatInterval, String whereWasServerAddr, String whereWasServerHeartbeatPort, String whereWasServerPort)
    {
        this.whereWasHeartbeatInterval = whereWasHeartbeatInterval;
        this.whereWasServerAddr = whereWasServerAddr;
        this.whereWasServerHeartbeatPort = whereWasServerHeartbeatPort;
        this.whereWasServerPort = whereWasServerPort;
    }

    public String getWhereWasHeartbeatInterval()
    {
        return whereWasHeartbeatInterval;
    }

    public void setWhereWasHeartbeatInterval(String whereWasHeartbeatInterval)
    {
        this.whereWasHeartbeatInterval = whereWasHeartbeatInterval;
    }

    public String getWhereWasServerAddr()
    {
        return whereWasServerAddr;
    }

    public void setWhereWasServerAddr(String whereWasServerAddr)
    {
        this.whereWasServerAddr = whereWasServerAddr;
    }

    public String getWhereWasServerHeartbeatPort()
    {
        return whereWasServerHeartbeatPort;
    }

    public void setWhereWasServerHeartbeatPort(String whereWasServerHeartbeatPort)
    {
        this.whereWasServerHeartbeatPort = whereWasServerHeartbeatPort;
    }

    public String getWhereWasServerPort()
    {
        return whereWasServerPort;
    }

    public void setWhereWasServerPort(String whereWasServerPort)
    {
        this.whereWasServerPort = whereWasServerPort;
    }

    /**
     * Returns false for null or another type and true for the same instance. Otherwise it returns
     * true only when all four fields are pairwise null or equal by String.equals, so "80" and "
     * 80" differ.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof GetWasAtInfoResponse))
        {
            return false;
        }
        GetWasAtInfoResponse other = (GetWasAtInfoResponse)obj;
        if(this == obj)
        {
            return true;
        }
        return (((whereWasHeartbeatInterval == null) && (other.getWhereWasHeartbeatInterval() == null)) || ((whereWasHeartbeatInterval != null) && (whereWasHeartbeatInterval.equals(other.getWhereWasHeartbeatInterval())))) && (((whereWasServerAddr == null) && (other.getWhereWasServerAddr() == null)) || ((whereWasServerAddr != null) && (whereWasServerAddr.equals(other.getWhereWasServerAddr())))) && (((whereWasServerHeartbeatPort == null) && (other.getWhereWasServerHeartbeatPort() == null)) || ((whereWasServerHeartbeatPort != null) && (whereWasServerHeartbeatPort.equals(other.getWhereWasServerHeartbeatPort())))) && (((whereWasServerPort == null) && (other.getWhereWasServerPort() == null)) || ((whereWasServerPort != null) && (whereWasServerPort.equals(other.getWhereWasServerPort()))));
    }

    /**
     * Adds each non-null field's hash to 1. With only whereWasServerPort "A" set (hash 65) the
     * result is 66, and an all-null instance gives 1.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getWhereWasHeartbeatInterval() != null)
        {
            result += getWhereWasHeartbeatInterval().hashCode();
        }
        if(getWhereWasServerAddr() != null)
        {
            result += getWhereWasServerAddr().hashCode();
        }
        if(getWhereWasServerHeartbeatPort() != null)
        {
            result += getWhereWasServerHeartbeatPort().hashCode();
        }
        if(getWhereWasServerPort() != null)
        {
            result += getWhereWasServerPort().hashCode();
        }
        return result;
    }
}
