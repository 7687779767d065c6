/*
 * Supplies the text, image, colour and font for each cell of a table whose rows are TablePerson
 * and TableGroup elements. The behaviour of a cell depends on the "id" stored on the table column
 * that the extension-relative index maps to: "status", "name" or "community". Status images are
 * never returned. Instead they are written into the matching TableItem's data under "image" plus
 * the table's column index, and that cell is redrawn. Name cells are coloured and made bold
 * according to person status or group type, using one bold font that is built on first use and
 * kept until dispose.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ExternalGroupImpl;
import com.ibm.collaboration.realtime.people.internal.PublicGroupImpl;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Iterator;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Rows of other element types, and columns with no id or an unrecognised id, get empty text and no
 * image, colour or font.
 */
@Deprecated
public class PersonGroupStatusProvider extends TableLabelProvider implements ITableColorProvider, ITableFontProvider
{
	/**
	 * Shared bold font for the name column. It stays null until getFont first needs it, is created
	 * by makeBold, and is released only in dispose.
	 */
	Font bold;
	
	/**
	 * Listeners are dropped, so this provider never tells viewers that labels changed.
	 */
	public void addListener(ILabelProviderListener listener)
	{
	}
  
	public void dispose()
	{
		if (bold != null)
			bold.dispose();
	}
  
	/**
	 * Always returns null, because the image travels through item data instead. For a person, the
	 * first item whose data equals the element gets the image, even a null one, and the loop
	 * stops. For a group, a null image is skipped, and every matching item is updated.
	 */
	public Image getColumnImage(Object element, int columnIndex)
	{
		TableColumn col = getColumn(columnIndex);
    if (col != null)
    {
      String id = (String)col.getData("id");
      if (id != null && id.equals("status"))
      {
      	if (element instanceof TablePerson)
      	{
      		TablePerson person = (TablePerson)element;
      		if (person != null)
      		{
      			Person p = person.getPerson();
            if (p != null)
            {
              Image img = p.getStatusImage();
              for (int i=0; i < getTable().getTable().getItemCount(); i++)
              {
            		TableItem item = getTable().getTable().getItem(i);
            		if (element.equals(item.getData()))
            		{
            			// Converts the extension-relative index to the table's index. For example,
            			// if this extension's column 0 sits at table column 3, the key becomes
            			// "image3" and the bounds are those of column 3.
            			int imageIndex = getTable().getColumnIndex(getExtension(), columnIndex);
            			item.setData("image" + imageIndex, img);
            			Rectangle bounds = item.getBounds(imageIndex);
            			// Repaints only this cell's rectangle so the stored image can be drawn;
            			// true also repaints any child controls in that area.
            			item.getParent().redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
            			return null;
            		}
              }
            }
      		}
      	}
        else if (element instanceof TableGroup)
        {
          TableGroup tableGroup = (TableGroup)element;
          if (tableGroup != null)
          {
            GroupInternal group = (GroupInternal)tableGroup.getGroup();
            if (group != null)
            {
              Image img = group.getImage();
              if (img != null)
              {
                for (int i=0; i < getTable().getTable().getItemCount(); i++)
                {
                  TableItem item = getTable().getTable().getItem(i);
                  if (element.equals(item.getData()))
                  {
                    int imageIndex = getTable().getColumnIndex(getExtension(), columnIndex);
                    item.setData("image" + imageIndex, img);
                    Rectangle bounds = item.getBounds(imageIndex);
                    item.getParent().redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
                  }
                }
              }
            }
          }
        }
      }
    }
		return null;
	}
  
  /**
   * Status cells return null for persons and empty text for anything else.
   */
  public String getColumnText(Object element, int columnIndex) 
  { 
    TableColumn col = getColumn(columnIndex);
    if (col != null)
    {
      String id = (String)col.getData("id");
      if (id != null && id.equals("status"))
      {
      	if (element instanceof TablePerson)
      	{
      		return null;
      	}
      }
      else if (id != null && id.equals("name"))
      {
      	if (element instanceof TablePerson)
        {
          TablePerson tablePerson = (TablePerson)element;
          Person person = tablePerson.getPerson();
          if (person != null)
          {
            // Falls back to the row's own name when no Person object is attached.
            return person.getDisplayName();
          }
          else
          {
            return tablePerson.getName();
          }
        }
      	else if (element instanceof TableGroup)
      	{
      		TableGroup tableGroup = (TableGroup)element;
      		Group group = tableGroup.getGroup();
      		if (group != null)
      		{
      			// For example, a group named Sales with 4 persons binds {Sales, the control
      			// character, "4"} into the group_with_count message.
      			int memberCount = group.getPersons().length;
      			return Messages.bind(Messages.group_with_count,
                  new String[] { group.getName(), SwtUtils.getControlChar(), String.valueOf(memberCount) });
      		} 
          else 
          {
      			return tableGroup.getName();      			
      		}
      	}
      }
      else if (id != null && id.equals("community"))
      {
        CommunityInternal community = null;
        if (element instanceof TablePerson)
        {
        	Person person = ((TablePerson)element).getPerson();
          if (person != null)
          {
            community = CommunityUtil.getCommunity(person.getCommunityId());
            if (community != null)
              return community.getHost();
          }
        }
        else if (element instanceof TableGroup)
        {
        	Group group = ((TableGroup)element).getGroup();
          if (group != null)
          {
            // Only "public" and "external" groups are looked up, each cast to its own class to
            // read the community id. Other types leave community null and the cell blank.
            if (group.getType().equals("public"))
              community = CommunityUtil.getCommunity(((PublicGroupImpl)group).getCommunityId());
            else if (group.getType().equals("external"))
              community = CommunityUtil.getCommunity(((ExternalGroupImpl)group).getCommunityId());
            if (community != null)
              return community.getHost();
          }
        }
      }
    }
    return "";
  }
	
	/**
	 * Display.getCurrent() is non-null only on a display thread, so this must be called there. In
	 * high-contrast mode every cell keeps the system colours.
	 */
	public Color getForeground(Object element, int columnIndex)
	{
		Display dispObj = Display.getCurrent();
		boolean highContrast = dispObj.getHighContrast();
		if (highContrast)
		{
			return null;
		}
		else
		{
			TableColumn col = getColumn(columnIndex);
			if (col != null)
			{
				String id = (String)col.getData("id");
				if (id != null && "name".equals(id)) 
				{
					// Selected rows keep the default colour, leaving the selection's own colours
					// in effect.
					if (isSelected(element))
						return null;
     	  	else if (element instanceof TablePerson)
     	  	{
     	  		Person person = ((TablePerson)element).getPerson();
    				// Any non-zero status counts as active for colour, while getFont makes only
    				// status 1 bold.
    				if (person != null && person.getStatus() != 0)
    				{
    					return ColorCache.getColor("STATUS_ACTIVE_FOREGROUND");
    				}
     	  	}
    			else if (element instanceof TableGroup)
    				return ColorCache.getColor("GROUP_FOREGROUND");
			  }
			}
		}
		return null;
	}
	
  public boolean isLabelProperty(Object element, String property)
  {
    return false;
  }
  
  public void removeListener(ILabelProviderListener listener)
  {
  }
  
  public boolean isGlobal()
  {
  	return true;
  }

	public Color getBackground(Object element, int columnIndex)
	{
		return null;
	}
	
	/**
	 * Bold applies only to the name column: persons with status 1 and every group. The same Font
	 * instance is returned for all such cells, so callers must not dispose it.
	 */
	public Font getFont(Object element, int columnIndex) 
	{
		TableColumn col = getColumn(columnIndex);
		if (col != null)
		{
			String id = (String)col.getData("id");
			if (id != null && "name".equals(id)) 
			{
    	  	if (element instanceof TablePerson)
    	  	{
    	  		Person person = ((TablePerson)element).getPerson();
  		  		if (person != null && person.getStatus() == 1)
  		  		{
	  		 			if (bold == null)
	  		 				makeBold();
		  		 		return bold;
	  		 		}	  	 					
    	  	}
    			else if (element instanceof TableGroup)
    			{
 	 					if (bold == null)
 	 						makeBold();
  		 			return bold;
    			}
			}
		}
		return null;
  }
  
  /**
   * Compares each element of the viewer's selection to this element with equals. The selection
   * must be a StructuredSelection, or the cast throws.
   */
  private boolean isSelected(Object element)
  {
  	StructuredSelection selection = (StructuredSelection)getTable().getTableViewer().getSelection();
  	Iterator iter = selection.iterator();
  	while (iter.hasNext())
  	{
  		Object el = iter.next();
  		if (el.equals(element))
  			return true;
  	}
  	return false;
  }
  
	/**
	 * On Mac the bold font is built from the table's own font, elsewhere from the display's system
	 * font. Only the first FontData is used, and its style is replaced by bold. The new Font
	 * belongs to this provider.
	 */
	private void makeBold()
	{
		FontData data = null;
    if (OSUtils.isMac())
    {
      data = getTable().getTable().getFont().getFontData()[0];
    }
    else
    {
      data = getTable().getTable().getDisplay().getSystemFont().getFontData()[0];
    }
		data.setStyle(SWT.BOLD);
		bold = new Font(getTable().getTable().getDisplay(), data);
	}
}
