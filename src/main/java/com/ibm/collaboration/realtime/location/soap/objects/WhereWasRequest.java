package com.ibm.collaboration.realtime.location.soap.objects;

import java.io.Serializable;

/**
 * Wrapper object for passing requests. In this case this is
 * a request to get the history of locations for the given users
 * 
 */
public class WhereWasRequest
       implements Serializable
{
    /**
     * Both fields may be null. The array is held by reference, so its contents can change after it
     * is set.
     */
    private String userIDs[];
    private String version;

    /**
     * Default empty contstructor
     */
    public WhereWasRequest()
    {
    }
    /**
     * Constructor with values specified
     * or passed in
     */
    public WhereWasRequest(String a_userIDs[], String a_version)
    {
        // Stores the caller's array without copying it.
        userIDs = a_userIDs;
        version = a_version;
    }

    /**
     * @return Returns the userIDs.
     */
    public String[] getUserIDs()
    {
        return userIDs;
    }
    /**
     * @param userIDs The userIDs to set.
     */
    public void setUserIDs( String[] userIDs )
    {
        this.userIDs = userIDs;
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
     * This method is overriden to compare two objects
     * and return true if they are equal
     * @param obj The object to compare to
     * @return boolean result would be true if
     * the objects match
     */
    public synchronized boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false.
        if (!(obj instanceof WhereWasRequest)) return false;
        WhereWasRequest other = (WhereWasRequest) obj;
        if (this == obj) return true;
        // Uses Arrays.equals, so two requests match when the arrays hold equal IDs in the same
        // order. A null array matches only another null array.
        return ((userIDs==null && other.getUserIDs()==null) ||
                (userIDs!=null &&
                java.util.Arrays.equals(userIDs, other.getUserIDs()))) &&
            ((version==null && other.getVersion()==null) ||
                (version!=null &&
                version.equals(other.getVersion())));
    }

    /**
     * Object is overriden to return the hashcode of the 
     * object
     * @return The hashcode of the object
     */
    public synchronized int hashCode() {
        int _hashCode = 1;
        if (getUserIDs() != null) {
            // Adds the hash of each non-null ID, so reordering the IDs leaves the hash unchanged.
            // That agrees with equals, since equal arrays always sum the same way.
            for (int i=0; i<java.lang.reflect.Array.getLength(getUserIDs());i++) {
                Object obj = java.lang.reflect.Array.get(getUserIDs(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getVersion() != null) {
            _hashCode += getVersion().hashCode();
        }
        return _hashCode;
    }
}
