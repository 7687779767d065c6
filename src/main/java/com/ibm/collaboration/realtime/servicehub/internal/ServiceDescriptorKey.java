/*
 * Describes a service by a required type and an optional subtype and protocol. Its equals and
 * hashCode compare these three strings by value, so two keys built from the same strings are
 * interchangeable.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

/**
 * A key representing a service type, subtype & protocol tuple.
 */
public class ServiceDescriptorKey {
    private final String _type;
    private final String _subType;
    private final String _protocol;
    
    public ServiceDescriptorKey(String type, String subType, String protocol) {
        this._type = type;
    	
        // Rejecting a null type here lets equals and hashCode call getType() without a null test.
        // Subtype and protocol may stay null.
        if (this._type == null)
    		throw new NullPointerException("Type cannot be null"); //$NON-NLS-1$
        
        this._subType = subType;
        this._protocol = protocol;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceDescriptorKey))
            return false;
        
        ServiceDescriptorKey other = (ServiceDescriptorKey)obj;
        
        assert getType() != null;
        if (!getType().equals(other.getType()))
            return false;
        
        // A null subtype matches only another null subtype, and a non-null one is compared with
        // String.equals. So ("a" vs null) fails in either direction. The protocol check below
        // follows the same rule.
        if ((getSubType() == null && getSubType() != other.getSubType()) || (getSubType() != null && !getSubType().equals(other.getSubType())))
            return false;
        
        if ((getProtocol() == null && getProtocol() != other.getProtocol()) || (getProtocol() != null && !getProtocol().equals(other.getProtocol())))
            return false;
        
        return true;
    }
    
    @Override
    public int hashCode() {
        // Null parts add 0 to the hash. Keys that are equal under equals have identical parts and
        // therefore identical hashes.
        return (getType().hashCode() | (getSubType() == null ? 0 : getSubType().hashCode()) | (getProtocol() == null ? 0 : getProtocol().hashCode()));
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("yype=").append(getType()); //$NON-NLS-1$
        // A null subtype or protocol is left out of the text instead of being printed as "null".
        sb.append((getSubType() == null ? "" : ", subtype="+getSubType())); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append((getProtocol() == null ? "" : ", protocol="+getProtocol())); // $NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }
    
    public String getProtocol() {
        return _protocol;
    }
    
    public String getSubType() {
        return _subType;
    }
    
    public String getType() {
        return _type;
    }
}
