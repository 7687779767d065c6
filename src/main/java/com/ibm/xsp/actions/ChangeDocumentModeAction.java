/*
 * Switches the current document between edit and read-only display. invoke finds the document and
 * its adapter, turns the mode into a read-only flag with isReadOnly, and passes that flag to the
 * adapter. Nothing happens when no document is found, and only a literal mode is validated, at set
 * time.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.document.DocumentAdapter;
import com.ibm.xsp.extsn.ResourceHandler;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

public class ChangeDocumentModeAction extends AbstractDocumentAction {

	private String _mode;
	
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
		// Unknown literal modes are rejected here. A null mode passes, and a bound mode is not
		// checked by this call.
		checkMode(mode);
		this._mode = mode;
	}

	public Object invoke(FacesContext context, Object[] args) throws EvaluationException, MethodNotFoundException {
		Object doc = getDocument(context);
		if(doc!=null) {
			DocumentAdapter da = getDocumentAdapter(context);
			da.setUserReadOnly(context, doc, isReadOnly(context, da, doc, getMode()));
		}
		return null;
	}

	public Class getType(FacesContext context) throws MethodNotFoundException {
		return Void.class;
	}

	public Object saveState(FacesContext context) {
		Object va[] = new Object[2];
		va[0] = super.saveState(context);
		va[1] = _mode;
		return va;
	}

	public void restoreState(FacesContext context, Object state) {
		Object va[] = (Object[])state;
		super.restoreState(context,va[0]);
		_mode = (String)va[1];
	}
	
	
	/**
	 * Matching ignores case. For example, a document that is currently editable gives false for
	 * autoEdit and true for toggle, so toggle flips it to read-only. Any other mode, including
	 * null, behaves like autoEdit.
	 */
	public static boolean isReadOnly(FacesContext context, DocumentAdapter da, Object doc, String mode) {

		if(MODE_EDIT.equalsIgnoreCase(mode)) {
			return false;
		}
		if(MODE_READONLY.equalsIgnoreCase(mode)) {
			return true;
		}
		if(MODE_AUTOEDIT.equalsIgnoreCase(mode)) {
			boolean edit = da.isEditable(context, doc);
			edit = !edit; // Use readonly user flag is display mode
			return edit;
		}
		if(MODE_TOGGLE.equalsIgnoreCase(mode)) {
			return da.isEditable(context, doc);
		}
		return !da.isEditable(context, doc); // disabled mode then
	}

	public static void checkMode(String mode) {
		if(mode==null) {
			return;
		}
		if(!MODE_EDIT.equalsIgnoreCase(mode) && !MODE_READONLY.equalsIgnoreCase(mode) && !MODE_AUTOEDIT.equalsIgnoreCase(mode) && !MODE_TOGGLE.equalsIgnoreCase(mode)) {
			String msg = StringUtil.format(ResourceHandler.getString("ChangeDocumentMode.Invaliddocumentmode0"),mode);
			throw new IllegalArgumentException(msg);
		}
	}
}
