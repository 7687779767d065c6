/*
 * Stand-in for the web container's deployment descriptor model: the roles an auth-constraint allows.
 */
package com.ibm.pvc.webcontainer.security.util;

import java.util.List;

public class AuthConstraint {

    private final String id;
    private String description;
    private List roleNames;

    public AuthConstraint(String id) {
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

    public List getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(List roleNames) {
        this.roleNames = roleNames;
    }
}
