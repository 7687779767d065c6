package com.ibm.xsp.component;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * A command that decides whether the result of its action is used for navigation.
 */
public interface FacesNavigationBehaviour {

    /**
     * Returns true when the action's result is to be used for navigation.
     */
    boolean doNavigation(FacesContext context, ActionEvent event, Object result);
}
