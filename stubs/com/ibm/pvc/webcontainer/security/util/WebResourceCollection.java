/*
 * Stand-in for the web container's deployment descriptor model: a web-resource-collection (url patterns and HTTP methods).
 */
package com.ibm.pvc.webcontainer.security.util;

import java.util.List;

public class WebResourceCollection {

    private final String id;
    private String description;
    private String resourceName;
    private List httpMethods;
    private List urlPatterns;

    public WebResourceCollection(String id) {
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

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public List getHttpMethods() {
        return httpMethods;
    }

    public void setHttpMethods(List httpMethods) {
        this.httpMethods = httpMethods;
    }

    public List getUrlPatterns() {
        return urlPatterns;
    }

    public void setUrlPatterns(List urlPatterns) {
        this.urlPatterns = urlPatterns;
    }
}
