package com.ibm.xsp.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * Object representation of data.
 */
public interface DataContainer extends Serializable {

    /**
     * Get backing bean this object has been loaded from
     */
    public String getBeanId();

    /**
     * Get Id related to this data
     */
    public String getId();

    /**
     * Destroy this object
     */
    public void destroy();

    /**
     * Serialize an object
     * @param out
     * @throws IOException
     */
    public void serialize(ObjectOutput out) throws IOException;

    /**
     * Deserialize the object
     * @param in
     * @throws IOException
     */
    public void deserialize(ObjectInput in) throws IOException;
}
