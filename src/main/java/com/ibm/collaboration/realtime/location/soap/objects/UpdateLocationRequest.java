package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.NetLocation;

import java.io.Serializable;

/**
 * Wrapper class used by SOAP to send
 * location update requests
 * 
 */
public class UpdateLocationRequest
       implements Serializable
{
    /**
     * All fields start null or false. Every field may stay null, and equals and hashCode treat two
     * nulls as a match.
     */
    private String countryCode;
    private NetLocation netLocation;
    private String personalLocation;
    private String postalCode;
    private String city;
    private String stateProvince;
    private String timezone;
    private boolean requestVoteList;
    private String userID;
    private String version;

    /**
     * Default empty construtor
     */
    public UpdateLocationRequest()
    {
    }
    
    /**
     * Constructor to create object with all the values
     */
    public UpdateLocationRequest(String a_countryCode, NetLocation a_netLocation, String a_personalLocation,String a_postalCode, String a_city, 
            String a_stateProvince, String a_timeZone, boolean a_requestVoteList, String a_userID, String a_version )
    {
        // Stores each argument as given. Nothing is checked or copied, so a null or a shared
        // NetLocation goes straight in.
        countryCode = a_countryCode;
        netLocation = a_netLocation;
        personalLocation = a_personalLocation;
        postalCode = a_postalCode;
        city = a_city;
        stateProvince = a_stateProvince;
        timezone = a_timeZone;
        requestVoteList = a_requestVoteList;
        userID = a_userID;
        version = a_version;
    }

    /**
     * @return Returns the countryCode.
     */
    public String getCountryCode()
    {
        return countryCode;
    }
    
    /**
     * @param a_countryCode The countryCode to set.
     */
    public void setCountryCode( String a_countryCode )
    {
        countryCode = a_countryCode;
    }

    /**
     * @return Returns the netLocation.
     */
    public NetLocation getNetLocation()
    {
        return netLocation;
    }
    
    /**
     * @param a_netLocation The netLocation to set.
     */
    public void setNetLocation( NetLocation a_netLocation )
    {
        netLocation = a_netLocation;
    }

    /**
     * @return Returns the personalLocation.
     */
    public String getPersonalLocation()
    {
        return personalLocation;
    }
    
    /**
     * @param a_personalLocation The personalLocation to set.
     */
    public void setPersonalLocation( String a_personalLocation )
    {
        personalLocation = a_personalLocation;
    }

    /**
     * @return Returns the postalCode.
     */
    public String getPostalCode()
    {
        return postalCode;
    }
    /**
     * @param a_postalCode The postalCode to set.
     */
    public void setPostalCode( String a_postalCode )
    {
        postalCode = a_postalCode;
    }
    /**
     * @return Returns the city.
     */
    public String getCity()
    {
        return city;
    }
    /**
     * @param a_city The city to set.
     */
    public void setCity( String a_city )
    {
        city = a_city;
    }
    /**
     * @return Returns the stateProvince.
     */
    public String getStateProvince()
    {
        return stateProvince;
    }
    /**
     * @param a_stateProvince The stateProvince to set.
     */
    public void setStateProvince( String a_stateProvince )
    {
        stateProvince = a_stateProvince;
    }
    /**
     * @return Returns the timezone.
     */
    public String getTimezone()
    {
        return timezone;
    }
    /**
     * @param a_timezone The timezone to set.
     */
    public void setTimezone( String a_timezone )
    {
        timezone = a_timezone;
    }
    
    /**
     * @return Returns the requestVoteList.
     */
    public boolean isRequestVoteList()
    {
        return requestVoteList;
    }
    /**
     * @param a_requestVoteList The requestVoteList to set.
     */
    public void setRequestVoteList( boolean a_requestVoteList )
    {
        requestVoteList = a_requestVoteList;
    }
    
    /**
     * @return Returns the userID.
     */
    public String getUserID()
    {
        return userID;
    }
    /**
     * @param a_userID The userID to set.
     */
    public void setUserID( String a_userID )
    {
        userID = a_userID;
    }
    
    /**
     * @return Returns the version.
     */
    public String getVersion()
    {
        return version;
    }
    /**
     * @param a_version The version to set.
     */
    public void setVersion( String a_version )
    {
        version = a_version;
    }

    /**
     * Overriding equals
     * @param obj The object to compare with
     * @return true if the objects are the same
     */
    public synchronized boolean equals(Object obj) {
        // The instanceof test comes first, so a null argument returns false before the cast can
        // fail.
        if (!(obj instanceof UpdateLocationRequest)) return false;
        UpdateLocationRequest other = (UpdateLocationRequest) obj;
        // The identity shortcut runs only after the cast. It saves the field-by-field comparison
        // when an object is compared with itself.
        if (this == obj) return true;
        // Each field matches when both sides are null or when equals holds. NetLocation is
        // compared with its own equals, so its rules decide whether two requests match.
        return ((countryCode==null && other.getCountryCode()==null) ||
                (countryCode!=null &&
                countryCode.equals(other.getCountryCode()))) &&
            ((netLocation==null && other.getNetLocation()==null) ||
                (netLocation!=null &&
                netLocation.equals(other.getNetLocation()))) &&
            ((personalLocation==null && other.getPersonalLocation()==null) ||
                (personalLocation!=null &&
                personalLocation.equals(other.getPersonalLocation()))) &&
            ((postalCode==null && other.getPostalCode()==null) ||
                (postalCode!=null &&
                postalCode.equals(other.getPostalCode()))) &&
            ((city==null && other.getCity()==null) ||
                (city!=null &&
                city.equals(other.getCity()))) &&
            ((stateProvince==null && other.getStateProvince()==null) ||
                (stateProvince!=null &&
                stateProvince.equals(other.getStateProvince()))) &&
            ((timezone==null && other.getTimezone()==null) ||
                (timezone!=null &&
                timezone.equals(other.getTimezone()))) &&
            requestVoteList == other.isRequestVoteList() &&
            ((userID==null && other.getUserID()==null) ||
                (userID!=null &&
                userID.equals(other.getUserID()))) &&
            ((version==null && other.getVersion()==null) ||
                (version!=null &&
                version.equals(other.getVersion())));
    }

    /**
     * Overriding the hash code to return a hashcode
     * @return the hashcode of the object
     */
    public synchronized int hashCode() {
        // The hash is 1 plus the hashes of the non-null fields. Null fields add nothing, which
        // keeps it in step with equals, where two nulls match.
        int _hashCode = 1;
        if (getCountryCode() != null) {
            // The sum wraps on int overflow. Field order does not change the result, so swapping
            // the values of two String fields gives the same hash.
            _hashCode += getCountryCode().hashCode();
        }
        if (getNetLocation() != null) {
            _hashCode += getNetLocation().hashCode();
        }
        if (getPersonalLocation() != null) {
            _hashCode += getPersonalLocation().hashCode();
        }
        if (getPostalCode() != null) {
            _hashCode += getPostalCode().hashCode();
        }
        if (getCity() != null) {
            _hashCode += getCity().hashCode();
        }
        if (getStateProvince() != null) {
            _hashCode += getStateProvince().hashCode();
        }
        if (getTimezone() != null) {
            _hashCode += getTimezone().hashCode();
        }
        // Adds Boolean.hashCode(), 1231 for true and 1237 for false. The two flag values therefore
        // differ by 6.
        _hashCode += (isRequestVoteList() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        if (getUserID() != null) {
            _hashCode += getUserID().hashCode();
        }
        if (getVersion() != null) {
            _hashCode += getVersion().hashCode();
        }
        return _hashCode;
    }
}
