/*
 * Binds a FacetPanel to a new DOM element through a DataNode, then checks that typed text reaches
 * the element's xp:key attribute and that a change made through the node reaches the field. It
 * also checks that a value outside the validator's range is refused and that a stored value the
 * validator would refuse is still shown. The last test builds a two-column editable table and
 * checks Shift+Tab handling by TableCellTraverserImpl. Each test gets a new document, data node
 * and shell from setUp, and tearDown disposes the shell after it.
 */
package com.ibm.designer.domino.xsp.internal.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.iloader.node.validators.IntegerValidator;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.controls.DCText;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.designer.domino.xsp.internal.panels.facet.FacetPanel;

import javax.xml.parsers.DocumentBuilderFactory;

import com.ibm.designer.domino.xsp.internal.model.util.ITableItemFactory;
import com.ibm.designer.domino.xsp.internal.model.util.TableCellTraverserImpl;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A property panel bound to a page element writes what is typed into the element's
 * attribute, shows a value changed elsewhere, and keeps a value its validator refuses out of the
 * page.
 */
public class FacetPanelTest {

	/**
	 * Parent of every widget the tests create, so disposing it in tearDown releases them all.
	 */
	private Shell shell;
	/**
	 * The single data object behind the node; the tests read their results from its xp:key
	 * attribute.
	 */
	private Element element;
	/**
	 * Kept so a test can change the value through the node rather than the widget and check that
	 * the field follows.
	 */
	private DataNode dataNode;

	@Before
	public void setUp() throws Exception {
		// A fresh empty document for each test, so an attribute written by one test is never seen
		// by the next.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		element = doc.createElement("xp:panel");
		doc.appendChild(element);
		shell = new Shell(Display.getDefault());
		dataNode = new DataNode();
		// SingleCollection makes the element the node's only data object.
		dataNode.setDataProvider(new SingleCollection(element));
		// The notifier carries a change made through the node to the controls bound to it, which
		// the first test relies on when it sets "footer".
		dataNode.setDataChangeNotifier(new DataChangeNotifier());
		// FacetPanel is built with only the shell and a style, so the shell's data under
		// DCUtils.DATANODE is where its controls get their binding.
		shell.setData(DCUtils.DATANODE, new DataNodeBinding(dataNode));
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * Depth-first search that returns the first Text in child order and descends into each
	 * Composite; the tests assume the panel's first Text is its name field.
	 */
	private static Text findText(Composite c) {
		for (Control child : c.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text t = findText((Composite) child);
				if (t != null) {
					return t;
				}
			}
		}
		// Reached only when no Text exists anywhere below c.
		return null;
	}

	@Test
	public void typedFacetNameIsWrittenToElement() throws Exception {
		// createPanel is called before findText so that the panel's fields exist when they are
		// searched.
		FacetPanel panel = new FacetPanel(shell, SWT.NONE);
		panel.createPanel();
		Text text = findText(panel);
		// The assertion follows straight after, so the write to the element must happen as the
		// text changes, with no focus change needed.
		text.setText("header");
		assertEquals("header", element.getAttribute("xp:key"));

		// a change made through the data node (e.g. by another view) shows in the panel
		dataNode.setValue((IAttribute) dataNode.getMember("xp:key"), "footer", null);
		// The reverse direction: the node's new value must appear in the field as well as in the
		// element.
		assertEquals("footer", text.getText());
		assertEquals("footer", element.getAttribute("xp:key"));
	}

	@Test
	public void refusedValueIsNotWritten() throws Exception {
		FacetPanel panel = new FacetPanel(shell, SWT.NONE);
		panel.createPanel();
		// The cast requires the found field to be the data-bound DCText, which is what has
		// setValidator.
		DCText text = (DCText) findText(panel);
		// Accepts whole numbers from 1 to 10, so "5" passes and "57" is above the upper bound.
		text.setValidator(new IntegerValidator(1L, 10L));
		text.setText("5");
		assertEquals("5", element.getAttribute("xp:key"));
		// an out-of-range value is refused: the element keeps the last good value, shown again
		text.setText("57");
		// The field is expected to show the last accepted value again, not the refused "57".
		assertEquals("5", text.getText());
		assertEquals("5", element.getAttribute("xp:key"));
	}

	@Test
	public void storedValueTheValidatorRefusesIsShown() {
		// e.g. a computed row index in a simple action's number field
		DCCompositeText text = new DCCompositeText(shell, SWT.NONE);
		// A bare DCCompositeText with no panel; IntegerValidator.instance would refuse the
		// expression below as a number, yet the test expects it to be displayed unchanged.
		text.setValidator(IntegerValidator.instance);
		text.setValue("#{javascript:row}");
		// findText reaches the Text inside the composite, since DCCompositeText itself is searched
		// as a Composite.
		assertEquals("#{javascript:row}", findText(text).getText());
	}

	/** A panel's editable table: Shift+Tab in its body edits the previous cell, from the first row the last row's. */
	@Test
	public void shiftTabInTheTableBodyEditsThePreviousCell() {
		// SINGLE allows one selected row, which makes row 0 the starting cell.
		TableViewer viewer = new TableViewer(shell, SWT.SINGLE);
		// Two columns match the two properties and two cell editors set below; column index 1 is
		// the one expected to open.
		new TableColumn(viewer.getTable(), SWT.NONE);
		new TableColumn(viewer.getTable(), SWT.NONE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setColumnProperties(new String[] { "a", "b" });
		viewer.setCellEditors(new CellEditor[] { new TextCellEditor(viewer.getTable()), new TextCellEditor(viewer.getTable()) });
		// Allows editing of every cell; getValue returns "" and modify does nothing because only
		// editor activation is checked.
		viewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				return "";
			}

			public void modify(Object element, String property, Object value) {
			}
		});
		// Two rows, so moving back from row 0 must wrap to row 1.
		viewer.setInput(new String[] { "r0", "r1" });
		// The traverser is constructed only for its effect on the table's traverse handling; the
		// instance is not kept.
		new TableCellTraverserImpl(viewer, (ITableItemFactory) null);
		// Starts on the first row, which is the case where going back has to wrap to the last row.
		viewer.getTable().setSelection(0);

		Event shiftTab = new Event();
		shiftTab.detail = SWT.TRAVERSE_TAB_PREVIOUS;
		shiftTab.stateMask = SWT.SHIFT;
		// doit starts true so that the assertion below shows the listener cleared it and took the
		// key from normal focus traversal.
		shiftTab.doit = true;
		viewer.getTable().notifyListeners(SWT.Traverse, shiftTab);
		assertFalse(shiftTab.doit);
		assertTrue(viewer.isCellEditorActive());
		// From row 0, column 0, the previous cell is the last row's last column, so the editor at
		// index 1 must be the active one.
		assertTrue(viewer.getCellEditors()[1].isActivated());
	}
}
