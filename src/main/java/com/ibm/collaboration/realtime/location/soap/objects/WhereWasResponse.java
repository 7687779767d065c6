package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.location.wals.WasAt;

import java.io.Serializable;

/**
 * This is the wrapper class that is sent back
 * in answer to a WhereWasRequest
 * 
 */
public class WhereWasResponse
       implements Serializable
{
    /**
     * Both fields may be null. The array is shared with whoever set it, not copied.
     */
    private String version;
    private WasAt wasAts[];

    public WhereWasResponse()
    {
    }
    /**
     * Constructor with the values passed in
     * @param a_version The version
     * @param a_wasAts The array of locations
     */
    public WhereWasResponse(String a_version,WasAt a_wasAts[])
    {
        version = a_version;
        // Keeps the caller's array, so later changes to its elements show up here.
        wasAts = a_wasAts;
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
     * @return Returns the wasAts.
     */
    public WasAt[] getWasAts()
    {
        return wasAts;
    }
    /**
     * @param a_wasAts The wasAts to set.
     */
    public void setWasAts( WasAt[] a_wasAts )
    {
        wasAts = a_wasAts;
    }
    /**
     * Compares this object with another
     * @param obj The object to compare to
     * @return true if the objects match
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof WhereWasResponse)) return false;
        WhereWasResponse other = (WhereWasResponse) obj;
        if (this == obj) return true;
        // The arrays match element by element through WasAt's equals, in the same order. A null
        // array matches only another null array.
        return ((version==null && other.getVersion()==null) ||
                (version!=null &&
                version.equals(other.getVersion()))) &&
            ((wasAts==null && other.getWasAts()==null) ||
                (wasAts!=null &&
                java.util.Arrays.equals(wasAts, other.getWasAts())));
    }

    /**
     * The hash code of this object
     * @return the hashode
     */
    public synchronized int hashCode() {
        // The hash is 1 plus the version hash plus the hash of each non-null WasAt. Nested arrays
        // are skipped, and int overflow wraps.
        int _hashCode = 1;
        if (getVersion() != null) {
            _hashCode += getVersion().hashCode();
        }
        if (getWasAts() != null) {
            for (int i=0; i<java.lang.reflect.Array.getLength(getWasAts());i++) {
                Object obj = java.lang.reflect.Array.get(getWasAts(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        return _hashCode;
    }
}
