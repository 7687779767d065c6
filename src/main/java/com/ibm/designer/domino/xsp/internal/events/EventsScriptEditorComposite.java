/*
 * Abstract SWT panel that edits the script of the currently selected event. Subclasses supply the
 * engine ids, tab id, model value, update command and annotation model. The constructor creates a
 * ScriptingUICompositor, and createScriptEditorControl later builds its controls and attaches the
 * modify listener. initValue loads the model's script into a reused EventsScriptingUnit with
 * _listening turned off, so filling the editor is not taken as a user edit. Real edits run the
 * subclass's update command on the events data command stack and then notify the form.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.internal.ScriptingUICompositor;
import com.ibm.designer.domino.scripting.internal.jscript.IHelpCallBack;
import com.ibm.designer.domino.scripting.model.IScriptableNature;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.domino.scripting.model.IScriptingUnitDescriptor;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelectorContainer;
import com.ibm.designer.domino.xsp.model.XSPAnnotationModel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class EventsScriptEditorComposite extends EventsComposite
		implements IScriptingPaneUIController {

	private EventsForm _form;

	private IScriptingSelectorContainer _scriptSelectorContainer;

	private ScriptingUICompositor _scriptUICompositor;

	/**
	 * Turned off while initValue pushes model text into the editor, so the modify listener does
	 * not write that text back as an edit.
	 */
	private boolean _listening = true;

	private IScriptingUnit _scriptUnit;

	private IHelpCallBack _helpCb;

	/**
	 * Writes back only when a property is selected and no load is in progress.
	 */
	private ModifyListener _scriptModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// editor listener
			if ((_form.getEventsData().getCurrentProperty() != null) && _listening) {
				updateScriptValue();
			}
		}
	};

	public EventsScriptEditorComposite(Composite parent, EventsForm form,
			String name) {
		super(parent, SWT.NONE, name);
		this._form = form;
		this.setLayout(new FillLayout());
		this.createScriptEditor();
		SWTUtils.setBackgroundColor(parent);
	    UIUtils.setInfoHelp(this, "com.ibm.designer.domino.ui.doc.designerScripting"); //$NON-NLS-1$
		this.setScriptSelectorContainer(form);
	}

	/**
	 * Clears all held references after the widget is disposed.
	 */
	public void dispose() {
		super.dispose();
		_scriptSelectorContainer = null;
	    _scriptUICompositor = null;
	    _scriptUnit = null;
	    _helpCb = null;
	    _scriptModifyListener = null;
	    _form = null;
	}

	public void addScriptingUnitListener(IScriptingUnit unit) {
	}

	public void beingShown() {
		this.updateScriptContent();
	}

	public void createButtonBar(Composite composite,
			IScriptingEditorPart scriptingPart) {
	}

	private void createScriptEditor() {
		_scriptUICompositor = new ScriptingUICompositor(this, getScriptTabId());
	}

	public void updateValue() {
		this.initValue();
	}

	/**
	 * Relies on the compositor created in the constructor; the composite has two columns, one for
	 * the scripting selectors and one for the code area.
	 */
	public void createScriptEditorControl() {
		// Create Composite with 2 columns for scripting selection controls and script code area
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(2));
		String[] engineIdTable = getEngineIds();
		_scriptUICompositor.createScriptingPaneControl(composite,
				this._scriptModifyListener, engineIdTable);
		SWTUtils.setBackgroundColor(composite);
	}

	public Object getAdapter(Class adapter) {
		return _form.getAdapter(adapter);
	}

	protected abstract IAnnotationModel getAnnotationModel(IAdaptable element);

	/**
	 * The first engine id is the default, so subclasses must return a non-empty array.
	 */
	public String getSelectorEngineId() {
		return getEngineIds()[0];
	}

	protected abstract String[] getEngineIds();

	public IHelpCallBack getHelpCallback() {
		return _helpCb;
	}

	protected abstract String getModelValue();

	public IScriptableNature getScriptableNature() {
		return null;
	}

	public IScriptContent getScriptContent() {
		return _scriptUnit;
	}

	protected ScriptingUICompositor getScriptingUICompositor() {
		return _scriptUICompositor;
	}

	public IScriptingUnit getScriptingUnit() {
		return _scriptUnit;
	}

	public IScriptingUnitDescriptor getScriptingUnitDescriptor() {
		return null;
	}

	public IScriptingSelectorContainer getScriptSelectorContainer() {
		return _scriptSelectorContainer;
	}

	protected abstract short getScriptTabId();

	protected abstract Command getUpdateCommand();

	/**
	 * With no model or no current property, the editor keeps whatever it showed before.
	 */
	protected void initValue() {
		if ((_form.getEventsData().getModel() == null) || (_form.getEventsData().getCurrentProperty() == null))
			return;
		String valueToSet = getModelValue();
		this._listening = false;
		// A missing model value is shown as empty text rather than null.
		if (valueToSet == null) {
			valueToSet = "";
		}
		// The unit is created once and reused for every event; its engine id is set only here, at
		// creation.
		if (_scriptUnit == null) {
			_scriptUnit = new EventsScriptingUnit();
			_scriptUnit.setScriptEngineId(getEngineIds()[0]);
		}
		_scriptUnit.setScriptText(valueToSet);
		// The unit is marked as a server event exactly when the subclass's tab id is 2.
		_scriptUnit.setServerEvent(2 == getScriptTabId());

		// Update selected element/property in the annotation model
		if (_scriptUICompositor != null) {
			IAdaptable scriptEditorClient = _scriptUICompositor.getJSEditorControl();
			if (scriptEditorClient != null) {
				IAnnotationModel annotationModel = getAnnotationModel(scriptEditorClient);
				// Only an XSPAnnotationModel is told the selected element and property name; any
				// other annotation model is left untouched.
				if (annotationModel instanceof XSPAnnotationModel) {
					((XSPAnnotationModel) annotationModel)
					.updateSelectedElement(_form.getEventsData()
							.getModel().getElement(), _form
							.getEventsData().getCurrentProperty().getName());
				}
			}
			updateScriptContent();
		}
		// Re-enabled only after the new content is in place, so later keystrokes are written back.
		this._listening = true;
	}

	public void markStateManagerDirty(boolean dirty) {
	}

	public void removeScriptingUnitListener() {
	}

	public void scriptEditorChanged(String text) {
	}

	protected void setHelpCallBack(IHelpCallBack helpCb) {
		this._helpCb = helpCb;
	}

	public void setScriptSelectorContainer(IScriptingSelectorContainer sel) {
		this._scriptSelectorContainer = sel;
	}

	public void newEvent() {
		this.initValue();
	}

	protected void updateScriptContent() {
		getScriptingUICompositor().updateScriptContentData(
				this.getScriptingUnit(), null);
	}

	protected EventsData getEventsData() {
		return _form.getEventsData();
	}

	/**
	 * The subclass builds the command from the current editor text; it runs through the command
	 * stack rather than directly, then the form is told the model changed.
	 */
	protected void updateScriptValue() {
		Command updateCommand = getUpdateCommand();
		_form.getEventsData().getCommandStack().execute(updateCommand);
		_form.modelChanged();
	}
}
