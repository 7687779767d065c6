/*
 * Stand-in for the web container's deployment descriptor model: a security-constraint: its web resource collections, auth and data constraints.
 */
package com.ibm.pvc.webcontainer.security.util;

import java.util.List;

public class SecurityConstraints {

    private final String id;
    private String displayName;
    private List resourceCollection;
    private AuthConstraint authConstraint;
    private DataConstraint dataConstraint;

    public SecurityConstraints(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List getResourceCollection() {
        return resourceCollection;
    }

    public void setResourceCollection(List resourceCollection) {
        this.resourceCollection = resourceCollection;
    }

    public AuthConstraint getAuthConstraint() {
        return authConstraint;
    }

    public void setAuthConstraint(AuthConstraint authConstraint) {
        this.authConstraint = authConstraint;
    }

    public DataConstraint getDataConstraint() {
        return dataConstraint;
    }

    public void setDataConstraint(DataConstraint dataConstraint) {
        this.dataConstraint = dataConstraint;
    }
}
