/*
 * Static helpers for the menu system: SWT menu item creation at a given position, lookups in two
 * menu-table resource bundles, and parsing of their comma-separated entries into cached
 * TopItemInfo and ChildItemInfo records. Alongside these are a teardown for trees of NotesMenuItem
 * contributions and small string-to-number conversions. The bundles are loaded once in the static
 * initializer, and getResourceString returns the key itself when nothing is found, which the
 * lookup methods use to detect a missing entry. Bundles, caches and the dummy item are static
 * state shared by all callers.
 */
package com.ibm.workplace.noteswc.menus;

import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Some helper methods for menu system
 * 
 */
public class NotesMenusUtil {

    private static ResourceBundle s_bundle1 = null;    
    private static ResourceBundle s_bundle2 = null;    
    private static org.eclipse.jface.action.IContributionItem s_dummyItem = null;  
    
    static {
    	// If loading throws, the error is logged and any bundle not yet loaded stays null; lookups
    	// against a null bundle return their key unchanged.
    	try {
    		s_bundle1 = ResourceBundle.getBundle("com.ibm.workplace.noteswc.menus.notesmenutable");    		
    		s_bundle2 = ResourceBundle.getBundle("com.ibm.workplace.noteswc.menus.ddemenutable");    		
    	} catch (Exception ex) {
    		// this is for NotesWcLogger
            if (NotesWcLogger.get().isLoggable(Level.SEVERE)) {
                LogRecord lr = new LogRecord(Level.SEVERE, "err.loading.menutable.resource.bundle"); //$NON-NLS-1$
                lr.setLoggerName(NotesWcLogger.get().getName());
                lr.setResourceBundle(NotesWcLogger.get().getResourceBundle());
                lr.setResourceBundleName(NotesWcLogger.get().getResourceBundleName());
                lr.setParameters(new Object[] {});
                lr.setThrown(ex);
                NotesWcLogger.get().log(lr);
    		}
    	}
    }
    
    /**
     * Index -1 appends to the end of menu; any other index inserts at that position, and an
     * exception from that constructor is only logged at FINEST.
     */
    private static MenuItem createMenuItem(Menu menu, int style, String label, int index)
    {
    	MenuItem item = null;
    	switch (index)
    	{
    	case -1:
    		item = new MenuItem(menu, style);
    		break;
    	default:
    		try
    		{
    			item = new MenuItem(menu, style, index);
    			break;
    		}
    		catch (Exception ex)
    		{
    		    if (NotesWcLogger.get().isLoggable(Level.FINEST)) { //$NON-NLS-1$
    		        NotesWcLogger.get().finest("NotesMenusUtil::createMenuItem: Exception in MenuItem creation: " + ex.getMessage()); //$NON-NLS-1$
    		    }
    			break;
    		}
    	}
    	
    	// SWT's setText rejects null, so a missing label becomes an empty string.
    	if(label == null) {
    		label = "";
    	}
    	item.setText(label);
    	return item;
    }

    /**
     * Each create method only chooses the SWT style; the label and index rules of createMenuItem
     * apply to all of them.
     */
    public static MenuItem createSeparator(Menu menu, String label, int index)
    {
    	return createMenuItem(menu, SWT.SEPARATOR, label, index);      
    }
    
    public static MenuItem createCheckedItem(Menu menu, String label, int index)
    {
    	return createMenuItem(menu, SWT.CHECK, label, index);      
    }
    
    public static MenuItem createCascadeItem(Menu menu, String label, int index)
    {
    	return createMenuItem(menu, SWT.CASCADE, label, index);      
    }
    
    public static MenuItem createSimpleItem(Menu menu, String label, int index)
    {
    	return createMenuItem(menu, SWT.NULL, label, index);      
    }
  
    public static MenuItem createPushItem(Menu menu, String label, int index)
    {
    	return createMenuItem(menu, SWT.PUSH, label, index);      
    }

    public static MenuItem createRadioItem(Menu menu, String label, int index)
    {
    	return createMenuItem(menu, SWT.RADIO, label, index);      
    }
   
    /**
     * num 1 reads notesmenutable and 2 reads ddemenutable; any other num, an unloaded bundle or a
     * missing key returns key itself, so callers treat a result equal to their argument as not
     * found.
     */
    public static String getResourceString(String key, int num) 
    {
    	try {
    		if (num == 1) {
    			return (s_bundle1 != null)?s_bundle1.getString(key):key;
    		}  else if(num == 2) {
    			return (s_bundle2 != null)?s_bundle2.getString(key):key;
    		}
    		else {
    			return key;
    		}
        } catch (MissingResourceException e) {    		
            return key;
        }    	
    }
    
    /**
     * Builds one shared contribution item with a no-op action and a single-space label; returning
     * the same instance each time lets any manager given it remove it through manager.remove.
     */
    public static org.eclipse.jface.action.IContributionItem getDummyAction() {
    	if(s_dummyItem == null) {
    		Action action = new Action() {
    			public void run() {
    					   			
    			}
    		};
    		
    		action.setText(" ");  
    		action.setId("notesDummyAction");
    		s_dummyItem = new ActionContributionItem(action);
    	}
    	
    	return s_dummyItem;
    }
    
    /**
     * Clear the NotesMenuItem list.
     */
    public static void clearNotesMenuItemList(List menuItemList, IMenuManager manager) {
        NotesMenuItem item = null;
        // Recursive: a leaf with a contribution item is detached and disposed, an item with a
        // submenu first clears its children against its child manager, and merged items stay in
        // their managers. Leaves without a contribution item are skipped.
        for (int i = 0; i < menuItemList.size(); i++) {
            item = (NotesMenuItem) menuItemList.get(i);
            if (item.getMenuItem() != null && !item.hasSubMenu()) {            	
            	// Do not attempt to remove merged contribution items since they are not in the manager list
            	// Dispose if retarget action since we need to unhook the action
            	// Remove from manager list otherwise. TS modifies the list based on additions.
            	// Dispose is needed for proxy since it reparents children that exist elsewhere (TS)
            	if (! item.isMerged()) {

            		if(item.getMenuItem() instanceof NotesActionContributionItem) {
            			NotesActionContributionItem contItem = (NotesActionContributionItem)item.getMenuItem();
            			if(contItem.getAction() instanceof RetargetAction) {
            				((RetargetAction)contItem.getAction()).dispose();
            			}
            		}
            		manager.remove(item.getMenuItem());
            		manager.remove(NotesMenusUtil.getDummyAction());
                	item.getMenuItem().dispose();
                	item.setMenuItem(null);
            	}
            } else if (item.hasSubMenu()) {                
                List subMenuItemList = item.getSubMenuItemsAsList();
                // Children are cleared against the child manager before that manager is disposed
                // further down.
                clearNotesMenuItemList(subMenuItemList, item.getChildMenu());                
                // The listener and the dummy are detached from the child manager even for merged
                // items.
                IMenuListener listener = item.getMenuListener();
                if(item.getChildMenu() != null) {
                	if(listener != null) {
                		item.getChildMenu().removeMenuListener(listener);
                	}
                	item.getChildMenu().remove(NotesMenusUtil.getDummyAction());
                }
                
                // Do not attempt to remove merged contribution items since they are not in the manager list
            	// Dispose is needed if item has been added to some other manager (ie proxy) 
            	// (eg. TS) then remove will not delete it completely from top menu list
                // DC of menu deals with errors - so no need to check for this SWT exception
                if (! item.isMerged()) {                	
                	manager.remove(NotesMenusUtil.getDummyAction());
                	manager.remove(item.getMenuItem());
                	
                	item.getMenuItem().dispose();
                	item.setMenuItem(null);
                	                	
                	if(item.getChildMenu() != null) {
                		item.getChildMenu().update(true);
                		item.getChildMenu().dispose();
                    	item.setChildMenu(null);
                	} else {
                		if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                            NotesWcLogger.get().log(Level.FINE, "The unlikely null value encountered for item: " + item); //$NON-NLS-1$
                		}
                	}
                }
            }
        }
        
        // Every entry is dropped here, merged ones included, so the caller's list ends empty.
        menuItemList.clear();
    }

    /**
     * Parses the comma separated string and converts them to Integers
     *
     * @param seedStr comma separated string containing the ids
     * @return int array of the items
     */ 
    public static int[] getIntArrayFromString(String seedStr) {
        // Null or blank input gives null. StringTokenizer skips empty fields, so "3,,7" gives [3,
        // 7], while " 7" fails Integer.parseInt and makes the whole result null.
        if (isEmpty(seedStr)) {
            return null;
        } 	
        
        StringTokenizer tokenizer = new StringTokenizer(seedStr, ","); //$NON-NLS-1$
        int[] intArray = new int[tokenizer.countTokens()];
        int counter = 0;
        
        while(tokenizer.hasMoreTokens()){
            try {
                intArray[counter++] = Integer.parseInt(tokenizer.nextToken());
            } catch (NumberFormatException e) {
                // a non-numeric token makes the whole string invalid,
                // therefore - return null if there is an exception 
                return null;
            }
        }

        return intArray;
    }
    
    /**
     * Parses through the List and coverts the elements to integers 
     *
     * @param inList List of NotesMenuItem or Integer
     * @return int array of the items in the List 
     */
    public static int[] getIntegerArray(List inList){
        // Null or empty lists give null. Integer elements give their value, NotesMenuItem elements
        // their item index, and any other element leaves 0, e.g. [5, item with index 2] gives [5,
        // 2].
        int[] intArray = null;

        if ( inList != null) {
            if (inList.size() > 0 ){
                intArray = new int[inList.size()] ;
                for ( int i = 0; i< inList.size(); i++ ){
                    Object obj = inList.get(i);
                    if ( obj instanceof Integer ){
                        Integer intObj = (Integer)obj;
                        intArray[i] = intObj.intValue();
                    } else  if ( obj instanceof NotesMenuItem ){
                        NotesMenuItem item =(NotesMenuItem)obj;
                        intArray[i] = item.getItemIndex();
                    }
                }
            }
        }
        return intArray ;       	
    }
    
    /**
     * @param value String input.
     * @return boolean true if value = 0 or "0", else false.
     */
    public static boolean getBooleanValue(String value)
    {
        if(isEmpty(value)) {
            return false;
        }

        // Only "0" after trimming gives true: "0" and " 0 " are true, while "1" and "true" are
        // false.
        value = value.trim() ;

        if(value.compareTo("0") == 0) { //$NON-NLS-1$
            return true;
        } 

        return false;
    }
    
    /**
     * @param value String input.
     * @return int -1 if value is non-numeric else its integer value.
     */
    public static int getIntValue(String value) { 
        if(isEmpty(value)) {
            return -1;
        }

        // " 12 " gives 12; blank or non-numeric input gives -1, which cannot be told apart from a
        // real "-1".
        value = value.trim() ;

        try {
            int num = Integer.parseInt(value);
            return num;
        } catch(NumberFormatException  e) {
            return -1;
        }
    }

	/**
     * Check for NullPointer and empty.
     *
     * @param value
     * @return 'true' if header is empty else 'false'
     */
    public static boolean isEmpty(String value) {
        if (value == null || value.trim().equals("")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Parsed top-menu entry; bFound stays false when the bundle has no entry for the id.
     */
    public static class TopItemInfo {
    	public boolean bFound = false;
    	public boolean bMerge = false;
    	public boolean bHide = false;
    	public String id = null;
    	public String lastItem = null;
    }

    /**
     * Bundle number maps to a cache keyed by lowercased id; failed parses are stored as NULL_TOP
     * so they are not parsed again, and getTopItemInfo turns that into null.
     */
    private static HashMap topItemMap = new HashMap();
    private static TopItemInfo NULL_TOP = new TopItemInfo();

    public static TopItemInfo getTopItemInfo(String menuIdStr, int rsrcBundle) {

    	HashMap map = (HashMap)topItemMap.get(new Integer(rsrcBundle));
    	if (map == null) {
    		map = new HashMap();
    		topItemMap.put(new Integer(rsrcBundle), map);
    	}

    	// The key is lowercased but the bundle is read with the id as given, so ids differing only
    	// in case share whichever result was cached first.
    	String key = menuIdStr.toLowerCase();
    	TopItemInfo info = (TopItemInfo)map.get(key);
   		if (info == null) {
    		info = lookupTopItemInfo(menuIdStr, rsrcBundle);
    		map.put(key, info);
    	}
   		
   		if (info == NULL_TOP) {
   			return null;
   		}
   		else {
   			return info;
   		}
   }
    
   private static TopItemInfo lookupTopItemInfo(String menuIdStr, int rsrcBundle) {
    	TopItemInfo info = new TopItemInfo();
	    
	    String value = getResourceString(menuIdStr, rsrcBundle);
	    info.id = value;
	    // A result equal to the id means no entry: the info keeps bFound false with id set to the
	    // id itself, and is cached like any other.
	    if(menuIdStr.equals(value))
	    	return info;
	    info.bFound = true;

	    StringTokenizer st = new StringTokenizer(value,",");
        // An entry needs exactly eight tokens, else the caller gets null; StringTokenizer skips
        // empty fields, so "a,,b" counts two.
        if(!(st.countTokens()==8))
        	return NULL_TOP;

        st.nextToken(); // Notes Menu Id
        info.bMerge = getBooleanValue(st.nextToken());
        info.bHide = getBooleanValue(st.nextToken());
        
        // The trimmed fourth token may carry a second part after &: x,0,1,abc&def,a,b,c,d gives
        // bMerge true, bHide false, id abc and lastItem def. Without &, lastItem stays null. The
        // last four tokens are not read.
        String value2 = null;
        value = st.nextToken().trim();
        int afterIndex = value.indexOf("&");
        if (afterIndex != -1) {
        	value2 = value.substring(afterIndex+1);
        	value = value.substring(0,afterIndex);
        }
        info.id = value;
        info.lastItem = value2;
        
        return info;
    }
 
    public static class ChildItemInfo {
    	public boolean bFound = false;
    	public String id = null;
    	public String topMenu1 = null;
    	public String topMenu2 = null;
    	public boolean bMerge = false;
    	public boolean bHide = false;
    	public boolean bReplace = false;
    	public boolean bPrefix = false;
    	public boolean bRetarget = false;
    	public boolean bBefore = false;
    }

    /**
     * Same two-level cache as topItemMap, with NULL_ITEM marking entries that failed to parse.
     */
    private static HashMap childItemMap = new HashMap();
    private static ChildItemInfo NULL_ITEM = new ChildItemInfo();

    public static ChildItemInfo getChildItemInfo(String itemId, int rsrcBundle) {

    	HashMap map = (HashMap)childItemMap.get(new Integer(rsrcBundle));
    	if (map == null) {
    		map = new HashMap();
    		childItemMap.put(new Integer(rsrcBundle), map);
    	}

    	String key = itemId.toLowerCase();
    	ChildItemInfo info = (ChildItemInfo)map.get(key);
   		if (info == null) {
    		info = lookupChildItemInfo(itemId, rsrcBundle);
    		map.put(key, info);
    	}
   		
   		if (info == NULL_ITEM) {
   			return null;
   		}
   		else {
   			return info;
   		}
   }
    
   private static ChildItemInfo lookupChildItemInfo(String itemId, int rsrcBundle) {
    	ChildItemInfo info = new ChildItemInfo();
	    
	    String value = getResourceString(itemId, rsrcBundle);
	    info.id = value;
	    if(itemId.equals(value))
	    	return info;
	    info.bFound = true;

	    StringTokenizer st = new StringTokenizer(value,",");
        if(!(st.countTokens()==8))
        	return NULL_ITEM;

        // Token order: id, merge, hide, top menus, replace, prefix, retarget, before. So
        // k,0,1,m|n,1,0,0,1 gives id k, bMerge true, bHide false, topMenu1 m, topMenu2 n, bReplace
        // false, bPrefix true, bRetarget true, bBefore false. The id token is kept untrimmed.
        itemId = st.nextToken(); // Notes Menu Id
        info.bMerge = getBooleanValue(st.nextToken());
        info.bHide = getBooleanValue(st.nextToken());
        value = st.nextToken().trim();
        info.bReplace = getBooleanValue(st.nextToken());
        info.bPrefix = getBooleanValue(st.nextToken());
        info.bRetarget = getBooleanValue(st.nextToken());
        info.bBefore = getBooleanValue(st.nextToken());

        String value2 = null;
        // Without |, the whole token becomes topMenu1 and topMenu2 stays null.
        int sepIndex = value.indexOf("|");
        if (sepIndex != -1) {
        	value2 = value.substring(sepIndex+1);
        	value = value.substring(0,sepIndex);
        }
        info.topMenu1 = value;
        info.topMenu2 = value2;
        info.id = itemId;
        
        return info;
    }
}
