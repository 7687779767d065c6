package com.ibm.xsp.registry.ref;

import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesReferenceContainer;

public interface ComplexDefinitionRef extends FacesReferenceContainer {
    /**
     * Values for the refType argument of ComplexDefinitionIdRef; any other value is treated like
     * ANY_COMPLEX_REF.
     */
    int ANY_COMPLEX_REF = 0;
    int CONVERTER_REF = 1;
    int VALIDATOR_REF = 2;
    
    FacesComplexDefinition getComplexDefinition();

    // called when the original element has been deleted
    void deleteReference();
}
