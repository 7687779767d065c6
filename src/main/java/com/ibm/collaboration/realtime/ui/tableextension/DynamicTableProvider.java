package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider of a DynamicTable: each column is handed to the label provider of the
 * extension that added it, with the column index made relative to that extension.
 */
public class DynamicTableProvider extends LabelProvider implements ITableLabelProvider {

	private final DynamicTable table;

	public DynamicTableProvider(DynamicTable table) {
		this.table = table;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		// One-element array so providerOf can hand back the relative index alongside the provider.
		int[] relative = new int[1];
		TableLabelProvider provider = providerOf(columnIndex, relative);
		return provider == null ? null : provider.getColumnImage(element, relative[0]);
	}

	public String getColumnText(Object element, int columnIndex) {
		int[] relative = new int[1];
		TableLabelProvider provider = providerOf(columnIndex, relative);
		return provider == null ? "" : provider.getColumnText(element, relative[0]); //$NON-NLS-1$
	}

	public String getColumnToolTipText(Object element, int columnIndex) {
		int[] relative = new int[1];
		TableLabelProvider provider = providerOf(columnIndex, relative);
		return provider == null ? null : provider.getColumnToolTipText(element, relative[0]);
	}

	/** The provider of the extension owning the table column; its own index goes in relative[0]. */
	private TableLabelProvider providerOf(int columnIndex, int[] relative) {
		// Columns are laid out extension by extension in the order getExtensions returns them.
		// With extensions of 2 and 3 columns, table column 3 skips the first (first becomes 2) and
		// lands in the second with relative index 1.
		DynamicTableExtension[] extensions = table.getExtensions();
		int first = 0;
		// A null extension list leaves the loop unrun, so every column gets no provider.
		for (int i = 0; extensions != null && i < extensions.length; i++) {
			int count = extensions[i].getColumnCount();
			if (columnIndex < first + count) {
				relative[0] = columnIndex - first;
				return extensions[i].getLabelProvider();
			}
			first += count;
		}
		// A column past the last extension's columns has no provider, so callers fall back to a
		// null image or tool tip and empty text.
		return null;
	}
}
