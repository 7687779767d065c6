package com.ibm.designer.domino.xsp.editor;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * A page of an application's project (on the designer's file system) opens in the page editor of the running
 * workbench (P6-01, P6-02): the design page shows an edit part for each control of the page's structured model (the
 * served WST core, packed with its job-manager calls mended), and an edit in the source page shows in the design (a
 * change of a text as well);
 * a control deleted in the design comes back on undo (P6-06). The project's registry lists the core controls (P4-03).
 */
public class PageEditorPlatformTest {

	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:label id=\"label1\" value=\"Hello\"/></xp:view>\n";

	@Test
	public void aPageOpensInTheEditorWhoseDesignShowsItsControlsAndEachSourceEdit() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PackedWorkbench.run(work, wb -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object part = open(wb, work);
			try {
				assertEquals("com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor", part.getClass().getName());
				Object design = call(part, "getXFacesEditor");
				Map<?, ?> parts = (Map<?, ?>) call(call(design, "getAdapter", editor.loadClass("org.eclipse.gef.GraphicalViewer")), "getEditPartRegistry");
				Document dom = (Document) call(call(design, "getModel"), "getDocument");
				assertNotNull(parts.get(dom.getElementsByTagName("xp:label").item(0)));
				// the project's registry holds the core library's controls, from the definitions packed in com.ibm.xsp.core
				Object registry = call(call(design, "getDesignerProject"), "getFacesRegistry");
				for (String[] c : new String[][] { { "label", "XspOutputLabel" }, { "button", "XspCommandButton" } }) {
					Object def = call(registry, "findComponent", "http://www.ibm.com/xsp/core", c[0]);
					assertEquals("com.ibm.xsp.component.xp." + c[1], ((Class<?>) call(def, "getJavaClass")).getName());
				}
				// a button typed into the source page after the label
				Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
				call(source, "replace", ((String) call(source, "get")).indexOf("</xp:view>"), 0, "<xp:button id=\"button1\" value=\"Go\"/>");
				assertTrue(wb.spinUntil(() -> parts.get(dom.getElementsByTagName("xp:button").item(0)) != null, 5000));
				// a text typed there, then changed where it stands: the design shows the text as it is now
				call(source, "replace", ((String) call(source, "get")).indexOf("</xp:view>"), 0, "Hi");
				call(source, "replace", ((String) call(source, "get")).indexOf("Hi</xp:view>") + 2, 0, " there");
				Object text = dom.getElementsByTagName("xp:view").item(0).getLastChild();
				assertTrue(wb.spinUntil(() -> parts.get(text) != null && "Hi there".equals(call(call(parts.get(text), "getFigure"), "getText")), 5000));
			} finally {
				close(wb, part);
			}
		});
	}

	/** P6-06: the design page's Delete removes the selected control from the page; the editor's undo puts it back. */
	@Test
	public void aControlDeletedInTheDesignComesBackOnUndo() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PackedWorkbench.run(work, wb -> {
			Object part = open(wb, work);
			try {
				Object design = call(part, "getXFacesEditor");
				Document dom = (Document) call(call(design, "getModel"), "getDocument");
				Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
				Range label = ((DocumentRange) dom).createRange();
				label.selectNode(dom.getElementsByTagName("xp:label").item(0));
				call(design, "setSelection", label);
				call(call(design, "getAction", "delete"), "run");
				assertEquals(0, dom.getElementsByTagName("xp:label").getLength());
				assertFalse(((String) call(source, "get")).contains("label1"));
				call(call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.commands.CommandStack")), "undo");
				assertEquals(PAGE, call(source, "get"));
				assertEquals(1, dom.getElementsByTagName("xp:label").getLength());
			} finally {
				close(wb, part);
			}
		});
	}

	/**
	 * P6-02, P6-01, P6-08: with the designer's preference defaults (content assist on), "&lt;xp:" in the view proposes the
	 * core controls from the project's generated schema; the design draws each control as a box with its tag name;
	 * the application's project is built by the page builder.
	 */
	@Test
	public void sourceAssistProposesControlsAndTheDesignNamesEachControl() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PackedWorkbench.run(work, wb -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object part = open(wb, work);
			try {
				Object viewer = call(call(part, "getXSPTextEditor"), "getTextViewer");
				Object source = call(viewer, "getDocument");
				int at = ((String) call(source, "get")).indexOf("</xp:view>");
				call(source, "replace", at, 0, "<xp:");
				java.lang.reflect.Field installed = wb.type("org.eclipse.jface.text", "org.eclipse.jface.text.source.SourceViewer").getDeclaredField("fContentAssistant");
				installed.setAccessible(true);
				Object assistant = installed.get(viewer);
				Object processor = call(assistant, "getContentAssistProcessor", "org.eclipse.wst.xml.XML_DEFAULT");
				java.util.List<Object> names = new java.util.ArrayList<Object>();
				for (Object proposal : (Object[]) call(processor, "computeCompletionProposals", viewer, at + 4)) {
					names.add(call(proposal, "getDisplayString"));
				}
				assertTrue(names.toString(), names.contains("xp:button") && names.contains("xp:panel") && names.contains("xp:this.pageTitle"));
				Object design = call(part, "getXFacesEditor");
				Map<?, ?> parts = (Map<?, ?>) call(call(design, "getAdapter", editor.loadClass("org.eclipse.gef.GraphicalViewer")), "getEditPartRegistry");
				Document dom = (Document) call(call(design, "getModel"), "getDocument");
				Object label = call(parts.get(dom.getElementsByTagName("xp:label").item(0)), "getFigure");
				java.lang.reflect.Field tag = label.getClass().getDeclaredField("tagName");
				tag.setAccessible(true);
				assertEquals("xp:label", tag.get(label));
				Object project = call(call(call(editor.loadClass("org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace"), "getRoot"), "getProject", "pages");
				assertTrue(wb.spinUntil(() -> {
					for (Object command : (Object[]) call(call(project, "getDescription"), "getBuildSpec")) {
						if ("com.ibm.designer.domino.xsp.editor.xpagesbuilder".equals(call(command, "getBuilderName"))) {
							return true;
						}
					}
					return false;
				}, 10000));
			} finally {
				close(wb, part);
			}
		});
	}

	/** Opens the page in XPages/ of a project on the designer's file system; the editor part. */
	private static Object open(PackedWorkbench wb, File work) throws Exception {
		Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
		Object workspace = call(editor.loadClass("org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
		Object project = call(call(workspace, "getRoot"), "getProject", "pages");
		Object description = call(workspace, "newProjectDescription", "pages");
		call(description, "setLocationURI", new URI("jnsf", null, new File(work, "pages.nsf").getAbsolutePath(), null));
		call(project, "create", description, null);
		call(project, "open", (Object) null);
		Object folder = call(project, "getFolder", "XPages");
		call(folder, "create", true, true, null);
		Object file = call(folder, "getFile", "home.xsp");
		call(file, "create", PAGE.getBytes(StandardCharsets.UTF_8), true, false, null);
		return call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page(wb), file);
	}

	private static Object page(PackedWorkbench wb) throws Exception {
		return call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"),
				"getActiveWorkbenchWindow"), "getActivePage");
	}

	private static void close(PackedWorkbench wb, Object part) throws Exception {
		call(page(wb), "closeEditor", part, false);
		Object display = call(wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Display"), "getCurrent");
		while ((Boolean) call(display, "readAndDispatch")) {
			// runs out what closing the editor queued
		}
	}
}
