/*
 * Scripting composite bound to one data-node attribute through an inner FieldView, so the script
 * editor and the model stay in sync. initialize registers the shell with workbench context support
 * (undone on dispose), takes a binding from the parent chain if one exists, supplies default
 * JavaScript content when none is passed, and builds the controls. Model-to-control flow runs
 * through View.updateControl into setValue, which rebuilds _content and pushes it to the
 * compositor's editor part. Control-to-model flow runs from the modify listener or
 * scriptEditorChanged into valueChanged, which skips while the view is itself writing the control.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.custom.ICustomControl;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.controls.IDataFieldControl;
import com.ibm.commons.swt.data.views.FieldView;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class DCScriptingComposite extends ScriptingComposite implements ICustomControl, IDataFieldControl {
	
	/**
	 * The view maps a null model value to "", so setValue always receives a string.
	 */
	private class View extends FieldView {
		View() {
			super(DCScriptingComposite.this);
		}
		
		@Override
		public void updateControl(String value) {
		    DCScriptingComposite.this.setValue(value == null ? "" : value); //$NON-NLS-1$
		}
	}
	
	private View view;
	private ModifyListener listener;

	public DCScriptingComposite(Composite parent, int style, IScriptContent content, IScriptData scriptData, IWorkbenchPart part, SelectionAdapter scriptingButtonSelectionAdapter ) {
		 super(parent,style,content,scriptData,part,scriptingButtonSelectionAdapter);
		initialize( content);
	}

	public DCScriptingComposite(Composite parent, int style, IScriptContent content, IScriptData scriptData, IWorkbenchPart part, SelectionAdapter scriptingButtonSelectionAdapter, boolean inSelectionBar) {
		 super(parent,style,content,scriptData,part,scriptingButtonSelectionAdapter,inSelectionBar);
		 initialize(content);
	}

	public void initialize( IScriptContent content) {

		Shell shell = getShell();
		if ( shell != null ) {
			// Registration is paired with unregisterShell in the dispose listener below.
			PlatformUI.getWorkbench().getContextSupport().registerShell(shell, 2);
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e)
				{
					// If we have registered a shell for context before, 
					// then we need to remove it now!
					PlatformUI.getWorkbench().getContextSupport().unregisterShell(getShell());
				}
			});
		}

		view = new View();
		// If no binding is found, setDataNodeBinding or setDataNode must be called later before
		// values flow.
		DataNodeBinding dataNodeBinding = DCUtils.findDataNodeBinding(this, false);
		if (dataNodeBinding != null)
			setDataNodeBinding(dataNodeBinding);

		listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				valueChanged();
			}
		};
		
		// Default content has to exist before createContents builds the editor from _content.
		if (content== null ) {
			_content = new JSFScriptContent(null);
			_content.setPart("language", "com.ibm.designer.domino.scripting.javascript");
		}		
		createContents(listener);
		
		// open and immediately close an empty, off-screen dialog on this shell
			Dialog dlg = new Dialog(getShell()){
				@Override
				protected Point getInitialSize() {
					return new Point(0,0);
				}
				@Override
				protected Point getInitialLocation(Point initialSize) {
					return new Point(20000,20000);
				}										
			};
			dlg.setBlockOnOpen(false);
			dlg.open();
			dlg.close();

    }

	public String getId() {
		return SWTUtils.getControlId(this);
	}

	public void setId(String id) {
		SWTUtils.setControlId(this, id);
	}

	public Control getControl() {
		return this;
	}

	public DataNode getDataNode() {
		return this.view.getDataNode();
	}

	public void setDataNode(DataNode dataNode) {
		this.view.setDataNode(dataNode);
	}

	public void setDataNodeBinding(DataNodeBinding binding) {
		this.view.setDataNodeBinding(binding);
	}

	public String getAttributeName() {
		return this.view.getAttributeName();
	}

	public void setAttributeName(String attributeName) {
		// The control id is derived from the attribute name before the view is bound to it.
		SWTUtils.setControlIdFromAttribute(this, attributeName);
		this.view.setAttributeName(attributeName);
	}
	
	@Override
	public void scriptEditorChanged(String content) {
		super.scriptEditorChanged(content);
		valueChanged();
	}

	private void valueChanged() {
		// The isSetting guard stops a model-driven setValue from echoing back into the model. If
		// the model rejects the value, the control is reset from the model.
		if( !this.view.isSetting() ){
			if( !this.view.setModelValue( this.getValue() ) ) {
				this.view.updateControl();
			}
		}
	}

	public String getValue(){
		return getScriptContent().getExpression();
	}

	/**
	 * An empty value is stored as null content. Content is otherwise rebuilt from the expression
	 * alone, without the previous language settings.
	 */
	private void setValue(String value){
		// make sure to use currently active language
		if ( StringUtil.isEmpty(value)) {
			value = null;
		}
		IScriptContent oldContent = _content;
		_content = new JSFScriptContent( value);
		// For empty content the client JavaScript default is replaced by the previous content's
		// accepted languages, language and fixed-mode flag, so clearing the field keeps those
		// choices.
		if ( StringUtil.isEmpty(value)) {
			// set the default language
			_content.setPart("language", "com.ibm.designer.domino.scripting.javascript_client");
		
			if ( oldContent != null ) {
				if ( _content instanceof JSFScriptContent ) {
					((JSFScriptContent)_content).setAcceptedLanguages(oldContent.acceptedLanguages());
				}
				// we retain the language preference from the previous context
				_content.setPart("language", oldContent.getPart("language"));
				_content.setModeFixed(oldContent.isModeFixed());
			}
		}
		
		// With a compositor present, the new content and script data are pushed to it, and the
		// scripting editor part is re-initialised with them.
		if ( getCompositor() != null ) {
			// if any we notify the other side, and cause it to setScriptContent so that we get the language picked up correctly
			// this will set the content to the scripting editor part 
			getCompositor().setScriptContentData( getScriptContent(), getScriptData() );
			if ( getCompositor().getScriptingEditorPart() != null ) {
	            getCompositor().getScriptingEditorPart().init(getScriptContent(), getScriptData());
			}
		}
		
	}

	
}
