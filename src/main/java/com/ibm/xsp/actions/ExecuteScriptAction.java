/*
 * Wraps one method binding, the script, and runs it as this action, passing the caller's
 * parameters through and returning the script's result. Without a script, invoke returns null and
 * getType returns null. The script is saved and restored along with the base state.
 */
package com.ibm.xsp.actions;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.util.StateHolderUtil;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;

public class ExecuteScriptAction extends MethodBindingEx {

    private MethodBinding _script;

    
    public ExecuteScriptAction() {
    }

    
    public MethodBinding getScript() {
        return _script;
    }
    public void setScript(MethodBinding script) {
        this._script = script;
    }


    //
    // State Management
    //

    @Override
    public Object saveState(FacesContext context) {
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveMethodBinding(context, _script);
        return state;
    }
    @Override
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[])obj;
        super.restoreState(context,state[0]);
        // The script is rebuilt against this action's component.
        _script = StateHolderUtil.restoreMethodBinding(context,getComponent(),state[1]);
    }
    
    
    //////////////////////////////////////////////////////////////////////
    // ActionListener Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        // Execute the script
        MethodBinding script = getScript();
        if(script!=null) {
            // Component and parameter names are copied just before each call, so the script runs
            // in this action's context even if it was shared or restored.
            if(script instanceof MethodBindingEx) {
                ((MethodBindingEx)script).setComponent(getComponent());
                ((MethodBindingEx)script).setParamNames(getParamNames());
            }
            return script.invoke(context, params);
        }
        return null;
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        if(_script!=null) {
            return _script.getType(context);
        }
        return null;
    }
}
