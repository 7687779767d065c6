package com.ibm.jscript.editor.internal;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * P7-01: a script library (lib.js) of a workspace project opens in the script editor of the running workbench with its
 * text, and the Outline view lists its variables and functions.
 */
public class ScriptEditorPlatformTest {

	@Test
	public void aScriptLibraryOpensWithItsOutline() throws Throwable {
		File work = Files.createTempDirectory("scripteditor").toFile();
		PackedWorkbench.run(work, wb -> {
			Object workspace = call(wb.type("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
			Object project = call(call(workspace, "getRoot"), "getProject", "scripts");
			call(project, "create", (Object) null);
			call(project, "open", (Object) null);
			Object file = call(project, "getFile", "lib.js");
			String script = "var count = 0;\nfunction add(n) {\n  var local = n * 2;\n  return count + local;\n}\n";
			call(file, "create", script.getBytes(StandardCharsets.UTF_8), true, false, null);
			Object page = call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"),
					"getActiveWorkbenchWindow"), "getActivePage");
			Object editor = call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page, file);
			assertEquals(JsClientEditorPart.class.getName(), editor.getClass().getName());
			assertEquals(script, call(call(editor, "getDocument"), "get"));
			Object outline = call(call(page, "showView", "org.eclipse.ui.views.ContentOutline"), "getCurrentPage");
			Object[] items = (Object[]) call(call(call(outline, "getTreeViewer"), "getTree"), "getItems");
			assertEquals(2, items.length);
			assertEquals("count", call(items[0], "getText"));
			assertEquals("add", call(items[1], "getText"));
			call(page, "closeEditor", editor, false);
		});
	}
}
