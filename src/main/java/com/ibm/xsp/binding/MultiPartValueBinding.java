/*
 * A read-only value binding that evaluates an expression split into parts: parts that
 * ValueBindingUtil judges simple become value bindings created by the application, and the rest
 * stay literal strings. getValue joins them in order into one string, and setValue always throws.
 * The component set on this binding is passed to each part that accepts one. State is saved as the
 * inherited state followed by one entry per part, and restored in that order.
 */
package com.ibm.xsp.binding;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;

public class MultiPartValueBinding extends ValueBindingEx {
 
    /**
     * ValueBinding and literal String entries in expression order; it is null only after the
     * no-argument constructor and before restoreState.
     */
    private Object[] _parts;
    
    public MultiPartValueBinding() {
    }
    public MultiPartValueBinding(ApplicationEx application,String expression) {
        this(application,ValueBindingUtil.parseMultiPartExpression(expression));
    }
    public MultiPartValueBinding(ApplicationEx application,String[] expressionList) {
        _parts = new Object[expressionList.length];
        for( int i=0; i<expressionList.length; i++ ) {
            if( ValueBindingUtil.isSimpleExpression(expressionList[i]) ) {
                _parts[i] = application.createValueBinding(expressionList[i]);
            } else {
                _parts[i] = expressionList[i];
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public Class getType(FacesContext facesContext) throws EvaluationException, PropertyNotFoundException {
        return String.class;
    }

    /**
     * Unlike the method-binding variant, parts are not given the component here; they rely on
     * setComponent having passed it on earlier.
     */
    public Object getValue(FacesContext facesContext)  throws EvaluationException, PropertyNotFoundException {
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<_parts.length; i++ ) {
            if(_parts[i] instanceof ValueBinding ) {
                ValueBinding vb = (ValueBinding)_parts[i];
                Object o = vb.getValue(facesContext);
                // A null value adds nothing: parts "Total: ", a binding returning 42 and " items"
                // give "Total: 42 items", or "Total:  items" when the binding returns null.
                if(o!=null) {
                    sb.append(o);
                }
            } else {
                sb.append(_parts[i]);
            }
        }
        return sb.toString();
    }

    public boolean isReadOnly(FacesContext facesContext)  throws EvaluationException, PropertyNotFoundException {
        return true;
    }

    public void setValue(FacesContext facesContext,Object newValue)  throws EvaluationException, PropertyNotFoundException {
        // Throws for every value, matching isReadOnly returning true.
        throw new EvaluationExceptionEx(ResourceHandler.getString("MultiPartValueBinding.Cannotsetavalueonamultipartvalueb"),this); 
    }

    ////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void setComponent(UIComponent component) {
        super.setComponent(component);
        // Guards against an instance from the no-argument constructor whose parts are not yet
        // restored.
        if(_parts!=null) {
            for( int i=0; i<_parts.length; i++ ) {
                if(_parts[i] instanceof ComponentBindingObject ) {
                    ((ComponentBindingObject)_parts[i]).setComponent(component);
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public Object saveState(FacesContext context) {
        Object[] state;
        if(_parts==null) {
            state = new Object[1];
        } else {
            state = new Object[_parts.length+1];
        }
        state[0] = super.saveState(context);
        if(_parts!=null) {
            for( int i=0; i<_parts.length; i++ ) {
                state[i+1] = StateHolderUtil.saveObjectState(context,_parts[i]);
            }
        }
        return state;
    }
    
    @Override
    public void restoreState(FacesContext context, Object savedState) {
        Object[] state = (Object[])savedState;
        super.restoreState(context,state[0]);
        // The part count comes from the state length minus one, and parts are restored after the
        // inherited state so that getComponent returns the restored component.
        _parts = new Object[state.length-1];
        for( int i=0; i<_parts.length; i++ ) {
            _parts[i] = StateHolderUtil.restoreObjectState(context,getComponent(),state[i+1]);
        }
    }

    @Override
    public String getExpressionString() {
        // Rebuilds the expression text by joining each binding part's own expression string,
        // skipping nulls, with the literal parts.
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<_parts.length; i++ ) {
            if(_parts[i] instanceof ValueBinding ) {
                ValueBinding vb = (ValueBinding)_parts[i];
                String s = vb.getExpressionString();
                if(s!=null) {
                    sb.append(s);
                }
            } else {
                sb.append(_parts[i]);
            }
        }
        return sb.toString();
    }

}
