/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The rows and cells of a table edit part, read from its DOM (tr / td / th). */
public class TableInfo {

	private final EditPart table;

	public TableInfo(EditPart table) {
		this.table = table;
	}

	protected EditPart getTable() {
		return table;
	}

	private static String name(EditPart part) {
		Object m = part.getModel();
		return m instanceof Element ? ((Element) m).getLocalName() != null ? ((Element) m).getLocalName() : ((Element) m).getTagName() : null;
	}

	public static boolean isTable(EditPart part) {
		return "table".equalsIgnoreCase(name(part)); //$NON-NLS-1$
	}

	public static boolean isRow(EditPart part) {
		return "tr".equalsIgnoreCase(name(part)); //$NON-NLS-1$
	}

	public static boolean isCell(EditPart part) {
		String n = name(part);
		return "td".equalsIgnoreCase(n) || "th".equalsIgnoreCase(n); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The rows of the table (also those inside tbody/thead/tfoot). */
	public List getAllRows() {
		List rows = new ArrayList();
		collectRows(table, rows);
		return rows;
	}

	private void collectRows(EditPart parent, List rows) {
		for (Object c : parent.getChildren()) {
			EditPart p = (EditPart) c;
			if (isRow(p)) {
				rows.add(p);
			} else if (!isTable(p) && !isCell(p)) {
				collectRows(p, rows);
			}
		}
	}

	public List getCells(EditPart row) {
		List cells = new ArrayList();
		for (Object c : row.getChildren()) {
			if (isCell((EditPart) c)) {
				cells.add(c);
			}
		}
		return cells;
	}

	public int getColSpan(EditPart cell) {
		return span(cell, "colspan"); //$NON-NLS-1$
	}

	public int getRowSpan(EditPart cell) {
		return span(cell, "rowspan"); //$NON-NLS-1$
	}

	private static int span(EditPart cell, String attr) {
		Object m = cell.getModel();
		if (m instanceof Element) {
			try {
				return Math.max(1, Integer.parseInt(((Element) m).getAttribute(attr).trim()));
			} catch (NumberFormatException e) {
				// no span given
			}
		}
		return 1;
	}

	protected static Node node(EditPart part) {
		return part.getModel() instanceof Node ? (Node) part.getModel() : null;
	}
}
