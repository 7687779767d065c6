/*
 * Stand-in for the web container's deployment descriptor model: a servlet's security-role-ref (role name linked to a role).
 */
package com.ibm.pvc.webcontainer.security.util;

public class SecurityRoleRef {

    private final String id;
    private String description;
    private String roleName;
    private String roleLink;
    private String servletName;

    public SecurityRoleRef(String id) {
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

    public String getRoleLink() {
        return roleLink;
    }

    public void setRoleLink(String roleLink) {
        this.roleLink = roleLink;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }
}
