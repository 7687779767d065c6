/*
 * A dialog for adding or editing one schema element as a field name plus a field type. For
 * editing, the caller sets the element with setElementInfo before the client area is built, so the
 * fields start from its name and type. When OK is pressed, okPressed writes the entered values
 * back into that wrapper, or creates a new one. The caller then reads it with getElementWrapper or
 * getPath.
 */
package com.ibm.designer.domino.xsp.dialogs;

import com.ibm.commons.iloader.node.validators.StringValidator;
import com.ibm.commons.swt.controls.custom.CustomCombo;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.model.SchemaElementWrapper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xsd.XSDNamedComponent;

public class AddSchemaElementDialog extends LWPDCommonDialog {
	/**
	 * These are the only types the read-only combo offers, so a chosen type is always one of these
	 * names.
	 */
	private final static String defaultTypes[] = { "string", "integer",	"double", "boolean", "date", "time", "dateTime" };

	private SchemaElementWrapper _element = null;
	private CustomText _name = null;
	private CustomCombo _types = null;
	/**
	 * This flag picks the message and title for adding or editing. Fields are prefilled only when
	 * it is false and an element was set.
	 */
	private boolean _addDlg = true;

	public AddSchemaElementDialog(Shell parentShell, boolean addDialog) {
		super(parentShell);
		_addDlg = addDialog;
	}

	/**
	 * Builds layout data that spans numCol cells and stretches across the spare width, but not the
	 * spare height.
	 */
	private GridData createFillGD(int numCol) {
		GridData gd = new GridData();
		gd.horizontalSpan = numCol;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.CENTER;
		return gd;
	}
	protected void fillClientArea(Composite mainComposite) {
		if (_addDlg) {
			setMessage(ResourceHandler.getString("AddSchemaElementDialog.Typeanelementfieldnameandthensele"), 1);
		} else {
			setMessage(ResourceHandler.getString("AddSchemaElementDialog.Edittheelementfieldnameandthenedi"), 1);
		}

		
		CustomLabel label = new CustomLabel(mainComposite, SWT.NONE, "CustomLabelAddSchemaElementFieldName");
		label.setText(ResourceHandler.getString("AddSchemaElementDialog.Fieldname"));
	
		_name = new CustomText(mainComposite, SWT.BORDER,	"CustomTextAddSchemaElement");
		_name.setLayoutData(createFillGD(1));
		// The pattern admits any text without a '/', so a field name cannot contain a slash.
		_name.setValidator(new StringValidator("[^/]*"));
		
		label = new CustomLabel(mainComposite, SWT.NONE, "CustomLabelAddSchemaElementFieldType");
		label.setText(ResourceHandler.getString("AddSchemaElementDialog.Fieldtype"));
		
		_types = new CustomCombo(mainComposite, SWT.READ_ONLY	| SWT.DROP_DOWN, "CustomComboAddSchemaElement");
		_types.setLayoutData(createFillGD(1));
		_types.setItems(defaultTypes);
		// Selecting "string" first means a new element never starts with an empty type.
		_types.setText(defaultTypes[0]); //select the first

		label = new CustomLabel(mainComposite, SWT.NONE, "CustomLabelAddSchemaElementInfoText");
		GridData gd = createFillGD(2);
		gd.horizontalIndent = 10;
		gd.verticalIndent = 10;
		label.setLayoutData(gd);
		label.setText(ResourceHandler.getString("AddSchemaElementDialog.Tomodifytheexistingschemaopenthes"));

		// Prefilling needs setElementInfo to have run before this method. An element with an empty
		// name or type shows an empty field.
		if (_addDlg == false && _element != null) {
			_name.setText(	StringUtil.isNotEmpty(_element.getName()) ? _element.getName(): "");	
			_types.setText(	StringUtil.isNotEmpty(_element.getType()) ? _element.getType(): "");
		}
	}

	protected String getDialogTitle() {
		if (_addDlg) {
			return ResourceHandler.getString("AddSchemaElementDialog.AddSchemaElement");
		} else {
			return ResourceHandler.getString("AddSchemaElementDialog.EditSchemaElement");
		}
	}

	public SchemaElementWrapper getElementWrapper() {
		return _element;
	}

	/**
	 * Called when the dialog is dismissed. Stores the entered name and type in the element,
	 * creating the element if there is none yet
	 */
	protected void okPressed() {
		// If the client area was never built, _name is null and the element is left unchanged.
		if (_name != null) {
			if (_element != null) {
				_element.setName(_name.getText());
				_element.setType(_types.getText());
			} else
				_element = new SchemaElementWrapper(_name.getText(), _types.getText());
		}
		super.okPressed();
	}

	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}

	public void setElementInfo(XSDNamedComponent source, XSDSchemaSet schemaSet){
		_element = new SchemaElementWrapper(source,schemaSet);
	}

	/**
	 * Does nothing until an element exists, so call it after setElementInfo or after OK.
	 */
	public void setElementPath(String path) {
		if (_element != null)
			_element.setComponentPath(path);
	}

	public String getPath(){
		if (_element != null)
			return _element.getPath();
		else
			return null;
	}
}
