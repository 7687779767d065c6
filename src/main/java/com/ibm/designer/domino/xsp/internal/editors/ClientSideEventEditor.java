/*
 * createControl makes the label and captures the context node, initControlValue renders a value
 * through the property tree's editor options, and callDialog opens a ScriptDialog bound to that
 * captured node, so createControl must run before callDialog.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.AbstractLabelEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.content.JavaScriptContent;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;
import com.ibm.designer.domino.xsp.internal.controls.XFacesPropertyTree;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;

/*
 * Label editor for client side events, showing the script value with its icon
 * and editing it in a script dialog
 */

public class ClientSideEventEditor extends AbstractLabelEditor{
	private CLabel label;
	private Node node;
	
	public ClientSideEventEditor(String p){
		super();
	}
	
	public ClientSideEventEditor(){
		super();
	}
	
	/**
	 * The context object is cast to Node, so it must be a Node or null; the composite is also
	 * marked computable.
	 */
	public Control createControl(CompositeEditor comp){
		comp.setIsComputable(true);
		label = new CLabel(comp, SWT.LEFT);
		node=(Node)getContextObject();
		return label;
	}
	
	/**
	 * A null value leaves the label untouched; outside an XFacesPropertyTree the raw value is
	 * shown with no image.
	 */
	public void initControlValue(CompositeEditor comp, String value){
			CLabel label = (CLabel) comp.getEditorControl();
			Image image=null;
			Object data = comp.getParent();
			if(value!=null){
				ICompositeEditorOptions options=null;
				if(data instanceof XFacesPropertyTree){
					XFacesPropertyTree parent = (XFacesPropertyTree)comp.getParent();
					options= parent.getEditorOptions(null);
					// The image is looked up from the raw value before that value is replaced by
					// its display form on the next line.
					image=options.getScriptImageForDisplay(value);
					value=options.getScriptValueForDisplay(value, false);
				}
		    	label.setText(value);
		    	if(image!=null){
		    		label.setImage(image);
		    	}
		    }
	}
	
    public boolean hasDialogButton(CompositeEditor composite) {
    	return true;
    }
    
    /**
     * OK returns the edited expression, with whitespace-only text turned into an empty string;
     * cancel returns null rather than the old value.
     */
    public String callDialog(CompositeEditor comp, String oldValue) {
        JavaScriptContent scriptContent = new JavaScriptContent(oldValue);

        ScriptDialog dlg = new ScriptDialog(comp.getShell(), scriptContent, new XSPNodeData(node));
        if (dlg.open()==Dialog.OK) {
        	String value = dlg.getScriptContent().getExpression();
        	if(StringUtil.isSpace(value)) {
        		value = "";
        	}
            return value;
        } else {
            // cancel
            return null;
        }
    }
    
    public boolean isScriptModeFixed() {
        return true;
    }
	
}
