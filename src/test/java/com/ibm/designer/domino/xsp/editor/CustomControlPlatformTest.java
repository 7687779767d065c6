/*
 * Runs the custom-control features inside a packed workbench, reaching every workbench object by
 * reflection through `call`, because those classes come from the workbench's bundles. Each test
 * first writes the control's `.xsp-config` into a temporary project folder. It then drives the
 * registry, the palette, a drop into a page, the page's translation to Java and its problem
 * markers, or the Properties view's Custom Control and Design Definition tabs. Finally it checks
 * both the live objects and the files written on save.
 */
package com.ibm.designer.domino.xsp.editor;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;

import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * A project's custom control (its configuration in CustomControls) is in the project's
 * registry, kept current when its configuration is saved, listed by the palette and dropped into a page, which builds;
 * the project gets its design folders; the Custom Control tab of a custom control's Properties edits its properties
 * (their Validation pane's script editor with action bars) and the Design Definition tab its render markup.
 */
public class CustomControlPlatformTest {

	/**
	 * The same namespace is written into the configuration's `namespace-uri` and used for every
	 * registry lookup and for the dropped element's namespace check.
	 */
	private static final String CUSTOM = "http://www.ibm.com/xsp/custom";

	/**
	 * Builds a faces-config for a single palette-listed composite component, cc1, whose render
	 * markup is an escaped `<xp:view/>`. The caller's property elements go last inside
	 * `composite-component`, so they decide the control's property list.
	 */
	private static String config(String properties) {
		return "<faces-config><faces-config-extension><namespace-uri>" + CUSTOM + "</namespace-uri><default-prefix>xc</default-prefix>"
				+ "</faces-config-extension><composite-component><component-type>cc1</component-type><composite-name>cc1</composite-name>"
				+ "<composite-file>/cc1.xsp</composite-file><composite-extension><designer-extension><in-palette>true</in-palette>"
				+ "<render-markup>&lt;xp:view/&gt;</render-markup></designer-extension></composite-extension>" + properties
				+ "</composite-component></faces-config>";
	}

	/**
	 * Produces one property with no whitespace, which lets the second test find it in the saved
	 * file once whitespace is stripped from that file.
	 */
	private static String property(String name, String type) {
		return "<property><property-name>" + name + "</property-name><property-class>" + type + "</property-class></property>";
	}

	@Test
	public void aProjectsCustomControlIsInItsRegistryAndPaletteAndBuildsInAPage() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		// The configuration and the control's page are written under `pages.nsf/CustomControls`
		// before the workbench starts.
		File controls = new File(work, "pages.nsf/CustomControls");
		controls.mkdirs();
		Files.write(new File(controls, "cc1.xsp-config").toPath(), config(property("greeting", "string")).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(controls, "cc1.xsp").toPath(), "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"/>".getBytes(StandardCharsets.UTF_8));
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Object design = call(part, "getXFacesEditor");
			Object project = call(call(design, "getDesignerProject"), "getProject");
			// the project has the design folders the designer reads
			assertTrue(wb.spinUntil(() -> (Boolean) call(call(project, "getFolder", "Resources/Images"), "exists"), 5000));
			Object registry = call(call(design, "getDesignerProject"), "getFacesRegistry");
			Object cc1 = call(registry, "findComponent", CUSTOM, "cc1");
			// The registry maps the custom control to the composite-include component class and
			// has the property declared in its configuration.
			assertEquals("com.ibm.xsp.component.UIIncludeComposite", ((Class<?>) call(cc1, "getJavaClass")).getName());
			assertNotNull(call(cc1, "getProperty", "greeting"));
			// a property added to the configuration, as the Custom Control tab saves it, is in the registry
			Object file = call(call(project, "getFolder", "CustomControls"), "getFile", "cc1.xsp-config");
			byte[] changed = config(property("greeting", "string") + property("count", "int")).getBytes(StandardCharsets.UTF_8);
			// Rewrites the file through the workspace: `setContents` with force true, no local
			// history and no monitor. The registry is checked right away with no wait, so it must
			// already hold the new "count" property.
			call(file, "setContents", new java.io.ByteArrayInputStream(changed), true, false, null);
			assertNotNull(call(call(registry, "findComponent", CUSTOM, "cc1"), "getProperty", "count"));
			// the palette lists it; dropped, it is in the page, which builds into the project's Java with no problem
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			// The palette root comes from the design editor's adapter, and the entry is looked up
			// by its label cc1.
			Object entry = PageEditorPlatformTest.find(call(design, "getAdapter", editor.loadClass("org.eclipse.gef.palette.PaletteRoot")), "cc1");
			PageEditorPlatformTest.drop(wb, design, call(entry, "getTemplate"));
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			// The dropped tag is prefixed `xc` from the configuration's `default-prefix` and has
			// the control's namespace.
			assertEquals(CUSTOM, dom.getElementsByTagName("xc:cc1").item(0).getNamespaceURI());
			// selected, its Custom Properties tab lists the custom control's own properties (not id, rendered, ...)
			Object sheet = call(PageEditorPlatformTest.page(wb), "showView", "org.eclipse.ui.views.PropertySheet");
			// The editor is activated again after the sheet opens, so the sheet follows the design
			// selection.
			call(PageEditorPlatformTest.page(wb), "activate", part);
			Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
			// The edit-part registry is keyed by DOM node, so selecting the node's edit part
			// selects the control.
			call(viewer, "select", ((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(dom.getElementsByTagName("xc:cc1").item(0)));
			Class<?> treeType = editor.loadClass("com.ibm.designer.domino.xsp.internal.controls.XFacesPropertyTree");
			Object sheetControl = call(call(sheet, "getCurrentPage"), "getControl");
			// Waits for the property tree widget, since the sheet builds its tabs only after the
			// selection reaches it.
			assertTrue(wb.spinUntil(() -> !PageEditorPlatformTest.widgets(sheetControl, treeType).isEmpty(), 5000));
			List<Object> names = new java.util.ArrayList<Object>();
			for (Object item : (Object[]) call(PageEditorPlatformTest.widgets(sheetControl, treeType).get(0), "getItems")) {
				names.add(call(item, "getText"));
			}
			// Only the two declared properties are listed, in configuration order.
			assertEquals(java.util.Arrays.asList("greeting", "count"), names);
			// The progress monitor is created from the workbench's own bundle, because `doSave`
			// takes that bundle's monitor type.
			call(part, "doSave", wb.type("org.eclipse.equinox.common", "org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance());
			File translated = new File(work, "pages.nsf/Local/xsp/Home.java");
			// Saving translates the page into `Local/xsp/Home.java`; this gets up to 20000 ms and
			// must include the composite-include class.
			assertTrue(wb.spinUntil(() -> translated.exists() && new String(Files.readAllBytes(translated.toPath()), StandardCharsets.UTF_8).contains("UIIncludeComposite"), 20000));
			List<Object> problems = new java.util.ArrayList<Object>();
			// Collects every problem marker on the page, subtypes included, at depth 0 (the file
			// itself), as messages, so a failure shows them.
			for (Object marker : (Object[]) call(call(project, "getFile", "XPages/home.xsp"), "findMarkers", "org.eclipse.core.resources.problemmarker", true, 0)) {
				problems.add(call(marker, "getAttribute", "message"));
			}
			assertEquals(java.util.Collections.emptyList(), problems);
		});
	}

	@Test
	public void theCustomControlTabEditsItsPropertiesAndTheDesignDefinitionItsMarkup() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		File controls = new File(work, "pages.nsf/CustomControls");
		controls.mkdirs();
		File config = new File(controls, "cc1.xsp-config");
		// The control starts with no properties, so the new property is the only one in the saved
		// file.
		Files.write(config.toPath(), config("").getBytes(StandardCharsets.UTF_8));
		PageEditorPlatformTest.noLogInWindow(work);
		PackedWorkbench.run(work, wb -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			// a failure in a panel is logged (no dialog waits for a click)
			wb.type("org.eclipse.jface", "org.eclipse.jface.dialogs.ErrorDialog").getField("AUTOMATED_MODE").set(null, true);
			call(wb.type("org.eclipse.jface", "org.eclipse.jface.util.SafeRunnable"), "setIgnoreErrors", true);
			// Opens the custom control's own page, so the Properties view offers the custom
			// control tabs.
			Object part = PageEditorPlatformTest.open(wb, work, "CustomControls", "cc1.xsp", "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"/>");
			try {
				Object sheet = call(PageEditorPlatformTest.page(wb), "showView", "org.eclipse.ui.views.PropertySheet");
				call(PageEditorPlatformTest.page(wb), "activate", part);
				Object design = call(part, "getXFacesEditor");
				Document dom = (Document) call(call(design, "getModel"), "getDocument");
				Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
				// Selecting the page's root element brings up the control's definition tabs
				// instead of a child control's tabs.
				call(viewer, "select", ((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(dom.getDocumentElement()));
				// The tab folder is the first child of the sheet page's control; the test waits
				// until a tab is selected, meaning the tabs have been built.
				Object tabs = ((Object[]) call(call(call(sheet, "getCurrentPage"), "getControl"), "getChildren"))[0];
				assertTrue(wb.spinUntil(() -> call(tabs, "getSelection") != null, 5000));
				// New Property (clicked in the Properties view), then its name and type
				call(PageEditorPlatformTest.page(wb), "activate", sheet);
				Class<?> panelType = editor.loadClass("com.ibm.designer.domino.xsp.internal.cc.panels.CcDefProperyPanel");
				Object panel = PageEditorPlatformTest.widgets(tabs, panelType).get(0);
				// its buttons (New Property ... Move Down) in one row
				List<Object> buttons = PageEditorPlatformTest.widgets(panel, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Button"));
				Field y = wb.type("org.eclipse.swt", "org.eclipse.swt.graphics.Point").getField("y");
				// Button rows are only compared once the first button has a non-zero height,
				// meaning it has been laid out. Buttons 0 and 4 share a y, so all five sit in one
				// row.
				assertTrue(wb.spinUntil(() -> (Integer) y.get(call(buttons.get(0), "getSize")) > 0, 5000));
				assertEquals(y.get(call(buttons.get(0), "getLocation")), y.get(call(buttons.get(4), "getLocation")));
				// `addNewProperty` is private, so it is invoked reflectively with true.
				java.lang.reflect.Method add = panelType.getDeclaredMethod("addNewProperty", boolean.class);
				add.setAccessible(true);
				add.invoke(panel, true);
				// its Validation pane's script editor has the action bars of the view it is in
				Object script = PageEditorPlatformTest.widgets(panel, editor.loadClass("com.ibm.commons.script.ScriptingEditorControl")).get(0);
				assertNotNull(call(call(call(script, "getEditorPart"), "getEditorSite"), "getActionBars"));
				for (Object text : PageEditorPlatformTest.widgets(panel, editor.loadClass("com.ibm.commons.swt.data.controls.DCText"))) {
					// A new property is named "property1" and typed "string" by default; those two
					// values mark the fields to edit.
					if ("property1".equals(call(text, "getText"))) { // the new property's name
						call(text, "setText", "count");
					}
				}
				for (Object type : PageEditorPlatformTest.widgets(panel, editor.loadClass("com.ibm.commons.swt.data.controls.DCComboBox"))) {
					if ("string".equals(call(type, "getValue"))) { // its type
						call(type, "setValue", "int");
					}
				}
				// the Design Definition tab shows the render markup; an edit there is kept
				call(tabs, "setSelection", 1);
				call(tabs, "notifyListeners", 13, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
				List<Object> markup = PageEditorPlatformTest.widgets(tabs, editor.loadClass("com.ibm.designer.domino.xsp.internal.panels.CustomControlRendering.CCRenderingPanel"));
				Object field = PageEditorPlatformTest.widgets(markup.get(0), editor.loadClass("com.ibm.commons.swt.data.controls.DCText")).get(0);
				// The field shows the render markup unescaped.
				assertEquals("<xp:view/>", call(field, "getText"));
				call(field, "setText", "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:label/></xp:view>");
				call(part, "doSave", wb.type("org.eclipse.equinox.common", "org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance());
				String saved = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
				// Whitespace is stripped because the saved file may be indented.
				assertTrue(saved, saved.replaceAll("\\s", "").contains(property("count", "int")));
				// The edited markup is saved escaped inside `render-markup`.
				assertTrue(saved, saved.contains("&lt;xp:label/&gt;&lt;/xp:view&gt;</render-markup>"));
			} finally {
				// Closes without saving, in `finally`, so a failed assertion never leaves the
				// editor open or a save prompt waiting.
				call(PageEditorPlatformTest.page(wb), "closeEditor", part, false);
			}
		});
	}
}
