/*
 * Holds what one extension adds to a table: an ordered list of extra columns, a list of
 * cell-selection listeners, and a single label provider. Both lists are created on the first add,
 * so until then the array getters return null rather than empty arrays.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;

import java.util.ArrayList;

/**
 * Table extension that can track more than one DynamicTableColumn,
 * keep track of several TableCellSelectionListeners, and track a
 * single ModifiedTableLabelProvider.
 */
@Deprecated
public class ModifiedDynamicTableExtension
{
   /**
    * Columns keep the order in which they were added, and getColumnCount gives the span that
    * ModifiedDynamicTableProvider uses to map a table index back to this extension.
    */
   private ArrayList columns;
   private ArrayList listeners;
   private ModifiedTableLabelProvider provider;
   
   public void addColumn( DynamicTableColumn column )
   {
      if (columns == null)
         columns = new ArrayList(2);
      columns.add(column);
   }
   
   public void addTableCellListener( TableCellSelectionListener listener )
   {
      if (listeners == null)
         listeners = new ArrayList(2);
      listeners.add(listener);
   }
   
   /**
    * Replaces any earlier provider; passing null leaves the extension with none.
    */
   public void setLabelProvider( ModifiedTableLabelProvider provider )
   {
      this.provider = provider;
   }
   
   public DynamicTableColumn[] getExtraColumns()
   {
      if (columns == null)
         return null;
      return (DynamicTableColumn[])columns.toArray(new DynamicTableColumn[columns.size()]);
   }
   
   public TableCellSelectionListener[] getTableCellListeners()
   {
      if (listeners == null)
         return null;
      return (TableCellSelectionListener[])listeners.toArray(new TableCellSelectionListener[listeners.size()]);
   }
   
   public ModifiedTableLabelProvider getLabelProvider()
   {
      return provider;
   }
   
   /**
    * Returns zero when no column was added, matching the null returned by getExtraColumns.
    */
   public int getColumnCount()
   {
      if (columns == null)
         return 0;
      return columns.size();
   }
}
