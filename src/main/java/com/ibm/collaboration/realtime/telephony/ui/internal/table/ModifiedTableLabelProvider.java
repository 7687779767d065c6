package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Base label provider for the columns of one extension of a
 * ModifiedDynamicTable. Column indices passed in are relative
 * to the extension; getColumn maps them to the table's columns.
 * Used by ModifiedDynamicTableProvider.
 */
@Deprecated
public abstract class ModifiedTableLabelProvider implements ITableLabelProvider
{
	/**
	 * Set by setGlobal and returned by isGlobal; subclasses may override isGlobal and ignore it.
	 */
	private boolean isGlobal = false;
	private ModifiedDynamicTable table;
	private ModifiedDynamicTableExtension ext;
	
	public void setGlobal(boolean global)
	{
		isGlobal = global;
	}
  
	public boolean isGlobal()
	{
		return isGlobal;
	}
  
  public void addListener(ILabelProviderListener listener)
  {
  }
  
  public boolean isLabelProperty(Object element, String property)
  {
    return false;
  }
  
  public void removeListener(ILabelProviderListener listener)
  {
  }
  
	/**
	 * Must be called before getColumn or getTable is used. getColumn dereferences the table and
	 * throws NullPointerException if it has not been set.
	 */
	public void setTable(ModifiedDynamicTable table, ModifiedDynamicTableExtension ext)
	{
		this.table = table;
		this.ext = ext;
	}
	
	public ModifiedDynamicTable getTable()
	{
		return table;
	}
	
	public ModifiedDynamicTableExtension getExtension()
	{
		return ext;
	}
	
	/**
	 * Maps the index relative to this extension to the table's column, using the extension passed
	 * to setTable.
	 */
	public TableColumn getColumn(int columnIndex)
	{
		return getTable().getColumn(ext, columnIndex);
	}
	
	public String getColumnToolTipText(Object element, int columnIndex)
	{
		return null;
	}
	
	/**
	 * Every element and column report 41 unless a subclass overrides this.
	 */
	public int getRole(Object element, int columnIndex)
	{
		return 41;
	}
}
