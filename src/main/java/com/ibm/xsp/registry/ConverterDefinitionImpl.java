/*
 * Complex definition for a converter: its converter id is the complex id, and it counts as a tag
 * only when a tag name is set.
 */
package com.ibm.xsp.registry;

/**
 * Implementation of FacesConverterDefinition
 */
public class ConverterDefinitionImpl extends ComplexDefinitionImpl 
        implements FacesConverterDefinition, FacesReferenceContainer {
    
    public ConverterDefinitionImpl(FacesLibraryFragment file, String uniqueName, Class<?> javaClass, String tagName) {
        super(file, uniqueName, javaClass, tagName);
    }
    
    public String getConverterId() {
        return getComplexId();
    }
    
    public boolean isTag() {
        if(getTagName()!=null){
            return true;
        }
        return false;
    }
}
