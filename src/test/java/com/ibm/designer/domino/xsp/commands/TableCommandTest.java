/*
 * Tests two table edits on DOM elements in the core namespace. reProportionColumns rescales the
 * percent widths in a row's xp:td style attributes so that they add up to 100, keeping the other
 * properties. NonStyledResizeCommand's createFormatBean takes an image's width and units from its
 * width attribute rather than its style. The image is first loaded into a DataNode through a
 * project whose registry holds only the core library.
 */
package com.ibm.designer.domino.xsp.commands;

import static org.junit.Assert.assertEquals;

import com.ibm.commons.css.FormatBean;
import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.designer.domino.ide.resources.project.DominoDesignerProject;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.xsp.library.CoreLibrary;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.config.SimpleRegistryProvider;

import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Table editing: column widths given in percent are spread again so that they fill the table, written in the cells' styles.
 * A control that the design sizes by its own attributes is read from them.
 */
public class TableCommandTest {

	/**
	 * Every element is made in this namespace so that its xp tags are read as core controls.
	 */
	private static final String XP = "http://www.ibm.com/xsp/core";

	@Test
	public void percentColumnsAreReproportionedToTheWholeWidth() throws Exception {
		Document doc = newDocument();
		Element table = doc.createElementNS(XP, "xp:table");
		doc.appendChild(table);
		Element tr = doc.createElementNS(XP, "xp:tr");
		table.appendChild(tr);
		Element a = doc.createElementNS(XP, "xp:td");
		a.setAttribute("style", "width:30%;color:red");
		Element b = doc.createElementNS(XP, "xp:td");
		b.setAttribute("style", "width:10%");
		tr.appendChild(a);
		tr.appendChild(b);

		// executeCommand is overridden to run only reProportionColumns; the test calls it
		// directly, which the shared package allows.
		TableCommand command = new TableCommand("Resize columns", table, null) {
			@Override
			protected void executeCommand() {
				reProportionColumns();
			}
		};
		// The widths sum to 40, so 30 becomes 30 / 40 × 100 = 75 and 10 becomes 10 / 40 × 100 =
		// 25.
		command.executeCommand();

		// 30% and 10% take 100% in the same ratio; other style properties stay
		assertEquals("width:75%;color:red;", a.getAttribute("style").replace(" ", ""));
		// Spaces are removed before comparing, so only the properties, their values and each
		// trailing semicolon matter.
		assertEquals("width:25%;", b.getAttribute("style").replace(" ", ""));
	}

	@Test
	public void aControlSizedByItsAttributesGivesTheirWidthAndUnits() throws Exception {
		Document doc = newDocument();
		Element image = doc.createElementNS(XP, "xp:image");
		image.setAttribute("width", "40%");
		// The style's 10px disagrees with the attribute's 40%; the expected 40 percent shows that
		// the attribute is the one read.
		image.setAttribute("style", "width:10px");
		doc.appendChild(image);
		SimpleRegistryProvider core = new SimpleRegistryProvider();
		// A registry of only the core library, so that xp:image has its definition.
		core.init(new LibraryWrapper(CoreLibrary.LIBRARY_ID, new CoreLibrary()));
		// The IProject proxy answers null to every call; the project supplies only the core
		// registry.
		DominoDesignerProject project = new DominoDesignerProject((IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> null)) {
			public FacesSharableRegistry getFacesRegistry() {
				return (FacesSharableRegistry) core.getRegistry();
			}
		};
		DataNode node = new DataNode();
		// Loads the image element into the node, with its definition looked up in the project's
		// registry.
		DataNodeUtils.getXFacesDomLoader(project, node, image);

		FormatBean bean = new NonStyledResizeCommand(null).createFormatBean(node);
		assertEquals(Double.valueOf(40), bean.getWidth());
		// "40%" gives the number 40 with units PERCENT.
		assertEquals(CSSLengthUnits.PERCENT_LITERAL, bean.getWidthUnits());
	}

	private static Document newDocument() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().newDocument();
	}
}
