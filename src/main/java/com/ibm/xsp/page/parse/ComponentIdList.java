package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks component ids seen so far on one page, so a repeated id can be reported; ids are kept in
 * first-seen order and never removed.
 */
public class ComponentIdList {
    
    private static final String ID = "id"; //$NON-NLS-1$
    
    private List<String> _componentIds = new ArrayList<String>();
    
    /**
     * Adds a component to the list, possibly answering that a duplicate id is found.
     * @param idAndRef Details of the id we're adding, specifically a two-element array, with [0]=the id String and [1]=the source ref explaining its origin
     * @return true if the id is a duplicate, or false if it isn't
     */
    public boolean addComponent( String[] idAndRef ) {
        // A component without an id has nothing to clash with, so it never counts as a duplicate.
        if(idAndRef == null) {
            return false;
        }
        String id = idAndRef[0];
		// Lookup is a linear scan, so checking n ids costs O(n^2) overall; a duplicate is not
		// added a second time.
		boolean found = _componentIds.contains(id);
		if(!found){
		    _componentIds.add(id);
		}
		return found;
	}
	
    /**
     * Extracts the id, if any, and its associated source reference, from the given component.
     * @param comp A component to start from
     * @return A two-element string array with the value if present at [0] and the source ref at [1], or null if absent
     */
	public String[] getIdAndRef(ComponentElement comp) {
	    FacesInstance inst = comp.getFacesInstance();
        // Only a literal id is checked; an id that is absent or not primitive gives null, which
        // the other methods treat as "nothing to check".
        if( inst.isPrimitive(ID) ) {
            // If it's primitive, then we can just return the value if they wrote it at all
            FacesPrimitiveInstance primitive = inst.getPrimitive(ID);
            String id = primitive.getValue();
            String ref = primitive.getSourceReferenceId();
            return new String[] { id, ref };
        }
        return null;
	}
	
	/**
	 * Determines if the id is invalid - zero length, or
	 * first character not a letter or underscore, or subsequent characters not letters, numbers, dash, or underscore.
	 * @param idAndRef A two-element array with the id String at [0], or null
	 * @return true if the id is invalid, false if it is valid or no id was given
	 */
	public boolean isInvalidId( String[] idAndRef ) {
	    if(idAndRef == null) {
	        return false;
	    }
	    String id = idAndRef[0];
	    
	    // An empty id is invalid, but a null id at [0] would fail here rather than return.
	    int length = id.length();
	    if( length < 1 ) {
	        return true;
	    } else {
	        for( int i = 0; i < length; i++ ) {
	            char c = id.charAt(i);
	            // For example "_a-1" is valid, while "1a" fails on its first character and "a.b"
	            // fails on the dot.
	            if( i == 0) {
	                if (!Character.isLetter(c) && (c != '_')) {
	                    return true;
	                }
	            } else {
	                if (!Character.isLetterOrDigit(c) && (c != '-') && (c != '_')) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}

}
