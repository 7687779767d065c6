/*
 * Identifies an XPages element by namespace URI and local tag name, and serves as a hash map key
 * because equals and hashCode use only those two fields, with null matching null. getParent looks
 * up the element's definition in a faces registry and caches a key built from the parent
 * definition.
 */
package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import org.w3c.dom.Node;

/**
 * An identifier for a XPage element. 
 * It is made up of namespace-Uri of the element and the tagname.
 *
 */
public class XPagesKey {
	private String namespaceURI;
	private String tagName;	
	/**
	 * Filled in by getParent; stays null until a lookup finds a parent that differs from this key.
	 */
	private XPagesKey parentKey;
	
	public XPagesKey(Node node){
		if(node == null) {
			throw new IllegalArgumentException("Node cannot be empty");
		}
		this.namespaceURI = node.getNamespaceURI();
		// The local name is used, not the qualified name, so "xp:button" and "x:button" in the
		// same namespace give equal keys.
		this.tagName = node.getLocalName();
		
	}

	public XPagesKey(String namespaceURI, String tagName){
		this.namespaceURI = namespaceURI;
		this.tagName = tagName;
	}
	
	public String getNamespaceUri(){
		return this.namespaceURI;
	}
	
	public String getTagName(){
		return this.tagName;
	}
	
	/**
	 * Once cached, the parent is returned even if a different registry is passed later. A null
	 * registry or a missing definition returns null without caching, so later calls try again. A
	 * parent equal to this key is dropped, which stops a walk up the chain from repeating the same
	 * key.
	 */
	public  XPagesKey getParent(FacesRegistry facesRegistry) {
	    if (parentKey != null) {
	        return parentKey;
	    }
	    
	    if (facesRegistry != null) {
    		FacesDefinition facesDef = facesRegistry.findDef(getNamespaceUri(), getTagName());
    		if (facesDef != null) {
    			FacesDefinition parentFacesDef = facesDef.getParent();
    			if (parentFacesDef != null) {
    				// The parent definition's id becomes the tag name of the new key.
    				parentKey = new XPagesKey(parentFacesDef.getNamespaceUri(), parentFacesDef.getId());
    				if(this.equals(parentKey)){
    					parentKey = null;
    				}
    			}
    		}
	    }
		return parentKey;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof XPagesKey){
			XPagesKey pifKey = (XPagesKey)obj;
			if(StringUtil.equals(this.namespaceURI,pifKey.namespaceURI)
					&& StringUtil.equals(this.tagName,pifKey.tagName)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int hashCode = 0;
		// Keys with namespace and tag swapped get equal hashes, but equals still tells them apart.
		hashCode = this.namespaceURI != null ? this.namespaceURI.hashCode() : 0;
		hashCode = hashCode ^ (this.tagName != null ? this.tagName.hashCode() : 0);
		return hashCode;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("namespaceURI: ").append(this.namespaceURI);
		buffer.append(" tagName: ").append(this.tagName);
		return buffer.toString();
	}
}
