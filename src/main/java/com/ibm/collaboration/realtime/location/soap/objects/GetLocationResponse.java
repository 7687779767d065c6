/*
 * Serializable response holder of ten string fields: error text, a value named
 * getPartnerLogoffTimeFromServer, a personal location, six shared location parts, and a version.
 * It has no behavior beyond storage: a no-arg constructor plus setters or a ten-argument
 * constructor fill it, getters read it, and equals and hashCode compare and hash all ten fields.
 * Because every field is a String, nothing here checks formats, so times and codes are kept
 * exactly as the caller supplies them.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import java.io.Serializable;

public class GetLocationResponse
    implements Serializable
{
    /**
     * Carried alongside the data fields rather than replacing them; nothing here clears the other
     * fields when it is set, so a response can hold both error text and location values.
     */
    private String errorInfo;
    /**
     * The field name already starts with "get", so the accessors become
     * getGetPartnerLogoffTimeFromServer and setGetPartnerLogoffTimeFromServer. Under JavaBeans
     * naming the property is still getPartnerLogoffTimeFromServer, so renaming either the field or
     * the accessors changes that property name.
     */
    private String getPartnerLogoffTimeFromServer;
    private String personalLocation;
    private String sharedCountryCode;
    private String sharedPostalCode;
    private String sharedPostalLocation;
    private String sharedCity;
    private String sharedStateProvince;
    private String sharedTimezone;
    private String version;

    public GetLocationResponse()
    {
    }

    /**
     * Ten String parameters in field order, stored as given. A misordered call still compiles, so
     * match each argument to its position when adding or removing a field.
     */
    public GetLocationResponse(String errorInfo, String getPartnerLogoffTimeFromServer, String personalLocation, String sharedCountryCode, String sharedPostalCode, String sharedPostalLocation, String sharedCity, String sharedStateProvince, String sharedTimezone, String version)
    {
        this.errorInfo = errorInfo;
        this.getPartnerLogoffTimeFromServer = getPartnerLogoffTimeFromServer;
        this.personalLocation = personalLocation;
        this.sharedCountryCode = sharedCountryCode;
        this.sharedPostalCode = sharedPostalCode;
        this.sharedPostalLocation = sharedPostalLocation;
        this.sharedCity = sharedCity;
        this.sharedStateProvince = sharedStateProvince;
        this.sharedTimezone = sharedTimezone;
        this.version = version;
    }

    public String getErrorInfo()
    {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo)
    {
        this.errorInfo = errorInfo;
    }

    /**
     * The doubled prefix comes from bean-style naming over a field that already begins with get,
     * as noted on the field.
     */
    public String getGetPartnerLogoffTimeFromServer()
    {
        return getPartnerLogoffTimeFromServer;
    }

    public void setGetPartnerLogoffTimeFromServer(String getPartnerLogoffTimeFromServer)
    {
        this.getPartnerLogoffTimeFromServer = getPartnerLogoffTimeFromServer;
    }

    public String getPersonalLocation()
    {
        return personalLocation;
    }

    public void setPersonalLocation(String personalLocation)
    {
        this.personalLocation = personalLocation;
    }

    public String getSharedCountryCode()
    {
        return sharedCountryCode;
    }

    public void setSharedCountryCode(String sharedCountryCode)
    {
        this.sharedCountryCode = sharedCountryCode;
    }

    public String getSharedPostalCode()
    {
        return sharedPostalCode;
    }

    public void setSharedPostalCode(String sharedPostalCode)
    {
        this.sharedPostalCode = sharedPostalCode;
    }

    public String getSharedPostalLocation()
    {
        return sharedPostalLocation;
    }

    public void setSharedPostalLocation(String sharedPostalLocation)
    {
        this.sharedPostalLocation = sharedPostalLocation;
    }

    public String getSharedCity()
    {
        return sharedCity;
    }

    public void setSharedCity(String sharedCity)
    {
        this.sharedCity = sharedCity;
    }

    public String getSharedStateProvince()
    {
        return sharedStateProvince;
    }

    public void setSharedStateProvince(String sharedStateProvince)
    {
        this.sharedStateProvince = sharedStateProvince;
    }

    public String getSharedTimezone()
    {
        return sharedTimezone;
    }

    public void setSharedTimezone(String sharedTimezone)
    {
        this.sharedTimezone = sharedTimezone;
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
     * Rejects any argument that is not a GetLocationResponse, including null, then returns true at
     * once for the same instance. Otherwise all ten fields must match, each either both null or
     * equal by String.equals, with && stopping at the first mismatch.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof GetLocationResponse))
        {
            return false;
        }
        GetLocationResponse other = (GetLocationResponse)obj;
        if(this == obj)
        {
            return true;
        }
        return (((errorInfo == null) && (other.getErrorInfo() == null)) || ((errorInfo != null) && (errorInfo.equals(other.getErrorInfo())))) && (((getPartnerLogoffTimeFromServer == null) && (other.getGetPartnerLogoffTimeFromServer() == null)) || ((getPartnerLogoffTimeFromServer != null) && (getPartnerLogoffTimeFromServer.equals(other.getGetPartnerLogoffTimeFromServer())))) && (((personalLocation == null) && (other.getPersonalLocation() == null)) || ((personalLocation != null) && (personalLocation.equals(other.getPersonalLocation())))) && (((sharedCountryCode == null) && (other.getSharedCountryCode() == null)) || ((sharedCountryCode != null) && (sharedCountryCode.equals(other.getSharedCountryCode())))) && (((sharedPostalCode == null) && (other.getSharedPostalCode() == null)) || ((sharedPostalCode != null) && (sharedPostalCode.equals(other.getSharedPostalCode())))) && (((sharedPostalLocation == null) && (other.getSharedPostalLocation() == null)) || ((sharedPostalLocation != null) && (sharedPostalLocation.equals(other.getSharedPostalLocation())))) && (((sharedCity == null) && (other.getSharedCity() == null)) || ((sharedCity != null) && (sharedCity.equals(other.getSharedCity())))) && (((sharedStateProvince == null) && (other.getSharedStateProvince() == null)) || ((sharedStateProvince != null) && (sharedStateProvince.equals(other.getSharedStateProvince())))) && (((sharedTimezone == null) && (other.getSharedTimezone() == null)) || ((sharedTimezone != null) && (sharedTimezone.equals(other.getSharedTimezone())))) && (((version == null) && (other.getVersion() == null)) || ((version != null) && (version.equals(other.getVersion()))));
    }

    /**
     * Starts at 1 and adds the hash of each non-null field in declaration order. For example,
     * errorInfo "A" (hash 65) and version "B" (hash 66) with the rest null give 132. Overflow
     * wraps silently. Equal responses always get equal hashes, since both methods read the same
     * ten fields.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getErrorInfo() != null)
        {
            result += getErrorInfo().hashCode();
        }
        if(getGetPartnerLogoffTimeFromServer() != null)
        {
            result += getGetPartnerLogoffTimeFromServer().hashCode();
        }
        if(getPersonalLocation() != null)
        {
            result += getPersonalLocation().hashCode();
        }
        if(getSharedCountryCode() != null)
        {
            result += getSharedCountryCode().hashCode();
        }
        if(getSharedPostalCode() != null)
        {
            result += getSharedPostalCode().hashCode();
        }
        if(getSharedPostalLocation() != null)
        {
            result += getSharedPostalLocation().hashCode();
        }
        if(getSharedCity() != null)
        {
            result += getSharedCity().hashCode();
        }
        if(getSharedStateProvince() != null)
        {
            result += getSharedStateProvince().hashCode();
        }
        if(getSharedTimezone() != null)
        {
            result += getSharedTimezone().hashCode();
        }
        if(getVersion() != null)
        {
            result += getVersion().hashCode();
        }
        return result;
    }
}
