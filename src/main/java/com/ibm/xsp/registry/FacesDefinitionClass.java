package com.ibm.xsp.registry;

import com.ibm.xsp.page.parse.types.FacesInstance;

import javax.faces.component.UIComponent;

/**
 * Marks a definition that can provide a component class based on the
 * FacesInstance information.
 */
public interface FacesDefinitionClass {
    
    /**
     * The instance lets the class be chosen per use rather than fixed by the definition.
     */
    public Class<? extends UIComponent> getJavaClass(FacesInstance instance);

}
