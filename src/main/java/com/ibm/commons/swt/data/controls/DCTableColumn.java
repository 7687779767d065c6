package com.ibm.commons.swt.data.controls;

import com.ibm.commons.swt.data.editors.api.PropertyEditor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A column of a data table: the attribute of the row objects it shows and edits, its label
 * provider (else the attribute's value is shown), its editor, and its share of the table's width
 * (widthUnit, a weight) with a minimum width in characters (colWidth).
 */
public class DCTableColumn extends TableColumn {

	private String attributeName;
	/**
	 * Weight 1 and no minimum by default.
	 */
	private int widthUnit = 1;
	private int colWidth;
	private PropertyEditor propertyEditor;
	private boolean editable;
	private ILabelProvider labelProvider;

	/**
	 * The parent must be a DCTable, as the width setters cast to it.
	 */
	public DCTableColumn(DCTable parent, int style) {
		super(parent, style);
	}

	/**
	 * SWT refuses subclasses of TableColumn unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public int getWidthUnit() {
		return widthUnit;
	}

	/**
	 * The table's columns are laid out again at once.
	 */
	public void setWidthUnit(int widthUnit) {
		this.widthUnit = widthUnit;
		((DCTable) getParent()).layoutColumns();
	}

	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
		((DCTable) getParent()).layoutColumns();
	}

	public PropertyEditor getPropertyEditor() {
		return propertyEditor;
	}

	public void setPropertyEditor(PropertyEditor propertyEditor) {
		this.propertyEditor = propertyEditor;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Columns are not editable by default.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}
}
