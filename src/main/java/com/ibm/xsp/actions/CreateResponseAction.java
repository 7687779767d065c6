package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.document.DocumentAdapter;
import com.ibm.xsp.binding.ActionOutcomeUrl;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Create a response for a given parent document.
 * The action has the following parameters:
 * <ul>
 * <li><code>name</code> (optional): the name of the page to open</li>
 * <li><code>parentId</code> (optional): the id of the parent document; a <code>parentId</code> request parameter takes precedence</li>
 * </ul>
 * <p>If no parentId is available, the parent id of the current document is used.</p>
 * <p>The result is the URL of the new document action.</p>
 */

public class CreateResponseAction extends AbstractDocumentAction {

	private String _name;
	private String _parentId;
	
	public String getParentId() {
		// A non-empty parentId request parameter overrides both the local value and the binding.
		String id = (String)FacesUtil.getRequestParameter(PARENT_ID);
		if(!StringUtil.isEmpty(id)) {
			return id;
		}
		if(_parentId==null) {
			ValueBinding vb = getValueBinding("parentId");
			if(vb!=null) {
		        return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
        return _parentId;
    }

    public void setParentId(String parentId) {
        this._parentId = parentId;
    }
    
	public String getName() {
		if(_name==null) {
			ValueBinding vb = getValueBinding("name");
			if(vb!=null) {
		        return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }
    
    /**
     * Slot 0 holds the superclass state, slot 1 the name and slot 2 the parentId. restoreState
     * reads only these three.
     */
    @Override
    public Object saveState(FacesContext context) {
		Object va[] = new Object[4];
		va[0] = super.saveState(context);
		va[1] = _name;
		va[2] = _parentId;
		return va;
	}

    @Override
	public void restoreState(FacesContext context, Object state) {
		Object va[] = (Object[])state;
		super.restoreState(context,va[0]);
		_name = (String)va[1];
		_parentId = (String)va[2];
	}

	// ===================================================================================
	// MethodBindingEx
	// ===================================================================================
	
	public Object invoke(FacesContext context, Object[] args) throws EvaluationException, MethodNotFoundException {
		// Get the parent Id
		String parentId = getParentId();
		// Falls back to the parent id of the current document.
		if(StringUtil.isEmpty(parentId)) {
			// Then try to get the document parent's unique Id
			DocumentAdapter da = getDocumentAdapter(context);
			parentId = da.getParentId(context, getDocument(context));
		}
		// With no parent id from any source, the response cannot be created, so this throws.
		if(StringUtil.isEmpty(parentId)) {
			// Failed to get a parent id, this is an invalid situation.
	        String text = ResourceHandler.getString("CreateResponseAction.Unabletocreateresponsebecausethep"); 
	        throw new EvaluationExceptionEx(StringUtil.format(text,parentId), this);
	    }

		String name = getName();
		// The page name is normalized only when given. Otherwise null goes to ActionOutcomeUrl.
		if(StringUtil.isNotEmpty(name)) {
			name = normalizePageName(context, name);
		}
		// The returned URL carries action=newDocument and parentId set to the resolved id.
		ActionOutcomeUrl au = new ActionOutcomeUrl(context, name);
		au.addParameter(ACTION, ACTION_NEW);
		au.addParameter(PARENT_ID, parentId);
	    return au.getUrl();
	}

	public Class getType(FacesContext context) throws MethodNotFoundException {
		return String.class;
	}
}
