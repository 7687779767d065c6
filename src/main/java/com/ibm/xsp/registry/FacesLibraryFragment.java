package com.ibm.xsp.registry;

import java.util.List;

/**
 * Represents a library file, ie a .xsp-config file for example.
 */
public interface FacesLibraryFragment extends FacesExtensibleNode, FacesReferenceContainer {

    /**
     * Returns the full definitions associated with this library.
     * 
     * @see #getDefinition(String)
     */
    public List<FacesDefinition> getDefs();
    
    /**
     * Returns the list of the render kit ids used in this file
     */
    public List<String> getRenderKitIds();
    
    /**
     * Retrieves the RenderKitFragment object associated with this library for this renderer kit.
     */
    public FacesRenderKitFragment getRenderKitFragment(String rendererKit);
    
    /**
     * Returns the file path of this fragment
     */
    public String getFilePath();
    
    /**
     * Return the namespace Uri corresponding to the definitions contained within this fragment
     */
    public String getNamespaceUri();
    
    /**
     * Return the default prefix
     */
    public String getDefaultPrefix();
    
    /**
     * Returns the project the file is attached to.
     */
    public FacesProject getProject();
    
    /**
     * Retrieves a definition given its tagName (for instance the name of a component without the prefix)
     */
    public FacesDefinition getDefinition(String tagName);

}
