/*
 * A method binding that returns its fixed string from every invoke, ignoring context and
 * parameters, and uses that same string as its expression text and as its whole saved state.
 */
package com.ibm.xsp.binding;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;

public class ConstantMethodBinding extends MethodBinding implements StateHolder {
    private String _formula;
    private boolean _transient;
    
    public ConstantMethodBinding(String formula) {
        _formula = formula;
    }

    /**
     * Leaves the string null until restoreState supplies it.
     */
    public ConstantMethodBinding() {
    }

    @Override
    public Object invoke(FacesContext context, Object[] params)
            throws EvaluationException, MethodNotFoundException {
        return _formula;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return String.class;
    }

	@Override
    public String getExpressionString() {
	    return _formula;
    }

	public boolean isTransient() {
		return _transient;
	}

	public void setTransient( boolean b ) {
		_transient = b;
	}
    
    public void restoreState(FacesContext context, Object state) {
        _formula = (String)state;
    }

    /**
     * Only the string is saved; the transient flag is not part of the state.
     */
    public Object saveState(final FacesContext context) {
        return _formula;
    }
}
