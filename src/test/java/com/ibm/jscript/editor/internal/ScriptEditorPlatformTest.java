/*
 * Drives a live workbench inside PackedWorkbench.run. Workbench types are reached by bundle and
 * class name through wb.type, and every call goes reflectively through call. The test creates
 * project "scripts" with lib.js, opens the file through the IDE, and checks the editor's class,
 * its document text and the Outline page's top-level items. It then asks the outline page which
 * element a caret selection maps to. Last it builds the Script Editor dialog over the workbench
 * shell and walks the dialog's widget tree with find to read the Reference tab's combo and class
 * tree. The dialog is closed first, then the editor, without saving.
 */
package com.ibm.jscript.editor.internal;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.ibm.jscript.types.Registry;
import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * A script library (lib.js) of a workspace project opens in the script editor of the running workbench with
 * its text, and the Outline view lists its variables and functions; the Script Editor dialog shows the script references.
 */
public class ScriptEditorPlatformTest {

	@Test
	public void aScriptLibraryOpensWithItsOutlineAndTheScriptDialogShowsReferences() throws Throwable {
		// A fresh temporary directory for each run, handed to PackedWorkbench.run; inside the
		// lambda, wb resolves types and spins the UI.
		File work = Files.createTempDirectory("scripteditor").toFile();
		PackedWorkbench.run(work, wb -> {
			Object workspace = call(wb.type("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
			Object project = call(call(workspace, "getRoot"), "getProject", "scripts");
			// The null is the progress monitor of the single-argument create and open; the
			// (Object) cast makes it one vararg element instead of a null argument array.
			call(project, "create", (Object) null);
			call(project, "open", (Object) null);
			Object file = call(project, "getFile", "lib.js");
			// Only count and add are top-level declarations; local sits inside add's body, which
			// is why the outline is expected to have exactly two items.
			String script = "var count = 0;\nfunction add(n) {\n  var local = n * 2;\n  return count + local;\n}\n";
			// The script goes in as UTF-8 bytes; the trailing null is the progress monitor of this
			// create overload.
			call(file, "create", script.getBytes(StandardCharsets.UTF_8), true, false, null);
			Object page = call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"),
					"getActiveWorkbenchWindow"), "getActivePage");
			// IDE.openEditor picks the editor bound to the .js file, and the next line checks its
			// class by name.
			Object editor = call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page, file);
			assertEquals(JsClientEditorPart.class.getName(), editor.getClass().getName());
			// get returns the whole document text, so equality shows the editor holds exactly what
			// was written, line breaks included.
			assertEquals(script, call(call(editor, "getDocument"), "get"));
			// showView returns the Content Outline view, and getCurrentPage is the outline page
			// the active editor gave it.
			Object outline = call(call(page, "showView", "org.eclipse.ui.views.ContentOutline"), "getCurrentPage");
			// getItems returns only the tree's top level, so nested names such as local are not
			// counted.
			Object[] items = (Object[]) call(call(call(outline, "getTreeViewer"), "getTree"), "getItems");
			assertEquals(2, items.length);
			assertEquals("count", call(items[0], "getText"));
			assertEquals("add", call(items[1], "getText"));
			// with the caret on a later item's first line, the outline picks that item, not an earlier one
			Object caret = wb.type("org.eclipse.jface.text", "org.eclipse.jface.text.TextSelection").getConstructor(
					wb.type("org.eclipse.text", "org.eclipse.jface.text.IDocument"), int.class, int.class).newInstance(call(editor, "getDocument"), script.indexOf("function"), 0);
			// The caret is a zero-length TextSelection at offset 15, because "var count = 0;\n" is
			// 15 characters long and "function" begins right after it. getStructuredSelectionFor
			// must be declared on the page's own runtime class for getDeclaredMethod to find it,
			// and setAccessible allows the call whatever its visibility.
			java.lang.reflect.Method select = outline.getClass().getDeclaredMethod("getStructuredSelectionFor", wb.type("org.eclipse.jface", "org.eclipse.jface.viewers.ISelection"));
			select.setAccessible(true);
			// The picked element is turned into text by the viewer's own label provider, so the
			// check compares the name as the tree shows it.
			assertEquals("add", call(call(call(outline, "getTreeViewer"), "getLabelProvider"), "getText", call(select.invoke(outline, caret), "getFirstElement")));
			// From the editor (the dialog's host part): the Script Editor dialog's reference tab lists the runtime's
			// libraries, the picked one's classes in its tree
			call(page, "activate", editor);
			// The dialog below is parented on this shell, so the window is forced active first.
			Shell window = (Shell) call(call(page, "getWorkbenchWindow"), "getShell");
			window.forceActive();
			// Waits up to 5000 ms for the display to report an active shell; the result is not
			// asserted.
			wb.spinUntil(() -> window.getDisplay().getActiveShell() != null, 5000);
			String bundle = "com.ibm.designer.domino.scripting";
			Object content = wb.type(bundle, "com.ibm.designer.domino.scripting.swt.script.DefaultScriptContent").getConstructor().newInstance();
			// The (Object) cast passes the String array as one argument rather than spreading it
			// as the vararg list.
			call(content, "setAcceptedLanguages", (Object) new String[] { "com.ibm.designer.domino.scripting.javascript" });
			Object dialog = wb.type(bundle, "com.ibm.designer.domino.scripting.dialog.ScriptDialog").getConstructor(Shell.class,
					wb.type(bundle, "com.ibm.designer.domino.scripting.IScriptContent"), wb.type(bundle, "com.ibm.designer.domino.scripting.api.IScriptData"))
					.newInstance(window, content, null);
			// Only create is called, never open; the controls it builds are then searched
			// directly.
			call(dialog, "create");
			CTabItem reference = null;
			// Every CTabFolder in the dialog is scanned. If several tabs are titled "Reference",
			// the last one found wins, and reference stays null when there is none.
			for (CTabFolder folder : find((Composite) call(dialog, "getShell"), CTabFolder.class)) {
				for (CTabItem item : folder.getItems()) {
					reference = "Reference".equals(item.getText()) ? item : reference;
				}
			}
			// find lists controls depth-first, each parent before its children, so get(0) is the
			// first Combo under the tab's control.
			Combo libraries = find((Composite) reference.getControl(), Combo.class).get(0);
			// The combo must include Registry.STANDARD_PACKAGE among its entries.
			assertTrue(Arrays.asList(libraries.getItems()).contains(Registry.STANDARD_PACKAGE));
			List<String> classes = new ArrayList<String>();
			// Only the first Tree's top-level items are read, one class name per item.
			for (TreeItem item : find((Composite) reference.getControl(), Tree.class).get(0).getItems()) {
				classes.add(item.getText());
			}
			// containsAll ignores order and any further classes; the collected list is the failure
			// message.
			assertTrue(classes.toString(), classes.containsAll(Arrays.asList("Math", "Date", "String")));
			call(dialog, "close");
			// The false argument closes the editor without saving it.
			call(page, "closeEditor", editor, false);
		});
	}

	/** The controls of that type under parent. */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		// Results come in depth-first pre-order: a matching control is added before the matches
		// among its own children.
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				// Recurses into every Composite whether or not it matched, so matches nested
				// inside matches are found too.
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}
}
