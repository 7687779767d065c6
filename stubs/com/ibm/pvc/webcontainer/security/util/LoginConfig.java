/*
 * Stand-in for the web container's deployment descriptor model: the login-config (auth method, realm, form pages).
 */
package com.ibm.pvc.webcontainer.security.util;

public class LoginConfig {

    private final String id;
    private String authMethod;
    private String realmName;
    private String formLoginPage;
    private String formErrorPage;

    public LoginConfig(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getRealmName() {
        return realmName;
    }

    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    public String getFormLoginPage() {
        return formLoginPage;
    }

    public void setFormLoginPage(String formLoginPage) {
        this.formLoginPage = formLoginPage;
    }

    public String getFormErrorPage() {
        return formErrorPage;
    }

    public void setFormErrorPage(String formErrorPage) {
        this.formErrorPage = formErrorPage;
    }
}
