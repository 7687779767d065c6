/*
 * Holds a language code, large and small icon paths and their URLs. It has no setters, any of the
 * values may be null, and the getters return what the constructor received.
 */
package com.ibm.designer.domino.xsp.registry;

import java.net.URL;

public class Icon {
    private String  _lang;
    private String  _largeIcon;
    private URL     _largeIconUrl;
    private String  _smallIcon;
    private URL     _smallIconUrl;
    public Icon(String lang, String largeIcon, URL largeIconUrl, String smallIcon, URL smallIconUrl) {
        _lang = lang;
        _largeIcon = largeIcon;
        _largeIconUrl = largeIconUrl;
        _smallIcon = smallIcon;
        _smallIconUrl = smallIconUrl;
    }
    public String getLang() {
        return _lang;
    }
    public String getLargeIcon() {
        return _largeIcon;
    }
    public String getSmallIcon() {
        return _smallIcon;
    }
    public URL getLargeIconUrl() {
        return _largeIconUrl;
    }
    public URL getSmallIconUrl() {
        return _smallIconUrl;
    }
}
