/*
 * Confirm action with no server-side effect: invoke returns null and the type is Void, leaving
 * only the inherited client-side confirmation encoding.
 */
package com.ibm.xsp.actions;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;

public class ConfirmAction extends AbstractConfirmAction {
	
	public ConfirmAction() {
	}

	public Object invoke(FacesContext context, Object[] args) throws EvaluationException, MethodNotFoundException {
		return null;
	}

	public Class getType(FacesContext context) throws MethodNotFoundException {
		return Void.class;
	}
}
