/*
 * Helpers that re-resolve references in bulk by calling refreshReferences on every element that is
 * a FacesReferenceContainer, taken either from a given collection or from a definition's own
 * properties.
 */
package com.ibm.xsp.registry.ref;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesReferenceContainer;

import java.util.Collection;

public class ReferenceUtil {
    public static void refreshReferences(Collection<? extends Object> objects) {
        for( Object obj: objects ) {
            if (obj instanceof FacesReferenceContainer) {
                ((FacesReferenceContainer)obj).refreshReferences();
            }
        }
    }
    public static void refreshDefinedProperties(FacesDefinition def) {
        // Only names returned by getDefinedPropertyNames are visited, and properties that are not
        // reference containers are skipped.
        java.util.Collection<String> names = def.getDefinedPropertyNames();
        for( String name: names ) {
            FacesProperty prop = def.getProperty( name );
            if (prop instanceof FacesReferenceContainer) {
                ((FacesReferenceContainer)prop).refreshReferences();
            }
        }
    }
}
