/*
 * Checks data-bound SWT text controls against a DOM element. Typed text reaches the element's
 * xp:key attribute, a value set through the data node shows in the control, a value refused by a
 * validator is not written, and a stored binding that fails the validator is still displayed. Each
 * test gets a fresh element, shell and DataNode; the node's binding is stored on the shell, where
 * the panel's controls created in it can find it.
 */
package com.ibm.designer.domino.xsp.internal.panels;

import static org.junit.Assert.assertEquals;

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

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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
	 * Rebuilt by setUp for every test and released by tearDown, so no test sees another's values.
	 */
	private Shell shell;
	private Element element;
	private DataNode dataNode;

	@Before
	public void setUp() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Made with createElement, not createElementNS, so "xp:panel" and the attribute "xp:key"
		// are plain names that getAttribute reads directly.
		element = doc.createElement("xp:panel");
		doc.appendChild(element);
		shell = new Shell(Display.getDefault());
		dataNode = new DataNode();
		// The data node's only data is this element, and its change notifier passes edits between
		// the node and the controls.
		dataNode.setDataProvider(new SingleCollection(element));
		dataNode.setDataChangeNotifier(new DataChangeNotifier());
		// The binding is stored on the shell under DCUtils.DATANODE; panels made as children of
		// this shell are expected to bind through it.
		shell.setData(DCUtils.DATANODE, new DataNodeBinding(dataNode));
	}

	@After
	public void tearDown() {
		// Disposing the shell disposes every panel and control made in it.
		shell.dispose();
	}

	/**
	 * Depth-first search in child order; returns the first Text found, including one nested in
	 * composites, or null if there is none.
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
		return null;
	}

	@Test
	public void typedFacetNameIsWrittenToElement() throws Exception {
		FacetPanel panel = new FacetPanel(shell, SWT.NONE);
		panel.createPanel();
		Text text = findText(panel);
		// Setting the text writes through at once; no focus change or explicit commit is needed
		// before the attribute is read.
		text.setText("header");
		assertEquals("header", element.getAttribute("xp:key"));

		// a change made through the data node (e.g. by another view) shows in the panel
		dataNode.setValue((IAttribute) dataNode.getMember("xp:key"), "footer", null);
		assertEquals("footer", text.getText());
		assertEquals("footer", element.getAttribute("xp:key"));
	}

	@Test
	public void refusedValueIsNotWritten() throws Exception {
		FacetPanel panel = new FacetPanel(shell, SWT.NONE);
		panel.createPanel();
		DCText text = (DCText) findText(panel);
		text.setValidator(new IntegerValidator(1L, 10L));
		// 5 lies inside the validator's range of 1 to 10 and is written.
		text.setText("5");
		assertEquals("5", element.getAttribute("xp:key"));
		// an out-of-range value is refused: the element keeps the last good value, shown again
		text.setText("57");
		assertEquals("5", text.getText());
		assertEquals("5", element.getAttribute("xp:key"));
	}

	@Test
	public void storedValueTheValidatorRefusesIsShown() {
		// e.g. a computed row index in a simple action's number field
		DCCompositeText text = new DCCompositeText(shell, SWT.NONE);
		// The shared IntegerValidator instance cannot parse a binding, but setValue must still
		// show the stored text unchanged.
		text.setValidator(IntegerValidator.instance);
		text.setValue("#{javascript:row}");
		assertEquals("#{javascript:row}", findText(text).getText());
	}
}
