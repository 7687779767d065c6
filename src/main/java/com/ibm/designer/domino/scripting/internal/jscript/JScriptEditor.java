package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.commons.script.ScriptingEditorControl;
import com.ibm.commons.script.internal.ScriptingUnitDocumentProvider;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelector;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelectorContainer;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.editor.ScriptEditorPrefManager;
import com.ibm.jscript.editor.internal.JsClientEditorPart;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;

/**
 * Editor of server-side and client-side JavaScript: the script editor part embedded in a
 * ScriptingEditorControl. Typed text, and a changed text that init sets, goes into the content's
 * "text" part, then to the modify listeners. Its engine's reference tab (the registry's libraries, their classes and
 * members) goes to the host's selector container.
 */
public class JScriptEditor implements IScriptingEditorPart, IExecutableExtension {

	private static final String CLIENT_ENGINE = "com.ibm.designer.domino.scripting.javascript_client"; //$NON-NLS-1$

	private String _engineId;
	private IScriptingPaneUIController _uiController;
	private final ReferenceTab _references = new ReferenceTab();

	private IScriptContent _content;
	private IScriptData _data;
	private ScriptingEditorControl _editorControl;
	private StyledText _textWidget;
	private List<ModifyListener> _listeners = new ArrayList<ModifyListener>();

	private ModifyListener _editorTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (_content == null) {
				return;
			}
			_content.setPart(IScriptContent.PART_TEXT, _editorControl.getText());
			for (ModifyListener listener : _listeners) {
				listener.modifyText(e);
			}
		}
	};

	/** The engine this editor is the script editor of (its scriptEngine element's id). */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		_engineId = config.getAttribute("id"); //$NON-NLS-1$
	}

	public void init(IScriptContent content, IScriptData scriptData) {
		_content = content;
		_data = scriptData;
		IScriptingSelectorContainer selectors = _uiController != null ? _uiController.getScriptSelectorContainer() : null;
		// the container keeps one tab per creator while this engine stays selected, and drops it when another is chosen
		if (selectors != null && _engineId != null) {
			selectors.addScriptingSelector(_engineId, _references);
		}
		if (_editorControl != null && _content != null) {
			String text = StringUtil.getNonNullString(_content.getPart(IScriptContent.PART_TEXT));
			// The same text is not set again, so showing the pane or another control changes nothing.
			if (!text.equals(_editorControl.getText())) {
				_editorControl.setText(text);
				// A document set as a whole sends the text widget no modify event of its own.
				_textWidget.notifyListeners(SWT.Modify, new Event());
			}
		}
	}

	public void createEditorControl(Composite parent, IScriptingPaneUIController uiController) {
		_uiController = uiController;
		_editorControl = new ScriptingEditorControl(uiController, parent, SWT.NONE);
		JsClientEditorPart editorPart = new JsClientEditorPart(uiController, "", new ScriptingUnitDocumentProvider()); //$NON-NLS-1$
		_editorControl.initEditor(editorPart);
		// Its actions' key bindings, taken on the site of the active editor as the part was made, stood there before the
		// editor's own (End in its Source page ran here); they stand while it has the focus (the control's focus listener).
		INestableKeyBindingService keys = (INestableKeyBindingService) ((IAdaptable) _editorControl.getAdapter(IKeyBindingService.class)).getAdapter(INestableKeyBindingService.class);
		keys.activateKeyBindingService(editorPart.getEditorSite());
		keys.activateKeyBindingService(null);
		_textWidget = editorPart.getViewer().getTextWidget();
		_textWidget.addModifyListener(_editorTextListener);
		init(_content, _data);
	}

	public Control getEditorControl() {
		return _editorControl;
	}

	public void addModifyListener(ModifyListener listener) {
		if (listener != null) {
			_listeners.add(listener);
		}
	}

	public void gotoMarker(IMarker marker) {
	}

	public IScriptContent getScriptContent() {
		return _content;
	}

	public IScriptData getScriptData() {
		return _data;
	}

	/** Inserts the text at the caret, in place of the selected text, and puts the caret after it. */
	public void insertText(String text) {
		int offset = _textWidget.getSelection().x;
		_textWidget.insert(text);
		_textWidget.setCaretOffset(offset + text.length());
	}

	public IEditorPart getEditorPart() {
		return _editorControl == null ? null : _editorControl.getEditorPart();
	}

	public void dispose() {
		_listeners.clear();
		_content = null;
		_data = null;
		_editorControl = null;
		_textWidget = null;
		_uiController = null;
	}

	/**
	 * The reference tab: a library (a package of the runtime's registry) picked in the list, its classes and their
	 * members in the tree, through the server script editor's providers, or the client one's for client-side script.
	 */
	private class ReferenceTab implements IScriptingSelector.ControlCreator {

		public void createGroupArea(Composite parent) {
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout());
			ComboViewer libraries = new ComboViewer(area, SWT.READ_ONLY);
			final TreeViewer tree = new TreeViewer(area, SWT.BORDER);
			tree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
			JSContext context = DesignerRuntime.getJSContext();
			final List<Object> packages = new ArrayList<Object>();
			boolean client = CLIENT_ENGINE.equals(_engineId);
			for (Registry.Package p : context.getRegistry().getPackages()) {
				packages.add(client ? new com.ibm.jscript.editor.internal.model.FBLibraryModel(p, false)
						: new com.ibm.server.jscript.editor.internal.model.FBLibraryModel(p, false));
			}
			Object references;
			Object input;
			Object contents;
			String lastKey;
			if (client) {
				references = new com.ibm.jscript.editor.internal.ReferenceProvider();
				input = new com.ibm.jscript.editor.internal.model.ILibrariesRefModel() {
					public List getJSElements() {
						return packages;
					}
				};
				contents = new com.ibm.jscript.editor.internal.PackageContentsProvider(context);
				lastKey = ScriptEditorPrefManager.KEY_CLIENT_SCRIPT_LIB_LAST_LIB_REF;
			} else {
				references = new com.ibm.server.jscript.editor.internal.ReferenceProvider();
				input = new com.ibm.server.jscript.editor.internal.model.ILibrariesRefModel() {
					public List getJSElements() {
						return packages;
					}
				};
				contents = new com.ibm.server.jscript.editor.internal.PackageContentsProvider(context);
				lastKey = ScriptEditorPrefManager.KEY_SERVER_SCRIPT_LIB_LAST_LIB_REF;
			}
			libraries.setContentProvider((IContentProvider) references);
			libraries.setLabelProvider((LabelProvider) references);
			libraries.setInput(input);
			tree.setContentProvider((IContentProvider) contents);
			tree.setLabelProvider((IBaseLabelProvider) contents);
			libraries.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					tree.setInput(((IStructuredSelection) event.getSelection()).getFirstElement());
				}
			});
			// the library shown last (the tree's provider keeps its label), else the first
			String last = ScriptEditorPrefManager.getInstance().getValue(lastKey, false);
			Object shown = packages.isEmpty() ? null : packages.get(0);
			for (Object p : packages) {
				if (((LabelProvider) references).getText(p).equals(last)) {
					shown = p;
				}
			}
			if (shown != null) {
				libraries.setSelection(new StructuredSelection(shown));
			}
		}

		public String getTitle() {
			return "Reference"; //$NON-NLS-1$
		}

		public Image getImage() {
			return null;
		}

		public String getId() {
			return "com.ibm.designer.domino.scripting.javascript.reference"; //$NON-NLS-1$
		}

		public void refresh() {
		}
	}
}
