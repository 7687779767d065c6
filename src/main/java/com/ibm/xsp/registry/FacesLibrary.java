package com.ibm.xsp.registry;

import java.util.List;

/**
 * Represents a faces library, ie a set of fragments merged together that shares a name space
 * 
 * This object gives access to the fragment files belonging to this library.
 */
public interface FacesLibrary {
    
    public String getNamespaceUri();
    
    public FacesRegistry getRegistry();
    
	/**
	 * The order is newest first, so earlier fragments take precedence.
	 */
	public List<FacesLibraryFragment> getFiles();
    
    public FacesDefinition getDefinition(String tagName);
    
    public List<FacesDefinition> getDefs();
    
    public String getFirstDefaultPrefix();
    
}
