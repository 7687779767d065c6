/*
 * Runs a list of method bindings one after another as a single action, guarded by a condition.
 * invoke first checks isCondition. It then passes this group's component and parameter names to
 * each child that is a MethodBindingEx and keeps the last non-null result. It stops as soon as a
 * child marks the response complete. The child list and the condition are saved and restored with
 * the group.
 */
package com.ibm.xsp.actions;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

public class ActionGroup extends MethodBindingEx  {

    private List<MethodBinding> _actions;
    /**
     * The condition defaults to true, so a group with neither a set value nor a binding runs.
     */
    private boolean _condition;
    private boolean _condition_set;
    
    
    public ActionGroup() {
        this._actions = new ArrayList<MethodBinding>();
        this._condition = true;
    }
    
    
    public List<MethodBinding> getActions() {
        return _actions;
    }
    public void addAction(MethodBinding a) {
        _actions.add(a);
        // Only addAction links the child back to this group as its parent; setActions adds entries
        // without this step.
        if(a instanceof MethodBindingEx) {
            ((MethodBindingEx)a).setParent(this);
        }
    }
    public void setActions(List<MethodBinding> actions) {
        // Entries are copied into the existing list rather than keeping the caller's list; a null
        // argument leaves the group empty.
        _actions.clear();
        if(actions != null) {
            for(MethodBinding a : actions) {
                _actions.add(a);
            }
        }
    }
    

    public boolean isCondition() {
        if(_condition_set) {
            return _condition;
        }
        // For a bound condition, a Boolean is used as is and null means false. Anything else goes
        // through Boolean.valueOf on its string, so "TRUE" is true and "yes" is false.
        ValueBinding vb = getValueBinding("condition");
        if(vb!=null) {
            Object v = vb.getValue(FacesContext.getCurrentInstance());
            if(v instanceof Boolean) {
                return (Boolean)v;
            }
            if(v==null) {
                return false;
            }
            return Boolean.valueOf(v.toString());
        }else {
            return _condition;
        }
    }
    public void setCondition(boolean condition) {
        this._condition = condition;
        this._condition_set = true;
    }


    // Runs the actions in order, stopping once the response is complete
    @Override
    public Object invoke(FacesContext context, Object actionParams[]) throws EvaluationException, MethodNotFoundException {
        if(!isCondition()) {
            return null;
        }
        Object result = null;
        for(MethodBinding action: getActions()) {
            // Context is pushed down before each call so that nested actions resolve against the
            // same component and parameter names.
            if(action instanceof MethodBindingEx) {
                ((MethodBindingEx)action).setComponent(getComponent());
                ((MethodBindingEx)action).setParamNames(getParamNames());
            }
            Object r = action.invoke(context,actionParams);
            // A later null does not clear an earlier result: children returning "a" then null give
            // "a".
            if(r!=null) {
                result = r;
            }
            // Honor the value set by the actions
            if(context.getResponseComplete()) {
                return result;
            }
        }
        return result;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Object.class;        
    }
    
    
    //
    // State Management
    //
    public Object saveState(FacesContext context) {
        Object[] state = new Object[4];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveList(context, this._actions);
        state[2] = _condition;
        state[3] = _condition_set;
        return state;
    }
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[]) obj;
        super.restoreState(context,state[0]);
        // Restored children are rebuilt against this action's component.
        _actions = StateHolderUtil.restoreList(context, getComponent(), state[1]);
        _condition = (Boolean)state[2];
        _condition_set = (Boolean)state[3];
    }
}
