/*
 * Method binding that returns the client id of the component named by its expression. The lookup
 * starts from the binding's own component, or from the view root when there is none. It shares the
 * "id" prefix with ClientIdBindingFactory and keeps its expression across state saving.
 */
package com.ibm.xsp.binding.id;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;

/**
 * Client id calculated role method binding.
 */
public class ClientIdMethodBinding extends MethodBindingEx {

    /**
     * Left null by the no-argument constructor until restoreState sets it.
     */
    private String   _expression;
   
    public ClientIdMethodBinding(String expression) {
        this._expression = expression; 
    }
    
    // For serializable only
    public ClientIdMethodBinding(){
    }

    public Class getType(FacesContext context) throws MethodNotFoundException {
        return String.class;
    }

    /**
     * Params are ignored; the result is a String client id, or null when no component matches the
     * expression.
     */
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        // Find the component from its expression
        String expression = this._expression;        
        UIComponent component = getComponent();
        // With no owning component, the view root becomes the starting point of the lookup.
        if(component==null) {
            component = context.getViewRoot();
        }
        
        UIComponent n = FacesUtil.getComponentFor(component, expression);
        if(n!=null) {
            return n.getClientId(context);
        }
        return null;
    }
    
    public String getExpressionString() {
        return ValueBindingUtil.getExpressionString(ClientIdBindingFactory.ID,_expression,1);
    }

    public Object saveState(FacesContext context) {
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = _expression;
        return values;
    }

    /**
     * Reads the array in the order saveState wrote it: parent state at index 0, expression at
     * index 1.
     */
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _expression = (String)values[1];
    }
}
