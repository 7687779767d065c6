/*
 * Label-style property editor for a method binding: the label shows the script value, and its
 * dialog button opens ScriptDialog to edit it. createControl builds the label and caches the
 * context node, which callDialog later wraps in XSPNodeData, so createControl has to run before
 * the dialog is used. When the page sits in an XFacesPropertyTree, initControlValue formats the
 * value and picks an image through that tree's editor options.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.editors.api.AbstractLabelEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.xsp.api.published.XSPNodeData;
import com.ibm.designer.domino.xsp.internal.controls.XFacesPropertyTree;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;

public class MethodBindingEditor extends AbstractLabelEditor {
	private Node node;
	private CLabel label ;

	public MethodBindingEditor(String editorId) {
	}

	public MethodBindingEditor() {
	}

	public Control createControl(final CompositeEditor page) {
		page.setIsComputable(true);
		label = new CLabel(page, SWT.LEFT);
		// node is needed in callDialog(..)
		node = (Node) getContextObject();
		if (StringUtil.isNotEmpty(page.getId())) {
			setId(page.getId());
		}
		return label;
	}

	public void initControlValue(CompositeEditor page, String value) {
		CLabel control = (CLabel) page.getEditorControl();
		Image img = null;
		// A null value leaves the label's text and image as they were.
		if (value != null) {
			if (page.getParent() instanceof XFacesPropertyTree) {
				ICompositeEditorOptions options = ((XFacesPropertyTree) page.getParent()).getEditorOptions(null);
				img = options.getScriptImageForDisplay(value);
				value = options.getScriptValueForDisplay(value, false);
			}	
			control.setText(value);
			// The image is set only when the options supply one, so an image shown earlier is not
			// cleared.
			if(img != null){
				control.setImage(img);
			}
		}
	}

	public void setId(String id) {
		// Does nothing before createControl has built the label or after the label is disposed.
		if (label != null && !label.isDisposed()) {
			String prefix = id;
			String name = "MethodBindingEditor"; //$NON-NLS-1$
			// For an id of "prop" the widget id becomes "prop.MethodBindingEditor"; an empty id
			// leaves just "MethodBindingEditor".
			if( StringUtil.isNotEmpty(prefix)){
				name = prefix + '.' + name;
			}
			SWTUtils.setControlId(label,name);
		}
	}

	public boolean hasDialogButton(CompositeEditor page) {
		return true;
	}
	
	/*
	** Use the Script Editor for all Editing
	*/
	public boolean isScriptModeFixed() {
		return true;
	}
	
	public String callDialog( CompositeEditor page, String currentValue ) {
			
		JSFScriptContent scriptContent = new JSFScriptContent( currentValue);
		// An empty value starts the dialog in client-side JavaScript; any other value, including
		// null, leaves the language unset.
		if( "".equals(currentValue))
		{
			scriptContent.setPart("language", //$NON-NLS-1$
			"com.ibm.designer.domino.scripting.javascript_client"); //$NON-NLS-1$
		}
		else
		{
			// Language unknown, let the user choose
			scriptContent.setPart("language", null); //$NON-NLS-1$
		}
		
		XSPNodeData data = new XSPNodeData(node);
		ScriptDialog dialog = new ScriptDialog(page.getShell(),scriptContent, data);
		if( dialog.open() == IDialogConstants.OK_ID){
			// On OK the content is marked as a value binding before its expression is returned;
			// cancelling returns null rather than the current value.
			dialog.getScriptContent().setPart("mode", "valuebinding"); //$NON-NLS-1$ //$NON-NLS-2$
			return dialog.getScriptContent().getExpression();
		}
		return null;
	}
}
