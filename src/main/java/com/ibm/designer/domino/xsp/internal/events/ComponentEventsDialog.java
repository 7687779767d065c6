/*
 * Prompts for the name of a component event, either a new one or one being edited, and checks it
 * before accepting. The name field carries an XML-name validator. validateDialog also rejects an
 * empty name or one equal to the eventName attribute of any platformEvent child, in the xsp core
 * namespace, of the root view element. On OK the typed text is stored and returned by getNewName;
 * the constructor seeds that value only when editing an existing event.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.MultiValidator;
import com.ibm.commons.iloader.node.validators.XmlNameValidator;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentEventsDialog extends LWPDCommonDialog {
	
	protected IPath currentFileLocation;
	protected String currentEventName;
	protected CustomText nameText;
	protected String newName;
	protected String fileExtension;
	protected boolean isNewEvent;
	protected String fileName;
	protected IDesignElement designElement;
	protected Element rootViewElement;

	/**
	 * The title resource key depends only on isNewEvent, which the constructor sets once.
	 */
	protected String getDialogTitle() {
		if(isNewEvent) {
			return ResourceHandler.getString("ComponentEventsDialog.NewComponentEvent"); // $NON-NLS-1$
		}
		else {
			return ResourceHandler.getString("ComponentEventsDialog.EditComponentEvent"); // $NON-NLS-1$
		}
	}
	
	public ComponentEventsDialog(Shell parentShell,boolean isNewEvent,String eventName, Element rootViewElement) {
		super(parentShell);
		this.isNewEvent = isNewEvent;
		// For a new event newName stays null until performDialogOperation copies the field text
		// into it.
		if(!this.isNewEvent) {
			this.newName = eventName;
		}
		this.rootViewElement = rootViewElement;
	}
	
	protected void fillClientArea(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(ResourceHandler.getString("ComponentEventsDialog.Createaneventthatwillreceiveinfor")); // $NON-NLS-1$
		label.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,false,false,2,1));
		
		new CustomLabel(parent, SWT.WRAP, "name.label").setText(ResourceHandler.getString("ComponentEventsDialog.Name")); // $NON-NLS-1$
		nameText= new CustomText(parent, SWT.BORDER, "name.editbox"); // $NON-NLS-1$
		nameText.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false));
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			}
		});
		// The field gets a MultiValidator holding one XmlNameValidator, so text that is not a
		// valid XML name is flagged by the field itself.
		nameText.setValidator(setDefaultValidator());
		nameText.selectAll();
		
		// Only an edited event with a non-empty name pre-fills the field; a new event starts
		// blank.
		if(!isNewEvent && StringUtil.isNotEmpty(newName)) {
			nameText.setText(newName);
		}
		
		setMessage(ResourceHandler.getString("ComponentEventsDialog.Enteranameforthecomponentinputeve")); // $NON-NLS-1$
	}
	
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		// After OK, getNewName returns the entered text; if this never runs, newName keeps the
		// value set by the constructor.
		newName = nameText.getText();
		return true;
	}

	public String getNewName() {
		return newName;
	}
	@Override
	protected void cancelPressed() {
		fileName = null;
		super.cancelPressed();
	}
	
	@Override
	protected void validateDialog() {
		// A non-empty message marks the dialog invalid with that text and skips the superclass
		// checks; null lets the superclass validation run.
		String message = isNameValid(nameText.getText());
		if (StringUtil.isNotEmpty(message)) {
			invalidateDialog(message);
		} else {
			super.validateDialog();
		}
	}
	
	/**
	 * Returns an error message, or null when the name is acceptable. Emptiness is tested on the
	 * field's current text, while uniqueness is tested on value. With rootViewElement null, only
	 * the emptiness check applies. Example: if one platformEvent has eventName "refresh", a value
	 * of "refresh" returns the unique-name message.
	 */
	protected String isNameValid(String value) {
		if(StringUtil.isEmpty(nameText.getText())) {
			return ResourceHandler.getString("ComponentEventsDialog.Enteranameforthecomponentinputeve.1"); // $NON-NLS-1$
		}
		else {
			if(rootViewElement != null) {
				NodeList list = DOMUtil.getChildElementsByTagNameNS(rootViewElement, "http://www.ibm.com/xsp/core", // $NON-NLS-1$
						"platformEvent"); // $NON-NLS-1$
				if(list != null && list.getLength() > 0) {
					for(int i=0;i<list.getLength();i++) {
						Node node = list.item(i);
						// Non-element nodes in the list are skipped rather than cast.
						if(node instanceof Element) {
							String eventName = FormModelUtil.getAttribute((Element)node, "eventName"); // $NON-NLS-1$
							if(StringUtil.equals(eventName, value)) {
								return ResourceHandler.getString("ComponentEventsDialog.Enterauniquenameforthecomponentin"); // $NON-NLS-1$
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds and returns a new validator on each call; fillClientArea installs it on nameText.
	 */
	public IValidator setDefaultValidator() {
		MultiValidator multivalidator = new MultiValidator();
		multivalidator.add( new XmlNameValidator());
		return multivalidator;
		
	}
	
}
