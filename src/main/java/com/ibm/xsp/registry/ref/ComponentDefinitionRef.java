package com.ibm.xsp.registry.ref;

import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesReferenceContainer;

public interface ComponentDefinitionRef extends FacesReferenceContainer {
    /**
     * Returns null while the reference is unresolved or after it was deleted.
     */
    FacesComponentDefinition getComponentDefinition();

    // called when the original element has been deleted
    void deleteReference();
}
