package com.ibm.designer.domino.xsp.editor;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.ibm.xsp.rcp.PackedWorkbench;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

/**
 * With a control selected in the design, the Events view lists its events, which the designer's annotater
 * reads from the designer extensions of the control definitions (event, subcategory); its server side's Add action opens
 * the simple-action dialog, which lists the core simple actions (base type simpleActionInterface) by name and shows
 * the chosen action's arguments in the panel registered for its tag.
 */
public class EventsViewPlatformTest {

	@Test
	public void theSelectedControlsEventsAreListedInTheEventsView() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object view = call(PageEditorPlatformTest.page(wb), "showView", "com.ibm.designer.domino.xsp.internal.events.EventsView");
			Object items = call(select(wb, part, view, "xp:label"), "getTree");
			assertTrue(wb.spinUntil(() -> (Integer) call(items, "getItemCount") > 0, 5000));
			// the server side's Add action: its dialog lists the simple actions by their names
			String add = (String) call(editor.loadClass("com.ibm.designer.domino.xsp.editor.ResourceHandler"), "getString", "SimpleActionsEditor.str.events.simpleactions.editor.add.action");
			Object server = call(view, "getAdapter", editor.loadClass("com.ibm.designer.domino.xsp.internal.events.ServerEventsChooserComposite"));
			List<Object> button = new ArrayList<>();
			assertTrue(wb.spinUntil(() -> button.addAll(find(server, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Button"), add)), 5000));
			Object display = call(wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Display"), "getCurrent");
			List<String> actions = new ArrayList<>();
			List<Object> panels = new ArrayList<>();
			Class<?> combo = wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Combo");
			call(display, "timerExec", 200, new Runnable() {
				public void run() { // once the dialog is open: its action names, then an action with no arguments is added
					try {
						for (Object shell : (Object[]) call(display, "getShells")) {
							List<Object> combos = call(shell, "getParent") != null ? find(shell, combo, null) : List.of();
							for (Object c : combos) {
								actions.addAll(Arrays.asList((String[]) call(c, "getItems")));
								int setValue = Arrays.asList((String[]) call(c, "getItems")).indexOf("setValue");
								if (setValue >= 0) { // chosen: its arguments' panel, registered for the action's tag, shows
									call(c, "select", setValue);
									call(c, "notifyListeners", 13, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
									Field composite = call(shell, "getData").getClass().getDeclaredField("_composite");
									composite.setAccessible(true);
									panels.add(call(composite.get(call(shell, "getData")), "getCurrentPanel"));
									call(c, "select", Arrays.asList((String[]) call(c, "getItems")).indexOf("changeDocumentMode"));
									call(c, "notifyListeners", 13, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
									Object ok = wb.type("org.eclipse.jface", "org.eclipse.jface.dialogs.IDialogConstants").getField("OK_LABEL").get(null);
									call(find(shell, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Button"), (String) ok).get(0), "notifyListeners", 13,
											wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
									break; // the panel before it, with its widgets, is gone
								}
							}
							if (!combos.isEmpty() && !(Boolean) call(shell, "isDisposed")) {
								call(shell, "close");
							}
						}
						if (actions.isEmpty()) {
							call(display, "timerExec", 200, this);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			call(button.get(0), "notifyListeners", 13, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance()); // SWT.Selection
			assertTrue(actions.toString(), actions.contains("executeScript"));
			assertEquals("SetValuePanel", panels.get(0).getClass().getSimpleName());
			// the added action's row is labelled with its name
			Object actionsTree = find(server, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Tree"), null).get(0);
			assertTrue(wb.spinUntil(() -> !items(actionsTree, "changeDocumentMode").isEmpty(), 5000));
			// the action selected and copied: the editor's Paste is offered
			Method currentEditor = editor.loadClass("com.ibm.designer.domino.xsp.internal.events.EventsChooserComposite").getDeclaredMethod("getCurrentEditor");
			currentEditor.setAccessible(true);
			Object actionsEditor = currentEditor.invoke(server);
			call(actionsTree, "setSelection", items(actionsTree, "changeDocumentMode").get(0));
			call(field(actionsEditor, "_copyAction"), "run");
			assertTrue((Boolean) call(field(actionsEditor, "_pasteAction"), "isEnabled"));
			// the page selected: its Page category lists its page events, server and client side
			Object page = select(wb, part, view, "xp:view");
			assertTrue(wb.spinUntil(() -> { call(page, "expandAll"); return !items(call(page, "getTree"), "beforePageLoad").isEmpty(); }, 5000));
			assertEquals(1, items(call(page, "getTree"), "onClientLoad").size());
		});
	}

	@Test
	public void aScriptTypedInTheServerSidesScriptEditorReachesThePage() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Object view = call(PageEditorPlatformTest.page(wb), "showView", "com.ibm.designer.domino.xsp.internal.events.EventsView");
			Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
			Object text = find(scriptEditor(wb, part, view, "ServerEventsChooserComposite"), wb.type("org.eclipse.swt", "org.eclipse.swt.custom.StyledText"), null).get(0);
			call(text, "insert", "print('x')");
			assertTrue(wb.spinUntil(() -> ((String) call(source, "get")).contains("#{javascript:print('x')}"), 5000));
			assertTrue((String) call(source, "get"), ((String) call(source, "get")).contains("event=\"onclick\""));
		});
	}

	/** The script editor's control given another editor by its id shows that editor's text in place of the first one's. */
	@Test
	public void anotherEditorGivenToTheScriptEditorsControlTakesItsPlace() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Object view = call(PageEditorPlatformTest.page(wb), "showView", "com.ibm.designer.domino.xsp.internal.events.EventsView");
			Object control = scriptEditor(wb, part, view, "ServerEventsChooserComposite");
			Class<?> styledText = wb.type("org.eclipse.swt", "org.eclipse.swt.custom.StyledText");
			Object first = find(control, styledText, null).get(0);
			call(control, "initEditor", "com.ibm.jscript.editor.JsClientEditorPart");
			assertTrue((Boolean) call(first, "isDisposed"));
			Object text = call(call(call(control, "getEditorPart"), "getViewer"), "getTextWidget");
			assertEquals(List.of(text), find(control, styledText, null));
		});
	}

	/**
	 * The client side's script editor, shown, leaves the page editor's keys to its pages: End (its command, as the key
	 * runs it) in the Source page moves that page's caret to the end of its line.
	 */
	@Test
	public void theSourcePageKeepsItsKeysBesideTheEventsViewsScriptEditor() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Object view = call(PageEditorPlatformTest.page(wb), "showView", "com.ibm.designer.domino.xsp.internal.events.EventsView");
			scriptEditor(wb, part, view, "ClientEventsChooserComposite");
			call(PageEditorPlatformTest.page(wb), "activate", part);
			Method setActivePage = wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.part.MultiPageEditorPart").getDeclaredMethod("setActivePage", int.class);
			setActivePage.setAccessible(true);
			setActivePage.invoke(part, 1); // the Source page
			Object text = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getTextWidget");
			call(text, "setCaretOffset", 0);
			Object window = call(PageEditorPlatformTest.page(wb), "getWorkbenchWindow");
			call(call(window, "getService", wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.handlers.IHandlerService")), "executeCommand", "org.eclipse.ui.edit.text.goto.lineEnd", null);
			assertEquals(((String) call(text, "getLine", 0)).length(), call(text, "getCaretOffset"));
		});
	}

	/** In the attribute script form's XPath node tree, a node double-clicked goes to the form's script editor. */
	@Test
	public void aNodeDoubleClickedInTheAttributeFormsXPathTreeGoesToItsEditor() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("view"));
			Object shell = wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Shell").getConstructor().newInstance();
			Class<?> host = wb.type("com.ibm.commons.script", "com.ibm.commons.script.IHostWorkbenchPartProvider");
			Class<?> adaptable = wb.type("org.eclipse.equinox.common", "org.eclipse.core.runtime.IAdaptable");
			Object context = Proxy.newProxyInstance(host.getClassLoader(), new Class<?>[] { adaptable, host }, // the page editor hosts its script editor
					(proxy, m, a) -> "getHostWorkbenchPart".equals(m.getName()) ? part : "getAdapter".equals(m.getName()) && a[0] == host ? proxy : null);
			try {
				Object form = editor.loadClass("com.ibm.designer.domino.xsp.internal.script.ui.attrscripting.TagAttributeForm").getConstructors()[0].newInstance(shell, context);
				call(form, "createContents");
				call(form, "setSelectedNode", doc.getDocumentElement(), "value");
				call(form, "scriptPaneChanged", "XPath");
				Object viewer = field(form, "_nodeAssistViewer");
				Class<?> event = wb.type("org.eclipse.jface", "org.eclipse.jface.viewers.DoubleClickEvent");
				Object click = event.getConstructors()[0].newInstance(viewer, wb.type("org.eclipse.jface", "org.eclipse.jface.viewers.StructuredSelection")
						.getConstructor(Object.class).newInstance(doc.getDocumentElement()));
				Field listeners = wb.type("org.eclipse.jface", "org.eclipse.jface.viewers.StructuredViewer").getDeclaredField("doubleClickListeners");
				listeners.setAccessible(true);
				for (Object listener : (Object[]) call(listeners.get(viewer), "getListeners")) {
					wb.type("org.eclipse.jface", "org.eclipse.jface.viewers.IDoubleClickListener").getMethod("doubleClick", event).invoke(listener, click);
				}
				Object editorControl = call(call(call(form, "getScriptingPaneUICompositor"), "getScriptingEditorPart"), "getEditorControl");
				assertTrue(String.valueOf(call(editorControl, "getText")).contains(doc.getDocumentElement().toString()));
			} finally {
				call(shell, "dispose");
			}
		});
	}

	/**
	 * A button typed into the source page (its action is a method-binding property), selected in the design, its onclick
	 * event chosen in the Events view, then the Script Editor of the view's side (its chooser's class): the embedded
	 * script editor's control in its pane.
	 */
	private static Object scriptEditor(PackedWorkbench wb, Object part, Object view, String side) throws Exception {
		Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
		Object source = call(call(call(part, "getXSPTextEditor"), "getTextViewer"), "getDocument");
		call(source, "replace", ((String) call(source, "get")).indexOf("</xp:view>"), 0, "<xp:button id=\"button1\" value=\"Go\"/>");
		Object viewer = select(wb, part, view, "xp:button");
		call(viewer, "expandAll");
		List<Object> onclick = new ArrayList<>();
		assertTrue(wb.spinUntil(() -> onclick.addAll(items(call(viewer, "getTree"), "onclick")), 5000));
		call(viewer, "setSelection", wb.type("org.eclipse.jface", "org.eclipse.jface.viewers.StructuredSelection").getConstructor(Object.class).newInstance(call(onclick.get(0), "getData")));
		Object chooser = call(view, "getAdapter", editor.loadClass("com.ibm.designer.domino.xsp.internal.events." + side));
		String scriptEditor = (String) call(editor.loadClass("com.ibm.designer.domino.xsp.editor.ResourceHandler"), "getString", "EventsChooserComposite.ScriptEditor");
		Object button = find(chooser, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Button"), scriptEditor).get(0);
		call(button, "setSelection", true);
		call(button, "notifyListeners", 13, wb.type("org.eclipse.swt", "org.eclipse.swt.widgets.Event").getConstructor().newInstance()); // SWT.Selection
		List<Object> control = find(chooser, wb.type("com.ibm.commons.script", "com.ibm.commons.script.ScriptingEditorControl"), null);
		assertEquals(1, control.size());
		return control.get(0);
	}

	/** Selects the page's control of the tag in the design (a click on it); the Events view's list of its events. */
	private static Object select(PackedWorkbench wb, Object part, Object view, String tag) throws Exception {
		Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
		call(PageEditorPlatformTest.page(wb), "activate", part);
		// the view takes the editor's events page a moment after the editor is activated
		Class<?> eventsPage = editor.loadClass("com.ibm.designer.domino.xsp.internal.events.XSPEventsPage");
		assertTrue(wb.spinUntil(() -> eventsPage.isInstance(call(view, "getCurrentPage")), 10000));
		Object design = call(part, "getXFacesEditor");
		Document dom = (Document) call(call(design, "getModel"), "getDocument");
		Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
		// a click on the control: the design's DOM selection is the control, its edit part is selected
		Node control = dom.getElementsByTagName(tag).item(0);
		assertTrue(wb.spinUntil(() -> ((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(control) != null, 5000));
		Range range = ((DocumentRange) dom).createRange();
		if (control == dom.getDocumentElement()) { // a click on the page's root: the caret at its end
			range.setStart(control, control.getChildNodes().getLength());
			range.collapse(true);
		} else {
			range.selectNode(control);
		}
		call(design, "setSelection", range);
		call(viewer, "select", ((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(control));
		Object form = call(call(view, "getCurrentPage"), "getAdapter", editor.loadClass("com.ibm.designer.domino.xsp.internal.events.EventsForm"));
		Field tree = form.getClass().getDeclaredField("_treeViewer");
		tree.setAccessible(true);
		return tree.get(form);
	}

	/** The value of the object's own (private) field. */
	private static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** The items of the tree (at any depth) whose text is text. */
	private static List<Object> items(Object parent, String text) throws Exception {
		List<Object> found = new ArrayList<>();
		for (Object item : (Object[]) call(parent, "getItems")) {
			if (text.equals(call(item, "getText"))) {
				found.add(item);
			}
			found.addAll(items(item, text));
		}
		return found;
	}

	/** The controls of the class under container (depth first) whose text is text; any text when null. */
	private static List<Object> find(Object container, Class<?> type, String text) throws Exception {
		List<Object> found = new ArrayList<>();
		for (Object child : (Object[]) call(container, "getChildren")) {
			if (type.isInstance(child) && (text == null || text.equals(call(child, "getText")))) {
				found.add(child);
			}
			if (Arrays.stream(child.getClass().getMethods()).anyMatch(m -> m.getName().equals("getChildren"))) {
				found.addAll(find(child, type, text));
			}
		}
		return found;
	}
}
