/*
 * Serializable holder for five string search fields (country code, postal code, city, state or
 * province, time zone), with setters, a five-argument constructor in field order, and value-based
 * equals and hashCode over all five. Two instances are equal only when every field matches, with
 * null matching only null, and equal instances get equal hashes.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import java.io.Serializable;

public class FindLocationRequest
    implements Serializable
{
    private String countryCode;
    private String postalCode;
    private String city;
    private String stateProvince;
    private String timezone;

    /**
     * Leaves all five fields null; such an instance equals any other all-null FindLocationRequest
     * and hashes to 1.
     */
    public FindLocationRequest()
    {
    }

    /**
     * Stores the five strings as passed, with no validation. All share type String, so a swapped
     * argument compiles and goes unnoticed.
     */
    public FindLocationRequest(String countryCode, String postalCode, String city, String stateProvince, String timezone)
    {
        this.countryCode = countryCode;
        this.postalCode = postalCode;
        this.city = city;
        this.stateProvince = stateProvince;
        this.timezone = timezone;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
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

    /**
     * A null argument fails the instanceof test and returns false, so no separate null check is
     * needed. String fields use null-safe String.equals, so "" and null are not equal.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof FindLocationRequest))
        {
            return false;
        }
        FindLocationRequest other = (FindLocationRequest)obj;
        if(this == obj)
        {
            return true;
        }
        return (((countryCode == null) && (other.getCountryCode() == null)) || ((countryCode != null) && (countryCode.equals(other.getCountryCode())))) && (((postalCode == null) && (other.getPostalCode() == null)) || ((postalCode != null) && (postalCode.equals(other.getPostalCode())))) && (((city == null) && (other.getCity() == null)) || ((city != null) && (city.equals(other.getCity())))) && (((stateProvince == null) && (other.getStateProvince() == null)) || ((stateProvince != null) && (stateProvince.equals(other.getStateProvince())))) && (((timezone == null) && (other.getTimezone() == null)) || ((timezone != null) && (timezone.equals(other.getTimezone()))));
    }

    /**
     * Adds the hash of each non-null field to a start of 1. For example, postalCode "A" (hash 65)
     * with the rest null gives 66. Overflow wraps silently.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getCountryCode() != null)
        {
            result += getCountryCode().hashCode();
        }
        if(getPostalCode() != null)
        {
            result += getPostalCode().hashCode();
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
        return result;
    }
}
