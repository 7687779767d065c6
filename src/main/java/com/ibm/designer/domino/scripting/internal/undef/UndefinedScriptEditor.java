/*
 * Edits the script text of content whose language is undefined, using a plain multi-line text box
 * instead of a language-aware editor. init and createEditorControl may run in either order,
 * because each one fills the text box only when the other has already supplied its half. After
 * that, every keystroke is copied back into the content by the modify listener. Disposing the
 * parent composite calls dispose, which detaches the listener and drops all references.
 */
package com.ibm.designer.domino.scripting.internal.undef;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class UndefinedScriptEditor implements IScriptingEditorPart{
	private IScriptContent _content = null;
	private IScriptData _data = null;
	private CustomText _textEditor=null;
	
	/**
	 * Writes the whole current text into the "text" part on each change. It always sets the fixed
	 * undefined language id, and takes the "mode" part from whatever JSFScriptContent derives from
	 * the expression. Nothing happens while no content is bound.
	 */
	private ModifyListener _editorTextListener = new ModifyListener(){
		public void modifyText(ModifyEvent e){
			if(_content!=null){
				String expression = _textEditor.getText();
				_content.setPart("text",expression);
				// This object is built only to derive the mode part from the raw expression.
				JSFScriptContent support = new JSFScriptContent(expression);
				_content.setPart("language","com.ibm.designer.domino.scripting.undefined");
				_content.setPart("mode",support.getPart("mode"));
			}
		}
	};
	
	public UndefinedScriptEditor() {
		super();
	}

	/**
	 * Either order works: if the control already exists it is filled now, otherwise
	 * createEditorControl fills it from the content.
	 */
	public void init(IScriptContent content, IScriptData data){
		_content = content;
		_data = data;
		if((_textEditor!=null) && (_content!=null))
			_textEditor.setText(StringUtil.getNonNullString(_content.getExpression()));
	}
	
	public void createEditorControl(Composite parent, IScriptingPaneUIController uiController) {
		// Ties this editor's cleanup to the parent, so callers never need to call dispose
		// themselves.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});

		// The flags give wrapping, multiple lines, a border, a vertical scrollbar and full-row
		// selection.
		_textEditor = new CustomText(parent, SWT.WRAP|SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.FULL_SELECTION, "undefined.editor.id"); //$NON-NLS-1$
		_textEditor.setLayoutData(SWTLayoutUtils.createGDFill());
		// If init has not run yet, the control starts empty and init fills it later.
		if(_content!=null)
			_textEditor.setText(StringUtil.getNonNullString(_content.getExpression()));
		// The listener is attached after the initial setText, so loading the content does not
		// write it straight back.
		_textEditor.addModifyListener(_editorTextListener);
		_textEditor.setFont(JFaceResources.getTextFont());
		_textEditor.setRows(5);
	}

	/**
	 * Dispose the editor resources
	 */
	public void dispose() {
		// The guard covers dispose before createEditorControl, and a second dispose.
		if (_textEditor != null) {
			_textEditor.removeModifyListener(_editorTextListener);
			_textEditor = null;
		}
		_content = null;
		_data = null;
		// After this, the getters return null.
		_editorTextListener = null;
	}

	public Control getEditorControl() {
		return _textEditor;
	}

	/**
	 * A listener passed before createEditorControl is silently ignored, not queued.
	 */
	public void addModifyListener(ModifyListener listener) {
		if (_textEditor != null) {
			_textEditor.addModifyListener(listener);
		}
	}

	/**
	 * There is no backing workbench editor, so callers get null.
	 */
	public IEditorPart getEditorPart() {
		return null;
	}

	/**
	 * Marker navigation is not supported here and does nothing.
	 */
	public void gotoMarker(IMarker marker) {
	};

	public IScriptContent getScriptContent() {
		return _content;
	};
	
	public IScriptData getScriptData() {
		return _data;
	};

	/**
	 * Text insertion does nothing in this editor.
	 */
	public void insertText(String text) {
	}
}
