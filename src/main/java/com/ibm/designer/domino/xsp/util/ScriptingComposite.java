/*
 * Composite that hosts a script editor pane, built and driven by a ScriptingDialogUICompositor. It
 * holds the script content and data the pane edits; when no content is given it uses a
 * DefaultScriptContent. Constructors only store state, and createContents must be called
 * afterwards to build the controls. scriptEditorChanged keeps the content's language and text
 * consistent when the user switches language, and the adapter lookup returns this composite as the
 * host-part provider or delegates to the host workbench part.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.script.IHostWorkbenchPartProvider;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.internal.ScriptingDialogUICompositor;
import com.ibm.designer.domino.scripting.internal.jscript.IHelpCallBack;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.domino.scripting.swt.script.DefaultScriptContent;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelectorContainer;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ScriptingComposite extends Composite implements IScriptingPaneUIController, IHostWorkbenchPartProvider {
	private ScriptingDialogUICompositor _uiCompositor;
	protected IScriptContent _content;
	protected IScriptData _data;
	private IWorkbenchPart _hostPart;


    /**
     * Content is never left null, so later calls on _content are safe from null content;
     * scriptData and hostPart are stored as given, even when null.
     */
    public ScriptingComposite(Composite parent, int style, IScriptContent scriptContent, IScriptData scriptData, IWorkbenchPart hostPart, SelectionAdapter adapter) {
        super(parent, style);
        this._uiCompositor= new ScriptingDialogUICompositor(this, false, adapter);
        if (scriptContent == null) {
            this._content = new DefaultScriptContent();
        } else {
            this._content = scriptContent;
        }
        this._data = scriptData;
        this._hostPart = hostPart;
    }
    public ScriptingComposite(Composite parent, int style, IScriptContent scriptContent, IScriptData scriptData, IWorkbenchPart hostPart, SelectionAdapter adapter, boolean addUiStyleProperties) {
        super(parent, style);
        // Same as the other constructor except that the flag for adding UI style properties is
        // passed to the compositor.
        this._uiCompositor= new ScriptingDialogUICompositor(this, false, adapter, addUiStyleProperties);
        if (scriptContent == null) {
            this._content = new DefaultScriptContent();
        } else {
            this._content = scriptContent;
        }
        this._data = scriptData;
        this._hostPart = hostPart;
    }
    public IWorkbenchPart getHostWorkbenchPart() {
        if (_hostPart != null) {
            return _hostPart;
        }
        try {
            // Without an explicit host part, the active part of the active page is used. A
            // RuntimeException, such as a NullPointerException when no window or page is active,
            // is shown in an error dialog and yields null.
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        } catch (RuntimeException e) {
            LWPDMessageDialog.openError(getShell(), e);
            return null;
        }
    }

    public IScriptingUnit getScriptingUnit() {
        return null;
    }

    public IScriptContent getScriptContent() {
        return this._content;
    }

    public IScriptingSelectorContainer getScriptSelectorContainer() {
        return null;
    }

    public void markStateManagerDirty(boolean isSingleUpdate) {
    }

    public void scriptEditorChanged(String newScriptLanguageId) {
        if (this._content != null) {
            // newScriptLanguageId must not be null. Switching to a different defined language
            // clears the text, because code written in the old language does not carry over.
            if ((!newScriptLanguageId.equals("com.ibm.designer.domino.scripting.undefined"))
                && (!newScriptLanguageId.equals(this._content.getPart("language")))) {
                this._content.setPart("text", "");
            } else if (newScriptLanguageId.equals("com.ibm.designer.domino.scripting.undefined")) {
                if ((this._content.getPart("text") != null)
                    && (!(StringUtil.isSpace(this._content.getPart("text"))))) {
                    // Switching to the undefined language keeps the current expression as plain
                    // text when the text is not blank; blank or null text becomes empty.
                    this._content.setPart("text", this._content.getExpression());
                } else {
                    this._content.setPart("text", "");
                }
            }
            // The new language id is recorded in every branch, including when it equals the
            // current language, in which case the text is left alone.
            this._content.setPart("language", newScriptLanguageId);
        }
    }
    
    public Object getAdapter(Class adapterType) {
        // Requests for the provider interface return this composite, so callers can reach the host
        // part through it; every other type is delegated to the host part, or null when there is
        // none.
        if (adapterType == IHostWorkbenchPartProvider.class)
            return this;
        IWorkbenchPart part= getHostWorkbenchPart();
        return part == null ? null : part.getAdapter(adapterType);
    }

    protected ScriptingDialogUICompositor getCompositor() {
        return this._uiCompositor;
    }

    
    public void createContents(ModifyListener modifyListener) {
        // The layout is set before the compositor adds the pane's controls to this composite.
        setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(2));
        // The content and data must reach the compositor before the pane is created. The editor
        // part is initialized only after the pane exists.
        _uiCompositor.setScriptContentData(_content, _data);
        
        _uiCompositor.createScriptingPaneControl(this, modifyListener, getScriptEngineIds());
        _uiCompositor.getScriptingEditorPart().init(_content, _data);
    }

    public IHelpCallBack getHelpCallback() {
        return null;
    }

    private String[] getScriptEngineIds() {
        // The languages the content accepts become the engine ids offered by the scripting pane.
        return _content.acceptedLanguages();
    }
    
    public IScriptData getScriptData() {
        return _data;
    }
}
