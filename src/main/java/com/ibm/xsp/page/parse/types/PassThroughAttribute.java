package com.ibm.xsp.page.parse.types;

/**
 * Class PassThroughAttribute. Represents an attribute that is not recognized
 * by JSF. 
 *
 */
public class PassThroughAttribute implements PersistenceTreeContent {

    /**
     * The namespace URI is not part of the qualified name, so the same prefix and local name under
     * different URIs produce the same FacesInstance key.
     */
    private String _namespaceUri;
    private String _defaultPrefix;
    private String _localName;
    
    public PassThroughAttribute(String nsURI, String prefix, String localName) {
        this._namespaceUri = nsURI;
        this._defaultPrefix = prefix;
        this._localName = localName;
    }

    /**
     * <p class="pubdesc">
     * This property is used to record the prefix that was present on
     * the passthrough attribute when the attribute was defined.</p>
     * <p class="pubdesc">
     * The prefix was known to resolve to the <code>nameSpaceUri</code>.</p>
     * <p class="pubdesc">
     * When composing, this can be used when writing the attribute back into markup.</p>
     * @return A prefix associated with the namespace uri.
     */
    public String getDefaultPrefix() {
        return _defaultPrefix;
    }

    public String getLocalName() {
        return _localName;
    }

    public String getNamespaceUri() {
        return _namespaceUri;
    }

    /**
     * A null prefix gives the local name alone. Otherwise the result is prefix:local, so "h" and
     * "style" give "h:style". An empty prefix gives ":style".
     */
    public String getQualifiedName() {
        if (_defaultPrefix == null) {
            return _localName;
        }
        
        StringBuffer sb = new StringBuffer(this._defaultPrefix);
        sb.append(':');
        sb.append(this._localName);
        return sb.toString();
    }
    
    public String getName() {
        return getQualifiedName();
    }

    public String toString() {
        return getQualifiedName();
    }
    

}
