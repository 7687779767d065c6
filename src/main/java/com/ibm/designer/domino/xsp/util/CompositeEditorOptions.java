/*
 * Editor options for composite property editors that treat a value wrapped in "${...}" or "#{...}"
 * as a computed script. They classify values, strip the wrapper and language prefix for a one-line
 * display, choose an icon, and edit the script in a ScriptDialog. initValue and callScriptDialog
 * share _useUndefinedEditor: initValue(-1) sets it so the next dialog edits raw text in an
 * undefined-language editor, and each callScriptDialog clears it again. Subclasses can lock the
 * binding mode through isScriptBindingsFixed and getFixedScriptBinding.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.support.MemberCompositeEditorOptions;
import com.ibm.commons.util.FastStringBuffer;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

public abstract class CompositeEditorOptions extends MemberCompositeEditorOptions
{
	protected CompositeEditorOptions()
	{
	}
	
	public IScriptData getScriptData() {
		return null;
	}
	
	private boolean _useUndefinedEditor = false;
	
	public boolean isScriptBindingsFixed() {
		return false;
	}

	public String getFixedScriptBinding() {
		return null;
	}

	public final static int TYPE_COMPUTE = 1;
	
	private static String[] supportedScripts =
		new String[] {
			ResourceHandler.getString("CompositeEditorOptions.Computevalue") }; //$NON-NLS-1$
	
	public String[] getSupportedScripts(IMember member) {
		return supportedScripts;
	}
	
	/**
	 * value must be non-null; it is trimmed first. Example: " ${a} " gives TYPE_COMPUTE, and "abc"
	 * gives 0.
	 */
	public int getValueType(String value) {
		
		value = value.trim();
		if(value.startsWith("${") && value.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
			return TYPE_COMPUTE;
		}
		if(value.startsWith("#{") && value.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
			return TYPE_COMPUTE;
		}
		return 0;

	}
		
	public String initValue(int valueType) {
		if(valueType==TYPE_COMPUTE) {
			_useUndefinedEditor = false;
			return "#{javascript:}"; //$NON-NLS-1$
		}
		if(valueType==-1) {
			_useUndefinedEditor = true;
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Example: "#{javascript:a\n b}" unwraps to "javascript:a\n b", drops the prefix to "a\n b",
	 * and displays as "a...". In read-only mode the language prefix is kept.
	 */
	public String getScriptValueForDisplay(String value, boolean isOnlyRead) {
		String dispValue = getScriptValue(value);
		if(!isOnlyRead) {
			if(dispValue.startsWith("javascript:")) { //$NON-NLS-1$
				dispValue = dispValue.substring("javascript:".length()); //$NON-NLS-1$
			} else if(dispValue.startsWith("xpath:")) { //$NON-NLS-1$
				dispValue = dispValue.substring("xpath:".length()); //$NON-NLS-1$
			} else {
				if(dispValue.startsWith("el:")) { //$NON-NLS-1$
					dispValue = dispValue.substring("el:".length());  //$NON-NLS-1$
				}
			}

		}

		int len = dispValue.length();
		FastStringBuffer sb = new FastStringBuffer(len);
		
		int nonWhitespaces = 0;
		boolean truncate = false;
		for(int i=0;i<len;i++) {
			char ch = dispValue.charAt(i);
			// Leading whitespace is skipped; after the first visible character, copying stops at
			// the first line break.
			if(nonWhitespaces>0) {
				if(ch=='\n' || ch=='\r') {
					truncate = true;
					break;
				}
				sb.append(ch);
			} else {
				if(ch!=' ' && ch!='\t' && ch!='\n' && ch!='\r') {
					sb.append(ch);
					nonWhitespaces++;
				}
			}
		}
		
		if(truncate) {
			sb.append("..."); //$NON-NLS-1$
		}

		return sb.toString();
	}

	public Image getScriptImageForDisplay(String value) {
		if(value!=null) {
			// "${" is tested first, so a value containing both markers gets the computed icon.
			if(value.indexOf("${")>=0) { //$NON-NLS-1$
				return CompositeEditor.IMG_COMPUTED.getImage();
			}
			if(value.indexOf("#{")>=0) { //$NON-NLS-1$
				return CompositeEditor.IMG_VALUEBINDING.getImage();
			}
		}
		return null;
	}


	/**
	 * Drops the two-character opener and the closing brace; for example, "${x}" becomes "x". Any
	 * other type is returned unchanged.
	 */
	public String getScriptValue(String value) {
		int valueType = getValueType(value);
		if(valueType==TYPE_COMPUTE || valueType==2) {
			value = value.trim();
			int len = value.length();
			value = value.substring(2, len-1);
		}
		return value;
	}

	public String callScriptDialog(CompositeEditor compositeEditor, String value) {
		
		
		String newValue = value;
		JSFScriptContent scriptContent = new JSFScriptContent(value);
		// A mode already in the value wins; otherwise the editor's script mode is used, or
		// "valuebinding" if there is none.
		if(scriptContent.getPart("mode")==null) { //$NON-NLS-1$
			String mode = compositeEditor.getPropertyEditorScriptMode();
			if(StringUtil.isNotEmpty(mode)) {
				scriptContent.setPart("mode",mode); //$NON-NLS-1$
			} else {
				// default to "valuebinding" mode if not default script mode is defined
				scriptContent.setPart("mode","valuebinding"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// A fixed binding overrides any mode and locks it in the dialog.
		if(isScriptBindingsFixed()) {
			scriptContent.setModeFixed(true);
			scriptContent.setPart("mode",getFixedScriptBinding()); //$NON-NLS-1$
		} 
		if(_useUndefinedEditor) {
			// Simulate a Undefined editor
			scriptContent.setPart("text",value); //$NON-NLS-1$
			scriptContent.setPart("language","com.ibm.designer.domino.scripting.undefined"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ScriptDialog dlg = new ScriptDialog(compositeEditor.getShell(), scriptContent, getScriptData());
		// On cancel, the original value is returned. Blank script text yields "" rather than an
		// empty wrapped expression.
		if(dlg.open() == Window.OK) {
			IScriptContent resultContent = dlg.getScriptContent();
			if(isScriptBindingsFixed()) {
				resultContent.setPart("mode",getFixedScriptBinding()); //$NON-NLS-1$
			} 		
			if(StringUtil.isSpace(resultContent.getPart("text"))) { //$NON-NLS-1$
				newValue = ""; //$NON-NLS-1$
			} else {
				newValue = resultContent.getExpression();
			}
		}
		// Reset so the undefined-editor setting applies to one dialog only.
		_useUndefinedEditor = false;
		return newValue;
	}
	

}
