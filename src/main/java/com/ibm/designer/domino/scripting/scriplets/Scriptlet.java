package com.ibm.designer.domino.scripting.scriplets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.scriplets.ui.PropertyDialog;

/**
 * A script template of the script assistant: a category path ("a/b"), a name, a description, the
 * script text and the parameters written as [[name]] in the script.
 */
public class Scriptlet {

	/** A parameter of a scriptlet; type 0 = string, 1 = integer, 2 = number, 3 = boolean. */
	public static class Property {
		private String name;
		private int type;
		private String defaultValue;
		private String editor;
		private String editorParameter;

		public Property(String name, int type, String defaultValue, String editor, String editorParameter) {
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
			this.editor = editor;
			this.editorParameter = editorParameter;
		}
		public String getName() {
			return name;
		}
		public int getType() {
			return type;
		}
		public String getDefaultValue() {
			return defaultValue;
		}
		public String getEditor() {
			return editor;
		}
		public String getEditorParameter() {
			return editorParameter;
		}
	}

	private String category;
	private String name;
	private String context;
	private String description;
	private String script = "";
	private Property[] properties;

	public Scriptlet(String category, String name) {
		this.category = category;
		this.name = name;
	}

	public String getCategory() {
		return category;
	}
	public String getName() {
		return name;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		// The script is kept non-null because replaceProperties calls indexOf on it.
		this.script = script != null ? script : "";
	}
	public Property[] getProperties() {
		return properties;
	}
	public void setProperties(Property[] properties) {
		this.properties = properties;
	}

	/**
	 * A scriptlet without a context list is offered everywhere; otherwise the requested context must
	 * be one of its comma-separated contexts.
	 */
	public boolean matchContext(String ctx) {
		// An empty or absent context list matches every request, including a null context.
		if (StringUtil.isEmpty(context)) {
			return true;
		}
		String[] list = StringUtil.splitString(context, ',');
		for (int i = 0; i < list.length; i++) {
			// Entries are trimmed, so "a, b" matches "b".
			if (StringUtil.equals(list[i].trim(), ctx)) {
				return true;
			}
		}
		return false;
	}

	/** The script with each [[name]] replaced by the value given for that parameter. */
	public String replaceProperties(Map<String, String> values) {
		StringBuilder b = new StringBuilder();
		int index = 0;
		while (true) {
			// An unterminated "[[" ends the search, and the rest of the script is copied verbatim.
			// For example, with x="1", "a[[x]]b[[y" gives "a1b[[y".
			int start = script.indexOf("[[", index); // NLS
			int end = start < 0 ? -1 : script.indexOf("]]", start); // NLS
			if (end < 0) {
				b.append(script.substring(index));
				return b.toString();
			}
			// This is the literal text between the previous "]]" and this "[[".
			b.append(script, index, start);
			String pname = script.substring(start + 2, end);
			String v = values.get(pname);
			// A parameter with no value is removed rather than left as [[name]].
			b.append(v != null ? v : "");
			// Resumes after "]]", so a value containing "[[" is never expanded again.
			index = end + 2;
		}
	}

	/**
	 * The text to insert in the script editor. When the scriptlet has parameters, they are asked for
	 * in a dialog; null when the user cancels.
	 */
	public String getTextToInsert(Shell shell) {
		Map<String, String> values = new HashMap<String, String>();
		// With no parameters there is no dialog, and every [[name]] in the script becomes empty.
		if (properties != null && properties.length > 0) {
			// The dialog is given the same map that replaceProperties reads afterwards.
			PropertyDialog dlg = new PropertyDialog(shell, values, properties);
			if (dlg.open() != Window.OK) {
				return null;
			}
		}
		return replaceProperties(values);
	}
}
