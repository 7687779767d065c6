/*
 * Provides an abstract base for call-routing preference pages. Every listed PreferencePage method
 * is passed straight to the superclass, so behaviour matches JFace's PreferencePage. The one
 * exception is refreshPage, a new public hook that does nothing here. Concrete subclasses must
 * still supply createContents and IWorkbenchPreferencePage's init, since neither is defined here.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class CallRoutingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	protected CallRoutingPreferencePage() {
	}

	public void applyData(Object data) {
		super.applyData(data);
	}

	protected void applyDialogFont(Composite composite) {
		super.applyDialogFont(composite);
	}

	public Point computeSize() {
		return super.computeSize();
	}

	protected void contributeButtons(Composite parent) {
		super.contributeButtons(parent);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	protected Label createDescriptionLabel(Composite parent) {
		return super.createDescriptionLabel(parent);
	}

	protected Composite createNoteComposite(Font font, Composite composite, String title, String message) {
		return super.createNoteComposite(font, composite, title, message);
	}

	protected Point doComputeSize() {
		return super.doComputeSize();
	}

	/**
	 * Default JFace behaviour returns null here, letting getPreferenceStore fall back to the
	 * container's store.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return super.doGetPreferenceStore();
	}

	protected Button getApplyButton() {
		return super.getApplyButton();
	}

	/**
	 * Get the container for this preference page.
	 * 
	 * @return IPreferencePageContainer
	 */
	public IPreferencePageContainer getContainer() {
		return super.getContainer();
	}

	protected Button getDefaultsButton() {
		return super.getDefaultsButton();
	}

	public IPreferenceStore getPreferenceStore() {
		return super.getPreferenceStore();
	}

	/**
	 * Reads the flag set through setValid; okToLeave in the superclass returns this value.
	 */
	public boolean isValid() {
		return super.isValid();
	}

	protected void noDefaultAndApplyButton() {
		super.noDefaultAndApplyButton();
	}

	/**
	 * Does nothing by default; subclasses may override it to reload their controls.
	 */
	public void refreshPage() {
	}

	public boolean okToLeave() {
		return super.okToLeave();
	}

	protected void performApply() {
		super.performApply();
	}

	public boolean performCancel() {
		return super.performCancel();
	}

	/**
	 * The superclass only refreshes the Apply button; subclasses must restore their own field
	 * defaults.
	 */
	protected void performDefaults() {
		super.performDefaults();
	}

	public void performHelp() {
		super.performHelp();
	}

	/**
	 * The superclass returns true, so OK closes the dialog unless a subclass stores values and
	 * reports failure.
	 */
	public boolean performOk() {
		return super.performOk();
	}

	public void setContainer(IPreferencePageContainer container) {
		super.setContainer(container);
	}

	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
	}

	public void setMessage(String newMessage, int type) {
		super.setMessage(newMessage, type);
	}

	public void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
	}

	public void setSize(Point size) {
		super.setSize(size);
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

	/**
	 * Changes the validity that isValid and okToLeave report for this page.
	 */
	public void setValid(boolean b) {
		super.setValid(b);
	}

	public String toString() {
		return super.toString();
	}

	protected void updateApplyButton() {
		super.updateApplyButton();
	}
}
