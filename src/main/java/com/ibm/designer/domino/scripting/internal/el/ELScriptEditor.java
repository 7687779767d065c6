/*
 * Edits an EL expression in a multi-line text box and keeps the "eltext" part of a shared
 * IScriptContent in step with every edit, marking its language as EL. init and createEditorControl
 * may be called in either order: whichever runs second copies eltext into the box. External modify
 * listeners can be registered only once the box exists. Disposing the parent removes the internal
 * listener and clears every reference.
 */
package com.ibm.designer.domino.scripting.internal.el;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * Editor for EL expressions.
 */

public class ELScriptEditor implements IScriptingEditorPart {
	
	private IScriptContent _content;
	private IScriptData _data;
	private CustomText _textEditor;
	/**
	 * Writes the box's text back into the content on every modification; while _content is null,
	 * for instance after dispose, edits change nothing.
	 */
	private ModifyListener _editorTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (_content != null) {
				_content.setPart("eltext", _textEditor.getText());
				_content.setPart("language", "com.ibm.designer.domino.scripting.el");
			}
		}
	};

	/**
	 * Can be called before or after createEditorControl; if the text box does not exist yet,
	 * createEditorControl fills it from the content.
	 */
	public void init(IScriptContent content, IScriptData scriptData) {
		_content = content;
		_data = scriptData;
		if ((_textEditor != null) &&
			(_content != null))
		{
			// A missing or empty part clears the box, so text from earlier content does not
			// linger.
			String elText = _content.getPart("eltext");
			if (!StringUtil.isEmpty(elText)) {
				_textEditor.setText(_content.getPart("eltext"));
			}
			else {
				_textEditor.setText("");
			}
		}
		
		// If content is not null make sure the language is set properly
		if ( _content != null ) {
			// The language is stamped even when the text box does not exist yet.
			_content.setPart("language", "com.ibm.designer.domino.scripting.el");
		}
	}

	public void createEditorControl(Composite parent, IScriptingPaneUIController controller) {

		// Setup dispose listener
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});

		_textEditor = new CustomText(parent,  SWT.MULTI|SWT.WRAP|SWT.BORDER|SWT.V_SCROLL|SWT.FULL_SELECTION, "el.editor.id");
		_textEditor.setLayoutData(SWTLayoutUtils.createGDFill());
		if (_content != null)
			_textEditor.setText(StringUtil.getNonNullString(_content.getPart("eltext")));
		// Added after the initial fill, so filling the box is not echoed back into the content.
		_textEditor.addModifyListener(_editorTextListener);
		_textEditor.setRows(5);
	}

	public Control getEditorControl() {
		return _textEditor;
	}

	/**
	 * A listener passed before createEditorControl is dropped silently; a null listener is
	 * ignored.
	 */
	public void addModifyListener(ModifyListener listener) {
		if (_textEditor == null) {
			return;
		}
		if (listener != null) {
			_textEditor.addModifyListener(listener);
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

	public void insertText(String text) {}
	
	public IEditorPart getEditorPart() {
		return null;
	}
	
	public void dispose() {		
		// The internal listener is removed only from a control that still exists.
		if (_textEditor != null && !_textEditor.isDisposed()) {
			_textEditor.removeModifyListener(_editorTextListener);
		}
		_editorTextListener = null;
		_content = null;
		_data = null;
		_textEditor = null;
	}

}
