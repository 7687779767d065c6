package com.ibm.xsp.application;

import javax.faces.FacesException;
import javax.faces.component.ActionSource;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

/**
 * The application's default action listener: runs the action of the command that fired the event
 * (a simple action, a script or a bean method) and navigates to the outcome it returns.
 */
public class ActionListenerImpl implements ActionListener {

    public void processAction(ActionEvent event) throws AbortProcessingException {
        FacesContext context = FacesContext.getCurrentInstance();
        Object source = event.getComponent();
        // A source that is not an ActionSource has no action; navigation still runs, with a null
        // outcome.
        MethodBinding action = source instanceof ActionSource ? ((ActionSource) source).getAction() : null;
        String fromAction = null;
        String outcome = null;
        if (action != null) {
            fromAction = action.getExpressionString();
            try {
                Object result = action.invoke(context, null);
                // A result of any type becomes its toString as the outcome. A null outcome keeps
                // the current view under standard JSF navigation.
                outcome = result != null ? result.toString() : null;
            } catch (EvaluationException ex) {
                // The action's expression string becomes the message of the failure.
                throw new FacesException(fromAction, ex);
            }
        }
        context.getApplication().getNavigationHandler().handleNavigation(context, fromAction, outcome);
        // This skips the remaining phases and goes straight to rendering.
        context.renderResponse();
    }
}
