/*
 * Stand-in for the web container's deployment descriptor model: a servlet's run-as role.
 */
package com.ibm.pvc.internal.webcontainer.security;

public class RunAsConfig {

    private final String id;
    private String roleName;
    private String servletName;

    public RunAsConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }
}
