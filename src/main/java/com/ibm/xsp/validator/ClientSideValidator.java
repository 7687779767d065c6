package com.ibm.xsp.validator;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Implemented by validators that also produce a JavaScript expression building a matching
 * browser-side validator, plus the message shown when that check fails.
 */
public interface ClientSideValidator {
    /**
     * Returns the client side JavaScript expression creating the validator.
     * @param context
     * @param component
     * @return
     * @throws IOException
     */
    public String generateClientSideValidation(FacesContext context,UIComponent component) throws IOException;
    
    /** 
     * Returns the message that should be printed when constraint err encountered.
     * @return
     */
    public String getInvalidMessage();
}
