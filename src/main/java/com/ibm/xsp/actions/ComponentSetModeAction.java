/*
 * Ends the current component process in the session, reporting it as cancelled or completed
 * together with a mode string. The mode and cancel flag may be set directly or bound, and both are
 * kept in view state. invoke returns at once when the session holds no component data.
 */
package com.ibm.xsp.actions;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.context.FacesContextEx;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

public class ComponentSetModeAction extends MethodBindingEx {

	private String _mode;
	/**
	 * _cancelSet records whether setCancel was called, so an explicit false is not overridden by
	 * the binding.
	 */
	private boolean _cancelSet;
	private boolean _cancel;
	
	public String getMode() {
		if(_mode==null) {
			ValueBinding vb = getValueBinding("mode");
			if(vb!=null) {
		        return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
        return _mode;
    }

    public void setMode(String mode) {
        this._mode = mode;
    }
    
	public boolean isCancel() {
        if(_cancelSet) {
            return _cancel;
        }
        ValueBinding vb = getValueBinding("cancel"); //$NON-NLS-1$
        if(vb!=null) {
            Object val = vb.getValue(getFacesContext());
            if(val==null) {
                return false;
            }
            // A null binding result counts as false, and any non-Boolean result fails the cast.
            return  (Boolean) val;
        }
        return false;    
    }
    
    public void setCancel(boolean cancel) {
        this._cancel = cancel;
        this._cancelSet = true;
	}
    
	public Object saveState(FacesContext context) {
		Object va[] = new Object[4];
		va[0] = super.saveState(context);
		va[1] = _mode;
		va[2] = _cancelSet;
		va[3] = _cancel;
		return va;
	}

	public void restoreState(FacesContext context, Object state) {
		Object va[] = (Object[])state;
		super.restoreState(context,va[0]);
		_mode = (String)va[1];
        // Both flags were boxed when saved, so these casts unbox them back.
        _cancelSet = (Boolean)va[2];
        _cancel = (Boolean)va[3];
	}

	// ===================================================================================
	// MethodBindingEx
	// ===================================================================================
	
	public Object invoke(FacesContext context, Object[] args) throws EvaluationException, MethodNotFoundException {
		FacesContextEx ctx = (FacesContextEx)context;
		if(ctx.getSessionData().getComponentData()==null) {
			return null;
		}
		// Close the current process, as cancelled (2) or completed (1)
		String mode = getMode();
		ctx.closeProcess(isCancel() ? 2 : 1, mode);
		return null;
	}

	public Class getType(FacesContext context) throws MethodNotFoundException {
		return Void.class;
	}

}
