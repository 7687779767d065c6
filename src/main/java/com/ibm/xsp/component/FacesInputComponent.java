package com.ibm.xsp.component;

/**
 * An input component with validation and modified-flag options.
 */
public interface FacesInputComponent {

    /**
     * Options read for this input; each one, when true, turns off the behaviour it names.
     */
    boolean isDisableClientSideValidation();
    boolean isDisableModifiedFlag();
    boolean isDisableValidators();
}
