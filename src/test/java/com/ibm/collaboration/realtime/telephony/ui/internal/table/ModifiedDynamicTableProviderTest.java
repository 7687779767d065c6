package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;

import org.eclipse.swt.graphics.Image;
import org.junit.Test;

/**
 * A column's tool tip comes from the label provider of the extension that added the column, asked
 * with the column's index within that extension.
 */
public class ModifiedDynamicTableProviderTest {

	/** An extension of that many columns whose label provider (none when name is null) tells its name and the index asked. */
	private static ModifiedDynamicTableExtension extension(int columns, final String name) {
		ModifiedDynamicTableExtension extension = new ModifiedDynamicTableExtension();
		for (int i = 0; i < columns; i++) {
			extension.addColumn(new DynamicTableColumn());
		}
		if (name != null) {
			extension.setLabelProvider(new ModifiedTableLabelProvider() {
				public Image getColumnImage(Object element, int columnIndex) {
					return null;
				}

				public String getColumnText(Object element, int columnIndex) {
					return name + columnIndex;
				}

				public void dispose() {
				}

				@Override
				public String getColumnToolTipText(Object element, int columnIndex) {
					return name + columnIndex;
				}
			});
		}
		return extension;
	}

	@Test
	public void toolTipComesFromTheExtensionOwningTheColumn() {
		ModifiedDynamicTable table = new ModifiedDynamicTable();
		table.addExtension(extension(2, "first"));
		table.addExtension(extension(1, null));
		table.addExtension(extension(2, "third"));
		ModifiedDynamicTableProvider provider = new ModifiedDynamicTableProvider(table);
		assertEquals("first1", provider.getColumnToolTipText("row", 1));
		assertNull(provider.getColumnToolTipText("row", 2));
		assertEquals("third1", provider.getColumnToolTipText("row", 4));
		assertEquals("", provider.getColumnText("row", 2));
	}
}
