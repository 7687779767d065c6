/*
 * Serializable result holder pairing an array of VoteSummary entries with version and error text
 * strings. The array reference is stored and returned as is, so changes made through either side
 * are seen by the holder. equals compares the arrays element by element, and hashCode sums the
 * element hashes together with the two strings.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.VoteSummary;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

public class FindLocationResponse
    implements Serializable
{
    private VoteSummary[] voteList;
    private String version;
    private String errorInfo;

    public FindLocationResponse()
    {
    }

    public FindLocationResponse(VoteSummary[] voteList, String version, String errorInfo)
    {
        this.voteList = voteList;
        this.version = version;
        this.errorInfo = errorInfo;
    }

    public VoteSummary[] getVoteList()
    {
        return voteList;
    }

    public void setVoteList(VoteSummary[] voteList)
    {
        this.voteList = voteList;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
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
     * voteList matches when both are null or when Arrays.equals holds, which needs equal length
     * and pairwise-equal elements by VoteSummary.equals. A null list never equals an empty one,
     * though both add 0 to the hash.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof FindLocationResponse))
        {
            return false;
        }
        FindLocationResponse other = (FindLocationResponse)obj;
        if(this == obj)
        {
            return true;
        }
        return (((voteList == null) && (other.getVoteList() == null)) || ((voteList != null) && (Arrays.equals(voteList, other.getVoteList())))) && (((version == null) && (other.getVersion() == null)) || ((version != null) && (version.equals(other.getVersion())))) && (((errorInfo == null) && (other.getErrorInfo() == null)) || ((errorInfo != null) && (errorInfo.equals(other.getErrorInfo()))));
    }

    /**
     * Starts at 1, adds the hash of every non-null array element, then adds version and errorInfo.
     * Null elements and an empty array add nothing, so an empty list with both strings null hashes
     * to 1.
     */
    public synchronized int hashCode()
    {
        int result = 1;
        if(getVoteList() != null)
        {
            for(int i = 0; i < Array.getLength(getVoteList()); i++)
            {
                Object obj = Array.get(getVoteList(), i);
                if((obj != null) && (!obj.getClass().isArray()))
                {
                    result += obj.hashCode();
                }
            }
        }
        if(getVersion() != null)
        {
            result += getVersion().hashCode();
        }
        if(getErrorInfo() != null)
        {
            result += getErrorInfo().hashCode();
        }
        return result;
    }
}
