/*
 * Stand-in for the web container's deployment descriptor model: a security-role.
 */
package com.ibm.pvc.webcontainer.security.util;

public class SecurityRole {

    private final String id;
    private String description;
    private String roleName;

    public SecurityRole(String id) {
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

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
