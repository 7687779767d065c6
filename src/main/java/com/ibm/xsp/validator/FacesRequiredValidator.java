package com.ibm.xsp.validator;

import javax.faces.validator.Validator;

/**
 * Marker to used with UIInput compponent.
 * 
 */
public interface FacesRequiredValidator extends Validator {
    /**
     * Returns the <code>requiredMessage</code> property value.
     *
     * @return the value of <code>requiredMessage</code>
     */
    public String getRequiredMessage();
}
