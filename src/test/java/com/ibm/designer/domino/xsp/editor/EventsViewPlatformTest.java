package com.ibm.designer.domino.xsp.editor;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

/**
 * P6-05: with a control selected in the design, the Events view lists its events, which the designer's annotater
 * reads from the designer extensions of the control definitions (event, subcategory).
 */
public class EventsViewPlatformTest {

	@Test
	public void theSelectedControlsEventsAreListedInTheEventsView() throws Throwable {
		File work = Files.createTempDirectory("pageeditor").toFile();
		PageEditorPlatformTest.withPage(work, (wb, part) -> {
			Bundle editor = wb.bundle("com.ibm.designer.domino.xsp.editor");
			Object view = call(PageEditorPlatformTest.page(wb), "showView", "com.ibm.designer.domino.xsp.internal.events.EventsView");
			call(PageEditorPlatformTest.page(wb), "activate", part);
			// the view takes the editor's events page a moment after the editor is activated
			Class<?> eventsPage = editor.loadClass("com.ibm.designer.domino.xsp.internal.events.XSPEventsPage");
			assertTrue(wb.spinUntil(() -> eventsPage.isInstance(call(view, "getCurrentPage")), 10000));
			Object design = call(part, "getXFacesEditor");
			Document dom = (Document) call(call(design, "getModel"), "getDocument");
			Object viewer = call(design, "getAdapter", wb.type("org.eclipse.gef", "org.eclipse.gef.GraphicalViewer"));
			// a click on the label: the design's DOM selection is the label, its edit part is selected
			Node label = dom.getElementsByTagName("xp:label").item(0);
			Range range = ((DocumentRange) dom).createRange();
			range.selectNode(label);
			call(design, "setSelection", range);
			call(viewer, "select", ((Map<?, ?>) call(viewer, "getEditPartRegistry")).get(label));
			Object form = call(call(view, "getCurrentPage"), "getAdapter", editor.loadClass("com.ibm.designer.domino.xsp.internal.events.EventsForm"));
			Field tree = form.getClass().getDeclaredField("_treeViewer");
			tree.setAccessible(true);
			Object items = call(tree.get(form), "getTree");
			assertTrue(wb.spinUntil(() -> (Integer) call(items, "getItemCount") > 0, 5000));
		});
	}
}
