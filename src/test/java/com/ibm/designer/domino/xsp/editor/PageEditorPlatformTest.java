package com.ibm.designer.domino.xsp.editor;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

/**
 * What the page editor does first when it opens a page file of a workspace project, in the packed platform: its
 * design model reads the file's structured model (the served WST core, packed with its job-manager calls mended),
 * which holds the page's controls.
 */
public class PageEditorPlatformTest {

	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:label id=\"label1\" value=\"Hello\"/></xp:view>\n";

	@Test
	public void aPageFileGivesTheEditorItsStructuredModel() throws Exception {
		BundleContext context = PlatformStartTest.start(Files.createTempDirectory("pagemodel").toFile());
		try {
			Bundle editor = PlatformStartTest.startBundle(context, "com.ibm.designer.domino.xsp.editor");
			Object workspace = call(editor.loadClass("org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
			Object project = call(call(workspace, "getRoot"), "getProject", "pages");
			call(project, "create", (Object) null);
			call(project, "open", (Object) null);
			Object file = call(project, "getFile", "home.xsp");
			call(file, "create", PAGE.getBytes(StandardCharsets.UTF_8), true, false, null);
			Object model = editor.loadClass("com.ibm.etools.xve.provisional.model.XVEModelForSSE").getConstructor(boolean.class).newInstance(true);
			call(model, "setFile", file);
			Element label = (Element) ((org.w3c.dom.Document) call(model, "getDocument")).getElementsByTagName("xp:label").item(0);
			assertEquals("label1", label.getAttribute("id"));
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
