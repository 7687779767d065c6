/*
 * Delegates validation to a validator that the application creates from the stored id. The created
 * validator is kept in a transient field, so it is created on first use and again after
 * deserialization, while only the id is serialized.
 */
package com.ibm.xsp.validator;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * Holds a validator-id for other components.
 *
 */
public final class ValidatorImpl implements Validator, Serializable {
    private static final long serialVersionUID = -6783556213320153610L;
    private String _validatorId;
    private transient Validator _validator;

    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        Validator validator = getValidator(context);
        // A null validator means the value passes without any check, and the next call tries to
        // create it again.
        if (validator != null) {
            validator.validate(context, component, value);
        }
    }

    public String getValidatorId() {
        return _validatorId;
    }

    public void setValidatorId(String id) {
        _validatorId = id;
    }
    
    private Validator getValidator(FacesContext context) {
        if (_validator == null) {
            _validator = context.getApplication().createValidator(_validatorId);
        }
        return _validator;
    }

}
