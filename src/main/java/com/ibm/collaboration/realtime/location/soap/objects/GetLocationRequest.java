/*
 * Serializable request holder combining a NetLocation object with user ID and version strings,
 * with setters, a three-argument constructor, and equals and hashCode over all three fields.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.NetLocation;

import java.io.Serializable;

public class GetLocationRequest
    implements Serializable
{
    /**
     * Held by reference; equality and hashing defer to NetLocation's own equals and hashCode, so a
     * change inside the referenced object can change this request's hash.
     */
    private NetLocation netLocation;
    private String userID;
    private String version;

    public GetLocationRequest()
    {
    }

    public GetLocationRequest(NetLocation netLocation, String userID, String version)
    {
        this.netLocation = netLocation;
        this.userID = userID;
        this.version = version;
    }

    public NetLocation getNetLocation()
    {
        return netLocation;
    }

    public void setNetLocation(NetLocation netLocation)
    {
        this.netLocation = netLocation;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof GetLocationRequest))
        {
            return false;
        }
        GetLocationRequest other = (GetLocationRequest)obj;
        if(this == obj)
        {
            return true;
        }
        // Each field matches when both sides are null or when this side's equals accepts the
        // other's value; a null argument is already rejected by the instanceof test above.
        return (((netLocation == null) && (other.getNetLocation() == null)) || ((netLocation != null) && (netLocation.equals(other.getNetLocation())))) && (((userID == null) && (other.getUserID() == null)) || ((userID != null) && (userID.equals(other.getUserID())))) && (((version == null) && (other.getVersion() == null)) || ((version != null) && (version.equals(other.getVersion()))));
    }

    /**
     * Sum of 1 and the hashes of the non-null fields; with only userID "A" set the result is 66.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getNetLocation() != null)
        {
            result += getNetLocation().hashCode();
        }
        if(getUserID() != null)
        {
            result += getUserID().hashCode();
        }
        if(getVersion() != null)
        {
            result += getVersion().hashCode();
        }
        return result;
    }
}
