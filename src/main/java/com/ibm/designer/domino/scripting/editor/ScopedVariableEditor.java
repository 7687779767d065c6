/*
 * An editor part that lets the user pick one of four scopes and type a variable name, instead of
 * editing script text. The pair is stored in a JSF script content as an EL-language entry, with
 * the scope code in the "document" part and the name in the "text" part. createEditorControl
 * builds the widgets and must run before init, which writes to the scope list and name field. Each
 * scope selection or name edit goes to scopeModified, which, when both values are present, updates
 * the content and sends it to the single registered modify listener. Disposing the parent clears
 * the content, lookup and listener.
 */
package com.ibm.designer.domino.scripting.editor;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.LookupList;
import com.ibm.commons.swt.controls.custom.CustomComposite;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;

public class ScopedVariableEditor implements IScriptingEditorPart {
    
    private IScriptContent _content = null;
    private CustomComposite _editorControl = null;
    private LookupList _scopeList = null;
    private ILookup _scopeLookup = null;
    private ModifyListener _updateListener = null;
    private CustomText _variableName = null;
    
    public ScopedVariableEditor() {
    }

    @Override
    public void addModifyListener(ModifyListener updateListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        _updateListener = updateListener;
    }

    @Override
    public void createEditorControl(Composite parent, IScriptingPaneUIController controller) {
        // Ties this part's cleanup to disposal of the host composite.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent evt) {
                dispose();
            }
        });
        
        _editorControl = new CustomComposite(parent, SWT.NONE, "scoped.variables.editor.id");
        // Two columns: the scope label and list share the first row, and the name label and name
        // field each span both columns.
        _editorControl.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(2));
        _editorControl.setLayoutData(SWTLayoutUtils.createGDFill());

        CustomLabel scopeLabel = new CustomLabel(_editorControl, SWT.NONE, "scope.label.id");
        scopeLabel.setText(ResourceHandler.getString("ScopedVariableEditor.Scope"));
        GridData scopeLabelData = SWTLayoutUtils.createGDFillHorizontalNoGrab();
        scopeLabelData.verticalAlignment = SWT.BEGINNING;
        scopeLabel.setLayoutData(scopeLabelData);
        _scopeList = new LookupList(_editorControl, SWT.BORDER | SWT.V_SCROLL, "scope.list.id");
        _scopeList.setRows(5);
        _scopeList.setFirstBlankLine(false);
        String[] labels = {
                ResourceHandler.getString("ScopedVariableEditor.ApplicationScope"),
                ResourceHandler.getString("ScopedVariableEditor.SessionScope"),
                ResourceHandler.getString("ScopedVariableEditor.RequestScope"),
                ResourceHandler.getString("ScopedVariableEditor.ViewScope")
        };
        String[] codes = {
                "applicationScope",
                "sessionScope",
                "requestScope",
                "viewScope"
        };
        // Codes and labels are matched by index, so both arrays must stay in the same order; the
        // codes are what get stored in the content.
        _scopeLookup = new StringLookup(codes, labels);
        _scopeList.setLookup(_scopeLookup);
        // Index 0, the application scope, is selected by default.
        _scopeList.setSelection(0);

        // Name label
        CustomLabel varnameLabel = new CustomLabel(_editorControl, SWT.NONE, "var.name.label.id");
        varnameLabel.setText(ResourceHandler.getString("ScopedVariableEditor.Variablename"));
        GridData varnameLabelData = SWTLayoutUtils.createGDFillHorizontal();
        varnameLabelData.horizontalSpan = 2;
        varnameLabel.setLayoutData(varnameLabelData);
        _variableName = new CustomText(_editorControl, SWT.BORDER, "var.name.id");
        GridData variableNameData = SWTLayoutUtils.createGDFillHorizontal();
        variableNameData.horizontalSpan = 2;
        _variableName.setLayoutData(variableNameData);
        
        SelectionListener scopeSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                String scope = _scopeList.getValue();
                String name = _variableName.getText();
                scopeModified(scope, name, e.widget);
            }
            
        };
        _scopeList.addSelectionListener(scopeSelectionListener);
        ModifyListener nameModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String scope = _scopeList.getValue();
                String name = _variableName.getText();
                scopeModified(scope, name, e.widget);
            }
        };
        _variableName.addModifyListener(nameModifyListener);
        
        // A fresh empty content, so getScriptContent does not return null before the user edits
        // anything.
        _content = new JSFScriptContent("");
        
        SWTUtils.setBackgroundColor(_editorControl);
    }

    @Override
    public Control getEditorControl() {
        return _editorControl;
    }

    @Override
    public IEditorPart getEditorPart() {
        // There is no embedded text editor, so there is nothing to give focus to.
        return null;
    }

    @Override
    public IScriptContent getScriptContent() {
        return _content;
    }

    @Override
    public IScriptData getScriptData() {
        return null;
    }

    public void gotoMarker(IMarker marker) {
    }

    @Override
    public void init(IScriptContent content, IScriptData data) {
        if(content != null) {
            // The content is cast without a check, so a content of any other type throws
            // ClassCastException here.
            String name = ((JSFScriptContent)content).getPart("text");
            String scope = StringUtil.getNonNullString(((JSFScriptContent)content).getPart("document"));
            if(StringUtil.isNotEmpty(scope)) {
                _scopeList.setValue(scope);
            } else {
                // A missing or empty scope part falls back to the first code in the lookup, the
                // application scope.
                _scopeList.setValue(_scopeLookup.getCode(0));
            }
            _variableName.setText(name);
        }
    }

    @Override
    public void insertText(String text) {
    }
    
    private void scopeModified(String scope, String name, Widget widget) {
        // An empty scope or empty name sends no update, so the content keeps its last complete
        // values.
        if(StringUtil.isEmpty(scope) || StringUtil.isEmpty(name)) {
            return;
        }
        // A synthetic Modify event carrying the source widget, so the listener sees which control
        // changed.
        Event event = new Event();
        event.widget = widget;
        event.type = SWT.Modify;
        ModifyEvent e = new ModifyEvent(event);
        // Recreated because dispose may have set the content to null.
        if(_content == null) {
            _content = new JSFScriptContent("");
        }
        _content.setPart("language", "com.ibm.designer.domino.scripting.el");
        _content.setPart("document", scope);
        _content.setPart("text", name);
        // The listener receives the updated content through the event's data field.
        e.data = _content;
        _updateListener.modifyText(e);
    }
    
    @Override
    public void dispose() {
        _content = null;
        _scopeLookup = null;
        _updateListener = null;
    }
}
