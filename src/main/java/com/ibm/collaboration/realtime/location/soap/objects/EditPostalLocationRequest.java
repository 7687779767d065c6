/*
 * Serializable value holder for ten request fields (nine strings and an int row ID), with no logic
 * beyond storage and comparison. An instance is built either empty and filled through setters, or
 * all at once through the ten-argument constructor, whose parameter order matches the field order.
 * equals and hashCode read the same ten fields, so two requests are equal only when every field
 * matches, with null matching only null, and equal requests get equal hashes. Both methods are
 * synchronized on this instance, but the other object's getters are read without holding its lock.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import java.io.Serializable;

public class EditPostalLocationRequest
    implements Serializable
{
    private String countryCode;
    /**
     * Plain int, so it can't be null; an unset row ID reads as 0 and compares equal to an explicit
     * 0.
     */
    private int databaseRowID;
    private String existingPostalCode;
    private String location;
    private String city;
    private String stateProvince;
    private String timezone;
    private String revisedPostalCode;
    private String userID;
    private String version;

    /**
     * Leaves every string null and databaseRowID at 0 until the setters run; equals and hashCode
     * treat these defaults as ordinary values.
     */
    public EditPostalLocationRequest()
    {
    }

    /**
     * Arguments are stored as given, with no null checks, trimming or copying. Because nine
     * parameters are Strings, a swapped argument still compiles and silently lands in the wrong
     * field, so keep the order when calling.
     */
    public EditPostalLocationRequest(String countryCode, int databaseRowID, String existingPostalCode, String location, String city, String stateProvince, String timezone, String revisedPostalCode, String userID, String version)
    {
        this.countryCode = countryCode;
        this.databaseRowID = databaseRowID;
        this.existingPostalCode = existingPostalCode;
        this.location = location;
        this.city = city;
        this.stateProvince = stateProvince;
        this.timezone = timezone;
        this.revisedPostalCode = revisedPostalCode;
        this.userID = userID;
        this.version = version;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public int getDatabaseRowID()
    {
        return databaseRowID;
    }

    public void setDatabaseRowID(int databaseRowID)
    {
        this.databaseRowID = databaseRowID;
    }

    public String getExistingPostalCode()
    {
        return existingPostalCode;
    }

    public void setExistingPostalCode(String existingPostalCode)
    {
        this.existingPostalCode = existingPostalCode;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getStateProvince()
    {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince)
    {
        this.stateProvince = stateProvince;
    }

    public String getTimezone()
    {
        return timezone;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    public String getRevisedPostalCode()
    {
        return revisedPostalCode;
    }

    public void setRevisedPostalCode(String revisedPostalCode)
    {
        this.revisedPostalCode = revisedPostalCode;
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

    /**
     * Returns false for null or any object that is not an EditPostalLocationRequest; a subclass
     * instance passes the instanceof test. Each string field matches when both are null, or when
     * this side is non-null and String.equals the other's value, so "" and null differ.
     * databaseRowID is compared with ==.
     */
    public synchronized boolean equals(Object obj)
    {
        if((obj == null) || !(obj instanceof EditPostalLocationRequest))
        {
            return false;
        }
        EditPostalLocationRequest other = (EditPostalLocationRequest)obj;
        if(this == obj)
        {
            return true;
        }
        // The && chain stops at the first field that differs, so later getters are not called once
        // a mismatch is found.
        return (((countryCode == null) && (other.getCountryCode() == null)) || ((countryCode != null) && (countryCode.equals(other.getCountryCode())))) && (databaseRowID == other.getDatabaseRowID()) && (((existingPostalCode == null) && (other.getExistingPostalCode() == null)) || ((existingPostalCode != null) && (existingPostalCode.equals(other.getExistingPostalCode())))) && (((location == null) && (other.getLocation() == null)) || ((location != null) && (location.equals(other.getLocation())))) && (((city == null) && (other.getCity() == null)) || ((city != null) && (city.equals(other.getCity())))) && (((stateProvince == null) && (other.getStateProvince() == null)) || ((stateProvince != null) && (stateProvince.equals(other.getStateProvince())))) && (((timezone == null) && (other.getTimezone() == null)) || ((timezone != null) && (timezone.equals(other.getTimezone())))) && (((revisedPostalCode == null) && (other.getRevisedPostalCode() == null)) || ((revisedPostalCode != null) && (revisedPostalCode.equals(other.getRevisedPostalCode())))) && (((userID == null) && (other.getUserID() == null)) || ((userID != null) && (userID.equals(other.getUserID())))) && (((version == null) && (other.getVersion() == null)) || ((version != null) && (version.equals(other.getVersion()))));
    }

    /**
     * Starts at 1 and adds the row ID and the hash of each non-null string, skipping nulls. For
     * example, countryCode "A" (hash 65) with row ID 2 and the rest null gives 1 + 65 + 2 = 68.
     * The sum wraps on int overflow without error.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getCountryCode() != null)
        {
            result += getCountryCode().hashCode();
        }
        result += getDatabaseRowID();
        if(getExistingPostalCode() != null)
        {
            result += getExistingPostalCode().hashCode();
        }
        if(getLocation() != null)
        {
            result += getLocation().hashCode();
        }
        if(getCity() != null)
        {
            result += getCity().hashCode();
        }
        if(getStateProvince() != null)
        {
            result += getStateProvince().hashCode();
        }
        if(getTimezone() != null)
        {
            result += getTimezone().hashCode();
        }
        if(getRevisedPostalCode() != null)
        {
            result += getRevisedPostalCode().hashCode();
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
