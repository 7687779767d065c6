/*
 * Drives a packed workbench through its editor part using only reflective `call`s. Each test
 * writes a preference that turns off the log-in UI, starts the workbench in a fresh temporary
 * directory, and creates a "pages" project whose location is a jnsf URI. It then writes a page
 * into the project, opens it and acts on the returned part. The order is fixed by `withPage`,
 * `open` and `close`: the preference comes before the start, the editor opens before the body
 * runs, and the editor closes in `finally`. The design's state is read from the edit part
 * registry, a map keyed by the DOM nodes of the design's model. Source edits reach the design only
 * later, so those checks poll with `spinUntil`.
 */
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
 * workbench: the design page shows an edit part for each control of the page's structured model (the
 * served WST core, packed with its job-manager calls mended), and an edit in the source page shows in the design (a
 * change of a text as well);
 * a control deleted in the design comes back on undo. The project's registry lists the core controls.
 */
public class PageEditorPlatformTest {

	/**
	 * The page that `withPage` opens, holding one label inside the view. The undo test compares
	 * the whole source text to this exact string, so any change here must still be what the editor
	 * gives back after a delete and undo.
	 */
	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:label id=\"label1\" value=\"Hello\"/></xp:view>\n";

	@Test
	public void aPageOpensInTheEditorWhoseDesignShowsItsControlsAndEachSourceEdit() throws Throwable {
		// A fresh directory per test: `open` creates the "pages" project, and creating a project
		// that already exists in the same workspace would fail.
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			assertEquals("com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor", part.getClass().getName());
			Object design = call(part, "getXFacesEditor");
			// The registry maps model objects to edit parts. The `GraphicalViewer` class is loaded
			// through the editor bundle so that it is the same Class the adapter lookup compares
			// against. A class of the same name from another loader would not match.
			Map<?, ?> parts = (Map<?, ?>) call(call(design, "getAdapter", editor.loadClass("org.eclipse.gef.GraphicalViewer")), "getEditPartRegistry");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			// No wait here: the label in `PAGE` already has its edit part once the editor is open.
			assertNotNull(parts.get(dom.getElementsByTagName("xp:label").item(0)));
			// the project's registry holds the core library's controls, from the definitions packed in com.ibm.xsp.core
			Object registry = call(call(design, "getDesignerProject"), "getFacesRegistry");
			// Each pair holds a tag name and the simple name of its class under
			// com.ibm.xsp.component.xp. For example, "label" is expected to map to
			// com.ibm.xsp.component.xp.XspOutputLabel.
			for (String[] c : new String[][] { { "label", "XspOutputLabel" }, { "button", "XspCommandButton" } }) {
				Object def = call(registry, "findComponent", "http://www.ibm.com/xsp/core", c[0]);
				assertEquals("com.ibm.xsp.component.xp." + c[1], ((Class<?>) call(def, "getJavaClass")).getName());
			}
			// a button typed into the source page after the label
			Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
			// A replace of length 0 at the offset of "</xp:view>" is a pure insertion just before
			// the closing tag. The DOM and then the edit parts follow later, so the check below
			// polls for up to 5000 ms.
			call(source, "replace", ((String) call(source, "get")).indexOf("</xp:view>"), 0, "<xp:button id=\"button1\" value=\"Go\"/>");
			assertTrue(wb.spinUntil(() -> parts.get(dom.getElementsByTagName("xp:button").item(0)) != null, 5000));
			// a text typed there, then changed where it stands: the design shows the text as it is now
			call(source, "replace", ((String) call(source, "get")).indexOf("</xp:view>"), 0, "Hi");
			// This inserts right after "Hi": if "Hi</xp:view>" starts at offset n, then n + 2 is
			// just past the 'i', so the view's text becomes "Hi there".
			call(source, "replace", ((String) call(source, "get")).indexOf("Hi</xp:view>") + 2, 0, " there");
			// The view's last child, taken after both edits; the wait below checks that its edit
			// part's figure shows the combined text.
			Object text = dom.getElementsByTagName("xp:view").item(0).getLastChild();
			assertTrue(wb.spinUntil(() -> parts.get(text) != null && "Hi there".equals(call(call(parts.get(text), "getFigure"), "getText")), 5000));
		});
		// leaving the program saved the workspace: the project made in it is in its tree at the next start
		assertEquals(1, new File(work, "instance/.metadata/.plugins/org.eclipse.core.resources/.root").list((d, n) -> n.endsWith(".tree")).length);
	}

	/** A new, empty page (as Ctrl+N > File makes it) opens in the editor with the view that it adds, which the design shows. */
	@Test
	public void anEmptyPageOpensWithItsView() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		// Written before `run`, so that the preference is on disk when the workbench starts.
		noLogInWindow(work);
		PackedWorkbench.run(work, wb -> {
			// The file is created with no content at all; the assertion below still finds xp:view
			// as the document element.
			Object part = open(wb, work, "");
			try {
				Object design = call(part, "getXFacesEditor");
				Document dom = (Document) call(call(design, "getModel"), "getDocument");
				Map<?, ?> parts = (Map<?, ?>) call(call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer")), "getEditPartRegistry");
				assertEquals("xp:view", dom.getDocumentElement().getNodeName());
				// The root element's edit part may appear only after the editor has settled, hence
				// the poll.
				assertTrue(wb.spinUntil(() -> parts.get(dom.getDocumentElement()) != null, 5000));
			} finally {
				// In `finally`, so the editor closes even when an assertion fails, before the
				// workbench run ends.
				close(wb, part);
			}
		});
	}

	/** The design page's Delete removes the selected control from the page; the editor's undo puts it back. */
	@Test
	public void aControlDeletedInTheDesignComesBackOnUndo() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Object design = call(part, "getXFacesEditor");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
			// A DOM Range around the label node. Passing it to `setSelection` is what makes the
			// delete action act on that node.
			Range label = ((DocumentRange) dom).createRange();
			label.selectNode(dom.getElementsByTagName("xp:label").item(0));
			call(design, "setSelection", label);
			// The delete runs synchronously: both the DOM and the source text are checked right
			// after it, with no wait.
			call(call(design, "getAction", "delete"), "run");
			assertEquals(0, dom.getElementsByTagName("xp:label").getLength());
			assertFalse(((String) call(source, "get")).contains("label1"));
			// Undo goes through the design's command stack, so the delete must have been executed
			// as a command there. The source is then compared to `PAGE` character for character.
			call(call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.commands.CommandStack")), "undo");
			assertEquals(PAGE, call(source, "get"));
			assertEquals(1, dom.getElementsByTagName("xp:label").getLength());
		});
	}

	/**
	 * With the designer's preference defaults (content assist on), "&lt;xp:" in the view proposes the
	 * core controls from the project's generated schema, a start tag their attributes, the hover a tag's help; the design draws each control as a box with its tag name;
	 * the application's project is built by the page builder.
	 */
	@Test
	public void sourceAssistProposesControlsAndTheDesignNamesEachControl() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object viewer = call(call(part, "getXSPTextEditor"), "getTextViewer");
			Object source = call(viewer, "getDocument");
			// `at` is where the closing tag starts. After "<xp:" (4 characters) is inserted there,
			// offset at + 4 is the end of the typed prefix, and that is where completion is asked.
			int at = ((String) call(source, "get")).indexOf("</xp:view>");
			call(source, "replace", at, 0, "<xp:");
			// `getDeclaredField` finds only fields declared by the class it is called on. The
			// viewer's own class is a subclass, so the lookup is made on `SourceViewer`, loaded
			// from the jface.text bundle.
			java.lang.reflect.Field installed = wb.type("org.eclipse.jface.text", "org.eclipse.jface.text.source.SourceViewer").getDeclaredField("fContentAssistant");
			installed.setAccessible(true);
			Object assistant = installed.get(viewer);
			// The processor registered for the default XML partition type, which is the partition
			// this markup lies in.
			Object processor = call(assistant, "getContentAssistProcessor", "org.eclipse.wst.xml.XML_DEFAULT");
			java.util.List<Object> names = new java.util.ArrayList<Object>();
			for (Object proposal : (Object[]) call(processor, "computeCompletionProposals", viewer, at + 4)) {
				names.add(call(proposal, "getDisplayString"));
			}
			// The list of names is the failure message, so a failed run shows what was actually
			// proposed.
			assertTrue(names.toString(), names.contains("xp:button") && names.contains("xp:panel") && names.contains("xp:this.pageTitle"));
			// in a start tag, after a space: the control's attributes
			call(source, "replace", at + 4, 0, "inputText ");
			names.clear();
			for (Object proposal : (Object[]) call(processor, "computeCompletionProposals", viewer, at + 14)) {
				names.add(call(proposal, "getDisplayString"));
			}
			assertTrue(names.toString(), names.contains("value=\"\"") && names.contains("id=\"\""));
			// The hover over the label's tag, on a line the edits changed, is the tag's help
			java.lang.reflect.Method hovers = wb.type("org.eclipse.jface.text", "org.eclipse.jface.text.TextViewer").getDeclaredMethod("getTextHover", int.class, int.class);
			hovers.setAccessible(true);
			// Adding 3 skips "xp:", so the offset lands on the 'l' of the label's tag name.
			int onLabel = ((String) call(source, "get")).indexOf("xp:label") + 3;
			Object hover = hovers.invoke(viewer, onLabel, 0);
			// The hover region is computed first at that offset; the help text is then asked for
			// that region.
			String help = (String) call(hover, "getHoverInfo", viewer, call(hover, "getHoverRegion", viewer, onLabel));
			assertTrue(help, help != null && help.contains("(label)"));
			Object design = call(part, "getXFacesEditor");
			Map<?, ?> parts = (Map<?, ?>) call(call(design, "getAdapter", editor.loadClass("org.eclipse.gef.GraphicalViewer")), "getEditPartRegistry");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			Object label = call(parts.get(dom.getElementsByTagName("xp:label").item(0)), "getFigure");
			// The private `tagName` field must be declared by the figure's concrete class, because
			// `getDeclaredField` does not search superclasses.
			java.lang.reflect.Field tag = label.getClass().getDeclaredField("tagName");
			tag.setAccessible(true);
			assertEquals("xp:label", tag.get(label));
			Object project = call(call(call(editor.loadClass("org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace"), "getRoot"), "getProject", "pages");
			// The builder may be added to the project after the editor opens, so the project's
			// build spec is polled for up to 10 s until it names the page builder.
			assertTrue(wb.spinUntil(() -> {
				for (Object command : (Object[]) call(call(project, "getDescription"), "getBuildSpec")) {
					if ("com.ibm.designer.domino.xsp.editor.xpagesbuilder".equals(call(command, "getBuilderName"))) {
						return true;
					}
				}
				return false;
			}, 10000));
		});
	}

	/** The palette's Core Controls drawer offers the core controls; one dropped into the view is in the page, undone it is gone. */
	@Test
	public void aControlFromThePaletteIsInsertedIntoThePage() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object design = call(part, "getXFacesEditor");
			Object root = call(design, "getAdapter", editor.loadClass("org.eclipse.gef.palette.PaletteRoot"));
			// A recursive search of the palette by exact entry label; see `find`.
			Object entry = find(root, "Input text");
			assertNotNull(entry);
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			// `drop` executes the create command at once. The count is checked with no wait, and
			// undo is done on the stack that `drop` returns.
			Object stack = drop(wb, design, call(entry, "getTemplate"));
			assertEquals(1, dom.getElementsByTagName("xp:inputText").getLength());
			call(stack, "undo");
			assertEquals(0, dom.getElementsByTagName("xp:inputText").getLength());
		});
	}

	/**
	 * The Images view, shown beside an open page, lists the images in Resources/Images of the page's project (on disk
	 * before it was made).
	 */
	@Test
	public void theImagesViewListsTheProjectImages() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		// Placed under pages.nsf, which `open` later uses as the project's location, so the image
		// is there before the project is made.
		File images = new File(work, "pages.nsf/Resources/Images");
		images.mkdirs();
		// A relative path, so the working directory must be the module root for the icon to be
		// found.
		Files.copy(new File("src/main/bundles/com.ibm.designer.domino.xsp.editor/icons/xpage.png").toPath(), new File(images, "logo.png").toPath());
		withPage(work, (wb, part) -> {
			Object view = call(page(wb), "showView", "com.ibm.workplace.designer.ide.imagePalette.ImagesPaletteView");
			Object current = call(view, "getCurrentPage");
			// The first child of the view's palette root is taken as the group holding the image
			// entries.
			Object group = ((java.util.List<?>) call(call(call(current, "getViewer"), "getPaletteRoot"), "getChildren")).get(0);
			java.util.List<Object> names = new java.util.ArrayList<Object>();
			for (Object entry : (java.util.List<?>) call(group, "getChildren")) {
				names.add(call(entry, "getDescription"));
			}
			assertEquals(java.util.Arrays.asList("logo.png"), names);
			// The palette filled again (as after the palette preferences' Apply): its drawers stay in the editor's palette
			Object design = call(part, "getXFacesEditor");
			// After `refreshPalette`, the editor's palette must still hold "Input text", and the
			// Images view's root must still have exactly one child.
			call(design, "refreshPalette");
			Object root = call(call(design, "getAdapter", wb.bundle("com.ibm.designer.domino.xsp.editor").loadClass("com.ibm.etools.xve.palette.PaletteAccess")), "getPaletteRoot");
			assertNotNull(find(root, "Input text"));
			assertEquals(1, ((java.util.List<?>) call(call(call(current, "getViewer"), "getPaletteRoot"), "getChildren")).size());
			// an image dropped on the design: an image control showing it; undone it is gone
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			Object stack = drop(wb, design, call(((java.util.List<?>) call(group, "getChildren")).get(0), "getTemplate"));
			// The dropped image control's url is the image's path inside the project.
			assertEquals("/Resources/Images/logo.png", ((org.w3c.dom.Element) dom.getElementsByTagName("xp:image").item(0)).getAttribute("url"));
			call(stack, "undo");
			assertEquals(0, dom.getElementsByTagName("xp:image").getLength());
			// The image chosen in the view, then a click in the design, three times: three image controls
			Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
			// Giving the control a size lets the root figure be laid out. The wait then reads the
			// width field of the bounds object taken above until it is positive.
			call(call(viewer, "getControl"), "setSize", 400, 300);
			Object bounds = call(call(((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(dom.getDocumentElement()), "getFigure"), "getBounds");
			assertTrue(wb.spinUntil(() -> (Integer) bounds.getClass().getField("width").get(bounds) > 0, 5000));
			// Bottom right of the view's bounds; each click lands 3 pixels up and to the left of
			// it, inside the view.
			Object at = call(bounds, "getBottomRight");
			for (int i = 0; i < 3; i++) {
				// The image entry is made the active tool again before every click.
				call(call(current, "getViewer"), "setActiveTool", ((java.util.List<?>) call(group, "getChildren")).get(0));
				for (int type : new int[] { 5, 3, 4 }) { // SWT.MouseMove, MouseDown, MouseUp
					Object event = wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance();
					// Button 1 on every event. The move, down, up sequence is sent straight to the
					// viewer's control as if from the mouse.
					event.getClass().getField("button").set(event, 1);
					event.getClass().getField("x").set(event, (Integer) at.getClass().getField("x").get(at) - 3);
					event.getClass().getField("y").set(event, (Integer) at.getClass().getField("y").get(at) - 3);
					call(call(viewer, "getControl"), "notifyListeners", type, event);
				}
			}
			// The earlier drop was undone, so three clicks must give exactly three images.
			assertEquals(3, dom.getElementsByTagName("xp:image").getLength());
		});
	}

	/**
	 * The palette preferences' Apply with every control shown and the drawers' content sorted: each drawer of
	 * the editor's palette lists its controls by label (Other Controls' registry order starts with View).
	 */
	@Test
	public void thePalettePreferencesSortTheDrawersContent() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object shell = call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow"), "getShell");
			Object prefs = editor.loadClass("com.ibm.designer.domino.xsp.palette.PalettePreferencePage").getConstructor().newInstance();
			// The page's widgets exist only after `createControl`, so the button search must come
			// after it.
			call(prefs, "createControl", shell);
			try {
				Class<?> strings = editor.loadClass("com.ibm.designer.domino.xsp.editor.ResourceHandler");
				// The labels come from `ResourceHandler`, so the buttons are matched by the same
				// strings the page shows.
				java.util.List<Object> labels = java.util.Arrays.asList(call(strings, "getString", "PalettePreferencePage.SelectAll"),
						call(strings, "getString", "PalettePreferencePage.Sortpalettedrawercontentalphabeti"));
				for (Object button : widgets(call(prefs, "getControl"), wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Button"))) {
					if (labels.contains(call(button, "getText"))) { // Select All clicked, the sort check box ticked
						call(button, "setSelection", true);
						// 13 is the Selection event. The listeners are notified after
						// `setSelection(true)`, as a real click would change the state first and
						// then notify.
						call(button, "notifyListeners", 13, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
					}
				}
				// `performOk` applies the choices, as the page's OK or Apply would; the editor's
				// palette is read only after this.
				call(prefs, "performOk");
			} finally {
				// Disposed in `finally` so the page's widgets never outlive the test, even when a
				// step fails.
				call(call(prefs, "getControl"), "dispose");
			}
			Object root = call(call(call(part, "getXFacesEditor"), "getAdapter", editor.loadClass("com.ibm.etools.xve.palette.PaletteAccess")), "getPaletteRoot");
			int drawers = 0;
			// Only `PaletteDrawer` children are checked and counted; any other kind of entry in
			// the root is skipped.
			for (Object drawer : (java.util.List<?>) call(root, "getChildren")) {
				if (wb.type("org.eclipse.gef", "org.eclipse.gef.palette.PaletteDrawer").isInstance(drawer)) {
					java.util.List<String> names = new java.util.ArrayList<String>();
					for (Object entry : (java.util.List<?>) call(drawer, "getChildren")) {
						names.add(((String) call(entry, "getLabel")).toLowerCase());
					}
					// Labels are lowercased before the sorted copy is made, so the required order
					// ignores case.
					assertEquals(names.stream().sorted().collect(java.util.stream.Collectors.toList()), names);
					drawers++;
				}
			}
			// Exactly two drawers must be present.
			assertEquals(2, drawers);
		});
	}

	/** With a control selected in the design, the Properties view shows the designer's panels for it. */
	@Test
	public void theSelectedControlsPanelsShowInThePropertiesView() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			// `showView` makes the sheet the active part. The editor is activated again so that
			// its selection is what the sheet follows.
			Object sheet = call(page(wb), "showView", "org.eclipse.ui.views.PropertySheet");
			call(page(wb), "activate", part);
			Object design = call(part, "getXFacesEditor");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
			// Selecting the label's edit part in the viewer is what the Properties view reacts to.
			call(viewer, "select", ((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(dom.getElementsByTagName("xp:label").item(0)));
			Object current = call(sheet, "getCurrentPage");
			assertTrue(current.getClass().getName(), editor.loadClass("com.ibm.etools.xve.attrview.XVEAttributesViewTabbedPropertySheetPage").isInstance(current));
			// the designer's folder of panels for the label shows its first panel
			Object tabs = ((Object[]) call(call(current, "getControl"), "getChildren"))[0];
			assertTrue(wb.spinUntil(() -> call(tabs, "getSelection") != null, 5000));
			// The selected tab item's data holds the panel shown for the label.
			Object panel = call(call(tabs, "getSelection"), "getData");
			assertTrue(panel.getClass().getName(), editor.loadClass("com.ibm.designer.domino.xsp.api.panels.XPagesAVPage").isInstance(panel));
		});
	}

	/** The palette's Other tool: in its dialog a control found by name and selected enables OK. */
	@Test
	public void aControlFoundInTheOtherToolsDialogCanBeChosen() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object shell = call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow"), "getShell");
			// The dialog is built with its first public constructor, given the window's shell and
			// the editor's designer project.
			Object dialog = editor.loadClass("com.ibm.designer.domino.xsp.internal.ChoosePaletteControlDialog").getConstructors()[0]
					.newInstance(shell, call(call(part, "getXFacesEditor"), "getDesignerProject"));
			// Not blocking on open, so the test keeps running while the dialog is up; it is closed
			// in `finally`.
			call(dialog, "setBlockOnOpen", false);
			call(dialog, "open");
			try {
				Object label = wb.type("org.eclipse.jface", "org.eclipse.jface.dialogs.IDialogConstants").getField("OK_LABEL").get(null);
				Object ok = null;
				// Every button is compared with the OK label; the last match wins, and `ok` stays
				// null if none matches.
				for (Object button : widgets(call(dialog, "getShell"), wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Button"))) {
					ok = label.equals(call(button, "getText")) ? button : ok;
				}
				// An effectively final copy of `ok`, so the lambda below can use it.
				Object okButton = ok;
				assertFalse((Boolean) call(okButton, "isEnabled"));
				Object text = widgets(call(dialog, "getShell"), wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Text")).get(0);
				// Typing "section" into the first Text widget filters the tree. The loops then
				// look for a control item named "Section" under each drawer item.
				call(text, "setText", "section");
				Object tree = widgets(call(dialog, "getShell"), wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Tree")).get(0);
				Object item = null;
				for (Object drawer : (Object[]) call(tree, "getItems")) {
					for (Object control : (Object[]) call(drawer, "getItems")) {
						item = "Section".equals(call(control, "getText")) ? control : item;
					}
				}
				assertNotNull(item);
				call(tree, "setSelection", item);
				Object event = wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance();
				event.getClass().getField("item").set(event, item);
				// The event carries the item, because a tree's selection listener reads the chosen
				// item from the event.
				call(tree, "notifyListeners", 13, event); // SWT.Selection, as a click on the item
				// OK may be enabled only after the selection is handled, so its state is polled.
				assertTrue(wb.spinUntil(() -> (Boolean) call(okButton, "isEnabled"), 5000));
			} finally {
				call(dialog, "close");
			}
		});
	}

	/** The widgets of the class under container, depth first. */
	static java.util.List<Object> widgets(Object container, Class<?> type) throws Exception {
		java.util.List<Object> found = new java.util.ArrayList<Object>();
		for (Object child : (Object[]) call(container, "getChildren")) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (hasChildren(child)) {
				found.addAll(widgets(child, type));
			}
		}
		return found;
	}

	/** Drops the palette item at the end of the page's view (as a click there with its tool); the design's command stack. */
	static Object drop(PackedWorkbench wb, Object design, Object item) throws Exception {
		Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
		Object viewer = call(design, "getAdapter", editor.loadClass("org.eclipse.gef.GraphicalViewer"));
		Document dom = (Document) call(call(design, "getModel"), "getDocument");
		Object request = editor.loadClass("org.eclipse.gef.requests.CreateRequest").getConstructor().newInstance();
		Class<?> factory = editor.loadClass("org.eclipse.gef.requests.CreationFactory");
		call(request, "setFactory", java.lang.reflect.Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] { factory },
				(proxy, m, a) -> "getNewObject".equals(m.getName()) ? item : null));
		// The point is the root view figure's bottom right moved by -3, -3, so it falls inside the
		// view.
		Object view = call(((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(dom.getDocumentElement()), "getFigure");
		Object at = call(call(view, "getBounds"), "getBottomRight");
		call(at, "translate", -3, -3);
		call(request, "setLocation", at);
		// Finds the topmost edit part under the point that gives a target edit part for this
		// request. The empty list means no edit part is excluded.
		Object target = call(viewer, "findObjectAtExcluding", at, java.util.Collections.emptyList(),
				java.lang.reflect.Proxy.newProxyInstance(editor.loadClass("org.eclipse.gef.EditPartViewer$Conditional").getClassLoader(),
						new Class<?>[] { editor.loadClass("org.eclipse.gef.EditPartViewer$Conditional") },
						(proxy, m, a) -> "evaluate".equals(m.getName()) ? call(a[0], "getTargetEditPart", request) != null : null));
		Object stack = call(design, "getAdapter", editor.loadClass("org.eclipse.gef.commands.CommandStack"));
		// The target's command is executed on the design's command stack, so the caller can undo
		// the drop through the returned stack.
		call(stack, "execute", call(call(target, "getTargetEditPart", request), "getCommand", request));
		return stack;
	}

	/** A test's work on the page open in its editor. */
	interface PageBody {
		void run(PackedWorkbench wb, Object part) throws Throwable;
	}

	/** Runs the packed workbench (log-in window off), opens the project's page in it, runs body, closes the editor. */
	static void withPage(File work, PageBody body) throws Throwable {
		noLogInWindow(work);
		PackedWorkbench.run(work, wb -> {
			// The editor opens before `body` runs and is closed in `finally`, even when `body`
			// throws.
			Object part = open(wb, work, PAGE);
			try {
				body.run(wb, part);
			} finally {
				close(wb, part);
			}
		});
	}

	/** The log-in window of the client's start would block the test's event loop: the log-in bundle's UI is off. */
	static void noLogInWindow(File work) throws Exception {
		// The instance area's runtime settings folder. The preference file is created here before
		// the workbench starts, with disableUI set to true.
		File settings = new File(work, "instance/.metadata/.plugins/org.eclipse.core.runtime/.settings");
		settings.mkdirs();
		Files.write(new File(settings, "com.ibm.collaboration.realtime.login.prefs").toPath(), "disableUI=true\n".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Searches the palette depth first for the first entry whose label equals `label` exactly. A
	 * child is checked before its descendants, and null is returned when nothing matches.
	 */
	static Object find(Object container, String label) throws Exception {
		for (Object child : (java.util.List<?>) call(container, "getChildren")) {
			if (label.equals(call(child, "getLabel"))) {
				return child;
			}
			Object found = hasChildren(child) ? find(child, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * True when the entry's class has a public `getChildren`, inherited or its own; the method is
	 * only looked up, never called.
	 */
	private static boolean hasChildren(Object entry) {
		try {
			entry.getClass().getMethod("getChildren");
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** A control copied in the design and pasted after itself is in the page twice, with its own id; pasted onto a selected control it replaces it; undone it is gone. */
	@Test
	public void aCopiedControlIsPastedWithItsOwnId() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		withPage(work, (wb, part) -> {
			Object design = call(part, "getXFacesEditor");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			// Copy works on the label, selected as a node range in the same way as the delete
			// test.
			Range label = ((DocumentRange) dom).createRange();
			label.selectNode(dom.getElementsByTagName("xp:label").item(0));
			call(design, "setSelection", label);
			call(call(design, "getAction", "copy"), "run");
			// A collapsed range right after the label acts as a caret, so the paste inserts there
			// instead of replacing the label.
			Range after = ((DocumentRange) dom).createRange();
			after.setStartAfter(dom.getElementsByTagName("xp:label").item(0));
			after.collapse(true);
			call(design, "setSelection", after);
			call(call(design, "getAction", "paste"), "run");
			assertEquals(2, dom.getElementsByTagName("xp:label").getLength());
			// Item 1 in document order is the pasted copy, which follows the original.
			String id = ((org.w3c.dom.Element) dom.getElementsByTagName("xp:label").item(1)).getAttribute("id");
			assertFalse(id, "label1".equals(id));
			// Undo removes only the paste; the original label stays.
			call(call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.commands.CommandStack")), "undo");
			assertEquals(1, dom.getElementsByTagName("xp:label").getLength());
			// a button typed into the source page, then selected in the design (a click on it): the paste replaces it
			Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
			call(source, "replace", ((String) call(source, "get")).indexOf("</xp:view>"), 0, "<xp:button id=\"button1\" value=\"Go\"/>");
			Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
			Map<?, ?> parts = (Map<?, ?>) call(viewer, "getEditPartRegistry");
			assertTrue(wb.spinUntil(() -> parts.get(dom.getElementsByTagName("xp:button").item(0)) != null, 5000));
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			// The button is given to both the selection mediator's node list and the viewer's
			// selection, so the paste treats it as the selected control.
			Object nodes = editor.loadClass("com.ibm.etools.xve.selection.XMLNodeList").getConstructor().newInstance();
			call(nodes, "appendNode", dom.getElementsByTagName("xp:button").item(0));
			call(call(design, "getAdapter", editor.loadClass("com.ibm.etools.xve.selection.XMLSelectionMediator")), "setNodeList", nodes);
			call(viewer, "select", parts.get(dom.getElementsByTagName("xp:button").item(0)));
			call(call(design, "getAction", "paste"), "run");
			// The paste replaced the button with the copied label: no button and two labels. The
			// undo below brings back the button and leaves one label.
			assertEquals(0, dom.getElementsByTagName("xp:button").getLength());
			assertEquals(2, dom.getElementsByTagName("xp:label").getLength());
			call(call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.commands.CommandStack")), "undo");
			assertEquals(1, dom.getElementsByTagName("xp:button").getLength());
			assertEquals(1, dom.getElementsByTagName("xp:label").getLength());
		});
	}

	/** Opens the page (its content given) in XPages/ of a project on the designer's file system; the editor part. */
	private static Object open(PackedWorkbench wb, File work, String content) throws Exception {
		// Always XPages/home.xsp.
		return open(wb, work, "XPages", "home.xsp", content);
	}

	/** Opens the page (its content given) in that folder of a project on the designer's file system; the editor part. */
	static Object open(PackedWorkbench wb, File work, String folderName, String name, String content) throws Exception {
		Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
		Object workspace = call(editor.loadClass("org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace");
		Object project = call(call(workspace, "getRoot"), "getProject", "pages");
		Object description = call(workspace, "newProjectDescription", "pages");
		// The project's location is a jnsf URI with no host, whose path is the absolute path of
		// pages.nsf under the work directory.
		call(description, "setLocationURI", new URI("jnsf", null, new File(work, "pages.nsf").getAbsolutePath(), null));
		// Creating the project fails if "pages" already exists in the workspace, so `open` runs
		// once per work directory.
		call(project, "create", description, null);
		call(project, "open", (Object) null);
		Object folder = call(project, "getFolder", folderName);
		// The folder is created only when missing, since it may already exist at the project's
		// location.
		if (!(Boolean) call(folder, "exists")) {
			call(folder, "create", true, true, null);
		}
		Object file = call(folder, "getFile", name);
		// The content is written as UTF-8, the encoding `PAGE` declares. The file is forced, not
		// derived, and has no monitor.
		call(file, "create", content.getBytes(StandardCharsets.UTF_8), true, false, null);
		// `IDE.openEditor` opens the file in the active page with the editor registered for it,
		// and returns that editor part.
		return call(wb.type("org.eclipse.ui.ide", "org.eclipse.ui.ide.IDE"), "openEditor", page(wb), file);
	}

	/**
	 * The active page of the active workbench window; the views and editors above are opened or
	 * closed through it.
	 */
	static Object page(PackedWorkbench wb) throws Exception {
		return call(call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"),
				"getActiveWorkbenchWindow"), "getActivePage");
	}

	private static void close(PackedWorkbench wb, Object part) throws Exception {
		// A condition that never holds makes the wait run its full second while events are
		// dispatched.
		wb.spinUntil(() -> false, 1000); // the design's accessibility focus, 500 ms after a selection, runs while it is open
		// Passing false closes without saving, so the page's edits are discarded.
		call(page(wb), "closeEditor", part, false);
		Object display = call(wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Display"), "getCurrent");
		// `readAndDispatch` returns false once the event queue is empty, which ends the loop.
		while ((Boolean) call(display, "readAndDispatch")) {
			// runs out what closing the editor queued
		}
	}
}
