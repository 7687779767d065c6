package com.ibm.xsp.component;

import java.io.IOException;
import javax.faces.context.FacesContext;

/**
 * A component that answers AJAX requests aimed at it.
 */
public interface FacesAjaxComponent {

    /**
     * Tells whether the current request is an AJAX request this component answers.
     */
    boolean handles(FacesContext context);
    void processAjaxRequest(FacesContext context) throws IOException;
}
