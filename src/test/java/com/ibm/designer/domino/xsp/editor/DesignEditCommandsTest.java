/*
 * Checks that the workbench's Copy, Paste and Undo commands act on the design page after simulated
 * mouse clicks. `click` locates a DOM node's figure, waits for it to be laid out and feeds a press
 * and release to the viewer's edit domain, while `execute` runs a command through the active
 * window's handler service. The order of calls matters: the label is clicked before Copy, and the
 * root is clicked before Paste, so the copy lands at the end of the page.
 */
package com.ibm.designer.domino.xsp.editor;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.ibm.xsp.rcp.PackedWorkbench;

/**
 * In the design page a control clicked with the mouse is copied and pasted by the workbench's edit commands
 * (Ctrl+C, Ctrl+V: the window's commands run the design page's actions), the paste at the caret that a click on the
 * page's root puts at its end; the undo command takes the copy out.
 */
public class DesignEditCommandsTest {

	@Test
	public void aClickedControlIsCopiedPastedAndUndoneByTheEditCommands() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Object design = call(part, "getXFacesEditor");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
			click(wb, viewer, dom.getElementsByTagName("xp:label").item(0));
			execute(wb, "org.eclipse.ui.edit.copy");
			click(wb, viewer, dom.getDocumentElement());
			execute(wb, "org.eclipse.ui.edit.paste");
			assertEquals(2, dom.getElementsByTagName("xp:label").getLength());
			// Clicking the root put the caret at its end, so the pasted label is the page's last
			// child, and there are now two labels.
			assertEquals("xp:label", dom.getDocumentElement().getLastChild().getNodeName());
			execute(wb, "org.eclipse.ui.edit.undo");
			// One Undo removes the pasted copy and leaves the original label.
			assertEquals(1, dom.getElementsByTagName("xp:label").getLength());
		});
	}

	/** A click of the mouse near the top-left corner of the node's box in the design, as the viewer's canvas hands it to its tool. */
	static void click(PackedWorkbench wb, Object viewer, Node node) throws Exception {
		// The node's figure is found through the edit-part registry, which is keyed by DOM node.
		Object figure = call(((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(node), "getFigure");
		// Waits for a non-zero width, meaning the figure has been laid out. Fields are read by
		// reflection because the figure's types come from the workbench's bundles.
		wb.spinUntil(() -> call(figure, "getBounds").getClass().getField("width").getInt(call(figure, "getBounds")) > 0, 5000);
		Object at = call(call(figure, "getBounds"), "getTopLeft");
		// `translateToAbsolute` changes the point in place, turning it into the viewer control's
		// coordinates.
		call(figure, "translateToAbsolute", at);
		Event e = new Event();
		e.widget = (Control) call(viewer, "getControl");
		// Offsets of 4 pixels put the click inside the box rather than on its edge.
		e.x = at.getClass().getField("x").getInt(at) + 4;
		e.y = at.getClass().getField("y").getInt(at) + 4;
		e.button = 1;
		Object domain = call(viewer, "getEditDomain");
		// A press followed by a release on the edit domain reaches the active tool as one click
		// with button 1.
		call(domain, "mouseDown", new MouseEvent(e), viewer);
		call(domain, "mouseUp", new MouseEvent(e), viewer);
	}

	private static void execute(PackedWorkbench wb, String command) throws Exception {
		Object window = call(call(wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI"), "getWorkbench"), "getActiveWorkbenchWindow");
		// The command runs through the active window's handler service with no triggering event,
		// as a key binding would run it.
		call(call(window, "getService", wb.type("org.eclipse.ui.workbench", "org.eclipse.ui.handlers.IHandlerService")), "executeCommand", command, null);
	}
}
