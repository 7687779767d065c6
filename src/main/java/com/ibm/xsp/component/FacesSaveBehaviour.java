package com.ibm.xsp.component;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * A command that decides whether the data sources of the page are saved after its action.
 */
public interface FacesSaveBehaviour {

    /**
     * Returns true when the page's data sources are to be saved after this action.
     */
    boolean doSave(FacesContext context, ActionEvent event, Object result);
}
