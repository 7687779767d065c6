package com.ibm.commons.swt.data.editors.api;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IPropertyEditor;
import com.ibm.commons.iloader.node.validators.DoubleValidator;
import com.ibm.commons.iloader.node.validators.IntegerValidator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Edits the value of one member inside a composite editor: makes the control, shows the value,
 * reads it back, and may offer a dialog (button beside the control).
 */
public abstract class PropertyEditor implements IPropertyEditor {

	private IWorkbenchPart workbenchPart;
	private Object contextObject;
	private IMember contextAttribute;

	/** The editor used when a member proposes none: a text field. */
	public static PropertyEditor getDefaultEditor() {
		return new AbstractTextEditor() {
		};
	}

	/**
	 * The editor of a value of a type: 1 whole numbers, 2 numbers (text fields that accept only
	 * those), any other a plain text field.
	 */
	public static PropertyEditor getDefaultEditor(int type) {
		// Only 1 and 2 get a validator. Every other type, 0 included, falls back to the plain text
		// field.
		switch (type) {
		case 1:
			return new AbstractTextEditor(IntegerValidator.instance) {
			};
		case 2:
			return new AbstractTextEditor(DoubleValidator.instance) {
			};
		default:
			return getDefaultEditor();
		}
	}

	public IWorkbenchPart getWorkBenchPart() {
		return workbenchPart;
	}

	public void setWorkBenchPart(IWorkbenchPart part) {
		this.workbenchPart = part;
	}

	/** The object whose member is edited. */
	public Object getContextObject() {
		return contextObject;
	}

	public void setContextObject(Object object) {
		this.contextObject = object;
	}

	public IMember getContextAttribute() {
		return contextAttribute;
	}

	public void setContextAttribute(IMember member) {
		this.contextAttribute = member;
	}

	public abstract Control createControl(CompositeEditor parent);

	/** Shows value in the editor control. */
	public abstract void initControlValue(CompositeEditor parent, String value);

	/** The value the editor control shows. */
	public abstract String getControlValue(CompositeEditor parent);

	/**
	 * False by default, so no button is shown. An editor that returns true decides the new value
	 * in callDialog.
	 */
	public boolean hasDialogButton(CompositeEditor parent) {
		return false;
	}

	/** Opens the editor's dialog; returns the new value, or current when nothing was chosen. */
	public String callDialog(CompositeEditor parent, String current) {
		// With no dialog of its own, the value stays as it was.
		return current;
	}

	public String getDialogButtonText(CompositeEditor parent) {
		return "..."; //$NON-NLS-1$
	}

	public Image getDialogButtonImage(CompositeEditor parent) {
		return null;
	}

	public String getDialogButtonAltText(CompositeEditor parent) {
		// Falls back to the button text, which is "..." unless overridden.
		return getDialogButtonText(parent);
	}

	/** Whether the kind of script of a computed value may not be changed. */
	public boolean isScriptModeFixed() {
		// False: the kind of script of a computed value may be switched.
		return false;
	}
}
