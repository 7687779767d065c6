package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/** A column that an extension adds to a DynamicTable (unset fields are left out). */
public class DynamicTableColumn {

	public String id;
	public String label;
	public Image image;
	public String tooltip;
	public int index;
	/**
	 * The no-argument constructor leaves a left-aligned column of width 50.
	 */
	public int alignment = SWT.LEFT;
	public int width = 50;

	public DynamicTableColumn() {
	}

	/**
	 * The fields are public and can still be changed after construction.
	 */
	public DynamicTableColumn(String id, String label, int index, int alignment, int width) {
		this.id = id;
		this.label = label;
		this.index = index;
		this.alignment = alignment;
		this.width = width;
	}
}
