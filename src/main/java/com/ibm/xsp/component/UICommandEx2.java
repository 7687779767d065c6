/*
 * A base command component that adds request behaviour settings: whether it navigates or saves,
 * whether validators are disabled, refresh and execution modes with their target ids, and client
 * script for start, completion and error. Each property getter returns a locally set value first,
 * then the value binding of the property name, then a default. At render time encodeBegin lets the
 * action, and any action nested in action groups, write its own output. doNavigation and doSave
 * answer the behaviour interfaces after an action runs, and saveState and restoreState carry
 * eleven slots in one fixed order.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.ActionGroup;
import com.ibm.xsp.complex.EncodableObject;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.ActionEvent;

/**
 * FacesCommand component.
 */
public class UICommandEx2 extends UICommand implements FacesNavigationBehaviour,FacesSaveBehaviour {

    /**
     * Component family for all the command component types.
     */
	public static final String COMPONENT_FAMILY    = "com.ibm.xsp.Command";	

    /**
     * Refresh mode values; isPartialRefresh treats partial and norefresh alike.
     */
    public static final String MODE_COMPLETE = "complete";
    public static final String MODE_PARTIAL = "partial";
    public static final String MODE_NOREFRESH = "norefresh";
    
    /**
     * Execution mode values; getExecMode returns whatever string is set or bound, without checking
     * it against these.
     */
    public static final String EXEC_COMPLETE = "complete";
    public static final String EXEC_PARTIAL = "partial"; 
    
	private String _refreshMode;
	private String _execMode;
	/**
	 * The flags are wrapper objects so that null can mean not set locally, which lets a getter
	 * fall through to its binding and then to its default.
	 */
	private Boolean _navigate;
	private Boolean _save;
	private String _execId;
	private Boolean _disableValidators;
	private String _refreshId;
	private String _onStart;
	private String _onComplete;
	private String _onError;


	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponent#getFamily()
	 */
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * Defaults to true: with no local value and no binding, or a binding that yields null, the
	 * command navigates.
	 */
	public boolean isNavigate() {
		if(null!=_navigate) {
		    return _navigate;
		}
		ValueBinding vb = getValueBinding("navigate");
		if(null!=vb) {
		    Object value = vb.getValue(getFacesContext());
		    if(null!=value) {
		        // A binding that yields a non-Boolean value fails here with a ClassCastException.
		        return (Boolean)value;
		    }
		}
		return true;
	}
	public void setNavigate(boolean navigate) {
		_navigate = navigate;
	}


	/**
	 * Defaults to false, so doSave answers false unless save is set true locally or through a
	 * binding.
	 */
	public boolean isSave() {
		if(null!=_save) {
            return _save;
        }
        ValueBinding vb = getValueBinding("save");
        if(null!=vb) {
            Object value = vb.getValue(getFacesContext());
            if(null!=value) {
                return (Boolean)value;
            }
        }
		return false;
	}
	public void setSave(boolean save) {
		_save = save;
	}

	public String getRefreshMode() {
		if(null!=_refreshMode) {
		    return _refreshMode;
		}
		ValueBinding vb = getValueBinding("refreshMode");
		if(null!=vb) {
		    return (String)vb.getValue(getFacesContext());
		}
		return null;
	}
	public void setRefreshMode(String refreshMode) {
		 _refreshMode = refreshMode;
	}

	/**
	 * Falls back to false when there is neither a local value nor a non-null binding result.
	 */
	public boolean isDisableValidators() {
		if(null!=_disableValidators) {
            return _disableValidators;
        }
        ValueBinding vb = getValueBinding("disableValidators");
        if(null!=vb) {
            Object value = vb.getValue(getFacesContext());
            if(null!=value) {
                return (Boolean)value;
            }
        }
		return false;
	}
	public void setDisableValidators(boolean disableValidators) {
		_disableValidators = disableValidators;
	}

	public String getRefreshId() {
		if(null!=_refreshId) {
		    return _refreshId;
		}
		ValueBinding vb = getValueBinding("refreshId");
		if(null!=vb) {
		    return (String)vb.getValue(getFacesContext());
		}
		return null;
	}
	public void setRefreshId(String refreshId) {
		 _refreshId = refreshId;
	}

	/**
	 * True when the refresh mode is partial or no refresh.
	 */
	public boolean isPartialRefresh() {
		// For example, a refresh mode of partial or norefresh gives true, and complete gives
		// false.
		String refreshMode = getRefreshMode(); 
		return StringUtil.equals(refreshMode,MODE_PARTIAL) || StringUtil.equals(refreshMode,MODE_NOREFRESH);
	}

    public String getExecMode() {
        if(null!=_execMode) {
            return _execMode;
        }
        ValueBinding vb = getValueBinding("execMode");
        if(null!=vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setExecMode(String execMode) {
         _execMode = execMode;
    }
    

    public String getExecId() {
        if(null!=_execId) {
            return _execId;
        }
        ValueBinding vb = getValueBinding("execId");
        if(null!=vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setExecId(String execId) {
        _execId = execId;
    }


    public String getOnStart() {
        if(null!=_onStart) {
            return _onStart;
        }
        ValueBinding vb = getValueBinding("onStart");
        if(null!=vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setOnStart(String onStart) {
        _onStart = onStart;
    }
    

    public String getOnComplete() {
        if(null!=_onComplete) {
            return _onComplete;
        }
        ValueBinding vb = getValueBinding("onComplete");
        if(null!=vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setOnComplete(String onComplete) {
        _onComplete = onComplete;
    }
    

    public String getOnError() {
        if(null!=_onError) {
            return _onError;
        }
        ValueBinding vb = getValueBinding("onError");
        if(null!=vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setOnError(String onError) {
        _onError = onError;
    }
    

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponent#encodeBegin(javax.faces.context.FacesContext)
	 */
	public void encodeBegin(FacesContext context) throws IOException {
		// The superclass encoding runs first, and only then does the action get to write output
		// for this component.
		super.encodeBegin(context);
		
		// Check if the action encodes something!
		MethodBinding mb = getAction();
		// An action can be both encodable and a group; the two checks are independent, so such an
		// action encodes itself and then its members.
		if( mb instanceof EncodableObject ) {
			((EncodableObject)mb).encodeObject(context, this);
		}
		if( mb instanceof ActionGroup ) {
			encodeObject(context,this,(ActionGroup)mb);
		}
	}
	/**
	 * Walks the group depth first, recursing into nested groups, and passes the same top-level
	 * parent at each depth so every encodable action writes against the command itself.
	 */
	private void encodeObject(FacesContext context,UIComponent parent, ActionGroup group) throws IOException {
		for( MethodBinding mb : group.getActions() ) {
			if( mb instanceof EncodableObject ) {
				((EncodableObject)mb).encodeObject(context, parent);
			}
			if( mb instanceof ActionGroup ) {
				encodeObject(context,parent,(ActionGroup)mb);
			}
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext context) {
        // Slot order must match restoreState exactly; only local values are saved, never values
        // computed from bindings.
        Object values[] = new Object[11];
        values[0] = super.saveState(context);
        values[1] = _refreshMode;
        values[2] = _execMode;
        values[3] = _navigate;
        values[4] = _refreshId;
        values[5] = _execId;
        values[6] = _onStart;
        values[7] = _onComplete;
        values[8] = _onError;
        values[9] = _save;
        values[10] = _disableValidators;
        return values;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
        _refreshMode = (String)values[1];
        _execMode = (String)values[2];
        // A restored null keeps the getter falling back to its binding or default.
        _navigate = (Boolean)values[3];
        _refreshId = (String)values[4];
        _execId = (String)values[5];
        _onStart = (String)values[6];
        _onComplete = (String)values[7];
        _onError = (String)values[8];
        _save = (Boolean)values[9];
        _disableValidators = (Boolean)values[10];
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.component.FacesNavigationBehaviour#doNavigation(javax.faces.context.FacesContext, javax.faces.event.ActionEvent, java.lang.Object)
	 */
	public boolean doNavigation(FacesContext context, ActionEvent event, Object result) {
		// Navigation follows the navigate setting, whatever result the action returned.
		return isNavigate();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.component.FacesSaveBehaviour#doSave(javax.faces.context.FacesContext, javax.faces.event.ActionEvent, java.lang.Object)
	 */
	public boolean doSave(FacesContext context, ActionEvent event, Object result) {
        // An action result of Boolean false vetoes the save even when save is set; any other
        // result leaves the decision to isSave. For example, result false with save true gives
        // false, while result "home" with save true gives true.
        if (result instanceof Boolean && !((Boolean)result).booleanValue()) {
            return false;
		}
		return isSave();
	}

}
