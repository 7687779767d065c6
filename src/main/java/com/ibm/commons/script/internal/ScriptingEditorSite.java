/*
 * Provides an IEditorSite for an editor embedded in another part. It is built either around a
 * given editor site or around an IAdaptable that supplies action bars, an editor site and a key
 * binding service. Id, plugin id, services and the fallback action bar contributor come from an
 * inner editor site. That site is found lazily: first the active editor's site in the cached
 * window, then the adaptable's IEditorSite. Page and shell come from the cached window, not from
 * the inner site. Selection provider, workbench part and key binding service are held locally, and
 * disposeSite clears every held reference.
 */
package com.ibm.commons.script.internal;

import com.ibm.commons.script.Activator;
import com.ibm.commons.script.ResourceHandler;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ScriptingEditorSite implements IEditorSite {

	/**
	 * Resolved lazily by getSite and cleared by setWorkbenchPart(null) and disposeSite, so a later
	 * lookup searches again.
	 */
	private IEditorSite          _innerSite;
	private ISelectionProvider  _selectionProvider;
	private IKeyBindingService keyBindingService=null;
	private IWorkbenchPart workbenchPart=null;
	private IWorkbenchWindow window=null;
	private class ActionBarsInfo {
		IActionBars                       localActionBars = null;
		IEditorActionBarContributor		  actionContributorJS=null;
	}
	private ActionBarsInfo actionBarInfo=null;
	private IAdaptable adaptable;
	/**
	 * Marks an unknown platform version; getService and hasService treat it like version 4 or
	 * later and still delegate.
	 */
	private static final int INVALID_VERSION = -1;
	private int eclipseVer = INVALID_VERSION;
	/**
	 * Tracks caching apart from eclipseVer, because a failed lookup also stores INVALID_VERSION
	 * and must not be retried.
	 */
	private boolean eclipseVerSet = false;
	
	public ScriptingEditorSite(IEditorSite site) {
		_innerSite=site;
	}
	
	public ScriptingEditorSite(IAdaptable adaptable) {
	    this.adaptable=adaptable;
	    if(this.adaptable!=null) {
	    	//-----------------------------------------
    		//  Initialize ActionBars for LocalSite
    		//-----------------------------------------
	    	actionBarInfo = new ActionBarsInfo();
    		// Action bars come from the adaptable first; only when it has none is its IEditorSite
    		// adapted and that site's bars used.
    		actionBarInfo.localActionBars = (IActionBars)this.adaptable.getAdapter(IActionBars.class);
    		if(actionBarInfo.localActionBars==null) {
    			if(_innerSite==null) {
    				_innerSite=(IEditorSite)this.adaptable.getAdapter(IEditorSite.class);
    			}	    		
    			if(_innerSite!=null) {
    				actionBarInfo.localActionBars = _innerSite.getActionBars();
    			}
    		}
    		// Fixes the workbench window that was active at construction for all later page and
    		// shell lookups.
    		getWorkbenchWindow();
    	}
	}	
	
	/** Must be called after the site is created */
	public void init() {
		if(actionBarInfo!=null) {
			//-----------------------------------------------------------------------
			//  Initialize LocalSite ActionContributor with localActionBars and page
			//-----------------------------------------------------------------------
			if ( (actionBarInfo.actionContributorJS!=null) ) {
				actionBarInfo.actionContributorJS.init(
						actionBarInfo.localActionBars,
						_innerSite==null ? null : _innerSite.getPage()
				);
			}
		}
	}

	private IEditorSite getSite() {
		if(_innerSite==null ) {
			// Try to get Editor Site from the current active editor page
			IWorkbenchPage page=getWorkbenchWindow().getActivePage();
			IEditorPart editor;
			if(page!=null && (editor=page.getActiveEditor())!=null) {
				_innerSite=editor.getEditorSite();
			}

			// Skipping an adapted site that is this object stops getId, getService and similar
			// calls from delegating back into this site without end.
			if(_innerSite==null && adaptable!=null) {
				// Fall back to the editor site provided by the adaptable
				IEditorSite adaptedSite=(IEditorSite)adaptable.getAdapter(IEditorSite.class);
				if(this!=adaptedSite) {
					_innerSite=adaptedSite;
				}
			}	    	
		}

		return _innerSite;
	}
	

	public IEditorActionBarContributor getActionBarContributor() {
		if(actionBarInfo!=null && actionBarInfo.actionContributorJS!=null) {
			 return actionBarInfo.actionContributorJS;
		}
		// Falls back to the inner site's contributor, or null when no inner site can be found.
		return getSite()==null ? null : getSite().getActionBarContributor();
	}
	
	public IActionBars getActionBars() {
		// Null for sites built from an IEditorSite alone, since only the adaptable constructor
		// creates actionBarInfo.
		return actionBarInfo==null ? null : actionBarInfo.localActionBars;
	}
	
	public String getId() {
		// Gives an empty string rather than null when no inner site is found; getPluginId does the
		// same.
		return getSite()!=null ? getSite().getId() :""; //$NON-NLS-1$
	}
	
	public String getPluginId() {
		return getSite()!=null ? getSite().getPluginId() : ""; //$NON-NLS-1$
	}

	/**
	 * @see IEditorSite#getRegisteredName()
	 */
	public String getRegisteredName() {
		return null;
	}

	/**
	 * Not supported. Context menu support must be added by the Editor.
	 */
	public void registerContextMenu(
		String menuId,
		MenuManager menuManager,
		ISelectionProvider selectionProvider) {
	}

	/**
	 * Not supported. Context menu support must be added by the Editor.
	 */
	public void registerContextMenu(
		MenuManager menuManager,
		ISelectionProvider selectionProvider) {
	}

	/**
	 * Not supported. Context menu support must be added by the Editor.
	 */
	public void registerContextMenu(
		MenuManager menuManager,
		ISelectionProvider selectionProvider,
		boolean includeEditorInput) {
	}

	/**
	 * Not supported. Context menu support must be added by the Editor.
	 */
	public void registerContextMenu(
		String menuId,
		MenuManager menuManager,
		ISelectionProvider selectionProvider,
		boolean includeEditorInput) {
	}

	/**
	 * See the API for IWorkbenchPartSite 
	 */
	public IWorkbenchPart getPart() {
	    return null;
	}
	
	public void addAdaptable(IAdaptable adaptable) {
	    // Replaces the adaptable used by getSite and getKeyBindingService; it does not revisit the
	    // action bars chosen in the constructor.
	    this.adaptable=adaptable;
	}
	
	/**
	 * Cached after the first lookup until disposeSite. When the adaptable is missing or gives no
	 * service, it throws IllegalStateException rather than returning null.
	 */
	public IKeyBindingService getKeyBindingService() {
	    if(keyBindingService!=null) {
	        return keyBindingService;
	    } else if (adaptable!=null) {
	        keyBindingService=(IKeyBindingService)adaptable.getAdapter
	        (IKeyBindingService.class);
	    }
	    
	    if(keyBindingService==null) {
	        throw new java.lang.IllegalStateException(ResourceHandler.getLoggingString("err.ScriptingJsEditorSite.UnabletofindaKeyBindingServicefor")); //$NON-NLS-1$
	    }
	    return keyBindingService;
	}
	/**
	 * @see IEditorSite#getPage()
	 */
	public IWorkbenchPage getPage() {
		// Whatever page is active in the cached window at call time, which need not be the inner
		// site's page.
		return getWorkbenchWindow().getActivePage();
	}
	/**
	 * @see IEditorSite#getSelectionProvider()
	 */
	public ISelectionProvider getSelectionProvider() {
		return _selectionProvider;
	}
	/**
	 * @see IEditorSite#getShell()
	 */
	public Shell getShell() {
		return getWorkbenchWindow().getShell();

	}

	/**
	 * @see IEditorSite#getWorkbenchWindow()
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		if(window==null) {
			// Cached from the first call; a later change of active window is not followed until
			// disposeSite clears it.
			window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
		}

		return window;
	}
	/**
	 * @see IEditorSite#setSelectionProvider(ISelectionProvider)
	 */
	public void setSelectionProvider(ISelectionProvider provider) {
		_selectionProvider = provider;
	}
	public Object getAdapter(Class adapter) {
		// Only IWorkbenchPart is answered, using the part from setWorkbenchPart, while getPart
		// still returns null.
		if(adapter==IWorkbenchPart.class) {
			return getWorkbenchPart();
		}
		return null;
	}
	public IWorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}
	
	public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
		this.workbenchPart = workbenchPart;
		
		//On dispose reset the site
		if(workbenchPart==null)
			_innerSite=null;
	}

	public Object getService(Class api) {
		IEditorSite selectedSite = getSite();
		 // Delegates only for major version 4 or later or an unknown version: a version header
		 // starting with 3 gives 3, so getService returns null and hasService returns false.
		 if(selectedSite != null && (getEclipseVersion() >= 4 || getEclipseVersion() == INVALID_VERSION) )
				return selectedSite.getService(api);
		return null;
	}

	public boolean hasService(Class api) {
		IEditorSite selectedSite = getSite();
		 if(selectedSite != null && (getEclipseVersion() >= 4 || getEclipseVersion() == INVALID_VERSION) )
				return selectedSite.hasService(api);
		return false;
	}
	
	/**
	 * Reads the platform bundle's Bundle-Version header once and parses its first character, so a
	 * value starting with 4 gives 4. Any exception, such as a missing bundle, stores
	 * INVALID_VERSION, and the result is then cached either way.
	 */
	private int getEclipseVersion(){ 
		if(eclipseVerSet)
			return eclipseVer;
		
		try {
			// Major version is the first digit of the platform bundle version
			String eclipseVerStr = (String)
					Platform.getBundle("org.eclipse.platform").getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION); //$NON-NLS-1$
			eclipseVer = Integer.parseInt( eclipseVerStr.substring(0,1));
		} catch (Exception e) {
			eclipseVer = INVALID_VERSION;
		}
		eclipseVerSet = true;
		return eclipseVer;
	}
	
	public void disposeSite(){
		if(actionBarInfo != null){
			if(actionBarInfo.actionContributorJS != null ){
				actionBarInfo.actionContributorJS = null;
			}
			if(actionBarInfo.localActionBars != null ){
				actionBarInfo.localActionBars =null;
			}
		}
		if(_innerSite != null ){
			// Detaches this site's selection provider from the shared inner site, only if it was
			// installed there, before letting go of it.
			if(_selectionProvider != null && _innerSite.getSelectionProvider() == _selectionProvider) {
				_innerSite.setSelectionProvider(null);
			}
			_innerSite = null;
		}
		_selectionProvider = null;
		keyBindingService=null;
		workbenchPart=null;
		window=null;
		adaptable=null;
	}
}
