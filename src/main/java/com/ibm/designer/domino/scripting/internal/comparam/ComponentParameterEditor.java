/*
 * Builds a small SWT editor, a label plus a drop-down, whose items are the widget parameter names
 * found in the active designer project, and turns the chosen name into script content of the form
 * "componentParameters.<name>". createEditorControl must run before init, because init writes into
 * the combo that createEditorControl creates. A selection flows through scopeModified, which fills
 * the shared _content and passes it inside a synthetic ModifyEvent to the one listener set by
 * addModifyListener. dispose is tied to the parent's disposal and clears the content, data and
 * listener references.
 */
package com.ibm.designer.domino.scripting.internal.comparam;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.custom.CustomCombo;
import com.ibm.commons.swt.controls.custom.CustomComposite;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.util.EclipseUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;

public class ComponentParameterEditor implements IScriptingEditorPart {
	
	private IScriptContent 	_content = null;
	private CustomComposite	_editorControl = null;
	private CustomCombo		_widgetList = null;
	private ModifyListener	_updateListener = null;
	private IScriptData		_data;
	
	/**
	 * Keeps a single listener: a later call replaces the earlier one instead of adding to it. The
	 * listener is never attached to the combo itself and is called only from scopeModified.
	 */
	public void addModifyListener(ModifyListener listener) {
		_updateListener = listener;		
	}

		
	public void createEditorControl(Composite parent, IScriptingPaneUIController controller) {
		
		// Setup dispose listener
		
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		
		
		// Create Composite
		
		_editorControl = new CustomComposite(parent,SWT.NONE,"scoped.variables.editor.id");
		// Two columns, so the label and the combo sit side by side on one row.
		_editorControl.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(2));
		_editorControl.setLayoutData(SWTLayoutUtils.createGDFill());
	
		// "Parameter" label
		
		CustomLabel label = new CustomLabel(_editorControl,SWT.NONE,"scope.label.id");
		label.setText(ResourceHandler.getString("ComponentParameterEditor.Parameter"));
		GridData gridData = SWTLayoutUtils.createGDFillHorizontalNoGrab();
		gridData.verticalAlignment = SWT.BEGINNING;
		label.setLayoutData(gridData);

		
		// Create the parameter list drop down

		_widgetList = new CustomCombo(_editorControl,SWT.BORDER,"var.name.id");
		GridData comboData = SWTLayoutUtils.createGDFillHorizontal();
		_widgetList.setLayoutData(comboData);
		
		// The items depend on the current editor adapting to a designer project; when it does not,
		// the combo starts with no items.
		IEditorPart editor = EclipseUtils.getCurrentEditor();
		IDominoDesignerProject project = (IDominoDesignerProject)editor.getAdapter(IDominoDesignerProject.class);
		if (project != null){
			// The names arrive in the order WidgetParameterLookup first meets them, with
			// duplicates and empty names already removed.
			List<String> widgetParameters = new WidgetParameterLookup().addParameterstoList(project);

			for (int i=0; i<widgetParameters.size(); i++){
				_widgetList.add(widgetParameters.get(i));
			}
		}
		
		_widgetList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// When nothing is selected (index -1), the first item is used instead.
				int index = _widgetList.getSelectionIndex();
				String scope = null;
				if( index != -1 )
					scope = _widgetList.getItem(index);
				else
					scope = _widgetList.getItem(0);
				scopeModified(scope,e.widget);	
			}
		});
		
		// Starts with empty content, so getScriptContent returns a non-null object before any
		// selection is made.
		_content = new JSFScriptContent( "" );
		
		SWTUtils.setBackgroundColor(_editorControl);
		
	}
    
	
    public Control getEditorControl() {
        return _editorControl;
    }
    
    public IEditorPart getEditorPart() {
        return null;
    }
    
    public IScriptContent getScriptContent() {
    	return _content;
    }
    
    public IScriptData getScriptData() {
        return _data;
    }
    
    public void gotoMarker(IMarker marker) {
    }

    /**
     * Requires createEditorControl to have run first. The content is cast to JSFScriptContent and
     * its "text" part is shown in the combo exactly as stored, including any
     * "componentParameters." prefix that scopeModified wrote.
     */
    public void init(IScriptContent scriptContent,IScriptData scriptData) {
        
    	_data = scriptData;
    	
    	if( scriptContent != null){
        	String part = ((JSFScriptContent)scriptContent).getPart("text");
    		_widgetList.setText( part);
        }
        
    }

    public void insertText(String text) {
    	
	}
	
	
	/**
	 * Ignores null or empty names. Otherwise it stamps the language and builds the text part; for
	 * example, choosing "title" gives "componentParameters.title". The ModifyEvent is built from a
	 * bare SWT Event, so the listener sees the widget that raised the selection, and its data
	 * field is the same content object this editor keeps.
	 */
	private void scopeModified(String scope, Widget widget) {
	
		if( StringUtil.isEmpty(scope) ){
			return;
		}
		// XXX: would be nice to have a real Event here...
		Event e = new Event();
		e.widget = widget;
		e.type = SWT.Modify;
		ModifyEvent me = new ModifyEvent(e);
		// dispose sets _content to null, so it is rebuilt here rather than written through a null
		// reference.
		if( null == _content ){
			_content = new JSFScriptContent("");
		}
		_content.setPart("language", "com.ibm.designer.domino.scripting.componentParameterEditor");
		_content.setPart("text", "componentParameters." + scope );
		me.data = _content;
		_updateListener.modifyText(me);
	}

    /**
     * Only drops references; the SWT controls themselves are disposed along with their parent.
     */
    public void dispose() {
    	_content = null;
    	_data = null;
    	_updateListener = null;
    }

	
}
