package com.ibm.xsp.binding.id;

import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;

/**
 * Client id value binding.
 * <p>
 * This value binding is used to extract the client id corresponding to a component 
 * defines using a standard expression the component.
 * For example: #{id:compName} evaluates to the client id of the component <code>compName</code>.
 * </p>
 */
public class ClientIdValueBinding extends ValueBindingEx {

    private String   _expression;
    
    public ClientIdValueBinding(String expression) {
        // Interned so that equal expressions share one String instance.
        this._expression = expression!=null?expression.intern():null; 
    }
    
    // For serializable only
    public ClientIdValueBinding(){
    }

    public String getExpressionString() {
        return ValueBindingUtil.getExpressionString(ClientIdBindingFactory.ID,_expression,1);
    }

    /**
     * Same lookup as the method binding: it starts at the owning component, or at the view root if
     * there is none. Returns null when nothing matches.
     */
    public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
        // Find the component from its expression
        String expression = this._expression;        
        UIComponent component = getComponent();
        if(component==null) {
            component = context.getViewRoot();
        }
        
        UIComponent n = FacesUtil.getComponentFor(component, expression);
        if(n!=null) {
            return n.getClientId(context);
        }
        return null;
    }

    public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException {
        // Read-only binding, so every write throws, in line with isReadOnly.
        throw new EvaluationExceptionEx(ResourceHandler.getString("ClientIdValueBinding.Valuebindingexpressiondoesnotsupp"),this);
    }

    public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
        return true;
    }

    public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
        return String.class;
    }

    /**
     * Layout is [base state, expression], and restoreState reads these indices in the same order.
     */
    public Object saveState(FacesContext context) {
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = _expression;
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _expression = (String)values[1];
    }
    
}
