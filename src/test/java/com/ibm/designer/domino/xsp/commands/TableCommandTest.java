package com.ibm.designer.domino.xsp.commands;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Table editing: column widths given in percent are spread again so that they fill the table, written in the cells' styles. */
public class TableCommandTest {

	private static final String XP = "http://www.ibm.com/xsp/core";

	@Test
	public void percentColumnsAreReproportionedToTheWholeWidth() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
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

		// The subclass runs only reProportionColumns, and it is called directly rather than
		// through a command stack.
		TableCommand command = new TableCommand("Resize columns", table, null) {
			@Override
			protected void executeCommand() {
				reProportionColumns();
			}
		};
		command.executeCommand();

		// 30% and 10% take 100% in the same ratio; other style properties stay
		assertEquals("width:75%;color:red;", a.getAttribute("style").replace(" ", ""));
		assertEquals("width:25%;", b.getAttribute("style").replace(" ", ""));
	}
}
