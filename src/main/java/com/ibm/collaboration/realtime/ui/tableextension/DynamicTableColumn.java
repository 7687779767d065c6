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
	public int alignment = SWT.LEFT;
	public int width = 50;
}
