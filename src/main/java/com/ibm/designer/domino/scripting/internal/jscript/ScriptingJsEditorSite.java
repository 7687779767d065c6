/*
 * Stands in as an IEditorSite for an embedded JavaScript editor, forwarding identity, key bindings
 * and services to a wrapped site. The wrapped site is given directly, taken from a scripting pane
 * controller's adapters, or looked up lazily from the active editor by getSite and then kept.
 * Window, page and shell always come from the active workbench window rather than from the wrapped
 * site. Service calls are forwarded only on platform major version 4 or later, or when that
 * version can't be read. Context menu registration does nothing, and a static part listener drops
 * the sites of closed parts from a shared action bar cache.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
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

public class ScriptingJsEditorSite implements IEditorSite{
	
	
	/**
	 * The wrapped site; it may start null and is filled in by getSite once an editor is active.
	 */
	private IEditorSite _innerSite;
	private ISelectionProvider _selectionProvider;
	
	private IKeyBindingService keyBindingService = null;
	
	private IWorkbenchPart workbenchPart = null;


	private IScriptingPaneUIController uiController = null;
	
	/**
	 * Shared by every instance and keyed by part site; partListener removes an entry when its part
	 * closes.
	 */
	private static Map actionBarsCache = new HashMap();

	/**
	 * Pairs the action bars handed out by getActionBars with the contributor that
	 * getActionBarContributor prefers.
	 */
	private class ActionBarsInfo {

		IActionBars localActionBars = null;
		
		IEditorActionBarContributor actionContributorJS = null;

	}
	private ScriptingJsEditorSite.ActionBarsInfo actionBarInfo = null;
	
	private IAdaptable adaptable;

	
	/**
	 * Returned by {@link #getEclipseVersion()} to indicate that an invalid version was found 
	 */
	private static final int INVALID_VERSION = -1;
	/**
	 * The eclipse version
	 * @see #getEclipseVersion()
	 */
	private int eclipseVer = INVALID_VERSION;
	/**
	 * Flag indicating whether or not {@link #eclipseVer} has been set.
	 * @see #getEclipseVersion()
	 */
	private boolean eclipseVerSet = false;

	
	public ScriptingJsEditorSite(
			IEditorSite site) {
		_innerSite = site;
	}

	public ScriptingJsEditorSite(
			IScriptingPaneUIController uiCtlr) {
		
		uiController  = uiCtlr;
		if(uiController!=null){
			// Both lookups go through the controller's adapters and either may come back null;
			// getKeyBindingService asks the controller again later if needed.
			_innerSite =(IEditorSite) uiController.getAdapter(IEditorSite.class);
			keyBindingService = (IKeyBindingService) uiController.getAdapter(IKeyBindingService.class);
		}
	}

	public void init() {
		// Reads the field directly, so no active-editor lookup happens here, and a null site gives
		// the contributor a null page.
		if(actionBarInfo != null && actionBarInfo.actionContributorJS != null)
		{
			actionBarInfo.actionContributorJS.init(actionBarInfo.localActionBars, this._innerSite == null ? null : this._innerSite.getPage());
		}
	}

	private IEditorSite getSite()
	{
		// The lookup from the active editor is retried on each call until it succeeds; after that
		// the found site is kept even if another editor becomes active.
		if(_innerSite == null)
		{
			IWorkbenchWindow window = LWPDScriptingPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			if( window != null && window.getActivePage()!= null &&
					 window.getActivePage().getActiveEditor() != null)
			{
				_innerSite = window.getActivePage()
						.getActiveEditor().getEditorSite();
			}
		}
		return _innerSite;
	}
	
	
	public IEditorActionBarContributor getActionBarContributor() {
		// A locally held contributor takes priority over the wrapped site's.
		if(actionBarInfo != null && actionBarInfo.actionContributorJS != null)
			return actionBarInfo.actionContributorJS;
		
		return this.getSite() == null ? null : this.getSite().getActionBarContributor();
	}

	
	public IActionBars getActionBars() {
		return actionBarInfo == null ? null : actionBarInfo.localActionBars;
	}
	
	public String getId() {
		// Without a site, the id and plugin id are empty strings rather than null.
		return getSite() != null ? getSite().getId() : "";//$NON-NLS-1$
	}

	public String getPluginId() {
		return getSite() != null ? getSite().getPluginId() : "";//$NON-NLS-1$
	}

	public String getRegisteredName() {
		return null;
	}

	/**
	 * All four registerContextMenu overloads are empty, so menus passed to this site are never
	 * registered.
	 */
	public void registerContextMenu(String menuId, MenuManager menuManager,
			ISelectionProvider selectionProvider) {
	}

	public void registerContextMenu(MenuManager menuManager,
			ISelectionProvider selectionProvider) {
	}

	public void registerContextMenu(MenuManager menuManager,
			ISelectionProvider selectionProvider, boolean includeEditorInput) {
	}

	public void registerContextMenu(String menuId, MenuManager menuManager,
			ISelectionProvider selectionProvider, boolean includeEditorInput) {
	}

	
	/**
	 * The part stored by setWorkbenchPart is reachable only through getWorkbenchPart and
	 * getAdapter, not here.
	 */
	public IWorkbenchPart getPart() {
		return null;
	}

	public void addAdaptable(IAdaptable adaptable){
		this.adaptable = adaptable;
	}
	
	/**
	 * Resolved services are cached and returned; otherwise the value comes from the site, or null
	 * without one.
	 */
	public IKeyBindingService getKeyBindingService() {
		// Lookup order is the cached value, the added adaptable, the UI controller, then the
		// wrapped site. The wrapped site's answer is fetched on each call rather than stored.
		if(keyBindingService!=null)
			return keyBindingService;
		if(adaptable!=null){
			keyBindingService =(IKeyBindingService) adaptable.getAdapter(IKeyBindingService.class);
		}
		if(keyBindingService==null&&uiController!=null){
			keyBindingService = (IKeyBindingService) uiController.getAdapter(IKeyBindingService.class);
		}
		
		if(keyBindingService!=null)
			return keyBindingService;
		return this.getSite() != null ? getSite().getKeyBindingService() : null ;
	}

	public IWorkbenchPage getPage() {
		// Uses the active window, not the wrapped site; null if no window is active.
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
		return LWPDScriptingPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		
	}

	public void setSelectionProvider(ISelectionProvider provider) {
		_selectionProvider = provider;		
	}

	public Object getAdapter(Class adapter) {
		// Only IWorkbenchPart is answered, with whatever setWorkbenchPart stored; every other type
		// gives null.
		if(adapter == IWorkbenchPart.class){
			return getWorkbenchPart();
		}
		
		return null;
	}
	
	public IWorkbenchPart getWorkbenchPart(){
		return workbenchPart;
	}

	public void setWorkbenchPart(IWorkbenchPart part){
		workbenchPart = part;
	}
	/**
	 * Returns this component's service locator with the given key, or
	 * <code>null</code>.
	 * 
	 * @see org.eclipse.ui.services.IServiceLocator
	 */
	public Object getService(Class key) {

		IEditorSite site = getSite();
		// A Bundle-Version of 4.2.0 yields 4 and forwards the call; 3.7.2 yields 3 and returns
		// null.
		if (site != null && ( getEclipseVersion() >= 4 || getEclipseVersion() == INVALID_VERSION ) )
			return site.getService(key);
		else
			return null;
	}

	/**
	 * Returns true if this component has a service of the given type.
	 * 
	 * @see org.eclipse.ui.services.IServiceLocator
	 */
	public boolean hasService(Class key) {
		
		IEditorSite site = getSite();
		if (site != null && ( getEclipseVersion() >= 4 || getEclipseVersion() == INVALID_VERSION ))
			return site.hasService(key);
		
		return false;
	}
	
	/**
	 * 
	 * @return whatever version of Eclipse is being used. Returns -1 on error 
	 */
	private int getEclipseVersion() {

		// The result is cached after the first attempt, failures included, so the bundle header is
		// read at most once per instance.
		if( eclipseVerSet == true )
			return eclipseVer;

		try {
			// Only the first character of the version is parsed as the major number. Any
			// exception, such as a missing bundle or a first character that isn't a digit, yields
			// INVALID_VERSION.
			String ver = (String)Platform.getBundle("org.eclipse.platform")
			.getHeaders().get("Bundle-Version");
			
			eclipseVer = Integer.parseInt(ver.substring(0, 1));
		}
		catch( Exception e ){
			eclipseVer = INVALID_VERSION;
		}
		eclipseVerSet = true;
		return eclipseVer;
	}
	
	/**
	 * Static and shared by every instance; only partClosed acts, removing the closed part's site
	 * from actionBarsCache.
	 */
	private static IPartListener partListener = new IPartListener() {
		
		public void partActivated(IWorkbenchPart part) {
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
			actionBarsCache.remove(part.getSite());
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
		
	};
}
