package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.VoteSummary;

import java.io.Serializable;

/**
 * Wrapper class returned by SOAP back
 * to the sender
 * 
 */
public class UpdateLocationResponse
       implements Serializable
{
    /**
     * All fields start at null, false or 0. Each one may be left unset, and equals and hashCode
     * accept nulls.
     */
    private String errorInfo;
    private boolean newPersonalLocation;
    private boolean newSharedLocation;
    private String personalLocation;
    private VoteSummary personalVoteSummary;
    private int resultCode;
    private int sharedLocationID;
    private VoteSummary sharedVoteSummary;
    private boolean updateOutVoted;
    private String version;
    /**
     * The array is held by reference, not copied. Changing its elements after it is set changes
     * equals and hashCode for this response.
     */
    private VoteSummary voteList[];

    /**
     * Empty default constructor
     */
    public UpdateLocationResponse()
    {
    }

    /**
     * Constructor with all values specified
     * @param a_errorInfo The errorInfo
     * @param a_newPersonalLocation whether the personal location is new
     * @param a_newSharedLocation whether the shared location is new
     * @param a_personalLocation The personal location
     * @param a_personalVoteSummary The vote summary of the personal location
     * @param a_resultCode The resultcode
     * @param a_sharedLocationID The ID of the shared location
     * @param a_sharedVoteSummary The summary of the shared vote
     * @param a_updateOutVoted boolean to say if the update has been outvoted
     * @param a_version the version number
     * @param a_voteList the list of vote summaries
     */
    public UpdateLocationResponse(String a_errorInfo, boolean a_newPersonalLocation, boolean a_newSharedLocation, String a_personalLocation,
            VoteSummary a_personalVoteSummary, int a_resultCode, int a_sharedLocationID, VoteSummary a_sharedVoteSummary,
            boolean a_updateOutVoted, String a_version, VoteSummary a_voteList[] )
    {
        errorInfo = a_errorInfo;
        newPersonalLocation = a_newPersonalLocation;
        newSharedLocation = a_newSharedLocation;
        personalLocation = a_personalLocation;
        personalVoteSummary = a_personalVoteSummary;
        resultCode = a_resultCode;
        sharedLocationID = a_sharedLocationID;
        sharedVoteSummary = a_sharedVoteSummary;
        updateOutVoted = a_updateOutVoted;
        version = a_version;
        // Stores the caller's array itself, so the caller and this response share the same
        // elements.
        voteList = a_voteList;        
    }

    /**
     * Get the errorInfo
     * @return Returns the errorInfo.
     */
    public String getErrorInfo()
    {
        return errorInfo;
    }
    /**
     * Set the errorInfo
     * @param a_errorInfo The errorInfo to set.
     */
    public void setErrorInfo( String a_errorInfo )
    {
        errorInfo = a_errorInfo;
    }

    /**
     * Get the status of the new personal location
     * @return Returns the newPersonalLocation.
     */
    public boolean isNewPersonalLocation()
    {
        return newPersonalLocation;
    }
    
    /**
     * Set if this is the new personal location
     * @param a_newPersonalLocation The newPersonalLocation to set.
     */
    public void setNewPersonalLocation( boolean a_newPersonalLocation )
    {
        newPersonalLocation = a_newPersonalLocation;
    }

    /**
     * Get the status of the new shared location
     * @return Returns the newSharedLocation.
     */
    public boolean isNewSharedLocation()
    {
        return newSharedLocation;
    }

    /**
     * Set if this is the new shared location
     * @param a_newSharedLocation The newSharedLocation to set.
     */
    public void setNewSharedLocation( boolean a_newSharedLocation )
    {
        newSharedLocation = a_newSharedLocation;
    }

    /**
     * Get the personal location
     * @return Returns the personalLocation.
     */
    public String getPersonalLocation()
    {
        return personalLocation;
    }
    
    /**
     * Set the personal location
     * @param a_personalLocation The personalLocation to set.
     */
    public void setPersonalLocation( String a_personalLocation )
    {
        personalLocation = a_personalLocation;
    }

    /**
     * @return Returns the personalVoteSummary.
     */
    public VoteSummary getPersonalVoteSummary()
    {
        return personalVoteSummary;
    }

    /**
     * @param a_personalVoteSummary The personalVoteSummary to set.
     */
    public void setPersonalVoteSummary( VoteSummary a_personalVoteSummary )
    {
        personalVoteSummary = a_personalVoteSummary;
    }

    /**
     * @return Returns the resultCode.
     */
    public int getResultCode()
    {
        return resultCode;
    }

    /**
     * @param a_resultCode The resultCode to set.
     */
    public void setResultCode( int a_resultCode )
    {
        resultCode = a_resultCode;
    }

    /**
     * @return Returns the sharedLocationID.
     */
    public int getSharedLocationID()
    {
        return sharedLocationID;
    }
    /**
     * @param a_sharedLocationID The sharedLocationID to set.
     */
    public void setSharedLocationID( int a_sharedLocationID )
    {
        sharedLocationID = a_sharedLocationID;
    }

    /**
     * @return Returns the sharedVoteSummary.
     */
    public VoteSummary getSharedVoteSummary()
    {
        return sharedVoteSummary;
    }
    /**
     * @param a_sharedVoteSummary The sharedVoteSummary to set.
     */
    public void setSharedVoteSummary( VoteSummary a_sharedVoteSummary )
    {
        sharedVoteSummary = a_sharedVoteSummary;
    }

    /**
     * @return Returns the updateOutVoted.
     */
    public boolean isUpdateOutVoted()
    {
        return updateOutVoted;
    }
    /**
     * @param a_updateOutVoted The updateOutVoted to set.
     */
    public void setUpdateOutVoted( boolean a_updateOutVoted )
    {
        updateOutVoted = a_updateOutVoted;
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
     * @return Returns the voteList.
     */
    public VoteSummary[] getVoteList()
    {
        // Returns the internal array, not a copy. Writing into it alters this response.
        return voteList;
    }
    /**
     * @param a_voteList The voteList to set.
     */
    public void setVoteList( VoteSummary[] a_voteList )
    {
        voteList = a_voteList;
    }
    /**
     * Override the equals method to return true if the two 
     * objects are the same
     * @param obj An object to compare against
     * @return boolean true if the objects are the same
     */
    public synchronized boolean equals(Object obj) {
        // A null argument returns false here, before the cast.
        if (!(obj instanceof UpdateLocationResponse)) return false;
        UpdateLocationResponse other = (UpdateLocationResponse) obj;
        if (this == obj) return true;
        // The primitive fields are compared with ==. Object fields match on null-and-null or
        // equals. VoteSummary's own equals decides whether two summaries match.
        return ((errorInfo==null && other.getErrorInfo()==null) ||
                (errorInfo!=null &&
                errorInfo.equals(other.getErrorInfo()))) &&
            newPersonalLocation == other.isNewPersonalLocation() &&
            newSharedLocation == other.isNewSharedLocation() &&
            ((personalLocation==null && other.getPersonalLocation()==null) ||
                (personalLocation!=null &&
                personalLocation.equals(other.getPersonalLocation()))) &&
            ((personalVoteSummary==null && other.getPersonalVoteSummary()==null) ||
                (personalVoteSummary!=null &&
                    personalVoteSummary.equals(other.getPersonalVoteSummary()))) &&
            resultCode == other.getResultCode() &&
            sharedLocationID == other.getSharedLocationID() &&
            ((sharedVoteSummary==null && other.getSharedVoteSummary()==null) ||
                (sharedVoteSummary!=null && sharedVoteSummary.equals(other.getSharedVoteSummary()))) &&
            updateOutVoted == other.isUpdateOutVoted() &&
            ((version==null && other.getVersion()==null) ||
                (version!=null && version.equals(other.getVersion()))) &&
            ((voteList==null && other.getVoteList()==null) ||
                (voteList!=null && java.util.Arrays.equals(voteList, other.getVoteList())));
    }
    
    /**
     * The hash code of the object
     * @return the hash code of the object
     */
    public synchronized int hashCode() {
        // Starts at 1 and sums the parts. Null object fields add nothing, which keeps it in step
        // with equals.
        int _hashCode = 1;
        if (getErrorInfo() != null) {
            _hashCode += getErrorInfo().hashCode();
        }
        // Each true flag adds 1231 and each false flag adds 1237. For example, three false flags
        // add 3711.
        _hashCode += (isNewPersonalLocation() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        _hashCode += (isNewSharedLocation() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        if (getPersonalLocation() != null) {
            _hashCode += getPersonalLocation().hashCode();
        }
        if (getPersonalVoteSummary() != null) {
            _hashCode += getPersonalVoteSummary().hashCode();
        }
        // The int fields are added as they are, so a resultCode of 2 with an ID of 5 gives the
        // same sum as 5 with 2.
        _hashCode += getResultCode();
        _hashCode += getSharedLocationID();
        if (getSharedVoteSummary() != null) {
            _hashCode += getSharedVoteSummary().hashCode();
        }
        _hashCode += (isUpdateOutVoted() ? Boolean.TRUE : Boolean.FALSE).hashCode();
        if (getVersion() != null) {
            _hashCode += getVersion().hashCode();
        }
        if (getVoteList() != null) {
            // Sums the element hashes in order. Null elements are skipped. Elements that are
            // themselves arrays are skipped too, since their identity hash would break agreement
            // with Arrays.equals.
            for (int i=0; i<java.lang.reflect.Array.getLength(getVoteList());i++) {
                Object obj = java.lang.reflect.Array.get(getVoteList(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        return _hashCode;
    }

}
