/*
 * Seeds two preferences, builds the page editor's preference page inside a temporary Shell and
 * drives it through its widgets, which are found by walking the control tree. Field values are
 * changed and performOk is called twice: an out-of-range snippet length must be refused with
 * nothing written, and an accepted one must store every changed field. The DominoPreferenceManager
 * singleton is the shared state, so the values seeded first decide what the page shows.
 */
package com.ibm.designer.domino.ide.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.ibm.designer.domino.preferences.DominoPreferenceManager;

/** The page editor's preference page stores its fields and refuses a snippet length out of range. */
public class PageEditorPreferencePageTest {

	private static final String SNIPPET_LENGTH = "domino.prefs.script.snippet.length";

	@Test
	public void fieldsAreStoredAndRangeChecked() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			DominoPreferenceManager prefs = DominoPreferenceManager.getInstance();
			prefs.setValue("domino.prefs.editor.show.returns", "false");
			// Seeded before createControl so the page shows 30 in its text field, which is how
			// find locates that field below.
			prefs.setValue(SNIPPET_LENGTH, "30");
			PageEditorPreferencePage page = new PageEditorPreferencePage();
			page.createControl(shell);

			Text length = (Text) find(shell, Text.class, "30");
			assertNotNull("the snippet length is shown", length);
			Combo openMode = (Combo) find(shell, Combo.class, null);
			// Index 1 of the open-mode combo is expected to be stored as design_tab, which the
			// last assertion checks.
			openMode.select(1);
			Button returns = findCheck(shell, "domino.prefs.editor.show.returns");
			returns.setSelection(true);

			length.setText("500");
			// 500 is refused: performOk returns false and the stored length is still the seeded
			// 30.
			assertFalse(page.performOk());
			assertEquals("30", prefs.getValue(SNIPPET_LENGTH, false));

			length.setText("40");
			assertTrue(page.performOk());
			assertEquals("40", prefs.getValue(SNIPPET_LENGTH, false));
			assertEquals("true", prefs.getValue("domino.prefs.editor.show.returns", false));
			assertEquals("design_tab", prefs.getValue("domino.prefs.editor.xsp.editor.open.mode", false));
		} finally {
			// Disposed in finally so the shell and the page's widgets go away even when an
			// assertion fails.
			shell.dispose();
		}
	}

	/**
	 * Depth-first search that returns the first control of the type, matching its text too when
	 * text is given, or null when none matches.
	 */
	private static Control find(Composite parent, Class<?> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || text.equals(((Text) c).getText()))) {
				return c;
			}
			if (c instanceof Composite) {
				Control found = find((Composite) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// the check box whose label is the text of that preference's field
	private static Button findCheck(Composite parent, String key) {
		String label = com.ibm.designer.domino.xsp.editor.ResourceHandler.getString("PageEditorPreferencePage.Showlinebreaksineditor");
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && label.equals(((Button) c).getText())) {
				return (Button) c;
			}
			if (c instanceof Composite) {
				Button b = findCheck((Composite) c, key);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
