/*
 * Stand-in for the web container's deployment descriptor model: a taglib (URI and location).
 */
package com.ibm.pvc.internal.webcontainer.webapp;

public class TagLibConfiguration {

    private final String id;
    private String taglibURI;
    private String taglibLocation;

    public TagLibConfiguration(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTaglibURI() {
        return taglibURI;
    }

    public void setTaglibURI(String taglibURI) {
        this.taglibURI = taglibURI;
    }

    public String getTaglibLocation() {
        return taglibLocation;
    }

    public void setTaglibLocation(String taglibLocation) {
        this.taglibLocation = taglibLocation;
    }
}
