/*
 * A resizable, maximizable dialog that edits one script content object and its script data through
 * an embedded scripting form. fillClientArea builds the inner form and hands it the content and
 * data before the form builds its panes. initDialogData later initialises the editor part and the
 * compositor with the same objects, so it relies on fillClientArea having run first. The inner
 * form writes language and text changes straight into the shared content, and getDialogData
 * returns that same object. Adapter requests go to the active editor or the active workbench part,
 * and the window's size and location are saved in the plugin's dialog settings.
 */
package com.ibm.designer.domino.scripting.dialog;

import com.ibm.commons.script.IHostWorkbenchPartProvider;
import com.ibm.commons.script.ISaveEditorAction;
import com.ibm.commons.swt.controls.UIUpdater;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.internal.ScriptingDialogUICompositor;
import com.ibm.designer.domino.scripting.internal.ScriptingForm;
import com.ibm.designer.domino.scripting.swt.script.DefaultScriptContent;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUICompositor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IWorkbenchContextSupport;

/**
 * SWT dialog box based on the SWT common dialog framework
 */
@SuppressWarnings({ "restriction", "rawtypes" })
public class ScriptDialog extends LWPDCommonDialog implements IAdaptable,
		IHostWorkbenchPartProvider {

	// Set by fillClientArea; null until then, which setFocus checks for.
	private ScriptingForm _scriptingForm;
	// Created lazily by the inner form and shared with the dialog, which uses it in
	// initDialogData.
	private ScriptingDialogUICompositor _scriptDialogUICompositor;

	private IScriptContent _content;
	private IScriptData _data;

	private short tab_Id;

	// Inner class so it can read and write the dialog's content and compositor fields directly.
	public class ScriptDialogForm extends ScriptingForm {

		public ScriptDialogForm(Composite parent, IAdaptable host) {
			super(parent, host);
		}

		@Override
		public IScriptingPaneUICompositor getScriptingPaneUICompositor() {
			// Built on first request; fillClientArea assigns _scriptingForm before it asks for the
			// compositor.
			if (_scriptDialogUICompositor == null) {
				_scriptDialogUICompositor = new ScriptingDialogUICompositor(
						_scriptingForm, false, null);
			}
			return _scriptDialogUICompositor;
		}

		@Override
		public String[] getScriptEngineIds() {
			// The language choices offered to the user come from the content being edited.
			return _content.acceptedLanguages();
		}

		@Override
		public void scriptEditorChanged(String id) {

			// How the text part changes depends on the new id: the undefined id keeps the current
			// expression if the text is non-blank and clears it otherwise; the current language
			// leaves the text unchanged; any other id clears it. For example, switching from the
			// JavaScript id to the XPath id empties the text before the language part is set.
			if (_content != null) {
				if (id.equals("com.ibm.designer.domino.scripting.undefined")
						|| id.equals(_content.getPart("language"))) {
					if (id.equals("com.ibm.designer.domino.scripting.undefined")) {
						if ((_content.getPart("text") != null)
								&& (!StringUtil.isSpace(_content
										.getPart("text")))) {
							_content.setPart("text",
									_content.getExpression());
						} else {
							_content.setPart("text", "");
						}
					}
				} else {
					_content.setPart("text", "");
				}
				_content.setPart("language", id);
				// Ids are compared ignoring case; for an id not listed here the previous message
				// stays.
				if (id
						.equalsIgnoreCase("com.ibm.designer.domino.scripting.javascript")) {
					setMessage(ResourceHandler
							.getString("ScriptDialog.WriteaJavaScriptexpressiontocompu"));
				} else if (id
						.equalsIgnoreCase("com.ibm.workplace.designer.ide.xpath.editor")) {
					setMessage(ResourceHandler
							.getString("ScriptDialog.WriteanXPathexpressiontocomputeth"));
				} else if (id
						.equalsIgnoreCase("com.ibm.designer.domino.scripting.javascript_client")) {
					setMessage(ResourceHandler
							.getString("ScriptDialog.WriteaClientSideJavaScriptexpress"));
				}
				updateSelectors(id);
			}
		}

		@Override
		public String getPreferenceId() {
			return "com.ibm.designer.lcd.scripting.dialog.ScriptDialog";
		}

		@Override
		protected int[] getDefaultSashWeights() {
			// Initial split of the two sash panes, roughly 38% to 62%.
			return new int[] { 378, 616 };
		}

	}

	public ScriptDialog(Shell shell, IScriptContent content, IScriptData data) {
		super(shell);
		_content = content;
		_data = data;
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		// Runs validation on each update and moves focus to the script editor once: the flag is
		// cleared after the first attempt.
		setUpdater(new UIUpdater() {
			@Override
			public void updateControls() {
				validateDialog();
				if (_bSetFocusControl) {
					setFocus();
					_bSetFocusControl = false;
				}
			}
		});
	}

	public ScriptDialog(Shell shell, IScriptData data) {
		this(shell, new DefaultScriptContent(), data);
	}

	// Same as the three-argument constructor, and also stores tab_Id.
	public ScriptDialog(Shell shell, IScriptContent content, IScriptData data,
			short tab_Id) {
		this(shell, content, data);
		this.tab_Id = tab_Id;
	}

	protected boolean useScrollableContents() {
		return false;
	}

	protected void initDialogData(Object initialData) {
		_scriptingForm.getScriptingPaneUICompositor().getScriptingEditorPart()
				.init(_content, _data);
		_scriptDialogUICompositor.setScriptContentData(_content, _data);

	}

	protected Object getDialogData() {
		return _content;
	}

	public IWorkbenchPart getHostWorkbenchPart() {
		try {
			// Any runtime failure while walking window, page and part is shown in an error dialog,
			// and null is returned.
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().getActivePart();
		} catch (RuntimeException sb) {
			LWPDMessageDialog.openError(getShell(), sb);
		}
		return null;
	}

	public void create() {
		super.create();
		// register the shell as a dialog with the workbench context support
		PlatformUI.getWorkbench().getContextSupport()
				.registerShell(getShell(), IWorkbenchContextSupport.TYPE_DIALOG);

	}

	// Returns false when the form is not built yet or the editor has no editor part to focus.
	private boolean setFocus() {
		if (_scriptingForm != null) {
			IEditorPart part = _scriptingForm.getScriptingPaneUICompositor()
					.getScriptingEditorPart().getEditorPart();
			if (part != null) {
				part.setFocus();
				return true;
			}
		}
		return false;
	}

	public boolean close() {
		// unregister the shell from the workbench context support
		PlatformUI.getWorkbench().getContextSupport().unregisterShell(
				getShell());

		return super.close();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// IAdaptable
	// ///////////////////////////////////////////////////////////////////////////

	public Object getAdapter(Class adapter) {
		// Explicitly no save action inside this dialog, even if the host part would supply one.
		if (adapter == ISaveEditorAction.class) {
			return null;
		}
		if (adapter == IHostWorkbenchPartProvider.class) {
			return this;
		}
		// Action bars and annotation model come from the active editor; if there is none, the
		// request falls through to the host part below.
		if (adapter == IActionBars.class) {
			IEditorPart editor = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();
			if (editor != null) {
				return editor.getEditorSite().getActionBars();
			}
		}
		if (adapter == IAnnotationModel.class) {
			IEditorPart editor = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();
			if (editor != null) {
				return editor.getAdapter(adapter);
			}
		}
		IWorkbenchPart host = getHostWorkbenchPart();
		return (host == null) ? null : host.getAdapter(adapter);
	}

	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);

		if ((parent != null) && (control != null)) {
			// The minimum size of the dialog is based on the size of the
			// common dialog contents with the custom contents added
			control.pack(true);
			// The minimum size is the packed preferred size plus a margin, e.g. 600x400 gives a
			// minimum of 685x435.
			Point dialogForcedSize = control.computeSize(
					SWT.DEFAULT, SWT.DEFAULT, true);
			int minX = dialogForcedSize.x + 85;
			int minY = dialogForcedSize.y + 35;
			dialogForcedSize.x = minX;
			dialogForcedSize.y = minY;
			parent.getShell().setMinimumSize(dialogForcedSize);

		}
		return control;
	}

	protected void fillClientArea(Composite parent) {
		// A single-column root with no margins or spacing, so the form fills the whole client
		// area.
		Composite root = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		GridData gridData = new GridData();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		root.setLayout(layout);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));
		_scriptingForm = new ScriptDialogForm(root, this);
		gridData.verticalSpan = 1;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		_scriptingForm.setLayoutData(gridData);

		// Content and data must reach the compositor before createContents builds the panes.
		_scriptingForm.getScriptingPaneUICompositor().setScriptContentData(
				_content, _data);

		_scriptingForm.createContents();
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.designerScripting");

	}

	// Nothing extra to do on OK; the content has already been edited in place.
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}

	protected String getDialogTitle() {
		return ResourceHandler.getString("ScriptDialog.ScriptEditor.1");
	}

	protected boolean needsProgressMonitor() {
		return false;
	}

	public IScriptContent getScriptContent() {
		return _content;
	}

	@Override
	protected int getDialogBoundsStrategy() {
		// A maximized window returns no strategy, so its bounds are not saved; otherwise both
		// location and size are saved.
		if (getShell().getMaximized()) {
			return 0;
		}
		return Dialog.DIALOG_PERSISTLOCATION
				| Dialog.DIALOG_PERSISTSIZE;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return LWPDScriptingPlugin.getDefault().getDialogSettings();
	}
}
