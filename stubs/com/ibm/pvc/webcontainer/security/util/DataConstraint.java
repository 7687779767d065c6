/*
 * Stand-in for the web container's deployment descriptor model: a user-data-constraint (transport guarantee).
 */
package com.ibm.pvc.webcontainer.security.util;

public class DataConstraint {

    private final String id;
    private String description;
    private String transportGuarantee;

    public DataConstraint(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTransportGuarantee() {
        return transportGuarantee;
    }

    public void setTransportGuarantee(String transportGuarantee) {
        this.transportGuarantee = transportGuarantee;
    }
}
