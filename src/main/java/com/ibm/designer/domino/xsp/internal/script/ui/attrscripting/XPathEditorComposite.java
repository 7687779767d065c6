/*
 * Edits a tag attribute's XPath through a single XPathEditor text widget instead of the shared
 * scripting pane, and is the controller for that editor. When the form reports a
 * TagAttributeModel, its unwrapped text goes into _xpathUnit and the editor. Each edit is copied
 * back into the unit and written to the model, which wraps it in the XPath binding. The editor's
 * modify listener fires on every setText, so _initializing is what separates filling the editor
 * from user edits.
 */
package com.ibm.designer.domino.xsp.internal.script.ui.attrscripting;

import com.ibm.commons.swt.data.editors.XPathEditor;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.internal.jscript.IHelpCallBack;
import com.ibm.designer.domino.scripting.model.IScriptableNature;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.domino.scripting.model.IScriptingUnitDescriptor;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelectorContainer;
import com.ibm.designer.domino.xsp.internal.events.EventsScriptingUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class XPathEditorComposite extends Composite implements
		IScriptingPaneUIController {

	private XPathEditor _xpathEditor = null;
	private IScriptingSelectorContainer _scriptSelectorContainer = null;
	private TagAttributeModel _valueModel = null;
	private IScriptingUnit _xpathUnit = null;
	private boolean _initializing = false;
	
	public XPathEditorComposite(Composite parent, TagAttributeForm form) {
		super(parent, SWT.NONE);
		this.setLayout(new GridLayout(1, false));
		this.setLayoutData(new FillLayout());
		
		// The listener is attached at construction, so every setText below and in later methods
		// triggers it.
		_xpathEditor =  new XPathEditor(this, SWT.FULL_SELECTION | SWT.WRAP | SWT.MULTI, _xpathModifyListener);
		// The listener fires here too, but _valueModel is still null, so nothing is written.
		_xpathEditor.setText("");
		_xpathEditor.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		form.addNodeListener(_nodeListener);

	}

	private ModifyListener _xpathModifyListener = new ModifyListener(){

		public void modifyText(ModifyEvent event) {
			if(_valueModel != null){
				// _xpathUnit is non-null once a model is set, because the node listener's call to
				// updateScriptPane creates it first.
				_xpathUnit.setScriptText(_xpathEditor.getText());
				if(!_initializing){
					_valueModel.setAttributeValue(_xpathUnit);
				}
			}
		}
		
	};
	
	private void updateScriptPane(){
		if(_valueModel != null){
			String value = null;
			value = _valueModel.getAttributeValue();
			value = value == null ?"":value;
			
			if(_xpathUnit == null){
				_xpathUnit = new EventsScriptingUnit();
				_xpathUnit.setServerEvent(true);
				_xpathUnit.setScriptEngineId("com.ibm.workplace.designer.ide.xpath.editor");
			}
			_xpathUnit.setScriptText(value);
			_xpathUnit.setServerEvent(true);
			// suppress writing back to the model while the editor is being filled
			_initializing = true;
			_xpathEditor.setText(_xpathUnit.getScriptText());
			_initializing = false;
		}
	}
	
	private ITagAttrListener _nodeListener = new TagAttrListenerAdapter(){
		@Override
		public void modelChanged(TagAttributeModel model) {
			_valueModel = model;
			updateScriptPane();
		}
	};
	
	/**
	 * Appends text to the end of the editor, for example "a" plus "/b" gives "a/b". Null or empty
	 * input is ignored. Because setText is not guarded, the listener then writes the result to the
	 * model when one is set.
	 */
	public void insertText(String text){
		if(text == null || text.length() < 1) return;
		
		String val =_xpathEditor.getText();
		if(val != null && val.length() >= 1){
			val += text;
		} else {
			val = text;
		}
		_xpathEditor.setText(val);
		// For "a/b" the caret goes to offset 2.
		_xpathEditor.setCaretPosition(val.length()-1);
	}
	
	/**
	 * These controller callbacks are no-ops or return null for this editor.
	 */
	public void addScriptingUnitListener(IScriptingUnit unit) {

	}

	public void createButtonBar(Composite buttonBar, IScriptingEditorPart editorPart) {

	}

	public IScriptableNature getScriptableNature() {
		return null;
	}

	public IScriptingUnitDescriptor getScriptingUnitDescriptor() {
		return null;
	}

	public void markStateManagerDirty(boolean dirty) {
		
	}

	public void removeScriptingUnitListener() {

	}

	public Object getAdapter(Class adapterClass) {
		return null;
	}

	public IScriptContent getScriptContent() {
		return _xpathUnit;
	}

	/**
	 * Creates the unit on demand with the XPath engine id, then reloads its text from the model
	 * when one is set.
	 */
	public IScriptingUnit getScriptingUnit() {
		if(_xpathUnit == null){
			_xpathUnit = new EventsScriptingUnit();
			_xpathUnit.setServerEvent(true);
			_xpathUnit.setScriptEngineId("com.ibm.workplace.designer.ide.xpath.editor");
		}
		if(_valueModel != null){
			String value = null;
			value = _valueModel.getAttributeValue();
			value = value == null ?"":value;
			_xpathUnit.setScriptText(value);
			_xpathUnit.setServerEvent(true);
			// This setText is not wrapped in _initializing, so the modify listener also passes the
			// text back to the model.
			_xpathEditor.setText(_xpathUnit.getScriptText());
		}
		
		
		return _xpathUnit;
	}

	public void scriptEditorChanged(String id) {

	}

	public IHelpCallBack getHelpCallback() {
		return null;
	}

	public IScriptingSelectorContainer getScriptSelectorContainer() {
		return _scriptSelectorContainer;
	}

	public void setScriptSelectorContainer(
			IScriptingSelectorContainer scriptSelectorContainer) {
		_scriptSelectorContainer = scriptSelectorContainer;
	}

}
