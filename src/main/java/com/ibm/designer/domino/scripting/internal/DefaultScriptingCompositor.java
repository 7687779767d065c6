/*
 * Builds a script-editing pane inside a caller-supplied composite. It looks up one fixed script
 * engine in the registry and creates that engine's editor part from its "scriptingEditor"
 * extension attribute. The editor is hosted in a fill-layout child composite that fills a grid
 * layout set on the parent; if creation fails, a read-only error text takes its place. A dispose
 * listener on the parent releases the editor and clears all held state when the widget goes away.
 * Script content and data are only stored by setScriptContentData and cleared on dispose.
 */
package com.ibm.designer.domino.scripting.internal;

import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.ScriptEngineRegistry;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUICompositor;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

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

public class DefaultScriptingCompositor implements IScriptingPaneUICompositor {
	protected IScriptingEditorPart _scriptEditor;
	protected Composite _scriptEditorContainer;

	// Optional UI controller; when null it is looked up among the parent composites
	protected IScriptingPaneUIController _uiController;

	protected IScriptContent _content;
	protected IScriptData _data;

	public DefaultScriptingCompositor(IScriptingPaneUIController uiController) {
		super();
		_uiController = uiController;
	}

	public void createScriptingPaneControl(final Composite parent, final ModifyListener listener, String[] contentTypes) {
		// Tying cleanup to the parent's disposal means callers need not call dispose themselves;
		// the listener removes itself first so it fires only once.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				parent.removeDisposeListener(this);
				dispose();
			}
		});
		final Composite container = parent;
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		// The engine id is fixed by getSelectedEngineId; if the registry has no such engine, the
		// method returns with only the layout set, and _scriptEditor stays null for
		// getScriptingEditorPart.
		ScriptEngineElement eng = ScriptEngineRegistry.getInstance().findEngine(getSelectedEngineId());
		if (eng == null) {
			return;
		}
		try {
			// A CoreException thrown here or later in this block skips the remaining steps and
			// falls to the catch below.
			_scriptEditor = (IScriptingEditorPart) eng.createExecutableExtension("scriptingEditor"); //$NON-NLS-1$
			_scriptEditor.addModifyListener(listener);
			_scriptEditorContainer = new Composite(container, SWT.NONE);
			_scriptEditorContainer.setLayout(new FillLayout());
			_scriptEditorContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
			SWTUtils.setBackgroundColor(container);
			// The controller passed here may be null when none was supplied and no ancestor
			// composite implements the interface.
			_scriptEditor.createEditorControl(_scriptEditorContainer, getScriptingPaneUIController(parent));
		} catch (CoreException e) {
			// The message joins a localized prefix, the engine id, " : " and the exception
			// message.
			StringBuffer sb = new StringBuffer();
			sb.append(ResourceHandler.getString("DefaultScriptingCompositor.ErrorInstantiatingpluggablescript") //$NON-NLS-1$
					+ eng.getEngineId() + " : " + e.getMessage()); //$NON-NLS-1$

			Text errorText = new Text(container, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
			errorText.setLayoutData(new GridData(GridData.FILL_BOTH));
			errorText.setText(sb.toString());
		}
		UIUtils.setInfoHelp(_scriptEditorContainer, "com.ibm.designer.domino.ui.doc.designerScripting"); //$NON-NLS-1$
	}

	/**
	 * Returns the scripting pane UI controller or NULL.
	 */
	private IScriptingPaneUIController getScriptingPaneUIController(Composite parent) {
		// A controller given to the constructor takes precedence; otherwise the search walks up
		// through getParent until it finds a composite that implements the interface or runs out
		// of ancestors.
		if (_uiController != null) {
			return _uiController;
		}
		while (parent != null) {
			if (parent instanceof IScriptingPaneUIController) {
				return (IScriptingPaneUIController) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	private String getSelectedEngineId() {
		return "com.ibm.designer.domino.scripting.javascript"; //$NON-NLS-1$
	}

	public IScriptingEditorPart getScriptingEditorPart() {
		return _scriptEditor;
	}

	public void setScriptContentData(IScriptContent scriptContent, IScriptData scriptData) {
		_content = scriptContent;
		_data = scriptData;
	}

	/**
	 * Safe to call when no editor was created, as the null check covers that case; the parent
	 * dispose listener calls this automatically.
	 */
	public void dispose() {
		if (_scriptEditor != null) {
			_scriptEditor.dispose();
		}
		_scriptEditor = null;
		_scriptEditorContainer = null;
		_uiController = null;

		_content = null;
		_data = null;
	}
}
