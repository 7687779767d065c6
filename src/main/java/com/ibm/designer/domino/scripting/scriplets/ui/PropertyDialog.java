/*
 * Shows one labelled editor per scriptlet property in a two-column grid and, when the dialog's
 * operation runs, copies each editor's value into the caller's map keyed by property name.
 * fillClientArea builds the editors array index-aligned with properties, so it must run before
 * performDialogOperation reads from it.
 */
package com.ibm.designer.domino.scripting.scriplets.ui;

import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.swt.data.editors.DefaultEditorOptions;
import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.swt.data.editors.support.EditorRegistry;
import com.ibm.commons.swt.data.editors.support.ICompositeEditorOptions;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.scriplets.Scriptlet;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to enter scriplet property values.
 *
 */
public class PropertyDialog extends LWPDCommonDialog {
	/**
	 * Caller-owned map that receives the entered values; it is written to, not replaced.
	 */
	private Map<String,String> values; 
	private Scriptlet.Property[] properties;
	/**
	 * The editor at index i edits properties[i]; the array is filled in fillClientArea.
	 */
	private CompositeEditor[] editors;
	
	public PropertyDialog(Shell parentShell, Map<String,String> values, Scriptlet.Property[] properties) {
		super(parentShell);
		this.properties = properties;
		this.values = values;
        // These texts are replaced once fillClientArea has built the controls.
        setMessage( ResourceHandler.getString("PropertyDialog.EntertheScripletParameters") , 1); // NLS
        setTitle( ResourceHandler.getString("PropertyDialog.EntertheScripletParameters.1") ); // NLS
	}

	protected String getDialogTitle(){
	    return ResourceHandler.getString("PropertyDialog.ScriptAssistant"); // NLS
    }	

	protected void fillClientArea(Composite container) {
		// build content
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		
		editors = new CompositeEditor[properties.length];
		for (int i=0; i<properties.length; i++) {
			Scriptlet.Property p = properties[i];

			// Build the labels
			Label label = new Label(container,SWT.NONE);
			label.setText(p.getName());

			// Build the editor
			CompositeEditor editor = new CompositeEditor(container) {
				protected ICompositeEditorOptions getEditorOptions() {
					return DefaultEditorOptions.getInstance();
				}
			};
			editors[i] = editor;
			
			// Set a default value
			if ( StringUtil.isNotEmpty( p.getDefaultValue() ) ) {
				// A default is applied only when it is non-empty; otherwise the editor starts
				// without a value.
				editor.setValue( p.getDefaultValue() );
			}
			
			// Build the editor
			PropertyEditor pe=null;
			String edName = p.getEditor();
			// A named editor comes from the registry with its parameter; if it is unnamed, throws
			// while being created or comes back null, the default editor for the property's type
			// code is used.
			if ( StringUtil.isNotEmpty(edName) ) {
				String edParam = p.getEditorParameter();
				try {
					pe = EditorRegistry.getInstance().createEditor(edName,edParam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ( pe==null) {
				pe = PropertyEditor.getDefaultEditor(p.getType());
			}
        	// Set some editor properties
    		if ( pe instanceof AbstractTextEditor ) {
    			((AbstractTextEditor)pe).setCols(36);
    		}
			
			editor.initPropertyEditor( pe, false );	        
		}
				
        setMessage( ResourceHandler.getString("PropertyDialog.EntertheScripletParameters.2") , 1); // NLS
        setTitle( ResourceHandler.getString("PropertyDialog.EntertheScripletParameters.3") ); // NLS
	}

	protected boolean performDialogOperation(IProgressMonitor progressMonitor){
		// Update the values
		for (int i=0; i<properties.length; i++) {
			Scriptlet.Property p = properties[i];
			String value = editors[i].getValue();
			// Properties sharing a name write to the same key, so the last one's value wins.
			values.put(p.getName(),value); 
		}
		// Returns true unconditionally; no value is validated here.
		return true;
	}
}
