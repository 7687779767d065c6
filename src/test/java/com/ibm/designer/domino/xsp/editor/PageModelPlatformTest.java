package com.ibm.designer.domino.xsp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

/**
 * P6-01 in the packed platform: a page file of a designer project is read as a structured XML model
 * (the page content type of the editor bundle), the design page's model shares it with the source page, and
 * text typed in the source shows in the design page's DOM.
 */
public class PageModelPlatformTest {

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(target, args);
				} catch (IllegalArgumentException e) {
					// another overload takes these arguments
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void sourceEditShowsInTheDesignModel() throws Exception {
		BundleContext context = PlatformStartTest.start(Files.createTempDirectory("pagemodel").toFile());
		try {
			Bundle editor = PlatformStartTest.startBundle(context, "com.ibm.designer.domino.xsp.editor");
			Object workspace = editor.loadClass("org.eclipse.core.resources.ResourcesPlugin").getMethod("getWorkspace").invoke(null);
			Object project = call(call(workspace, "getRoot"), "getProject", "app");
			call(project, "create", (Object) null);
			call(project, "open", (Object) null);
			Object folder = call(project, "getFolder", "XPages");
			call(folder, "create", true, true, null);
			Object file = call(folder, "getFile", "home.xsp");
			call(file, "create", new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:text value=\"Hello\"/></xp:view>\n")
					.getBytes(StandardCharsets.UTF_8)), true, null);

			Class<?> modelClass = editor.loadClass("com.ibm.designer.domino.xsp.utils.XVEModelForDDE");
			Object design = modelClass.getConstructor(boolean.class).newInstance(true);
			call(design, "setFile", file);
			Object source = modelClass.getConstructor(boolean.class).newInstance(true);
			call(source, "setFile", file);
			Object sse = call(design, "getSSEModel");
			assertSame(sse, call(source, "getSSEModel"));

			Document page = (Document) call(design, "getDocument");
			Element text = (Element) page.getDocumentElement().getElementsByTagName("xp:text").item(0);
			assertEquals("Hello", text.getAttribute("value"));

			// typing in the source document (the editor's text) changes the design page's DOM
			Object doc = call(sse, "getStructuredDocument");
			String content = (String) call(doc, "get");
			int at = content.indexOf("Hello");
			call(doc, "replace", at, 5, "Bye");
			text = (Element) page.getDocumentElement().getElementsByTagName("xp:text").item(0);
			assertEquals("Bye", text.getAttribute("value"));

			call(design, "dispose");
			call(source, "dispose");
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
