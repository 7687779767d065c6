/*
 * Serializable request holder for a single user ID string, with a one-argument constructor and
 * value-based equals and hashCode.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import java.io.Serializable;

public class PlacesIveBeenRequest
    implements Serializable
{
    private String userID;

    public PlacesIveBeenRequest()
    {
    }

    public PlacesIveBeenRequest(String userID)
    {
        this.userID = userID;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    /**
     * Two instances with null user IDs count as equal; a null argument fails instanceof and
     * returns false.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof PlacesIveBeenRequest))
        {
            return false;
        }
        PlacesIveBeenRequest other = (PlacesIveBeenRequest)obj;
        if(this == obj)
        {
            return true;
        }
        return (((userID == null) && (other.getUserID() == null)) || ((userID != null) && (userID.equals(other.getUserID()))));
    }

    /**
     * A null user ID hashes to 1, otherwise the result is 1 plus the string's hash, so "A" gives
     * 66. Equal IDs always hash alike.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getUserID() != null)
        {
            result += getUserID().hashCode();
        }
        return result;
    }
}
