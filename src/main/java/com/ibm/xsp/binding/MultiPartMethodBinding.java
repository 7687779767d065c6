/*
 * A method binding built from an expression split into parts: parts that ValueBindingUtil judges
 * simple become method bindings created by the application with the given argument types, and the
 * rest stay literal strings. Invoking it calls each binding part in order and joins their results
 * with the literals into one string. The owning component is pushed down to the parts. State is
 * saved as the inherited state followed by one entry per part.
 */
package com.ibm.xsp.binding;

import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;

public class MultiPartMethodBinding extends MethodBindingEx {
    /**
     * A mix of MethodBinding and literal String entries in expression order; it is null only for
     * an instance made with the no-argument constructor, before restoreState runs.
     */
    private Object[] _parts;
    public MultiPartMethodBinding() {
    }
    public MultiPartMethodBinding(ApplicationEx application,String expression, Class<?>[] argTypes) {
        this(application,ValueBindingUtil.parseMultiPartExpression(expression),argTypes);
    }
    public MultiPartMethodBinding(ApplicationEx application,String[] expressionList, Class<?>[] argTypes) {
        _parts = new Object[expressionList.length];
        for( int i=0; i<expressionList.length; i++ ) {
            if( ValueBindingUtil.isSimpleExpression(expressionList[i]) ) {
                _parts[i] = application.createMethodBinding(expressionList[i], argTypes);
            } else {
                _parts[i] = expressionList[i];
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return String.class;
    }

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException,
            MethodNotFoundException {
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<_parts.length; i++ ) {
            if(_parts[i] instanceof MethodBinding ) {
                MethodBinding mb = (MethodBinding)_parts[i];
                // Before invoking a part, each call hands it this binding's current component and
                // parameter names, because setParamNames on this binding is not passed on anywhere
                // else.
                if(mb instanceof MethodBindingEx) { 
                    ((MethodBindingEx)mb).setComponent(this.getComponent());
                    ((MethodBindingEx)mb).setParamNames(this.getParamNames());                    
                }
                Object o = mb.invoke(context, params);
                // A null result adds nothing, so parts "Hello " and a binding returning null give
                // "Hello ", while a binding returning "Bob" gives "Hello Bob".
                if(o!=null) {
                    sb.append(o);
                }
            } else {
                sb.append(_parts[i]);
            }
        }
        return sb.toString();
    }
    
    @Override
    public void setComponent(UIComponent component) {
        super.setComponent(component);
        if(_parts!=null) {
            for( int i=0; i<_parts.length; i++ ) {
                if(_parts[i] instanceof ComponentBindingObject ) {
                    ((ComponentBindingObject)_parts[i]).setComponent(component);
                }
            }
        }
    }
    
    @Override
    public Object saveState(FacesContext context) {
        Object[] state;
        if(_parts==null) {
            state = new Object[1];
        } else {
            // One slot per part plus slot 0 for the inherited state, e.g. three parts give a
            // four-entry array.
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
        // The part count is the state length minus one; parts are restored after
        // super.restoreState so that getComponent already returns the restored component.
        _parts = new Object[state.length-1];
        for( int i=0; i<_parts.length; i++ ) {
            _parts[i] = StateHolderUtil.restoreObjectState(context,getComponent(),state[i+1]);
        }
    }

    @Override
    public String getExpressionString() {
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<_parts.length; i++ ) {
            if(_parts[i] instanceof MethodBinding ) {
                MethodBinding mb = (MethodBinding)_parts[i];
                String s = mb.getExpressionString();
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
