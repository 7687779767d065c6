package com.ibm.xsp.registry;

/**
 * The definition of a validator tag.
 */
public interface FacesValidatorDefinition extends FacesComplexDefinition {

    /**
     * The validator id; a validator is a complex definition, not a component.
     */
    String getValidatorId();
}
