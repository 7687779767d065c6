/*
 * Hosts the shared scripting pane so a tag attribute can be edited as JavaScript or XPath, and
 * acts as that pane's controller. When the form reports a TagAttributeModel, the attribute's bare
 * text is copied into a scripting unit and shown in the pane. Edits in the pane come back through
 * the modify listener and are written to the model. The _initializing flag stops the pane-filling
 * step from echoing back into the model. createContents has to run before the form reports a
 * model, because updateScriptPane and reload both use the compositor it builds.
 */
package com.ibm.designer.domino.xsp.internal.script.ui.attrscripting;

import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.internal.ScriptingUICompositor;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TagAttributeScriptEditorComposite extends Composite implements
		IScriptingPaneUIController {

	private IScriptingSelectorContainer _scriptSelectorContainer = null;
	private TagAttributeForm _form = null;
	
	private IScriptingUnit _jsUnit = null;
	private TagAttributeModel _valueModel = null;
	private ScriptingUICompositor _compositor = null;
	private boolean _initializing = false;
	/**
	 * Engines offered by the pane; these are the same language ids TagAttributeModel checks when
	 * choosing a wrapper.
	 */
	private String[] _engineIds = new String[]{"com.ibm.designer.domino.scripting.javascript", "com.ibm.workplace.designer.ide.xpath.editor"};
	
	public TagAttributeScriptEditorComposite(Composite parent, int style, TagAttributeForm tagAttributeForm) {
		super(parent, style);
		this._form = tagAttributeForm;
		this.setLayout(new FillLayout());
		// From here on, each model change reported by the form refills the pane.
		tagAttributeForm.addNodeListener(_nodeListener);
	}
	
	public void createContents(){
		
		// The compositor receives this object as its controller, so it calls the methods below to
		// obtain content and configuration.
		_compositor = new ScriptingUICompositor(this);
		
		Composite opener = createScriptEditorComposite(TagAttributeScriptEditorComposite.this);
		
		// Pane edits reach _scriptModifyListener, which writes them to the model.
		_compositor.createScriptingPaneControl(opener, _scriptModifyListener, _engineIds);
	}
	
	public void reload() {
		// Re-shows the current unit without reading the model again.
		_compositor.updateScriptContentData(_jsUnit, null);
	}
	
	private void updateScriptPane(){
		if(_valueModel != null){
			String value = null;
			value = _valueModel.getAttributeValue();
			value = value == null ?"":value;
			
			// The unit is created once and reused for every later model, so only its text changes.
			if(_jsUnit == null){
				_jsUnit = new EventsScriptingUnit();
				_jsUnit.setServerEvent(true);
				_jsUnit.setScriptEngineId("com.ibm.designer.domino.scripting.javascript");
			}
			_jsUnit.setScriptText(value);
			_jsUnit.setServerEvent(true);
			// suppress writing back to the model while the pane is being filled
			_initializing = true;
			_compositor.updateScriptContentData(_jsUnit, null);
			_initializing = false;
		}
	}
	
	private ModifyListener _scriptModifyListener = new ModifyListener(){

		public void modifyText(ModifyEvent event) {
			if(_valueModel != null){
				// _jsUnit is non-null here, because _valueModel is set only by the node listener,
				// and that listener calls updateScriptPane, which creates the unit.
				IScriptingUnit sc = (IScriptingUnit)_compositor.getScriptingEditorPart().getScriptContent();
				_jsUnit.setScriptText(sc.getScriptText());
				if(!_initializing){
					// _jsUnit is passed as the script content, so the model reads the text that
					// was just copied in.
					_valueModel.setAttributeValue(_jsUnit);
				}
			}
		}
		
	};
	
	private ITagAttrListener _nodeListener = new TagAttrListenerAdapter(){
		@Override
		public void modelChanged(TagAttributeModel model) {
			_valueModel = model;
			updateScriptPane();
		}
	};
	
	/**
	 * Three-column grid that adds 2 to each default spacing and margin.
	 */
	private Composite createScriptEditorComposite(Composite mainComposite){
		Composite composite = new Composite(mainComposite, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		addPadding(gl, 2);
		composite.setLayout(gl);
		
		return composite;
	}

	/**
	 * The controller callbacks below are no-ops or return null; the pane gets its content only
	 * through getScriptContent and getScriptingUnit.
	 */
	public void addScriptingUnitListener(IScriptingUnit unit) {
	}

	public void createButtonBar(Composite buttonBar, IScriptingEditorPart compositor) {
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

	public Object getAdapter(Class arg0) {
		return null;
	}

	public IScriptContent getScriptContent() {
		return _jsUnit;
	}

	/**
	 * Creates the unit on demand and refreshes its text from the model each time it is called.
	 */
	public IScriptingUnit getScriptingUnit() {
		if(_jsUnit == null){
			_jsUnit = new EventsScriptingUnit();
			_jsUnit.setServerEvent(true);
			_jsUnit.setScriptEngineId("com.ibm.designer.domino.scripting.javascript");
		}
		if(_valueModel != null){
			
			String value = null;
			value = _valueModel.getAttributeValue();
			value = value == null ?"":value;
			_jsUnit.setScriptText(_valueModel.getAttributeValue());
			_jsUnit.setServerEvent(true);
		}
		
		return _jsUnit;
	}

	public void scriptEditorChanged(String id) {
		System.out.println("Script Editor Changed: " + id);
	}
	
	/**
	 * Grows every spacing and margin of the given layout. With padding 2, the default marginWidth
	 * of 5 becomes 7 and marginLeft 0 becomes 2, so the inset on each side rises from 5 to 9.
	 */
	private void addPadding(GridLayout layout, int padding){
        layout.verticalSpacing     += padding;
        layout.horizontalSpacing   += padding;
        layout.marginHeight        += padding;
        layout.marginWidth         += padding;
        layout.marginBottom        += padding;
        layout.marginTop           += padding;
        layout.marginLeft          += padding;
        layout.marginRight         += padding;
    }
	
	public IHelpCallBack getHelpCallback(){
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
