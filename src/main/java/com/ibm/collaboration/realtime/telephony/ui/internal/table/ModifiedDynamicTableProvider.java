package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a ModifiedDynamicTable that delegates each
 * column to the ModifiedTableLabelProvider of the extension owning
 * that column, so it can handle more than one
 * ModifiedTableLabelProvider.
 */
@Deprecated
public class ModifiedDynamicTableProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider
{
  private final ModifiedDynamicTable table;

  public ModifiedDynamicTableProvider( ModifiedDynamicTable table )
  {
    this.table = table;
  }
  
  public Image getColumnImage(Object element, int columnIndex)
  { 
    // Columns are numbered across extensions in array order, and count is the running total of
    // columns owned by earlier extensions. With extensions of 2 and 3 columns, table index 3
    // reaches the second extension and is passed on as relative index 1.
    ModifiedDynamicTableExtension[] extensions = table.getExtensions();
    if (extensions != null)
    {
      int count = 0;
      for (int i = 0; i < extensions.length; i++)
      {
        ModifiedDynamicTableExtension extension = extensions[i];
        int length = extension.getColumnCount();
        for (int j = 0; j < length; j++)
        {
          ModifiedTableLabelProvider provider = extension.getLabelProvider();
          // Hands the cell to the first extension whose index range reaches columnIndex; the index
          // passed on is made relative to that extension. One without a label provider gives none.
          if (j + count >= columnIndex)
            return provider == null ? null : provider.getColumnImage(element, columnIndex - count);
        }
        // Extensions with no columns add nothing to the offset, so they take up no table indices.
        if (length > 0)
          count += length;      
      }
    }
    // No extension claimed the column, so no image is shown.
    return null;
  }

  public String getColumnText(Object element, int columnIndex)
  {
    ModifiedDynamicTableExtension[] extensions = table.getExtensions();
    if (extensions != null)
    {
      int count = 0;
      for (int i = 0; i < extensions.length; i++)
      {
        ModifiedDynamicTableExtension extension = extensions[i];
        int length = extension.getColumnCount();
        for (int j = 0; j < length; j++)
        {
          ModifiedTableLabelProvider provider = extension.getLabelProvider();
          if (j + count >= columnIndex)
            return provider == null ? "" : provider.getColumnText(element, columnIndex - count);
        }
        if (length > 0)
          count += length;
      }
    }
    // Returns an empty string, not null, when no extension claims the column.
    return "";
  }
  
  public Color getBackground(Object element, int columnIndex) 
  { 
    ModifiedDynamicTableExtension[] extensions = table.getExtensions();
    if (extensions != null)
    {
      int count = 0;
      for (int i = 0; i < extensions.length; i++)
      {
        ModifiedDynamicTableExtension extension = extensions[i];
        int length = extension.getColumnCount();
        for (int j = 0; j < length; j++)
        {
          ModifiedTableLabelProvider provider = extension.getLabelProvider();
          // Only providers that also implement ITableColorProvider are asked; an extension whose
          // provider lacks it gives no background for its columns.
          if (j + count >= columnIndex)
            return provider instanceof ITableColorProvider ? ((ITableColorProvider)provider).getBackground(element, columnIndex - count) : null;
        }
        if (length > 0)
          count += length;
      }
    }
    return null;
  }

  public Font getFont(Object element, int columnIndex) 
  { 
    ModifiedDynamicTableExtension[] extensions = table.getExtensions();
    if (extensions != null)
    {
      int count = 0;
      for (int i = 0; i < extensions.length; i++)
      {
        ModifiedDynamicTableExtension extension = extensions[i];
        int length = extension.getColumnCount();
        for (int j = 0; j < length; j++)
        {
          ModifiedTableLabelProvider provider = extension.getLabelProvider();
          // Only providers that also implement ITableFontProvider are asked; others give no
          // font for their columns in the same way.
          if (j + count >= columnIndex)
            return provider instanceof ITableFontProvider ? ((ITableFontProvider)provider).getFont(element, columnIndex - count) : null;
        }
        if (length > 0)
          count += length;
      }
    }
    return null;
  }

  public Color getForeground(Object element, int columnIndex) 
  { 
    ModifiedDynamicTableExtension[] extensions = table.getExtensions();
    if (extensions != null)
    {
      int count = 0;
      for (int i = 0; i < extensions.length; i++)
      {
        ModifiedDynamicTableExtension extension = extensions[i];
        int length = extension.getColumnCount();
        for (int j = 0; j < length; j++)
        {
          ModifiedTableLabelProvider provider = extension.getLabelProvider();
          if (j + count >= columnIndex)
            return provider instanceof ITableColorProvider ? ((ITableColorProvider)provider).getForeground(element, columnIndex - count) : null;
        }
        if (length > 0)
          count += length;
      }
    }
    return null;
  }
  
  /**
   * Asks the extension owning the column, with the index made relative to it; an owner without a
   * label provider gives no tool tip.
   */
  public String getColumnToolTipText(Object element, int columnIndex)
  {
    ModifiedDynamicTableExtension[] extensions = table.getExtensions();
    if (extensions != null)
    {
      int count = 0;
      for (int i = 0; i < extensions.length; i++)
      {
        ModifiedDynamicTableExtension extension = extensions[i];
        if (columnIndex < count + extension.getColumnCount())
          return extension.getLabelProvider() == null ? null : extension.getLabelProvider().getColumnToolTipText(element, columnIndex - count);
        count += extension.getColumnCount();
      }
    }
    return null;
  }
}
