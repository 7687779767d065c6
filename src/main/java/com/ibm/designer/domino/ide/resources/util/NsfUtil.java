package com.ibm.designer.domino.ide.resources.util;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.extensions.NotesPlatform;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * Helpers between the workspace's designer projects and the mail back end's databases.
 */
public class NsfUtil {

	/** The open designer project of a database (server name empty or null for a local one), or null. */
	public static IProject getDominoProject(String serverName, String databaseName) {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				IDominoDesignerProject dp = DominoResourcesPlugin.getDominoDesignerProject(project);
				// Compares case-insensitively; a null server name equals an empty one.
				if (dp != null && StringUtil.equalsIgnoreCase(dp.getDatabaseName(), databaseName)
						&& StringUtil.equalsIgnoreCase(StringUtil.getNonNullString(dp.getServerName()), StringUtil.getNonNullString(serverName))) {
					return project;
				}
			} catch (NsfException e) {
				// not a designer project
			}
		}
		return null;
	}

	/**
	 * A value of the back end's settings (notes.ini), or the default when it is not set or the
	 * back end cannot be reached.
	 */
	public static String getNotesIniVariable(String name, String defaultValue) {
		// An array so the lambda can hand its result back.
		final String[] value = new String[1];
		try {
			NotesPlatform.getInstance().syncExec(() -> {
				try {
					// True reads the name as a system setting of notes.ini.
					value[0] = NotesPlatform.getInstance().getSession().getEnvironmentString(name, true);
				} catch (lotus.domino.NotesException e) {
					value[0] = null;
				}
			});
		} catch (Throwable t) {
			// Any failure, including a task that throws, gives the default.
			return defaultValue;
		}
		// An empty value counts as not set.
		return StringUtil.isEmpty(value[0]) ? defaultValue : value[0];
	}

	/**
	 * A resource name with the characters a design element name cannot hold written as %XX (UTF-8);
	 * with encodeSlash, "/" too.
	 */
	public static String encodeResourceName(String name, boolean encodeSlash) {
		StringBuilder b = new StringBuilder();
		// Works on UTF-8 bytes, so a non-ASCII character becomes several escapes: "é" becomes
		// "%C3%A9", and a space becomes "%20".
		for (byte c : name.getBytes(StandardCharsets.UTF_8)) {
			int ch = c & 0xff;
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '.' || ch == '-' || ch == '_'
					|| (ch == '/' && !encodeSlash)) {
				b.append((char) ch);
			} else {
				// Two uppercase hex digits, high nibble first: byte 0x2F ("/") becomes "%2F".
				b.append('%').append(Character.toUpperCase(Character.forDigit(ch >> 4, 16))).append(Character.toUpperCase(Character.forDigit(ch & 15, 16)));
			}
		}
		return b.toString();
	}

	/**
	 * Opens a design element in the mail client through its notes:// URI (the system's handler of
	 * the URI); fails when no program handles it.
	 */
	public static void openNotesEditor(com.ibm.designer.prj.resources.commons.ICommonDesignerProject project, String notesUri)
			throws com.ibm.designer.domino.ide.resources.NsfException {
		// Program.launch answers false when no program handles the URI; a null URI fails the same
		// way.
		if (notesUri == null || !org.eclipse.swt.program.Program.launch(notesUri)) {
			throw new com.ibm.designer.domino.ide.resources.NsfException("Cannot open " + notesUri, null); //$NON-NLS-1$
		}
	}
}
