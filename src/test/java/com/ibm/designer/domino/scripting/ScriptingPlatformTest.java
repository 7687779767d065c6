/*
 * Starts an OSGi platform in a temporary directory and starts the scripting and page-editor
 * bundles. It then calls their classes through reflection, loading them from the scripting bundle
 * so they resolve inside the framework. The engine registry singleton is asked for a known engine
 * id, whose name is checked, and for an unknown one, which yields null. A small page DOM with a
 * data context on a panel is then built, and the published objects visible from a control inside
 * that panel are collected. The framework is shut down in the finally block whatever the outcome.
 */
package com.ibm.designer.domino.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.collaboration.realtime.application.PlatformStartTest;

/**
 * The script dialog in the packed platform: the script engines and the providers of published objects come from the
 * scripting bundle's plugin.xml; a data context declared on a panel is offered to the scripts of the panel's controls.
 */
public class ScriptingPlatformTest {

	private static final String XP = "http://www.ibm.com/xsp/core";

	@Test
	public void enginesAndPublishedObjectsComeFromTheRegistry() throws Exception {
		BundleContext context = PlatformStartTest.start(Files.createTempDirectory("scripting").toFile());
		try {
			Bundle scripting = PlatformStartTest.startBundle(context, "com.ibm.designer.domino.scripting");
			PlatformStartTest.startBundle(context, "com.ibm.designer.domino.xsp.editor");

			Class<?> registryClass = scripting.loadClass("com.ibm.designer.domino.scripting.ScriptEngineRegistry");
			// getInstance is static, so it is invoked with a null target.
			Object registry = registryClass.getMethod("getInstance").invoke(null);
			Method find = registryClass.getMethod("findEngine", String.class);
			Object el = find.invoke(registry, "com.ibm.designer.domino.scripting.el");
			assertEquals("Expression Language (EL)", el.getClass().getMethod("getEngineName").invoke(el));
			assertNull(find.invoke(registry, "com.ibm.designer.domino.scripting.unknown"));

			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			// Each element is created in the core namespace, so its local name is the part after
			// the xp: prefix.
			Element view = (Element) doc.appendChild(doc.createElementNS(XP, "xp:view"));
			Element panel = (Element) view.appendChild(doc.createElementNS(XP, "xp:panel"));
			Element contexts = (Element) panel.appendChild(doc.createElementNS(XP, "xp:this.dataContexts"));
			Element total = (Element) contexts.appendChild(doc.createElementNS(XP, "xp:dataContext"));
			total.setAttribute("var", "total");
			total.setAttribute("value", "#{javascript:1+1}");
			// The text control is a sibling of the data contexts element inside the panel, so
			// total can reach it only through the panel.
			Element text = (Element) panel.appendChild(doc.createElementNS(XP, "xp:text"));

			Class<?> util = scripting.loadClass("com.ibm.designer.domino.scripting.api.published.PublishedUtil");
			Class<?> project = scripting.loadClass("com.ibm.designer.domino.ide.resources.extensions.DesignerProject");
			Map<String, Object> published = new HashMap<String, Object>();
			// The published map is filled in place, and the project argument is null.
			util.getMethod("getAllPublishedObjects", Map.class, Node.class, project).invoke(null, published, text, null);
			assertTrue(published.keySet().toString(), published.containsKey("total"));
			Object po = published.get("total");
			// The published object's localname property is the declaring element's local name,
			// without its prefix.
			assertEquals("dataContext", po.getClass().getMethod("getProperty", String.class).invoke(po, "localname"));
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
