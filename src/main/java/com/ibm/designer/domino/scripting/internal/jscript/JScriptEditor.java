package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.commons.script.ScriptingEditorControl;
import com.ibm.commons.script.internal.ScriptingUnitDocumentProvider;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.jscript.editor.internal.JsClientEditorPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

/**
 * Editor of server-side and client-side JavaScript: the script editor part embedded in a
 * ScriptingEditorControl. Typed text, and a changed text that init sets, goes into the content's
 * "text" part, then to the modify listeners.
 */
public class JScriptEditor implements IScriptingEditorPart {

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

	public void init(IScriptContent content, IScriptData scriptData) {
		_content = content;
		_data = scriptData;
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
		_editorControl = new ScriptingEditorControl(uiController, parent, SWT.NONE);
		JsClientEditorPart editorPart = new JsClientEditorPart(uiController, "", new ScriptingUnitDocumentProvider()); //$NON-NLS-1$
		_editorControl.initEditor(editorPart);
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

	public void insertText(String text) {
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
	}
}
