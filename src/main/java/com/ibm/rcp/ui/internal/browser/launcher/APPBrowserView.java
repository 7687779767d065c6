/*
 * An Eclipse view that hosts an embedded browser and keeps its settings in a map registered with
 * BrowserFactory under the view's secondary id. getConfiguration builds that map from restored
 * state, or from view defaults, preferences and the shared savedStatus, and refreshes the history
 * settings from preferences. createPartControl adds a BrowserInstanceListener, an
 * "openInNewWindow" global action (only when a switcher service exists), a preference listener and
 * a context activation. dispose removes the listener and the context activation. The
 * open-in-new-window action copies the view's config into the static savedStatus, closes the
 * perspective, opens a new window through the switcher service and then clears savedStatus. The
 * URL combo supports drag and drop: it exports its text as plain text or as a URI, and it accepts
 * dropped text.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.swt.dnd.URIDescriptor;
import com.ibm.rcp.swt.dnd.URLTransfer;
import com.ibm.rcp.ui.browser.BrowserFactory;
import com.ibm.rcp.ui.internal.browser.BrowserView;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.osgi.service.prefs.Preferences;

/**
 * The main browser view.<br>
 * The view is a subclass of <code>BrowserView</code>, with the persistence and multi-window support features. 
  */
public final class APPBrowserView extends BrowserView {

	/**
	 * View id, also used as the prefix of the IDs made by genID and as the view id passed to the
	 * switcher for new windows.
	 */
	public static final String APP_BROWSER_VIEW_ID = "com.ibm.rcp.ui.browser.launcher.APPBrowserView"; //$NON-NLS-1$
	
	private String _packageName = APPBrowserView.class.getPackage().getName();
	private String _clazzName = APPBrowserView.class.getName();
	private Logger logger = Logger.getLogger(_packageName);
	
	/**
	 * Shared by all instances. saveClosingPageStatus fills it with the closing view's config,
	 * getOpenedNewWindow reads its "ID", and merge applies it last, so its entries override every
	 * other source until runWithEvent clears it.
	 */
	private static Map savedStatus = new HashMap();
	private static String enableApplet = "false";
	static {
		// Read once at class load, with "true" as the fallback, so every view and isAppletEnabled
		// see the same value for the life of the class.
		enableApplet = BrowserUtil.get("enableApplet", "true");
	}
	
	private String enableHistory = "true";
	private int persistingHistoryDays = 30;
	/**
	 * Perspective of the active page when the part control is created, passed to
	 * BrowserInstanceListener; it stays null when the window has no active page.
	 */
	IPerspectiveDescriptor ppd= null;
	private HomeURLPreferenceChangeListener homeUrlPrefListener = null;
	private IContextService contextService;
    private IContextActivation activation;
	
	/**
	 * Override <code>IPreferenceChangeListener</code> to provide a dynamic home
	 * url setting.
	 */
	private class HomeURLPreferenceChangeListener implements
			IEclipsePreferences.IPreferenceChangeListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @seeorg.eclipse.core.runtime.preferences.IPreferenceChangeListener#
		 * preferenceChange
		 * (org.eclipse.core.runtime.preferences.IEclipsePreferences
		 * .PreferenceChangeEvent)
		 */
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			String propName = event.getKey();
			String newValue = (String) event.getNewValue();

			// Each branch first checks that the browser and its widget exist and the widget is not
			// disposed, because a preference can change while no live browser is shown; here the
			// new value, possibly null, becomes the home URL directly.
			if (propName.equalsIgnoreCase("USER_DEFINED_HOME_PAGE")
					&& null != browser && null != browser.getWebBrowser()
					&& !browser.getWebBrowser().isDisposed() && (null != browser.getBrowserConfig())) {
				browser.getBrowserConfig().setHomeURL(newValue);
			}
			if (propName.equalsIgnoreCase("ENABLE_HISTORY")
					&& null != browser && null != browser.getWebBrowser()
					&& !browser.getWebBrowser().isDisposed()) {
				// The current value comes from BrowserUtil, not from the event; any value other
				// than "false", including null, enables history.
				String enHst = BrowserUtil.getEnableHistory();
				if( null != enHst && enHst.equalsIgnoreCase("false") ){
					browser.disableHistory();
				}else{
					browser.enableHistory();
				}
			}
			// Deletion runs only when the new value is "true", ignoring case, so resetting the key
			// to false or removing it does nothing.
			if (propName.equalsIgnoreCase("DELETE_HISTORY")
					&& null != browser && null != browser.getWebBrowser()
					&& !browser.getWebBrowser().isDisposed() && null != newValue
					&& newValue.equalsIgnoreCase("true") ) {
				browser.deleteHistory();
			}
			// Applied only while history is enabled; the value is parsed with Integer.valueOf, so
			// "15" gives 15 days.
			if (propName.equalsIgnoreCase("PERSISTING_HISTORY_DAYS")
					&& null != browser && null != browser.getWebBrowser()
					&& !browser.getWebBrowser().isDisposed() && null!= newValue 
					&& BrowserUtil.getEnableHistory().equalsIgnoreCase("true")) {
				browser.setPersistingHistoryDays(Integer.valueOf(newValue).intValue());
			}
		}
	}
	
	public static boolean isAppletEnabled(){
		// Case-insensitive, so "TRUE" enables applets and any other value disables them.
		if("true".equalsIgnoreCase(enableApplet)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * With a restored map, only the history entries are refreshed; otherwise a fresh map is built
	 * by merging the defaults. Either way the map is registered under configId so
	 * getBrowserConfigMap and saveClosingPageStatus find the same object later.
	 */
	protected Map getConfiguration() {
		Map configMap =  restoreState();
		if(configMap != null){
			//enable history
			enableHistory = BrowserUtil.getEnableHistory();
			configMap.put("enableHistory", enableHistory);
			
			persistingHistoryDays = BrowserUtil.getPersistingHistoryDays();
			// Stored as a string, for example 30 becomes "30".
			configMap.put("PersistingHistoryDays", persistingHistoryDays + "" );
			
			BrowserFactory.setBrowserConfigMap(configId(), configMap);
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(
						Level.FINEST,
						_packageName,
						_clazzName,
						"getConfiguration",  "Configuration Map Value (1): " + configMap);
			}
			return configMap;
		}
		configMap = configMap();
		
		BrowserFactory.setBrowserConfigMap(configId(), configMap);
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(
					Level.FINEST,
					_packageName,
					_clazzName,
					"getConfiguration",  "Configuration Map Value (2): " + configMap);
		}
		return configMap;
	}
	
	private String configId() {
		// Null when the view was opened without a secondary id.
		return getViewSite().getSecondaryId();
	}

	private String genID() {
		// For example the view id followed by the current time in milliseconds.
		return APPBrowserView.APP_BROWSER_VIEW_ID + Long.toString(System.currentTimeMillis());
	}
	
	private Map configMap() {
		return merge(defaultMap());
	}
	
	private Map defaultMap() {
		Map df = new HashMap();
		df.put("ID", genID());
		df.put("homeURL", BrowserUtil.getHomePage());
		df.put("useBrowserHome", "false");
		df.put("enableApplet", enableApplet);
		
		//enable history
		enableHistory = BrowserUtil.getEnableHistory();
		df.put("enableHistory", enableHistory);
		
		//persisting history days
		persistingHistoryDays = BrowserUtil.getPersistingHistoryDays();
		df.put("PersistingHistoryDays", persistingHistoryDays + "" );
		return df;
	}
	
	/**
	 * Later putAll calls win: BrowserView defaults, then this view's defaults, then any map
	 * already registered for this configId, then savedStatus, so a view opened by the new-window
	 * action takes over the old view's ID, initialURL and webBrowser.
	 */
	private Map merge(Map df) {
		Map map = BrowserView.getDefaultConfig();
		map.putAll(df);
		map.putAll(getBrowserConfig());
		map.putAll(savedStatus);
		
	    return map;
	}
	
	private Map getBrowserConfig() {
		// Gives an empty map when nothing is registered, so merge can always call putAll.
		return (null == getBrowserConfigMap()) ? new HashMap() : getBrowserConfigMap();
	}
	
	@SuppressWarnings("unchecked")
	private Map getBrowserConfigMap() {
		return BrowserFactory.getBrowserConfigMap(configId());
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IWorkbenchWindow win = getWindow();
		// The active page can be null, leaving ppd unset.
		if(win.getActivePage() != null){
			ppd= win.getActivePage().getPerspective();
		}
		new BrowserInstanceListener(getBrowser(), this, ppd);
		// Without a switcher service no "openInNewWindow" handler is installed.
		if(getSwitchService() != null ){
			addOpenInNewWindowAction(win);
		}
		
		addHomeUrlPreferenceListener();
		
		activeContext();
	}
	
	public void dispose() {
		//Remove the listener.
		removeHomeUrlPreferenceListener();
		// Assumes activeContext ran in createPartControl; otherwise contextService is still null
		// here.
		contextService.deactivateContext(activation);
		contextService = null;
        activation = null;
		super.dispose();
	}
	
	/**
	 * Add listener for home url Eclipse preference value change.
	 *
	 */
	protected void addHomeUrlPreferenceListener(){
		// One listener instance is kept, so the later removal passes the same object that was
		// added.
		if(homeUrlPrefListener == null){
			homeUrlPrefListener = new HomeURLPreferenceChangeListener();
		}
		
		Preferences p =BrowserUtil.getInstancePref();
		
		// Only IEclipsePreferences supports change listeners; for any other preferences node no
		// listener is added and no live updates happen.
		if(null != p && p instanceof IEclipsePreferences){
			((IEclipsePreferences)p).addPreferenceChangeListener(homeUrlPrefListener);
		}
	}
	
	/**
	 * Removes the preference listener.
	 *
	 */
	protected void removeHomeUrlPreferenceListener(){
		if(homeUrlPrefListener != null){
			
			Preferences p =BrowserUtil.getInstancePref();
			
			if(null != p && p instanceof IEclipsePreferences){
				((IEclipsePreferences)p).removePreferenceChangeListener(homeUrlPrefListener);
			}
			
			// Resetting to null makes a second removal a no-op and lets a later add create a new
			// listener.
			homeUrlPrefListener = null;
		}
	}

	
	/**
	 * The returned perspective id is not used by createPartControl.
	 */
	private String addOpenInNewWindowAction(IWorkbenchWindow win) {
		setGlobalActionHandler(win);
		return getPerspectiveId();
	}
	
	private void setGlobalActionHandler(IWorkbenchWindow win){
		if(getActionBar(win) != null){
			// The action keeps the perspective id from this moment and later uses it to find which
			// perspectives to close.
			getActionBar(win).setGlobalActionHandler("openInNewWindow", new OpenInNewWindowAction(getPerspectiveId()));
		}		
	}
	
	
	private IActionBars getActionBar(IWorkbenchWindow win) {
		SwitcherService ss = getSwitchService();
		if(ss != null){
			return ss.getActionBars(win, getPerspectiveId());
		}
		
		return null;
	}
	
	private String getPerspectiveId(){
		return getViewSite().getPage().getPerspective().getId();
	}
	
	private IWorkbenchWindow getWindow() {
		 return getSite().getWorkbenchWindow();
	}
	
	private class OpenInNewWindowAction extends Action {
		
		String perspectiveId;
		
		public OpenInNewWindowAction(String id) {
			perspectiveId=id;
		}

		/**
		 * The order matters: closing saves this view's config into savedStatus, opening a window
		 * reads its "ID", and clearing stops later views from inheriting it. An exception is only
		 * logged at FINEST, and if it happens before the clear, savedStatus keeps its entries.
		 */
		public void runWithEvent(Event event) {

			try {
				IWorkbenchPage[] pages = getPages();
				closeSelectedPage(pages);
				getOpenedNewWindow();
			savedStatus.clear();
			} catch (Exception e) {
				if (logger != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, "OpenInNewWindowAction", "runWithEvent",
								e.getMessage(), e); // $NON-NLS-1$
					}
				}
			}
		}

		private IWorkbenchWindow getOpenedNewWindow() {
			// Reusing the saved ID as secondary id makes the new view's configId equal to it, so
			// its configuration merges in the saved status.
			String ID = (String) savedStatus.get("ID");
			SwitcherParam sp = new SwitcherParam(getWindow());
			sp.setMode(3);
			sp.setViewId(APP_BROWSER_VIEW_ID);
			if(ID != null){
				sp.setSecondaryId(ID);
			}
			sp.setInput(new HashMap());
			sp.setTitle(BrowserAppNLS.browserApp_DefaultTitle);
			sp.setPerspectiveId(perspectiveId);
            IWorkbenchWindow win = null;
			try {
				SwitcherService ss = getSwitchService();
				if (ss != null) {
					win = ss.show(sp).getWindow();
					// The edit menu listener is added only after the switcher has shown the view.
					BrowserLauncherCommon.addEditMenuListener();
				}
			} catch (PartInitException e) {
				logger.logp(
						Level.FINEST, _clazzName, "getOpenedNewWindow", "",
						e);
			}
			
			return win;
			
		}

		private void closeSelectedPage(IWorkbenchPage[] pages) {
			// For every page of the active window, the first open perspective whose id matches is
			// closed, and the status is saved just before each close.
			for(int i = 0; i < pages.length; i ++){
				
				IPerspectiveDescriptor[] ppds = pages[i].getOpenPerspectives();
				
				for(int j = 0; j < ppds.length; j++){
					IPerspectiveDescriptor ppd = ppds[j];
					if(ppd != null && perspectiveId.equals(ppd.getId())){
						saveClosingPageStatus();
						// Closes the perspective without saving parts and closes the page if it
						// becomes empty.
						pages[i].closePerspective(ppd, false, true);
						break;
					}
				}
			}
		}

		private IWorkbenchPage[] getPages() {
			IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			return pages;
		}

		private void saveClosingPageStatus() {
			// Copies this view's registered config into savedStatus, with the current URL stored
			// as initialURL, so the new window can restore the page.
			if(configId() != null){
				Map map = BrowserFactory.getBrowserConfigMap(configId());
				if(map != null){
					map.put("initialURL",getBrowser().getUrl());
					WebBrowser web = (WebBrowser)map.get("webBrowser");

					if(web != null){
						// On Mac OS X the widget reference is dropped and the new window builds
						// its own. Elsewhere the widget is stopped, detached from the view and
						// moved to an unopened Shell marked "NeedDispose", so it survives this
						// view's disposal and can be reused.
						if(BrowserUtil.isMacOSX) {
							map.put("webBrowser", null);
						}else {
							//Remove the listener from the current browser instance.
							web.stop();
							removeDisposeListener();
							//Dispose the ActionBarContributor.
							browser.disposePartControl(getViewSite().getActionBars());
							//Make the parent of the current browser as a new temp Shell which will be used when open a new window for the current WebBrowser.
							Shell isOldWeb = new Shell();
							isOldWeb.setData("NeedDispose", "true");
							web.setParent(isOldWeb);
						}
					}
					savedStatus.putAll(map);
				}
			}
		}
	}
	
	private SwitcherService getSwitchService() {
		BrowserActivator plugin = BrowserActivator.getDefault();
		return plugin.getSwitcherService();
	}
	
	protected boolean registerDnDListener(final Combo urlCombo){
		// Returns false and registers nothing when there is no combo.
		if(urlCombo == null)
			return false;
		
		int opt = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		DragSource dndSrc = new DragSource(urlCombo, opt);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance(), URLTransfer.getInstance() };
		dndSrc.setTransfer(types);
		dndSrc.addDragListener(new DragSourceAdapter() {
			public void dragSetData(DragSourceEvent event) {
				String cmdArg = urlCombo.getText();
				// The requested type picks the format: text gets the raw combo text, and URL gets
				// a URIDescriptor.
				if(TextTransfer.getInstance().isSupportedType(event.dataType)){
					event.data = cmdArg;
				}
				
				if (URLTransfer.getInstance().isSupportedType(event.dataType)) {
					URIDescriptor data = new URIDescriptor();
					try {
						// If the text is not a valid URI, the error is logged and the descriptor
						// is sent with no uri set.
						data.uri = new URI(cmdArg);
					} catch (URISyntaxException e) {
						if (logger != null) {
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(
										Level.FINEST,
										_clazzName,
										"registerDnDListener:dragSetData", "URI error", e); // $NON-NLS-1$
							}
						}
					}
					event.data = data;
				}
			}
			
			@Override
			public void dragStart(DragSourceEvent event) {
				Point selPos = urlCombo.getSelection();
				String cmdArg = urlCombo.getText();
				
				// The drag is vetoed when there is no selection or the text is blank.
				if(selPos==null || cmdArg == null || cmdArg.trim().length()==0) {
					event.doit = false;
					return;
				}
				
				if("gtk".equalsIgnoreCase(SWT.getPlatform())){
					// On GTK the drag is also vetoed for an empty selection, for example x 3 and y
					// 3 when only the caret is placed.
					if(selPos.x>=selPos.y){
						event.doit = false;
						return;
					}
				}
			}
		});

		
		DropTarget dropTarget = new DropTarget(urlCombo, opt);
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				// The default operation becomes a copy, so the drag source's text is never moved
				// away.
				if(event.detail == DND.DROP_DEFAULT) {
                    event.detail = DND.DROP_COPY;
                }
			}
			
			@Override
			public void dragOperationChanged(DropTargetEvent event) {
				if(event.detail == DND.DROP_DEFAULT){
					event.detail = DND.DROP_COPY;
				}
			}
			
			@Override
			public void drop(DropTargetEvent event) {
				// Only text transfers change the combo; URL-only drops are ignored.
				if(event.data == null ) return;
				if(TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
					String cmdArg = (String)event.data;
					urlCombo.setText(cmdArg);
				}
			}
		});
		return true;
	}
	
	  

    private void activeContext() {
        contextService = (IContextService)getSite().getService(IContextService.class);
        // Activates the context named for this view; dispose uses the stored activation to
        // deactivate it.
        activation = contextService.activateContext("com.ibm.rcp.ui.browser.launcher.contexts.APPBrowserView");
    }
	
	void setViewPartName(String name){
		setPartName(name);
	}
}
