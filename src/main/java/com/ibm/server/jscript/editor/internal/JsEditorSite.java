/*
 * Acts as an IEditorSite for an embedded editor, forwarding identity, key bindings, services and
 * the action-bar contributor to an inner site. The inner site is either passed in or, if absent,
 * taken from the active editor of the active workbench window on first need and kept from then on.
 * Window, page and shell always come from the currently active workbench window rather than from
 * the inner site. Context-menu registration does nothing, getPart and getAdapter return null, and
 * the selection provider is only stored. Services are forwarded only when the platform's major
 * version reads as 4 or above, or cannot be read.
 */
package com.ibm.server.jscript.editor.internal;

import com.ibm.jscript.editor.JScriptEditorPlugin;
import com.ibm.jscript.editor.internal.NullKeyBindingService;

import java.util.Dictionary;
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
import org.osgi.framework.Bundle;

/**
 * JsEditorSite pretends to be an EditorSite.
 *
 */
@SuppressWarnings("unchecked")
public class JsEditorSite implements IEditorSite {

	private IEditorSite _innerSite;
	private ISelectionProvider _selectionProvider;
	private IKeyBindingService keyBindingService = null;	
	/**
	 * A value of -1 marks a version that could not be read; getService and hasService treat it as
	 * permission to delegate.
	 */
	private static final int INVALID_VERSION = -1;
	private int eclipseVer = INVALID_VERSION;
	/**
	 * This separate flag lets a failed read be cached too, so the bundle lookup happens at most
	 * once per instance.
	 */
	private boolean eclipseVerSet = false;
	/**
	 * The map is static and shared by all instances, and the part listener removes entries keyed
	 * by a closing part's site.
	 */
	private static Map actionBarsCache = new HashMap();
	
	private class ActionBarsInfo{
		IActionBars localActionBars = null;
		IEditorActionBarContributor actionContributorJS = null;
	}
	
	private ActionBarsInfo actionBarInfo = null;
	
	/**
	 * On part close, the listener drops the cache entry for that part's site; the other callbacks
	 * do nothing.
	 */
	private static IPartListener partListener = new IPartListener(){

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

	
	public JsEditorSite(){
	}
	
	
	
	public JsEditorSite(IEditorSite inner){
		_innerSite = inner;
	}
	
	
	public void init(){
		// The contributor is given the local action bars and the inner site's page; this reads the
		// field directly, so the page is null if no site was passed in or looked up yet.
		if (actionBarInfo != null){
			
			if (actionBarInfo.actionContributorJS != null)
				actionBarInfo.actionContributorJS.init(actionBarInfo.localActionBars, _innerSite == null ? null : _innerSite.getPage());
		}
	}
	
	private IEditorSite getSite(){
		IWorkbenchWindow window = JScriptEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		// The lookup repeats on each call while no site is found, but once found the site is kept
		// even after another editor becomes active.
		if ((_innerSite == null) && (window != null) &&
		(window.getActivePage() != null) &&
		(window.getActivePage().getActiveEditor() != null) )
		{
				_innerSite = window.getActivePage().getActiveEditor().getEditorSite();
		}
		
		return _innerSite;
	}
	
	
	public IEditorActionBarContributor getActionBarContributor() {
		// A contributor of this site's own takes precedence over the inner site's.
		if (actionBarInfo != null){
			if (actionBarInfo.actionContributorJS != null)
				return actionBarInfo.actionContributorJS;
		}
		return getSite() == null ? null : getSite().getActionBarContributor();
	}
	
	
	public IActionBars getActionBars() {
		return actionBarInfo == null ? null : actionBarInfo.localActionBars;
	}

	
	public String getId() {
		return getSite() != null ? getSite().getId() : "";
	}

	
	public String getPluginId() {
		return getSite() != null ? getSite().getPluginId() : "";
	}

	
	public String getRegisteredName() {
		return null;
	}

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

	
	public IWorkbenchPart getPart() {
		return null;
	}

	
	public IKeyBindingService getKeyBindingService() {
		// The result is cached on first call, and the fallback means this never returns null, but
		// a null-service fallback stays even if an inner site appears later.
		if (keyBindingService != null)
			return keyBindingService;
		keyBindingService = getSite() != null ? getSite().getKeyBindingService() : null;
		if (keyBindingService == null)
			keyBindingService = new NullKeyBindingService();
		return keyBindingService;
	}

	
	public IWorkbenchPage getPage() {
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
	
	
	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		_selectionProvider = selectionProvider;
	}

	
	public Object getAdapter(Class clz) {
		return null;
	}
	
	
	public Object getService(Class serviceInterface) {
	
		Object result = null;
		
		IEditorSite site = getSite();
		
		// For example, a platform version starting with "3" gives 3, so the call returns null
		// without asking the site.
		if (site != null && (getEclipseVersion() >= 4 || getEclipseVersion() == INVALID_VERSION)){
			result = site.getService(serviceInterface);
		}
		return result;
	}
	
	
	public boolean hasService(Class serviceInterface) {
	
		boolean result = false;
		IEditorSite site = getSite();
		
		if (site != null && (getEclipseVersion() >= 4 || getEclipseVersion() == INVALID_VERSION)){
			result = site.hasService(serviceInterface);
		}
		return result;
	}
	
	// major version of the platform bundle, read once and cached
	private int getEclipseVersion(){
		if (eclipseVerSet){
			return this.eclipseVer;
		}
		else{
			try{
				Bundle b = Platform.getBundle("org.eclipse.platform");
				Dictionary  props = b.getHeaders();
				String version = (String)props.get("Bundle-Version");
				// Only the first character of Bundle-Version is parsed, so "4.x" gives 4, while a
				// missing bundle or header throws and yields INVALID_VERSION.
				int actualVer = Integer.parseInt(version.substring(0, 1));
				eclipseVer = actualVer;
			}catch(Exception e){
				eclipseVer = INVALID_VERSION;
			}
			eclipseVerSet = true;
			return eclipseVer;
		}
	}
	
	
}
