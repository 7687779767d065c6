/*
 * Resolves EL variable names. On an XPages context it first makes sure the implicit objects exist,
 * then asks the wrapped standard resolver, and only when that yields null asks the context for a
 * deferred dynamic implicit object.
 */
package com.ibm.xsp.el;

import com.ibm.xsp.context.FacesContextExImpl;
import com.ibm.xsp.util.Delegation;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.VariableResolver;

public class VariableResolverImpl extends VariableResolver {

	private VariableResolver _resolver;

	public VariableResolverImpl(VariableResolver defresolver) {
		_resolver = defresolver;
    }

    public VariableResolverImpl() {
        try {
        	// Fallback resolver from the "variable-resolver" delegation key; failures other than
        	// FacesException are wrapped into one.
        	_resolver = (VariableResolver)Delegation.getImplementation("variable-resolver");
        }catch(Exception ex){
        	if(ex instanceof FacesException) {
        		throw (FacesException)ex;
        	}
        	throw new FacesException(ex);
        }
    }

    @Override
    public Object resolveVariable(FacesContext context, String name) throws EvaluationException {
    	// Make sure the implicit objects exist
        if( context instanceof FacesContextExImpl ) {
        	FacesContextExImpl xsp = (FacesContextExImpl)context;
        	// Runs before the standard lookup so that implicit objects created here are visible to
        	// it.
        	xsp.createImplicitObjects();
        }
        
        // Give a chance to the standard resolver first
        Object o = _resolver.resolveVariable(context, name);
        // A non-null standard result takes precedence, so a dynamic implicit object with the same
        // name is never reached.
        if( o!=null ) {
            return o;
        }
        // Else, give a chance to implicit variables
        if( context instanceof FacesContextExImpl ) {
        	FacesContextExImpl xsp = (FacesContextExImpl)context;
        	Object r = xsp.getDynamicImplicitObject(name);
        	if( r!=null ) {
        		return r;
        	}
        }
        // Null when neither source knows the name, and always null on a context that is not a
        // FacesContextExImpl once the standard resolver finds nothing.
        return null; 
    }
}
