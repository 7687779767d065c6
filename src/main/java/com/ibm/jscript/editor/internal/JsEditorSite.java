/*
 * Stands in as the editor site for the embedded JavaScript editor, passing identity, key binding
 * and service queries to an inner editor site. The inner site is given at construction or, failing
 * that, taken lazily from the active editor of the active workbench window. Page, shell and window
 * always come from the active workbench window. Action bars and the action bar contributor come
 * from an ActionBarsInfo holder when one is set. Service lookups reach the inner site only on a
 * platform whose bundle major version is at least 4 or cannot be read, and that version is
 * computed once per site.
 */
package com.ibm.jscript.editor.internal;

import com.ibm.jscript.editor.JScriptEditorPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class JsEditorSite implements IEditorSite
{
  /**
   * Once set, the inner site is never replaced, even when the active editor changes later.
   */
  private IEditorSite _innerSite;
  private ISelectionProvider _selectionProvider;
  private IKeyBindingService keyBindingService = null;
  private static final int INVALID_VERSION = -1;
  /**
   * Cached major version of the platform bundle; INVALID_VERSION until computed or when it cannot
   * be read.
   */
  private int eclipseVer = INVALID_VERSION;
  /**
   * Separate flag so a failed lookup is cached too and not retried on each service call.
   */
  private boolean eclipseVerSet = false;
  
  
  /**
   * Pairs a set of local action bars with the contributor to be initialized against them.
   */
  private class ActionBarsInfo
  {  	
  	IActionBars localActionBars = null;
  	IEditorActionBarContributor actionContributorJS = null;
  	
  	ActionBarsInfo(){  
  	}
  }
  
  private ActionBarsInfo actionBarInfo = null;
  /*
   * Cache of action bars per site. The part listener removes the entry
   * that goes with an editor part when that part is closed.
   */
  private static Map actionBarsCache = new HashMap();
  /**
   * Removes the cache entry keyed by a closed part's site; the other part events are ignored.
   */
  private static IPartListener partListener = new IPartListener() {
	    public void partActivated(IWorkbenchPart part){}
	    public void partBroughtToTop(IWorkbenchPart part){}
		public void partClosed(IWorkbenchPart part) {
			actionBarsCache.remove(part.getSite());
		}
		public void partDeactivated(IWorkbenchPart part){}
		public void partOpened(IWorkbenchPart part){}  
  };
  /**
   * Constructor for JsEditorSite.
   */
  public JsEditorSite(){
  }

  public JsEditorSite(IEditorSite site) {
    super();
    _innerSite = site;
  }

  /*
   *   This method is called when the editor gains focus, because 
   *   JsEditorSite methods can be called before the editor is fully initialized
   */
  public void init(){
		// With no holder or no contributor this does nothing; the contributor receives the inner
		// site's page, or null when there is no inner site.
		if (actionBarInfo != null && actionBarInfo.actionContributorJS != null)
			actionBarInfo.actionContributorJS.init(actionBarInfo.localActionBars, (_innerSite==null)?null:_innerSite.getPage());
  }
  private IEditorSite getSite(){ 
	  IWorkbenchWindow window = JScriptEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
	  // The fallback applies only while no inner site is known and a window, page and active
	  // editor all exist.
	  if ((_innerSite == null) && (window != null) && (window.getActivePage() != null) && (window.getActivePage().getActiveEditor() != null)){
		 _innerSite = window.getActivePage().getActiveEditor().getEditorSite();
	  }
	  return _innerSite;
  }

  public IEditorActionBarContributor getActionBarContributor() {
	// The holder's contributor takes precedence; otherwise the inner site's contributor is
	// returned, or null when there is no site.
	if( (actionBarInfo != null) && (actionBarInfo.actionContributorJS != null) )
		return actionBarInfo.actionContributorJS;
	else return (getSite()==null)?null:getSite().getActionBarContributor();
  }

  public IActionBars getActionBars() {
	// Null unless an ActionBarsInfo holder is present.
	return (actionBarInfo==null)?null:actionBarInfo.localActionBars;
  }

  public String getId() {
    // Empty string rather than null when no site can be found; the plug-in id below follows the
    // same rule.
    return (getSite() != null) ? getSite().getId() : "";
  }

  public String getPluginId() {
    return (getSite() != null) ? getSite().getPluginId() : "";
  }

  public String getRegisteredName() {
    return null;
  }

  /**
   * Context menus are not registered through this site, so each registerContextMenu overload does
   * nothing.
   */
  public void registerContextMenu(
    String menuId,
    MenuManager menuManager,
    ISelectionProvider selectionProvider) {
  }
  public void registerContextMenu(
      MenuManager menuManager,
      ISelectionProvider selectionProvider) {
  }
  public void registerContextMenu(
      MenuManager menuManager,
      ISelectionProvider selectionProvider,
      boolean includeEditorInput) {
  }
  public void registerContextMenu(
      String menuId,
      MenuManager menuManager,
      ISelectionProvider selectionProvider,
      boolean includeEditorInput) {
  }
  public IWorkbenchPart getPart() {
    return null;
  }
  public IKeyBindingService getKeyBindingService()
  {
  	// The service is looked up once and cached, including the NullKeyBindingService fallback, so
  	// callers never get null.
  	if (keyBindingService != null)
  		return keyBindingService;
  		
    keyBindingService = (getSite() != null) ? getSite().getKeyBindingService() : null;
    if(keyBindingService == null)
    	keyBindingService = new NullKeyBindingService();
    return keyBindingService;
  }
  public IWorkbenchPage getPage() {
    // Resolves from the active workbench window, not from the inner site's page.
    IWorkbenchWindow window = getWorkbenchWindow();
    return (window == null) ? null : window.getActivePage();
  }

  public ISelectionProvider getSelectionProvider() {
    return _selectionProvider;
  }

  public Shell getShell() {
  	IWorkbenchWindow window = getWorkbenchWindow();
  	return (window == null) ? null : window.getShell();
  }

  public IWorkbenchWindow getWorkbenchWindow() {
	 return JScriptEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow(); 
    
  }
  public void setSelectionProvider(ISelectionProvider provider)
  {
    _selectionProvider = provider;
  }
  public Object getAdapter(Class adapter) {
    return null;
  }
	/**
	 * Delegates to the inner site only on Eclipse 4 or later, or when the
	 * version cannot be established; otherwise returns null.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPartSite#getService(java.lang.Class)
	 */
	public Object getService(Class key) {
		IEditorSite site = getSite();
		// Example: a Bundle-Version of 4.7.0 gives 4, so the inner site answers; a major version
		// of 3 gives null.
		if (site != null && 
				((getEclipseVersion() >= 4) || (getEclipseVersion() == INVALID_VERSION)) )
			return site.getService(key);
		else
			return null;
	}

	/**
	 * Delegates to the inner site only on Eclipse 4 or later, or when the
	 * version cannot be established; otherwise returns false.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPartSite#hasService(java.lang.Class)
	 */
	public boolean hasService(Class key) {
		IEditorSite site = getSite();
		// Same version rule as getService; false when no inner site is found.
		if (site != null &&
				((getEclipseVersion() >= 4) || (getEclipseVersion() == INVALID_VERSION)) )
			return site.hasService(key);	
		else
			return false;
	}

	/**
	 * @return Returns the detected eclipse version by checking the bundle version.
	 * Returns INVALID_VERSION if the version cannot be established.
	 */
	private int getEclipseVersion()
	{
		if (eclipseVerSet)
			return eclipseVer;
		
		try {
			// The major version is the first character of the Bundle-Version header, so 4.7.0
			// gives 4; a missing bundle or header throws, and the catch records INVALID_VERSION.
			eclipseVer =  Integer.parseInt(((String) Platform.getBundle("org.eclipse.platform").getHeaders().get("Bundle-Version")).substring(0,1));
		}
		catch( Exception e) {
			eclipseVer = INVALID_VERSION;
		}
		eclipseVerSet = true;
		return eclipseVer;
	}
}
