package com.ibm.workplace.noteswc.util;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;
import com.ibm.workplace.notes.cahandler.CAInfo;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.views.NotesGroupingInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Singleton that keeps grouping info per id, window references and CA info. Grouping info is
 * guarded by GROUPINGINFO_MUTEX, and the CA setters by the instance lock.
 */
public class GroupingInfoUtil
{
	private static Hashtable _groupingInfoMap;
	
	private static Hashtable _windowRefMap;// For storing references windows
	
	private static Hashtable<String, CAInfo> _caInfoMap;// For storing CA (de, URL, pageID mapping) //$NON-NLS-N$
	
	private static String windowNavigation;
	
	private static GroupingInfoUtil _instance = null;
	
	//NWC Grouping Info Object Mutex
	//For a given ID and a window there will be at least one GroupingInfoObject and hence allowing multiple threads to access GroupingInfoUtil 
	//may lead to corruption of information for ID'S mapped to MULTIPLE GroupingInfoObjects
	private static final Object GROUPINGINFO_MUTEX = new Object();
	
	public static final String NEW_WINDOW_PERSONALITY = "com.ibm.rcp.platform.internal.launchInNewWindowpersonality"; //$NON-NLS-1$
	
	public synchronized static GroupingInfoUtil getInstance()
	{
		if (_instance == null)
		{
			_instance = new GroupingInfoUtil();
		}
		return _instance;
	}
	
	/**
	 * The constructor resets the static maps, so any instance created besides getInstance wipes
	 * all stored state.
	 */
	public GroupingInfoUtil()
	{
		_groupingInfoMap = new Hashtable();
		_windowRefMap = new Hashtable();
		_caInfoMap = new Hashtable<String, CAInfo>();
	}
	
	
	public static final String NOTESGROUPINFO_CLASS = NotesGroupingInfo.class.getName();	

	/**
	 * Returns the open mode value based on the ibm rcp platform preferences 
	 */
	public int getOpenMode()
	{
		synchronized(GROUPINGINFO_MUTEX)
		{
			int openMode = 0;
			
			// With no preference node the mode stays 0. With a node, NEW_WINDOW gives 3,
			// GROUPED_TAB gives 2, and anything else, including the NEW_TAB default, gives 1.
			ManagedSettingsScope mss = new ManagedSettingsScope();
			IEclipsePreferences prefs = mss.getNode("com.ibm.rcp.ui"); //$NON-NLS-1$ 
			
			if (prefs != null)
			{
				windowNavigation = prefs.get("CURRENT_WINDOW_NAVIGATION_PREFERENCE", "NEW_TAB");  //$NON-NLS-N$//$NON-NLS-N$
				
				if (windowNavigation.equals("NEW_WINDOW")) //$NON-NLS-1$
					openMode = 3;
				else if (windowNavigation.equals("GROUPED_TAB")) //$NON-NLS-1$
					openMode = 2;
				else
					openMode = 1;
			}
			return openMode;
		}
	}
	
	/**
	 * Hints 1 and 3 give 3 when a new window is wanted; otherwise hint 1 gives 1 and hint 3 gives
	 * 0. Hints 2, 4, 5 and 6 give 1, and unknown hints give 0.
	 */
	public int getRelevantMode(int focalPointHint, boolean navToNewWindow)
	{
		synchronized(GROUPINGINFO_MUTEX)
		{
			int openMode = 0;			
			switch(focalPointHint)
			{
				case 1:
					if (navToNewWindow)
						openMode = 3;
					else
						openMode = 1;
					break;
				case 2:
					openMode = 1;
					break;
				case 3:
					if (navToNewWindow)
						openMode = 3;
					else			
						openMode = 0;
					break;
				case 4:
					openMode = 1;
					break;
				case 5:
					openMode = 1;
					break;
				case 6:
					openMode = 1;
					break;
				default:
					openMode = 0;
					break;
			}
			
			return openMode;
		}
	}
	
	
	/**
	 * Returns the SwitcherGroupInfo object for the given focal point hint. 
	 */
	public SwitcherGroupInfo getRelevantGroupInfo(int focalPointHint)
	{
		synchronized(GROUPINGINFO_MUTEX)
		{
			// A new groupInfo is created on every call, so that callers never
			// share and modify the same instance.
			SwitcherGroupInfo groupInfo = new SwitcherGroupInfo();
			int groupStyle = 0;		
			
			// Hints 1 and 2 map to style 2, hints 4 to 6 to style 4, and 3 or unknown hints to
			// style 0.
			switch(focalPointHint)
			{
				case 1:
					groupStyle = 2;
					break;
				case 2:
					groupStyle = 2;
					break;
				case 3:
					groupStyle = 0;
					break;
				case 4:
					groupStyle = 4;
					break;
				case 5:
					groupStyle = 4;
					break;
				case 6:
					groupStyle = 4;
					break;
				default:
					groupStyle = 0;
					break;
			}
			groupInfo.setGroupStyle(groupStyle);
			return groupInfo;
		}
	}//getRelevantGroupInfo Ends Here
	
	/**
	 *  Stores the grouping info of the given id for the given window,
	 *  or increments its page count if already stored.
	 */
	public void storeGroupingInfo(String id, IPerspectiveDescriptor perspectiveDesc, IWorkbenchWindow window)
	{
		if ( id == null )
			return;
		synchronized(GROUPINGINFO_MUTEX)
		{
			// A map value is either a single NotesGroupingInfo, for one window, or an ArrayList of
			// them once a second window stores the same id.
			Object info = _groupingInfoMap.get(id);
			boolean createNewListEntry = false; // Indicates whether a new entry in the list is to be created
			boolean createNewGroupInfo = false; // Indicates whether a new NotesGroupingInfo object to be created
			ArrayList list = null;
			if (info != null)
			{
				if( !NotesGroupingInfo.class.getName().equals(info.getClass().getName()) )
				{
					// Need to cast the Object to "ArrayList"
					createNewListEntry = true;
					list = (ArrayList)info;
					for(Iterator iter=list.iterator(); iter.hasNext(); )
					{
						NotesGroupingInfo notesGroupingInfo = (NotesGroupingInfo)iter.next();
						if (window != null && window == notesGroupingInfo.getWindow() )
						{
							notesGroupingInfo.modifyPageCount(1);
							createNewListEntry = false;
							break;
						}
					}
				}
				else
				{
					// Need to cast the Object to "NotesGroupingInfo"
					NotesGroupingInfo notesGroupingInfo = (NotesGroupingInfo)info;
					// A null window never matches, so each store with a null window adds another
					// entry instead of counting a page.
					if ( window != null && window == notesGroupingInfo.getWindow() )
					{
						notesGroupingInfo.modifyPageCount(1);
					}
					else
					{
						list = new ArrayList(2);
						list.add(notesGroupingInfo);
						createNewListEntry = true;
					}
				}
			}
			else
			{
				// No entry for this id, so create a new NotesGroupingInfo for this id
				createNewGroupInfo = true;
			}
			// BEGIN: Setup a new notesGroupingInfo and add it to the list
			if ( createNewListEntry || createNewGroupInfo)
			{
				NotesGroupingInfo notesGroupingInfo = new NotesGroupingInfo();
				notesGroupingInfo.setPerspectiveDescriptor(perspectiveDesc);
				notesGroupingInfo.setWindow(window);
				if ( createNewListEntry )
				{
					list.add(notesGroupingInfo);
					_groupingInfoMap.put(id, list);
				}
				else
					_groupingInfoMap.put(id, notesGroupingInfo);
			}
		}
	}
	
	
	/*
	 *  Returns the stored grouping info (single object or list) of the given id
	 */
	public Object getGroupingInfo(String id)
	{
		if ( id == null)
			return null;
		synchronized(GROUPINGINFO_MUTEX)
		{
			return _groupingInfoMap.get(id);
		}
	}
	
	
	/*
	 * Returns the grouping info of the given id for the given window
	 */
	public Object getGroupingInfo(String id, IWorkbenchWindow window)
	{
		if ( id == null)
			return null;
		synchronized(GROUPINGINFO_MUTEX)
		{
			// In the list case, if no window matches, null is returned.
			Object info = _groupingInfoMap.get(id);
			NotesGroupingInfo notesGroupingInfo = null;
			if ( info != null)
			{
				if( !NotesGroupingInfo.class.getName().equals(info.getClass().getName()) )
				{
					ArrayList list = (ArrayList)info;
					for(Iterator iter=list.iterator(); iter.hasNext(); )
					{
						NotesGroupingInfo candidate = (NotesGroupingInfo)iter.next();
						if (window != null && window == candidate.getWindow() )
						{
							notesGroupingInfo = candidate;
							break;
						}
					}
				}
				else
				{
					if (window != null && window == ((NotesGroupingInfo)info).getWindow() )
						notesGroupingInfo = (NotesGroupingInfo)info;
				}
			}
			return notesGroupingInfo;
		}
	}
	
	
	/**
	 * Decrements the page count of the grouping info of the given key and window,
	 * removing it once its last page is cleared.
	 */	
	public void clearGroupingInfo(String key, IWorkbenchWindow window)
	{
		synchronized(GROUPINGINFO_MUTEX)
		{
			
			if ( key != null )
			{
				Object info = _groupingInfoMap.get(key);
				if (info == null)
				{
					// Nothing stored for this key
					return;
				}
				if( info != null)
				{
					// A list entry is removed once its last page is cleared. When it is the only
					// element left, the whole key is removed instead, and the list never drops
					// back to a single object.
					if( !NotesGroupingInfo.class.getName().equals(info.getClass().getName()) )
					{
						ArrayList list = (ArrayList)info;
						int size = list.size();
						NotesGroupingInfo notesGroupingInfo = null;
						for(Iterator iter=list.iterator(); iter.hasNext(); )
						{
							notesGroupingInfo = (NotesGroupingInfo)iter.next();
							if (window != null && window == notesGroupingInfo.getWindow() )
							{
								boolean clear = clearNotesGroupingInfo(null, notesGroupingInfo);
								if( clear )
								{
									if(size == 1)
										_groupingInfoMap.remove(key);
									else
										list.remove(notesGroupingInfo);
								}
								break;
							}
						}// for Loop ends here
					}
					else
						clearNotesGroupingInfo(key, (NotesGroupingInfo)info);
				}
			}
		}
	}
	
	
	/**
	 * This function is called from clearGroupingInfo(String, IWorkbenchWindow)  
	 * 
	 */
	private boolean clearNotesGroupingInfo(Object key, NotesGroupingInfo notesGroupingInfo)
	{
		// A count of 1 means this was the last page. With a null key the caller removes the entry,
		// which avoids a second removal.
		boolean clear = false;
		int count = notesGroupingInfo.getPageCount();
		if (count == 1)
		{
			if (key != null)// This check to avoid duplicate removal
				_groupingInfoMap.remove(key);
			clear = true;
		} 
		else
		{
			notesGroupingInfo.modifyPageCount(-1);
		}
		return clear;
	}
	
	
	public void setReferenceWindow(String windowRef, IWorkbenchWindow window)
	{
		_windowRefMap.put(windowRef, window);
	}
	
	
	public IWorkbenchWindow getReferenceWindow(String windowRefId)
	{
		IWorkbenchWindow workbenchWindow = (IWorkbenchWindow)_windowRefMap.get(windowRefId);		
		return workbenchWindow;
	}
	
	
	/**
	 * Linear reverse lookup by identity; returns the first key found if one window holds several
	 * references.
	 */
	public String getWndRefID(IWorkbenchWindow wnd){

		Set set = _windowRefMap.keySet();
		Iterator iter = set.iterator();
		Object key=null, value=null;
		while(iter.hasNext()){			
			key = iter.next();
			value = _windowRefMap.get(key);
			if(wnd == value)
				return (String)key;
		}

		return null;	
	}
	
	
	public IWorkbenchWindow getReferenceWindow(NotesViewContext context)
	{
		// Primary locations other than 0, 1 and 3 always use the primary window.
		if ( 	3 != context.getPrimaryLocation() && 
				1 != context.getPrimaryLocation() &&
				context.getPrimaryLocation() != 0
		)
		{
			return NoteswcPluginUtil.getPrimaryWindow();
		}
		
		String windowRef = context.getWindowReference();
		if ( windowRef == null)
		{			
			// Without a reference, non-Mac platforms choose the designer window only for client
			// type DESIGNER; Mac uses the active tabbed window.
			if(!NoteswcPluginUtil._isMacPlatform){
				String clientType = context.getClientType();
				if ( (clientType == null) || "".equalsIgnoreCase(clientType) || !"DESIGNER".equalsIgnoreCase(clientType)){
					return NoteswcPluginUtil.getPrimaryWindow();
				}
				return NoteswcPluginUtil.getDesignerWindow();
			}
			
			return NoteswcPluginUtil.getActiveTabbedWindow();
		}
		
		Object obj = _windowRefMap.get(windowRef);
		// Unknown reference: look for an open window that has the page's perspective open
		if(obj == null){
			String perspectiveID = context.getPageId();
			if(perspectiveID != null){
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				for(int i = 0; i < windows.length; i++){
					if(windows[i] != null){							
						IWorkbenchPage activePage = windows[i].getActivePage();
						if(activePage != null){
							IPerspectiveDescriptor[] pDescs = activePage.getOpenPerspectives();
							for(int j = 0; j < pDescs.length;j++){
								if (pDescs[j] != null && perspectiveID.equals(pDescs[j].getId())) {										
									if(windowRef != null){
										// Caches the match so later lookups by this reference find
										// the window directly.
										_windowRefMap.put(windowRef, windows[i]);//windowref->window added here to reuse the window again.
									}
									return windows[i];
								}
							}
						}	
					}					
				}
				
			}
			
		}		
		// if we cannot find the window by name, use the active tabbed window
		if ( obj == null)
		{
			return NoteswcPluginUtil.getActiveTabbedWindow();
		}
		return (IWorkbenchWindow)obj;
		
	}
	
	
	
	public void clearWindowReference(IWorkbenchWindow window)
	{
		// Removes only the first reference to the window, even if it holds several.
		Set set = _windowRefMap.keySet();
		Iterator iter = set.iterator();
		Object key=null, value=null;
		while(iter.hasNext())
		{
			key = iter.next();
			value = _windowRefMap.get(key);
			if ( window == value)
			{
				_windowRefMap.remove(key);
				break;
			}
		}
	}
	
	
	synchronized public void setCAInfo(String pageId, CAInfo caInfo)
	{
		_caInfoMap.put(pageId, caInfo);
	}	
	
	
	public CAInfo getCAInfo(String pageId)
	{
		return _caInfoMap.get(pageId);
	}
	
	
	synchronized public void updateDesktopEntry(String pageId, String desktopEntry)
	{
		CAInfo caInfo = _caInfoMap.get(pageId);
		if ( caInfo != null)
			caInfo.setDesktopEntry(desktopEntry);
	}
	
	
	synchronized public CAInfo removeCAInfo(String pageId)
	{
		return _caInfoMap.remove(pageId);
	}
	
	
	public CAInfo[] hasDesktopEntry( String desktopEntry)
	{
		ArrayList<CAInfo> caInfoList = new ArrayList<CAInfo>();
		if (desktopEntry != null)
		{
			Enumeration<String> e = _caInfoMap.keys();
			CAInfo caInfo = null;
			while(e.hasMoreElements())
			{
				String pageID = e.nextElement();
				// Calls getCAInfo without the instance lock, so a concurrent removal could leave
				// caInfo null here.
				caInfo = getCAInfo(pageID);
				
				if (desktopEntry.equals(caInfo.getDesktopEntry()))
					caInfoList.add(caInfo);
			}	
		}
		// Returns null rather than an empty array when nothing matches or the entry is null.
		if ( caInfoList.size() != 0)
		{
			CAInfo caInfoArr[] = caInfoList.toArray(new CAInfo[caInfoList.size()]);
			caInfoList.clear();
			caInfoList = null;
			return caInfoArr;
		} 
		else
		{
			return null;
		}
		
	}
		
	
	
}
