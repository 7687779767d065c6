package com.ibm.xsp.complex;

import java.io.IOException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * An object that writes itself (such as client script) for a component.
 */
public interface EncodableObject {

    /**
     * Writes this object's output for the given component while it is being rendered; a failed
     * write surfaces as IOException.
     */
    void encodeObject(FacesContext context, UIComponent component) throws IOException;
}
