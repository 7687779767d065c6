/*
 * Serializable response holder pairing error text with an array of Location entries. The array is
 * stored and returned by reference, equals compares it element by element, and hashCode sums the
 * element hashes.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.Location;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

public class PlacesIveBeenResponse
    implements Serializable
{
    private String errorInfo;
    private Location[] locations;

    public PlacesIveBeenResponse()
    {
    }

    public PlacesIveBeenResponse(String errorInfo, Location[] locations)
    {
        this.errorInfo = errorInfo;
        this.locations = locations;
    }

    public String getErrorInfo()
    {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo)
    {
        this.errorInfo = errorInfo;
    }

    public Location[] getLocations()
    {
        return locations;
    }

    public void setLocations(Location[] locations)
    {
        this.locations = locations;
    }

    /**
     * locations match when both are null or when Arrays.equals accepts them, which needs the same
     * length and pairwise Location.equals. A null array never equals an empty one.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof PlacesIveBeenResponse))
        {
            return false;
        }
        PlacesIveBeenResponse other = (PlacesIveBeenResponse)obj;
        if(this == obj)
        {
            return true;
        }
        return (((errorInfo == null) && (other.getErrorInfo() == null)) || ((errorInfo != null) && (errorInfo.equals(other.getErrorInfo())))) && (((locations == null) && (other.getLocations() == null)) || ((locations != null) && (Arrays.equals(locations, other.getLocations()))));
    }

    /**
     * Starts at 1, adds errorInfo's hash if it is non-null, then adds each non-null element's
     * hash. With errorInfo null and an empty or all-null array the result is 1.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getErrorInfo() != null)
        {
            result += getErrorInfo().hashCode();
        }
        if(getLocations() != null)
        {
            for(int i = 0; i < Array.getLength(getLocations()); i++)
            {
                Object obj = Array.get(getLocations(), i);
                if((obj != null) && (!obj.getClass().isArray()))
                {
                    result += obj.hashCode();
                }
            }
        }
        return result;
    }
}
