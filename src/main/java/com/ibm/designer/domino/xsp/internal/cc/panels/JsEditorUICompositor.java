/*
 * Builds a JavaScript scripting pane. createScriptingPaneControl looks up the JavaScript engine in
 * the ScriptEngineRegistry and creates its pluggable editor from the engine's "scriptingEditor"
 * extension. It places that editor in a fill-layout container inside the parent. If the extension
 * cannot be created, the error is logged and a read-only text showing it takes the editor's place.
 * The controller given to the editor is the one passed to the constructor or, if that is null, the
 * nearest ancestor composite implementing the controller interface. Disposing the parent clears
 * every held reference.
 */
package com.ibm.designer.domino.xsp.internal.cc.panels;

import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.ScriptEngineRegistry;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.internal.ScriptEngineElement;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUICompositor;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class JsEditorUICompositor implements IScriptingPaneUICompositor {
	
	private IScriptingEditorPart scriptEditor;
	private Composite scriptEditorContainer;
	private IScriptingPaneUIController uiController;
	
	protected IScriptContent _content;
	protected IScriptData _data;

	public JsEditorUICompositor(IScriptingPaneUIController ui) {
		uiController = ui;
	}

	@Override
	public void createScriptingPaneControl(final Composite parent, ModifyListener  listener, String[] activeLibrariesIds) {
		// The listener removes itself only while the parent is still alive, then releases the
		// references through dispose().
		parent.addDisposeListener( new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if(!parent.isDisposed()){
					parent.removeDisposeListener(this);
				}
				dispose();
			}
		});
			
		parent.setLayout(new GridLayout());
		
		// If the engine is not registered, the parent is left empty with only its grid layout and
		// scriptEditor stays null.
		ScriptEngineElement el = ScriptEngineRegistry.getInstance().findEngine(getSelectedEngineId());
		if(el == null){
			return;
		}

		try {
			scriptEditor = (IScriptingEditorPart)el.createExecutableExtension("scriptingEditor"); //$NON-NLS-1$
			// The modify listener is attached before the control is created, so edits made during
			// creation are not missed.
			scriptEditor.addModifyListener(listener);
			
			scriptEditorContainer = new Composite(parent,SWT.NONE);
			scriptEditorContainer.setLayout(new FillLayout());
			SWTUtils.setBackgroundColor(parent);
			scriptEditor.createEditorControl(scriptEditorContainer, getScriptingPaneUIController(parent));
		} catch (CoreException e) {
			DesignerLoggerAdapter.XPAGES_LOG.error(e, ResourceHandler.getLoggingString("err.JSScriptingCompositor.ErrorInstantiatingpluggablescript"), new Object[]{el.getEngineId(), e.getMessage()});
			String msg = StringUtil.format(ResourceHandler.getString("JSScriptingCompositor.ErrorInstantiatingpluggablescript"), new Object[]{el.getEngineId(), e.getMessage()});
			// The error text fills the whole grid cell, taking the space the editor would have
			// used.
			Text t = new Text(parent,SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
			t.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
			t.setText(msg);
		}
	}

	/**
	 * Walks up through getParent until a composite implements IScriptingPaneUIController, e.g.
	 * parent, then its parent, up to the shell. It returns null when no ancestor does and no
	 * controller was given.
	 */
	private IScriptingPaneUIController getScriptingPaneUIController(Composite parent) {
		if (null != uiController){
			return uiController;
		}
		while (parent != null) {
			if (parent instanceof IScriptingPaneUIController) {
				return (IScriptingPaneUIController)parent;
			}
			parent = parent.getParent();
		}
		return null;
	}
	
	private String getSelectedEngineId() {

		return "com.ibm.designer.domino.scripting.javascript"; //$NON-NLS-1$
	}

	public IScriptingEditorPart getScriptingEditorPart() {
		return scriptEditor;
	}

	/**
	 * Both values are cleared again by dispose().
	 */
	public void setScriptContentData(IScriptContent sc, IScriptData sd) {
		this._content = sc;
		this._data = sd;
	}
	
	/**
	 * Only drops references; no widget is disposed here, because the editor control lives in the
	 * container under parent and goes with it.
	 */
	public void dispose(){
		scriptEditor = null;
		_content = null;
		_data = null;
		uiController = null;
	}

}
