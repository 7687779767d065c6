package com.ibm.xsp.registry;

import java.util.List;

/**
 * Represents a faces project.
 * 
 * A faces project represents all the files contributing definitions for a faces project.
 * 
 * This object gives access to the fragment files belonging to this project.
 */
public interface FacesProject extends FacesReferenceContainer {
	
    /**
     * Returns the unique id for this project.
     */
	public String getId();

	/**
	 * Retrieves the file registered with this name.
	 * 
	 * @return null if the file is unknown
	 */
    public FacesLibraryFragment getFile(String filePath);

    /**
     * Returns all the library fragments registered with this project
     */
    public List<FacesLibraryFragment> getFiles();
    
    /**
     * Returns the registry this project is linked to.
     */
    public FacesRegistry getRegistry();
}
