package com.ibm.workplace.noteswc.views;

import com.ibm.notes.images.IImageProviderService;
import com.ibm.notes.images.ImageProviderException;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.notes.java.ui.views.NotesUIView;
import com.ibm.notes.java.ui.views.NotesUIViewEntry;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.notes.cahandler.CAInfo;
import com.ibm.workplace.notes.ipc.util.NotesUrlParser;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.ClonePageHelper;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesLogoutHandler;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.editors.EditorContextHelper;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.javaui.NotesPluginUIView;
import com.ibm.workplace.noteswc.listeners.INotesLogoutListener;
import com.ibm.workplace.noteswc.listeners.IWindowEventHandler;
import com.ibm.workplace.noteswc.listeners.TabMenuListener;
import com.ibm.workplace.noteswc.listeners.WCTShellControlListener;
import com.ibm.workplace.noteswc.listeners.WCTWindowListener;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.menus.NotesMenus;
import com.ibm.workplace.noteswc.search.CurrentSearchAction;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.selection.NotesSelectionProvider;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.swt.NotesControl;
import com.ibm.workplace.noteswc.swt.NotesErrorControl;
import com.ibm.workplace.noteswc.swt.NotesSashControl;
import com.ibm.workplace.noteswc.transaction.NotesTransactionService;
import com.ibm.workplace.noteswc.util.GroupingInfoUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;
import com.ibm.workplace.noteswc.util.ViewCreationNotifier;
import com.ibm.workplace.osgi.services.transaction.ITransactionEvent;
import com.ibm.workplace.osgi.services.transaction.ITransactionStatusListener;
import com.ibm.wps.app.cai.guid.GUID;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.WorkbenchPart;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings({ "deprecation", "restriction", "rawtypes" })
public abstract class NotesView extends WorkbenchPart implements
			ISaveablePart2, INotesLogoutListener, IWindowEventHandler,
			ITransactionStatusListener, IAdaptable {

	//NotesInternal value used for the welcome page
	public static final int WELCOME_PAGE_CONSTANT = 0x0000FFEB;

	public static final int DEFAULT_WELCOME_PAGE_CONSTANT = 0x0000FFE0;

	//NotesInternal value used for composite applications
	public static final int COMPOSITE_APPLICATION_CONSTANT = 999;

	public static final int STANDALONE_CONSTANT = 998;

	public static final int SIDEBAR_CONSTANT = 997;

	//Hashtable of all the active NotesViews
	public static final Hashtable winHandleTable = new Hashtable();

	// Stores list of windowhandles which are invalid.
	// This info is used for preventing the tab from being shown/created
	public static final Set _invalidWinHandles = new HashSet(2);
	
	private Hashtable _capreferences = null;

	// Stores list of windowhandles which are dirty.
	// Views created later for these handles are marked dirty
	public static final Set _dirtyWinHandles = new HashSet(2);
	
	// Stores the latest titles for the left side tree view
	// Would be used if the View is not created yet, or is a Standalone
	public static final Hashtable _viewTitles = new Hashtable();

	// Stores the actionSet IDs
	public HashSet _actionSet = new HashSet();

	public String _ownerID;

	// AbstractNotesControl responsible for handling this part.
	private AbstractNotesControl _notesControl;

	// AbstractNotesControl responsible for handling the error condition.
	private AbstractNotesControl _errorControl;

	protected NotesMenus _notesMenus;

	// Is this part activated. Menus are populated asynchronously. Hence, this flag.
	private boolean _isDeactivated = true;  

	// Is the owner window activated. If viewpart is activated but window is not, no work should be done.
	// Relying on the Active Part in the page won't do as in the sidebar case both the notes view and the folderview could be registered as active
	private boolean _isWindowActivated = false;  

	// Whether the ViewToolBar at the end of the Notes menus
	// holding the RC pane and the TD pane should be visible or not.
	private boolean _searchBarVisible = false;

	// flag to check whether the built-in PB is enabled or not. will be used
	// for starting composite application
	private  boolean _isEnableBuiltInPB=false;

	protected IPerspectiveDescriptor _perspDescriptor;

	// NotesPerspID of the notesHome page.
	public static String _notesHomePagePerspId;

	//map of secondary IDs for the notescontrol url
	static Hashtable _secondaryIdMap = null;

	//Reference to the data URL
	protected String _dataUrl = null;

	private String _topologyTitle = null;

	private boolean _deferCreate = false;
	
	private boolean _create = true;

	private static final String NOTES_URL_FIELD = "notesurl";
	
	public static final String HWND_NATIVE_FIELD = "com.ibm.notes.hwndNative";
	
	//preference for enabling the built-in PB
	public static final String ENABLE_BUILT_IN_PB="com.ibm.notes.enableBuiltInPB";
	
	private static final String NOTES_URL_FIELD_ALTERNATE = "com.ibm.notes.notesurl";
	
	private static final String NOTES_TOPOLOGY_TITLE = "com.ibm.rcp.title";
	
	private static final String NOTES_ENABLE_CAPREFERENCES_STORE = "com.ibm.notes.enable.preferences";

	//Keys for saving state of the view
	private static final String NOTESVIEW_NODE = "NotesView";
	private static final String NOTES_INTERNAL_NODE = "notesinternal";
	private static final String COMP_APP = "isCompApp";
	private static final String FIRST_LEVEL_ID   ="replicaid";
	private static final String SECOND_LEVEL_ID  ="pageid";
	private static final String DATABASE_TITLE	 ="dbtitle";
	private static final String PRIMARY_LOCATION ="primarylocation";

	public static final String NOTES_HOME_PAGE = "com.ibm.workplace.noteswc.views.NotesHomepage";
	public static final String NOTES_VIEW_DATA = "com.ibm.workplace.noteswc.views.NotesViewData";
	public static final String NOTES_DEFER_CREATE = "com.ibm.rcp.deferCreate";
	public static final String NOTES_CREATE = "com.ibm.rcp.create";

	/*Constants for storing the IDs*/
	public static final String DELIMITER     = ":";
	public static final String INDEX_PREFIX  = "index:";
	public static final int INDEX_PREFIX_LEN = INDEX_PREFIX.length();
	public static final String NAME_PREFIX     = "name:";
	public static final int NAME_PREFIX_LEN    = NAME_PREFIX.length();

	public static final int ICON_IMAGE_WIDTH  = 16;
	public static final int ICON_IMAGE_HEIGHT = 16;

	private static final String NULL_STRING = "null";

	private boolean _compApp = false;

	private MenuManager _contextMenuManager;

	protected boolean isDirty = false;

	private boolean _isNotesLoggedOut = false;
	private boolean _needsResize = false;
	
	private Composite _parent = null;
	
	private NotesViewContext _context = null;
	
	protected IMemento _memento;

	private TopMenuJob _menuJob = null;
	
	protected boolean _isPartCreated = false;
	
	private boolean _insideCAEditor = false;

	private Image _docTabIcon;
	private Image _rootTabImage;

	private int actionableEntriesCount = 0;
	private int selectedEntriesCount = 0;
	private ISelectionProvider notesUIViewEntrySelectionProvider;

	protected static Logger _logger;
	static {
		_logger = NotesWcLogger.get();
	}

	// set when a failover transaction requires the control to be reloaded;
	// the reloaded url then carries the "failover" flag
	private boolean _failedOver;

	//cursor shown on the glass window while the view is busy
	private Cursor _busyCursor;

	private  boolean _viewClosed = true;

	//flag to check whether the control is being refreshed after failover or failback
	private boolean _isReloadControlInProgress;

	private Canvas _busyControl;

	private Image _transparentImg;
	
    public abstract void handleClose();

	public abstract IActionBars getActionBars ();

	public abstract String getSecondaryId ();

	public boolean isCompApp() {
		return _compApp;
	}
	
	// Reads the data passed by the topologyhandler service
	// This would be either the NotesURL specified as part of the 
	// component ID.
	private void getViewData() {
		// First read the component data from the TopologyService
		readComponentData();
		NotesViewContext context = null;
		if(_componentData == null) {
			// This could mean that we're called from restoreState(also)
			context = restoreState();
			if(context != null) {
				_dataUrl = context.getUrl();
				if((_dataUrl != null) && _compApp) {
					_topologyTitle = context.getTitle();
				}
			}
		}
		if(((context == null) || _dataUrl == null )&& _componentData != null) {
			String[] urls = _componentData.getPreference(NOTES_URL_FIELD);
			if(urls == null || urls.length==0) {
				urls = _componentData.getPreference(NOTES_URL_FIELD_ALTERNATE);
			}
			if(urls != null && urls.length > 0) {
				_dataUrl = urls[0];
				_compApp = true;
			}
			String[] deferCreate = _componentData.getPreference(NOTES_DEFER_CREATE);
			if(deferCreate != null && deferCreate.length > 0) {
				_deferCreate = Boolean.valueOf(deferCreate[0]);
			}
			
			String[] create = _componentData.getPreference(NOTES_CREATE);
			if(create != null && create.length > 0) {
				_create = Boolean.valueOf(create[0]);
			}
		}
		if(_compApp) {
			if(_componentData != null) {
				if(_perspDescriptor == null) {
					IWorkbenchPage page = this.getSite().getPage();
					_perspDescriptor = page.getPerspective();
				}
				Navigation nav = NoteswcPlugin.getDefault().getTopologyHandler().getNavigation(getPerspId());
				if( nav != null){
				    // checking the new option - com.ibm.notes.enable.preferences 
                    // which is to allow explicit setting of any preferences in the URLs
                    // if this option is not enabled we shall not be parsing the URLs 
                    // for extracting the additional preferences.
    				String[] enable = nav.getPreference(NOTES_ENABLE_CAPREFERENCES_STORE);
    				if ((enable != null) && (enable.length > 0) && enable[0].equalsIgnoreCase("true")){
    					String[] keys = _componentData.getPreferenceKeys();
    					Hashtable capreferences = new Hashtable();
    					for (int i = 0; i < keys.length; i++) {
    						String[] values = _componentData.getPreference(keys[i]);
    						String value = null;
    						if (values != null && values.length > 0){
    							value = new String(values[0]);
    							for (int j = 1; j < values.length; j++){
    								value = value.concat(";"+values[j]);
    							}
    						}
    						if (keys[i] != null && value != null){
    							capreferences.put(keys[i], value);
    						}
    					}
    					
    					if (_perspDescriptor != null && _perspDescriptor instanceof IPluginContribution){
    						IPluginContribution pluginContribution = (IPluginContribution)_perspDescriptor;
    						if ("com.ibm.rcp.aaf".equals(pluginContribution.getPluginId())){
    							capreferences.put("is.in.cae", "true");
    						}
    					}
    					this._capreferences = capreferences;
    					
    					//reading from the prefernce file whethere build PB is enable by the user or not
    					String[] registerBuiltIn = _componentData.getPreference(ENABLE_BUILT_IN_PB);
    					if((registerBuiltIn!=null)&&(registerBuiltIn.length>0)){
    						if ("true".equalsIgnoreCase(registerBuiltIn[0])){
    							this._isEnableBuiltInPB=true;
    						}
    					}
    					
    					this._capreferences.put("perspectiveId", _perspDescriptor.getId());
    					Navigation navElement = NoteswcPlugin.getDefault().getTopologyHandler().getNavigation(getPerspId());
    					if(navElement!=null){
    						String app=navElement.getApplication();
    						if(app!=null){
    							GUID guid=new GUID(app);
    							Navigation appNav=NoteswcPlugin.getDefault().getTopologyHandler().getApplicationNavigationTree(guid.toString());
    							if(appNav!=null){
    								String[] usePages=appNav.getPreference(ClonePageHelper.USE_CLONE_PAGES);
    								if((usePages!=null)&&(usePages.length>0)&&("true".equalsIgnoreCase(usePages[0]))){
    									this._capreferences.put(ClonePageHelper.USE_CLONE_PAGES, "true");
    								}
    							}
    						}	
    					}
    				}
                }
				if(_topologyTitle == null) {
					String[] titles = _componentData.getPreference(NOTES_TOPOLOGY_TITLE);
					if(titles != null && titles.length > 0) {
						_topologyTitle = titles[0];
					}
				}
			}
		}
	}
	/**
	 *
	 * @return
	 * whether the built-in PB was enabled through the ENABLE_BUILT_IN_PB preference;
	 * used while starting a composite application from a url
	 *
	 */
	public boolean enableBuiltInPB(){
		return this._isEnableBuiltInPB;
	}
	
	private ComponentData _componentData = null;
	// Retreives the componentData from the TopologyHandler service
	private void readComponentData() {
		if(_componentData == null) {
			String compID = getSecondaryId();
			if( NoteswcPlugin.getDefault().getTopologyHandler()!= null){
				_componentData =  NoteswcPlugin.getDefault().getTopologyHandler().
								 	 getComponentData(compID);
			}else if (_logger.isLoggable(Level.FINE) ){
				_logger.log(Level.FINE, "The TopologyHandler service is still null" );
			}
		}
	}

	public NotesViewContext getContext() {
		if(_context == null ){
			
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if ( window != null ){
				IWorkbenchPage page = window.getActivePage();
				//get the actual perspectiveID,Some people may initialize the ActionSet and call
				// getContext() before the actual createPartControl() is called
				if(page != null && ( getPerspId().equals("com.ibm.rcp.search.ui.SearchPerspective"))) {
						_context = CurrentSearchAction.getLaunchContext();
				}
			}
		}
		if ( _context == null ){
			// either this is folder - which will be a view or a sidebar in which case it's a standalone
			// or a composite application
			readComponentData();
			if(_componentData!=null){
				String[] hwnds = _componentData.getPreference(HWND_NATIVE_FIELD);
				if (hwnds != null && hwnds.length > 0){
					_context = (NotesViewContext) ClonePageHelper.getViewContexts().get(hwnds[0]);
					ClonePageHelper.getViewContexts().remove(hwnds[0]);
					// since this is an INC based composite application
					_compApp = true;
				}
			}
			if ( _context == null ){
				if(this instanceof IViewPart){
					SwitcherService switcher=NoteswcPlugin.getDefault().getSwitcherService();
					if(switcher!=null){
						_context = (NotesViewContext)switcher.getInput((IViewPart) this);
					}else if (_logger.isLoggable(Level.FINE) ){
						_logger.log(Level.FINE,  "getContext(): SwitcherService is still null");
					}
				}else{
					_context = (NotesViewContext) EditorContextHelper.getInstance().getContext(getSecondaryId());
				}
			}
		}
		
		return _context;
	}

	public void setContext( NotesViewContext context ){
		_context = context;
	}

	public void createPartControl(Composite parent) {
		_parent = parent;
		
		_parent.setLayout(new StackLayout());
		
		// Create the NotesView Context
		NotesViewContext context = getContext();
		// Create the new selection provider
		ISelectionProvider selectionProvider =  new NotesSelectionProvider(getSite());
		// Let's check to see if we've got a TransactionID for this view
		if(context!=null && context.getSelection() !=null){
			// Set the received transactionId as the selection for this provider
			selectionProvider.setSelection(context.getSelection());
		}
		if(context!=null){
			setDirty(context.isDirty());
		}
		// Set the provider on the view. 
		// Depending on whether we've got transactionId or not we'll try to do a TR.
		getSite().setSelectionProvider(selectionProvider);
		if (context!=null){
			if (context.getUrl()!=null){
				_dataUrl = null;
			}
		}
		
		notesUIViewEntrySelectionProvider = new NotesSelectionProvider(getSite());
			
		IWorkbenchPage page = getSite().getPage();
		_perspDescriptor = page.getPerspective();
				
		createPartControlDeferred();
		_isPartCreated = true;
	}
	
	// Runs once the native window exists. Its order matters: pending invalid and dirty marks are
	// applied first, then the handle is registered, titles are synced, and finally the menus and
	// context are loaded.
	private void initHandleNative() {		
		int hwnd = _notesControl.getHandleNative();
		Integer hndNativeKey = new Integer(hwnd);
		if (hwnd != 0) {
			// this condition happens if the close event is received before the creation of the Notes window is completed.
			// in such a case, delete this window from our internal storage.
			// The view window will be disposed somewhere else 
			if(_invalidWinHandles.contains(hndNativeKey)){
				synchronized(_invalidWinHandles) {
					_invalidWinHandles.remove(hndNativeKey);
				}  
				
                if(_logger.isLoggable(Level.FINEST)) {
                    _logger.finest("Notes sent disposeNotesView() for this nativeHandle.So,closing the tab: "
							+ this);
                }
				closeSelf();
				return;
			}
			
			// A dirty mark recorded for this handle before the view existed is applied now and
			// then consumed, so it is applied only once.
			if (_dirtyWinHandles.contains(hndNativeKey)) {
				setDirty(true);
				_dirtyWinHandles.remove(hndNativeKey);
			}
			
			//the Window Handle is received,Lets put this tab in the HashTable
			NotesView.putNotesViewHandle(hndNativeKey, this);

			setTabUrl(getContext().getUrl());
			
			// A title recorded for this handle before the view was built takes precedence over the
			// one in the creation context; changeTitle is used instead of setPartName, as the
			// comment below says.
			if (_viewTitles.containsKey(hndNativeKey) == true) {
				// Notes has modified the title. 
				// (Probably switched to another document thru a link etc.)
				// Let's apply that here
				String oldTitle = (String) _viewTitles.get(hndNativeKey);
				//We dont wanna call setpartname here, as this would trigger a bunch of 
				// workbench updates and also reupdate the handleNative
				changeTitle(oldTitle);
				_viewTitles.remove(hndNativeKey);
			}
		
            // Activation events can come before the handle is ready; the active workbench window
            // is checked directly so that a view that is already in front still activates its
            // client.
            if (_isWindowActivated == false) {
                _isWindowActivated = (getSite().getWorkbenchWindow().equals( PlatformUI.getWorkbench().getActiveWorkbenchWindow()));
            }

            NotesViewContext con = getContext();
            //Check if there was a transaction ID for this link
            //IN which case we'll init the search also
            if ( con != null && con.getHandleNotesNative() != 0 ){
                //This might happen for clones. See if there is a transaction and if so set the search context
                setSearchContext(con);
            } else{       
                if (_isDeactivated){
                    //Only a model menuManager is set and a asynchronous process 
                    //is queued up to fetch the statuses of menu items
                    populateTopMenuBar(true,false);
                }else{    
                    populateTopMenuBar(true,true);
                }
                updateNotesContextInfo();
            }
            
            if(_logger.isLoggable(Level.FINEST))
                _logger.logp(Level.FINEST, this.getClass().getName(),
							"handleEvent",
							"Hashtable contents are: "
									+ getHandleTableCopy().toString(), "");
        } else if (hwnd == 0) {			
            if(_logger.isLoggable(Level.FINEST)) {
                _logger.finest("Notes didn't give native handle for this,closing the tab: "
						+ this);
            }

			if(!_compApp) {
				closeSelf();
			}
			else {
		    	//  Not closing the tab here since this is a composite app tab and we want it to be visible
		    	//  till user closes
				setErrorControl(_notesControl.getReturnCode(), null);
			}
		}
	}
	
	// Builds the native Notes control. It is called from createPartControl, from a resize listener
	// when creation was deferred, and from reloadControl, so each step must cope with a control
	// that was never built or was just replaced.
	public void createPartControlDeferred() {
		long start = System.currentTimeMillis();
		NotesViewContext context = getContext();
		if(context == null) {
			context = createContext();
			if(context ==  null)
				return;
			setContext(context);
		}
		// With the create preference set to false, no control, menus or busy cursor are ever built
		// for this part.
		if (!_create) return;
		// A deferred create waits until the parent has a non-zero size; the listener removes
		// itself and re-enters only if no control was built in the meantime.
		if(_deferCreate && (_notesControl == null) && ((context == null) || (context.getHandleNotesNative() == 0))) {
			// create an empty widget and check to see if the deferCreate flag can be turned off
			Rectangle bounds = _parent.getBounds();
			if(bounds.height == 0 || bounds.width == 0) {
				_parent.addControlListener(new ControlListener(){
					public void controlMoved(ControlEvent arg0) {
					}
	
					public void controlResized(ControlEvent arg0) {
						Rectangle bounds = _parent.getBounds();
						if(bounds.height != 0 && bounds.width != 0) {
							_parent.removeControlListener(this);
							// see if we've already created the notescontrol
							if(_notesControl == null) {
								createPartControlDeferred();
							}
						}
					}});
				return;
			}
		}  
		if (this._parent != null && _parent.isDisposed())
			return;

		// The DLLs will take care of the case when load failed and will  return null for any calls-
		// hence we'll not be able to launch the NotesControl
		if (NotesNativeCalls.isCorrectNotesVersion()) {

			//this will just initialze the data structure 
			_notesMenus = new NotesMenus(getSite().getShell());
			_notesMenus.setSite(getSite());
			_notesMenus.setActionBars(getActionBars());
			// 1 for views, 2 for other parts
			_notesMenus.setClientType(this instanceof IViewPart ? 1 : 2);
			
			IWorkbenchPage page = getSite().getPage();


			// A URL from the topology or a restored memento overrides the context URL. For
			// composite applications the internal value is forced to
			// COMPOSITE_APPLICATION_CONSTANT.
			if(_dataUrl != null) {
				context.setUrl(_dataUrl);
				if(_compApp) {
					boolean bookmarkableCompApp = NoteswcPluginUtil.isBookmarkablePreference(_perspDescriptor.getId());
					if ( !bookmarkableCompApp )
					    _notesMenus.setCompApp(true);
					if(_topologyTitle != null) {
						context.setTitle(_topologyTitle);
					}
					context.setNotesInternal(COMPOSITE_APPLICATION_CONSTANT);
				}
				setContext(context);
			}
			
			// A non-zero native handle means an existing Notes window, for example a clone, is
			// attached instead of loading a URL, so it is registered in the handle table right
			// away.
			if (context.getHandleNotesNative() != 0){
				if(_logger.isLoggable(Level.FINEST)) {
					_logger.finest("Creating NotesControl with NotesInternal: "+ context.getHandleNotesNative());			
				}
	
				int styleBits = SWT.NO_BACKGROUND;
				if (_parent.isDisposed() == false) {
					_notesControl = new NotesSashControl(_parent, styleBits, context.getHandleNotesNative());
				}
				
				changeTitle(context.getTitle());
				_notesControl.setUrl(context.getUrl());

				putNotesViewHandle(_notesControl.getHandleNative(), this);
				
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.logp(Level.FINEST,
							getClass().getName(), "createPartControl",
							"Hashtable contents are: "
									+ getHandleTableCopy().toString(), "");
				}
			
			}else {
				// Well, this is a new window..we need to first get the url from Java...
				String theUrl = context.getUrl();
	
				boolean urlInvalid = NoteswcPluginUtil.isNullOrEmpty(theUrl);
				// A new window needs either a URL or a non-zero NotesInternal value; with neither,
				// no control is built and the view is closed or shows an error below.
				if (urlInvalid == false || context.getNotesInternal() != 0){
					if(_logger.isLoggable(Level.FINEST)) {
						_logger.logp(Level.FINEST,	getClass().getName(), "createPartControl",
										"URL string is: " + theUrl, "");
					}

					if(_compApp) {
						String pageId = _perspDescriptor.getId();
						if(pageId == null) {
							pageId = context.getPageId();
						}
						if(pageId != null) {
							GroupingInfoUtil.getInstance().storeGroupingInfo(pageId,_perspDescriptor,
									getSite().getWorkbenchWindow());
							char seperartor = '?';
							int index = theUrl.indexOf('?');
							if(index != -1) {
								seperartor = '&'; 
							}
							if(_compApp) {
								theUrl = theUrl + seperartor + "pageid=" + pageId;
								seperartor = '&';
							}
							
							// for composite app; query flag is passed in URL to open in new window; check if it's not from winref
							boolean shouldOpenInNewWindow = false;
							Object winRef = getSite().getShell().getData("winref");
							if("com.ibm.rcp.platform.internal.launchInNewWindowpersonality".equals(getSite().getShell().getData("com.ibm.rcp.platform.PersonalityId")) && winRef == null) {
								shouldOpenInNewWindow = true;
							}

							if(shouldOpenInNewWindow) {
								// Once pageid is joined, the separator is '&', so this
								// parameter and the failover or failback flag below are
								// joined with '&'.
								theUrl += seperartor + "shellhandle="+ NotesBootstrap.getNotesBootstrap().getControlHandle(getSite().getShell());
							}

								CAInfo caInfo = GroupingInfoUtil.getInstance().getCAInfo(pageId);
								// The desktop entry is not added on a failover or failback reload;
								// on a normal open the one from the context wins over the one
								// stored for the page.
								if (caInfo != null && (!_failedOver && !_failedBack)) {
									if(_capreferences==null)	_capreferences = new Hashtable();
									String desktopEntry = context.getDesktopEntry() != null ? context.getDesktopEntry() : caInfo.getDesktopEntry(); 							
									_capreferences.put("de",desktopEntry);
										if (_logger.isLoggable(Level.FINEST)) 
											_logger.log(Level.FINEST, "Open DB : NotesView : Adding desktop entry to CAPrefs : " + desktopEntry + " Page Id : " + pageId);
								}

							// Failover is a one-shot flag cleared after use. Failback is not
							// cleared here; it is reset by the creation listener that
							// reloadControl adds.
							if(_failedOver){
								theUrl = theUrl + seperartor + "failover";	
								_failedOver =false;
							}else if(_failedBack){
								theUrl = theUrl + seperartor + "failback";	
							}

							if (isCompApp()){
								int index1 = pageId.indexOf('/');
								if(index1!=-1)
									if (_logger.isLoggable(Level.FINE))
										_logger.log(Level.FINE, "URL of this NotesView may be incorrect = "+theUrl);
							}
						}
					}
					
					// lets create a control with this URL
					if(_parent.isDisposed() == false) {
						_notesControl = new NotesSashControl(_parent, 0, theUrl, context.getNotesInternal(),_capreferences);
					}
				}
			}
			if(_notesControl != null && _notesControl.isDisposed() == false) {
				page.addPartListener(partListener);

				setTopControl(_notesControl);
				if(getSite().getId().equals(NOTES_HOME_PAGE)) {
					_notesHomePagePerspId = _perspDescriptor.getId();
				}
				// If the native window already exists, initialization happens now; otherwise it
				// waits for event 128, which the control fires when native creation finishes.
				if (_notesControl.getHandleNative() != 0){
					initHandleNative();
				} else{
					// Create a Listener which will process the creation of the notesControl
					Listener createNotesListener = new Listener() {
						@Override
						public void handleEvent(Event e) {
							if(e.item instanceof AbstractNotesControl) {
								AbstractNotesControl eventControl = (AbstractNotesControl)e.item;
								// When the event reports a different live control, that control
								// replaces _notesControl before initialization, so the registered
								// handle matches the real window.
								if(eventControl.getHandleNative() != _notesControl.getHandleNative() && eventControl.isDisposed() == false) {
									// The hwndNative does not match with that stored in _notesControl
									// This could be because already a dummy window was created in case of the home page
									// Now assignign the new notesControl
									_notesControl = eventControl;
								}
							}
							// Proceed only if the native window creation succeeded .
							if (e.doit) {
								initHandleNative();
								// Need to notify the listeners that a view is created.
								ViewCreationNotifier.getInstance().notifyListeners(NotesView.this);
							}
						}
					};
					
					// Once the native window creation is done the control fires event 128
					// with e.item set to the NotesControl
					// Need to listen so that _hwndNative can be correctly initialized
					_notesControl.addListener(128, createNotesListener);

				}
				// Register for window activation/deactivation events
				WCTWindowListener.getInstance().registerForWindowEvents(getSite().getWorkbenchWindow(), this);

				// Register for IShellControl events also. This is required to keep the Notes window in synch
				WCTShellControlListener.getInstance().registerViewForShellResizeEvents(this);
				
				// Notify the creation listeners once the perspective of this part is activated
				getSite().getWorkbenchWindow().addPerspectiveListener(new PerspectiveAdapter(){
					@SuppressWarnings("restriction")
					public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor pd){
						// Fires the creation notice once, the first time this part's own
						// perspective is activated, then removes itself; a zero handle at that
						// time means no notice is sent.
						if( getSite().getPage().equals(page) && pd.equals(_perspDescriptor)) {
							if(getNotesControl().getHandleNative() != 0){
								ViewCreationNotifier.getInstance().notifyListeners(NotesView.this);
							}
							getSite().getWorkbenchWindow().removePerspectiveListener(this);
						}
					}
				});
				
				long end = System.currentTimeMillis() - start;
				if (PerformanceDataLogger.getInstance().isEnabled()){
					PerformanceDataLogger.getInstance().log("START: createPartControlDeferred() for: " + _context + " at: " + start + " milliseconds" );
					PerformanceDataLogger.getInstance().log("END: createPartControlDeferred() took: " + end + " milliseconds");
					PerformanceDataLogger.getInstance().logSeparator();
				}
			}
			else {
				if(!_compApp) {
					closeSelf();
				}
				else {
					String errorMsg = NoteswcPlugin.getResourceString("str.err.notesview.creation");
	
					setErrorControl(0, errorMsg);
				}
			}
			
			if (_perspDescriptor != null && _perspDescriptor instanceof IPluginContribution){
				IPluginContribution pluginContribution = (IPluginContribution)_perspDescriptor;
				if ("com.ibm.rcp.aaf".equals(pluginContribution.getPluginId())){
					_insideCAEditor = true;
				}
			}
			
			if(_viewRestored) {
				// If this is a restore of the workbench it may be necessary to explicitly store the GroupinfInfo
				restoreGroupingInfo();
			}

		    // Every created view adds one to the tab count of its replica's image item.
		    NotesTabImageItem tabImgItem = NoteswcPluginUtil.getTabImageItem(context.getReplicaID());

		    tabImgItem.modifyTabCount(1);

			if(this instanceof IViewPart){
				//Record the names of the perspectives that are opened (the way they were opened)
				//used for the reset perspective operation
				NoteswcPluginUtil.setFirstNotesPerspectiveOpened(getPerspId());
			}

			setTabIcon();

			if(!_compApp) {
				resetGroupTabDetails();
			}
		}
		// The busy cursor is created at most once per view and is disposed in dispose.
		if(_busyCursor == null ){
			_busyCursor=new Cursor(PlatformUI.getWorkbench().getDisplay(), SWT.CURSOR_WAIT);
		}
	}

	// Restored views register their grouping under the page id when it exists, or otherwise under
	// the replica id.
	private void restoreGroupingInfo() {
		IPerspectiveDescriptor perspectiveDesc = _perspDescriptor;
		String firstLevelID = _context.getFirstLevelID() ;
		String pageID  = _context.getSecondLevelID();
		if(pageID != null) {
			GroupingInfoUtil.getInstance().storeGroupingInfo(_context.getSecondLevelID(),
					perspectiveDesc, getSite().getWorkbenchWindow());
		}
		else
		if( firstLevelID  != null) {
			GroupingInfoUtil.getInstance().storeGroupingInfo(firstLevelID,
					perspectiveDesc, getSite().getWorkbenchWindow());
		}
	}
	
	public abstract void hookupTabMenus();
	
	// Composite applications keep their own icons. The home page gets the home icon, and other
	// views reuse the replica's cached image before building a new one.
	protected void setTabIcon() {
		try{	
			if( _compApp ) return;

			if ( _logger.isLoggable(Level.FINER) )
			{
				_logger.log( Level.FINER, "Entered setTabIcon() with context value as: " + 
						_context );
			}

			SwitcherService switcherService = NoteswcPlugin.getDefault().getSwitcherService();
			if ( switcherService != null && getSite().getId().equals(NotesView.NOTES_HOME_PAGE))
			{
				ImageDescriptor imgDescriptor = NoteswcPlugin.getDefault().getHomeTabImageDescriptor();
				Image image = imgDescriptor.createImage();
				switcherService.setIcon(getSite().getWorkbenchWindow(), _perspDescriptor.getId(), image);

				return;
			}

			Image image = null;
			Object groupingInfo = null;

            NotesTabImageItem tabImgItem = null;

			if( getContext() == null) return;

			String replicaId     =  _context.getReplicaID();
			// primary location 3 is a document
		    boolean isDocument = (_context.getPrimaryLocation() == 3);
			if(replicaId !=null ){
				groupingInfo     =  GroupingInfoUtil.getInstance().getGroupingInfo(replicaId,
										getSite().getWorkbenchWindow());
	       	    tabImgItem = NoteswcPluginUtil.getTabImageItem(replicaId);
	       	    image = tabImgItem.getImage( isDocument );
			}

			// this is the first tab ; create & set the image
			if (image == null){
			    image = createTabIcons (isDocument);
			}
			
			if (switcherService != null && image != null && !image.isDisposed()){
		    //Set the Image for this window
				switcherService.setIcon(getSite().getWorkbenchWindow(), _perspDescriptor, image);
				if(_viewRestored) {
					// When restoring, the container icon is also set, but only if this is the only
					// page of its group.
					if(groupingInfo != null && ((NotesGroupingInfo)groupingInfo).getPageCount() == 1) {
						// This is the first page in the container
						switcherService.setIcon(getSite().getWorkbenchWindow(), _perspDescriptor.getId(),image);
					}
				}
			}
		}catch( SWTException swtEx ){
			if ( _logger.isLoggable(Level.FINE) )
				_logger.log( Level.FINE, " Could not create the tab icon for viewpart " +
						getSite().getId(), swtEx );
		}
	}
		
	// Returns the database icon, or for a document a copy of it with a document mark in the lower
	// right 8x8 quarter of the 16x16 icon. It returns null when there is no image reference or no
	// base image.
	protected  Image createTabIcons (boolean isDocument) {
	    String iconRef = getContext().getImageRef();
        String replicaId     =  getContext().getReplicaID();
		NotesTabImageItem tabImgItem = NoteswcPluginUtil.getTabImageItem(replicaId);
        if (iconRef == null || "".equals(iconRef) ) {
		    return null;
		}
	    //getting the tab icon for the home page from the plugin cache so that 
	    //they are disposed in response to plugin stop
	    if ( _rootTabImage == null || _rootTabImage.isDisposed() ){
	    	//image for the database icon is stored in tabImgItem == > avoid creating image later
	    	_rootTabImage = tabImgItem.getImage(false);
	    	if (_rootTabImage == null){
	    		_rootTabImage = getIconImage(getContext());
	    	}
	    }
        if ( _rootTabImage == null ) return null;

        //logic for building up the document  on top of database icon
		if (iconRef.startsWith(INDEX_PREFIX)){
			//For now, no way available to get the image data in the shared image case
			return _rootTabImage;
		}

	    if ( _docTabIcon == null || _docTabIcon.isDisposed()){
		    _docTabIcon = tabImgItem.getImage(true);
		    if (_docTabIcon == null){
		        Display display = PlatformUI.getWorkbench().getDisplay(); 
		    	ImageData data = _rootTabImage.getImageData();
		        if((data.depth==24)||(data.depth==32)){
		        	// With alpha data the mark is written into the pixels, because drawing with a
		        	// GC would not update the alpha channel and the mark could end up transparent.
		        	if (data.alphaData!=null){
		        		// Case : alpha data exists on alpha data
				    	paintDocIconOnImageData(data);
				    	_docTabIcon = new Image(display,data);
		        	}else{
		        		//for .bmp and .gif with transparent pixels
		        		_docTabIcon = new Image(display,data);
				        GC gc = new GC(_docTabIcon);

				        RGB gray = new RGB(87,87,87);
				        RGB lightGray =new RGB(211,211,211);
				        
				        Color darkGrayColor = new Color(display,gray);
				        Color lightGrayColor = new Color(display,lightGray);
				        
				        gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
				        gc.fillRectangle(8,8,8,8);
				     
				        gc.setForeground(lightGrayColor);
				        gc.drawLine(8, 8, 16, 8);
				        gc.drawLine(8,8,8,16);
				        
				        gc.setForeground(darkGrayColor);
				        gc.drawLine(9,15,16,15);
				        gc.drawLine(15,9,15,16);

						darkGrayColor.dispose();
						lightGrayColor.dispose();
						gc.dispose();		        		
		        	}
		        }else{
		        	//case of images with no alpha data and which are 256 colors or gray scale
		 	        _docTabIcon = new Image(display,data);
			        GC gc = new GC(_docTabIcon);

			        RGB gray = new RGB(87,87,87);
			        RGB lightGray =new RGB(211,211,211);
			        
			        Color darkGrayColor = new Color(display,gray);
			        Color lightGrayColor = new Color(display,lightGray);
			        
			        gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			        gc.fillRectangle(8,8,8,8);
			     
			        gc.setForeground(lightGrayColor);
			        gc.drawLine(8, 8, 16, 8);
			        gc.drawLine(8,8,8,16);
			        
			        gc.setForeground(darkGrayColor);
			        gc.drawLine(9,15,16,15);
			        gc.drawLine(15,9,15,16);

					darkGrayColor.dispose();
					lightGrayColor.dispose();
					gc.dispose();
		           }
		            // The document icon is cached per replica only when a replica id is present,
		            // so views without one rebuild it each time.
		            if ( replicaId != null && !replicaId.equalsIgnoreCase(""))
		                tabImgItem.setImage(true, _docTabIcon);
		    }
		 }
		 if (!_compApp){
		 }

		return  ( isDocument ? _docTabIcon : _rootTabImage ) ;
	}

	// Draws the document marker into the lower right quarter of the image data
	private static void paintDocIconOnImageData(ImageData data)
   {
   	// Draws the mark as pixel and alpha values: a white 8x8 square at (8,8) with light gray lines
   	// on its top and left edges and dark gray lines on its bottom and right edges. The alpha of
   	// 255 makes it fully opaque.
   	fillImageData(data,8, 8, 8, 8, 0xFFFFFF, 255);
   	fillImageData(data,8, 8, 8, 1, 0xD3D3D3, 255);
   	fillImageData(data,8, 8, 1, 8, 0xD3D3D3, 255);
   	fillImageData(data,9,15, 8, 1, 0x575757, 255);
   	fillImageData(data,15,9, 1, 8, 0x575757, 255);
   }

	/** Sets the pixel value and the alpha value of a rectangle.
	*   The x, y, width and height are clipped to the bounds of this ImageData.
	*/
	private static void fillImageData(ImageData data, int x, int y, int width, int height, int pixel, int alpha) {
	   // Example: with data.width 16, x 15 and width 8, x2 is clipped from 23 to 16, so only
	   // column 15 is written.
	   int x1 = x; int x2 = (x + width);
	
	   if (x1 < 0) x1 = 0;
	   if (x2 > data.width) x2 = data.width;
	   int y1 = y; int y2 = (y + height);
	   
	   if (y1 < 0) y1 = 0;
	   if (y2 > data.height) y2 = data.height;
	
	   for (int j = y1; j < y2; j++) {
		   for (int i = x1; i < x2; i++) {
			   data.setPixel(i, j, pixel);
               data.setAlpha(i, j, alpha);
		   }
	   }
	}

   // Builds the database icon from an index reference through the image provider, or else from a
   // file named after the "name:" prefix, scaled to 16x16. Provider and SWT failures return null.
   private static  Image getIconImage(NotesViewContext context){
		try{
			Image iconImg = null;

			String replicaID = context.getReplicaID();
	        NotesTabImageItem iconImgItem = NoteswcPluginUtil.getTabImageItem(replicaID);

			iconImg = iconImgItem.getImage(false);

			String iconRef = context.getImageRef();
			if ( iconImg == null && context.getImageRef() != null && context.getImageRef().trim().length() > 0 ){
				if (_logger.isLoggable(Level.FINEST) ) {
					_logger.finest( "Getting tab icon: " + iconRef);
				}

				if (iconRef.startsWith(INDEX_PREFIX)){
					IImageProviderService imageProviderService = NoteswcPlugin.getDefault().getImageProviderService();
					if (imageProviderService != null) {
						iconImg = imageProviderService.getImage(iconRef);
					}
				}else{
					// Every reference that does not start with "index:" is assumed to start with
					// "name:", whose length is removed from the front.
					iconRef = iconRef.substring( NAME_PREFIX_LEN );

					ImageData imgData = new ImageData (iconRef);
            		if ((imgData.height != ICON_IMAGE_HEIGHT) || (imgData.width != ICON_IMAGE_WIDTH)){
            			imgData = NoteswcPluginUtil.scaleImageData(imgData, ICON_IMAGE_HEIGHT, ICON_IMAGE_WIDTH);
            		}
            		iconImg = new Image (PlatformUI.getWorkbench().getDisplay(), imgData);
	        		if ( replicaID != null && !replicaID.equalsIgnoreCase(""))
	        		iconImgItem.setImage(false, iconImg);
				}
			}

			return iconImg;

		}catch (ImageProviderException ipex){
			return null;
		}
		catch (SWTException swte){
			return null;
		}
	}

	// Only applies in open mode 2. A restored view counts itself in the group, so it expects 2
	// pages where a fresh view expects 1.
	private void resetGroupTabDetails() {

		//if the container is a existing window we need to reset the details of the container
		// if this NotesView is the only page in the container
		// reset the icon
		// reset the tabName; we need to set this in the databaseTitle;
		//   this is because we have set the secondLevelId to the replicaId ( also called the notes view
		//  id to differtiate this tab from other tabs

		int openMode = GroupingInfoUtil.getInstance().getOpenMode();
		// open mode 2: open in the existing window
		if ( openMode == 2 ){
			String firstLevelID = _context.getFirstLevelID() ;
			Object groupingInfo = GroupingInfoUtil.getInstance().getGroupingInfo(firstLevelID,getSite().getWorkbenchWindow());

			SwitcherService switcherService = NoteswcPlugin.getDefault().getSwitcherService();
			if ( switcherService != null && groupingInfo != null){
				int count = 1;
				if ( _viewRestored ){
						count = 2;
				}
				if( ((NotesGroupingInfo)groupingInfo).getPageCount() == count ){
		            NotesTabImageItem tabImgItem = NoteswcPluginUtil.getTabImageItem(firstLevelID);
		            Image image = tabImgItem.getImage(false);

					IPerspectiveDescriptor pDesc = ((NotesGroupingInfo)groupingInfo).getPerspectiveDescriptor();
					if (image != null && !image.isDisposed()){
					    switcherService.setIcon(getSite().getWorkbenchWindow(), pDesc.getId(), image);
					}
				}
				if(((NotesGroupingInfo)groupingInfo).getPageCount() >= count ){
				    IPerspectiveDescriptor pDesc = ((NotesGroupingInfo)groupingInfo).getPerspectiveDescriptor();

				    // location 2 is the database
				    String databaseTitle  =  _context.getTitle(2);

					if ( databaseTitle != null && !databaseTitle.equals( ((NotesGroupingInfo)groupingInfo).getRootTabTitle() ) ){				   	 
						((NotesGroupingInfo)groupingInfo).setRootTabTitle(databaseTitle);
						switcherService.setText(getSite().getWorkbenchWindow(),  pDesc.getId(), databaseTitle);
					}
				}
			}
		}
	}

	// Create a "Dummy" NotesControl and set this as our top. This is to ensure that the user knows what happened.
	// If the errorCode is non-Zero, it sets the errorCode as a tooltip of this control. Otherwise the errorMsg is set in the
	// control.
	private void setErrorControl(int errorCode, String errorMsg) {
		if(_errorControl == null) {
			if (errorCode!=0){
				_errorControl = new NotesErrorControl(_parent, 0, errorCode);	 
	
				// Create a Listener which will handle the window recreation
				Listener reloadNotesListener = new Listener() {
					@Override
					public void handleEvent(Event e) {
						// Proceed only if the window needs to be recreated
						if (e.doit) {
							refreshNotesControl();
						}
											
					} };
				
				// Associate the Reload Listener
				_errorControl.addListener(NotesErrorControl.RELOAD, reloadNotesListener);
							
				// Once we are donw creating the error window - close the current NotesControl.
				_notesControl.closeControl();
			}
	
			else {
				_errorControl = new NotesErrorControl(_parent, 0, errorMsg);
			}
		}
		// Set our _notesControl to be the errorControl
		_notesControl = _errorControl;   
		// Set this as top
		setTopControl(_notesControl);
	}

	private boolean replaceURL = false;	
	private String nv2_url;	
	private boolean _failedBack;
	private boolean _reload;

	private String getNotesView2URL (){
		return nv2_url;  
	}
	
	protected void setNotesView2URL(String str){
		nv2_url = str;
		replaceURL = true;
	}

	// Fetches the current URL and title from Notes on a background job, then updates the search
	// context; the tab URL set after scheduling still uses the old context.
	protected void updateNotesContextInfo (){
	   	Job job = new Job(NotesWcLogger.getResourceString("str.notes.view.document.getinformation")) { //$NON-NLS-1$
	   		
	   		protected String getNv2URL(){
	   			return NotesView.this.getNotesView2URL();
	   		}
	   		
           protected IStatus run(IProgressMonitor monitor) {
               //Determine the current url and databaseTitle.
               String reqXml = "<request><getviewcontext hwnd='" + _notesControl.getHandleNative() + "'/></request>"; 

               byte[][] responseAndError =  new byte[2][];
               int retCode = 0;
           	   	 retCode = NotesDispatcherService.getInstance().sendMessage(reqXml, responseAndError);

               if (retCode == 0) {
            	   
            	   if (responseAndError[0] != null){
                   ByteArrayInputStream bis = new ByteArrayInputStream(responseAndError[0]);
                   
					try {
						String t = getNv2URL();
						NotesContextReader contextReader = new NotesContextReader(bis);
						contextReader.Parse();
						Object viewContext = contextReader.getResultObject();
						if (viewContext != null){
							 NotesViewContext ct = (NotesViewContext) viewContext;
							 // A URL set through setNotesView2URL replaces the one reported by
							 // Notes, so that URL persists across context refreshes.
							 if (replaceURL 
									 && (t != null) 
									 && !t.equals( ct.getUrl() ) ){ 
								 ((NotesViewContext)viewContext).setUrl(t);
							 }

							setContextInformation(viewContext);

						}
					} catch (ParserException e) {
						if(_logger.isLoggable(Level.WARNING))
							_logger
									.log(Level.WARNING, NotesWcLogger
											.getResourceString("warn.notes.listener.createnotestview.invalid")
											+ " :", e);
					}
            	   }
                   return Status.OK_STATUS;
               } else {
                   if (_logger.isLoggable(Level.FINEST))
                       _logger.log(Level.FINEST,
                               "The viewcontextinfo returned errorcode: "
                                       + retCode);
               }
               return Status.CANCEL_STATUS;
           }

			private void setContextInformation(Object viewContext) {
				
				if (viewContext == null)
					return;

					NotesViewContext context1 = ((NotesViewContext) viewContext);
					NotesViewContext context  = getContext();
					// Fields missing from the new context are taken from the old one, and the home
					// page keeps its NotesInternal value, before the new context replaces it.
					if (context != null) {
						if (NoteswcPluginUtil.isNullOrEmpty(context1.getUrl())) {
							context1.setUrl(context.getUrl());
						}
						
						if ((context1.isUntitled())) {
							context1.setTitle(context.getTitle());
						}					

						if (getSite().getId().equals(NotesView.NOTES_HOME_PAGE)) {
							context1.setNotesInternal(context.getNotesInternal());
						}
					}
					setContext(context1);

					context = null;					

					setSearchContext(context1);
			}
       };
       job.setSystem(true);
       job.schedule();
       setTabUrl(getContext().getUrl());
	}

	// Returns a context with an empty URL unless a saved home page state or a restored memento
	// supplies one. For other part ids, getViewData fills fields instead of the returned context.
	private NotesViewContext createContext() {
		NotesViewContext context = new NotesViewContext();
		context.setUrl("");
		
		if(getSite().getId().equals(NOTES_HOME_PAGE)) {
			context.setClientType("NOTES");
			context.setNotesInternal(WELCOME_PAGE_CONSTANT);
			
			NotesViewContext context2 = NotesViewHelper.getPartContext(context, this);
			
			if(context2 != null) {
				//old remembered ws state will be used
				return context2;
			}
		}
		else	
			if(getSite().getId().equals("com.ibm.workplace.noteswc.views.NotesView")) {
				// A plain NotesView with no saved state cannot open anything, so it closes; the
				// empty context is still returned.
				NotesViewContext context1 = restoreState();
				if(context1 == null) {
					closeSelf();
				}
				else {
					context = context1;
					setContext(context);
				}
			}
			else {
				// Read the data from the Topology handler
				getViewData();
			}
		
		return context;
	}

	// When multiple views are active & user clicks on one of the views,we don't get click on the workbench part 
	// Implement this to keep track of which part was activated
	public void handleWindowActivated(IWorkbenchWindow sourceWindow)  {
		if(_logger.isLoggable(Level.FINEST))
			_logger.finest("Window is Activated. Boolean _isDeactivated: " + _isDeactivated + " calling populateTopMenuBar()" );

		// For deactivation could happen after the workbench window is disposed e.g. when the close ws button 
		//  is hit
		 if (sourceWindow.equals(getSite().getWorkbenchWindow()) == false) {
			 //	 only one window is active at a time
			 //	 so, still the current time : when active int sourceWindow if that window does not 
			 //	 equal to current window, it means that current window is inactive , so update the 
			 //	 flag  and just return
			 
			 _isWindowActivated = false;
			 return;
		 }
		 
		 _isWindowActivated = true;
		 
		 IWorkbenchPage page = sourceWindow.getActivePage();
		 // If another part is active in this window, this view is marked deactivated so its menus
		 // are filled again when it is activated.
		 if ( page != null && !(this.equals(page.getActivePart())) ){
		     _isDeactivated = true;
		     return;
		 }
		 
		 //don't populate the menu if this view part is the active part and it hasn't been notified that it is deactivated
		 if (!_isDeactivated && !_notesControl.isDisposed()) {
			 if(_menuJob != null) {
				 boolean doActivate = true;
				 Control focus = Display.getCurrent().getFocusControl();
				 // The native client is not activated when the focus belongs to a non-Notes
				 // control in the same shell, so it does not take the focus from that control.
				 if(focus != null && focus instanceof NotesControl == false) {
					 // We're not going to activate if the focus is with some other control in the same window as this one
					 Composite parent = focus.getParent();
					 while(parent != null && ( parent instanceof Shell == false))
						 parent = parent.getParent() ;
					 if(parent != null && sourceWindow.getShell() == parent.getShell()) {
						 // Another control outside the NotesComposite in the same window has the focus
						 doActivate = false;
						 if(_logger.isLoggable(Level.FINEST))
							 _logger.finest("We're not activating the part: " + this + " as focus is with this control: " + focus);
					 }
				 }
				 // If the previous menu run has not finished, only its activate request is updated
				 // instead of starting a new run.
				 if(_menuJob.getDone())
						 populateTopMenuBar(_isDeactivated, doActivate);
				 else
					_menuJob.setActivate(doActivate);
			 }
		 }
	}

	public void handleWindowDeactivated(IWorkbenchWindow window)  {
		if (window.equals(getSite().getWorkbenchWindow())){
			_isWindowActivated = false;
		}
	}

	public String getPerspId(){
		String id = null;
		if ( _perspDescriptor != null ){
			id = _perspDescriptor.getId();
		}else{
			id = ""; //$NON-NLS-1$
		}
		return id;	
	}

	public void closeSelf()	{
		handleClose();
	}

	// Composite application tabs always show their topology title. Other views apply bidi
	// direction, use the untitled text for blank titles, and skip the update when the title is
	// unchanged.
	public void changeTitle(String newTitle) {
		int globalTextDirection = NoteswcPluginUtil.getGlobalTextDirection();
		// 4: no bidi direction set
		if (4 != globalTextDirection) {
			newTitle = NoteswcPluginUtil.enforceBidiDirection(newTitle,
					globalTextDirection);
		}
		String currentTitle = this.getTitle();
		// if current title is same as the new title we just return
		// This could happen when the view is change triggered from inside 
		// Notes e.g. jumping from All docs  - > by person -> new docs view	
		if (_compApp == true && _topologyTitle != null) {
			// just always display the title as specified by the componentID
			// if no title is specified we get the title from the NotesView as in the case
			// of other pages thru Notesload
			if(currentTitle.equals(_topologyTitle) == false) {
				setPartName(_topologyTitle);
			}
			return;
		}
		
		if (newTitle == null || newTitle.trim().equals("")) { //$NON-NLS-1$
				newTitle = NoteswcPlugin.getResourceString("str.notesview.untitled"); //$NON-NLS-1$
		}
		if (currentTitle.equals(newTitle)) {
			return;
		}

		setPartName(newTitle);
		if ( getSite().getId().equals( NotesView.NOTES_HOME_PAGE ) || _compApp ){
			//don't update the view title if the pane is the notes welcome page
		}else{
			//Set the Title in the SwitcherService
			SwitcherService service = NoteswcPlugin.getDefault().getSwitcherService();
			if (service != null){
				service.setText(this.getSite().getWorkbenchWindow(),_perspDescriptor,newTitle);
			}
			
			if(getContext() !=null){
				getContext().setTitle(newTitle);
			}
		}
	}

	public void refreshMenuBar() {
		// Be sure to refresh the menu only if it has been  previously populated
		if( _notesMenus != null && _isDeactivated == false ){
		    	populateTopMenuBar(true, false);		    
		}
	}

	// Builds a new control for the context URL and initializes it now or on event 128. The
	// previous control is neither closed nor disposed here.
	public void refreshNotesControl() {
		NotesViewContext context = getContext();
		if(context !=null){
			String theUrl = context.getUrl();
			
			_notesControl = new NotesSashControl(_parent, 0, theUrl, context.getNotesInternal());
			
			Listener reloadNotesListener = new Listener() {
				@Override
				public void handleEvent(Event e) {
					// Proceed only if the window creation succeeded
					if (e.doit) {
						initHandleNative();
					}					
				}
			};
						
			_notesControl.addListener(128, reloadNotesListener);

			if(_notesControl != null){
				setTopControl(_notesControl);
				if (_notesControl.getHandleNative() != 0){
					initHandleNative();
				}
			}
		}	
	}
	
	private final IPartListener partListener = new IPartListener() {

		public void partActivated(IWorkbenchPart part) {
			if( part == NotesView.this) {
		    	if (getSite().getPage().isPartVisible(NotesView.this)){
		    		if(_needsResize == true) {
		    			// This is a workaround for a problem where if the view becomes hidden - we're not resizing
		    			// the window to the correct size.
		    			getNotesControl().resizeNative();
		    			_needsResize = false;
		    		}	    			
		    	}
				activateClient(part);
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {

			IWorkbenchPage page = part.getSite().getPage();
			if( page != null) {
				if(part == NotesView.this ) {
					IPerspectiveDescriptor currentpersp = page.getPerspective() ;
					IWorkbenchPart part2 = null;
					if ( currentpersp != null ){
				    	part2 = page.getActivePart(); 
					}

					// Treat a close of a part here as a deactivation
					if(part2 == null)	
						_notesMenus.removeNotesMenus();
				}
			}
			// With no active part or perspective left, the window is likely closing, so leftover
			// Notes menus are removed and the shell gets the focus back.
			if( page == null  || page.getActivePart() == null 
								|| page.getPerspective() == null
								)	{

			    // The active part is null now....Probably we are on the way to exiting out of
			    // the  main window?  So let's make sure to clean up the menu manually
		    	IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
		    	MenuManager mgr = (MenuManager)(((org.eclipse.ui.internal.WorkbenchWindow)window).getMenuBarManager());
				NotesMenus.removeStaleMenus(mgr);

				/* we need to set the active shell  
				 *	 check to this : otherwise in case of pressing 
				 *	 	Ctrl + F4 on welcome page,it throws a null pointerec:
				 *	 	java.lang.NullPointerException
				 *	 at org.eclipse.swt.widgets.Display.setActiveShell(Display.java:1571) 
				 */
		    	Shell shell = window.getShell(); 
				if (((Display.getCurrent().getActiveShell() == shell)
							||(Display.getCurrent().getActiveShell() == null)) 
									&& (shell != null && !shell.isDisposed())) {
					shell.setFocus();
				}
			}
		}

		public void partOpened(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
			deactivateClient(part);
		}
	};

	// This method is called when we receive a handleWindowActivated()  / partActivated.
	// It checks to see whether the menus have been populated and populates if _isDeactivated is true
	// Additionally if activate is true, it sets the activate handle
	private boolean _viewRestored;
	// _viewClosed is initialized to true and is not reassigned in this class, so the close branch
	// does not run from the code shown.
	private void activateClient(IWorkbenchPart part) {		

		if(part == this)	{
			if ( _viewClosed == false ){
				if (_logger.isLoggable(Level.FINEST) )
					_logger.finest("This view was not closed last time, hence closing now");
				closeSelf();
				return;
			}
			// Menus are populated only for a control that has a native window; an error control,
			// whose handle is 0, is skipped.
			if(_notesControl.getHandleNative() != 0) { 
				// Proceed only if we've created the NotesControl with no error.
				if( _isDeactivated == true) {
					_isDeactivated = false;
                    populateTopMenuBar(true, true);
				} else
				    _isDeactivated = false;
					
			}
		}
	}

	// Method to deactivate the Client

	private void deactivateClient(IWorkbenchPart part) {
		if(part == this) {
			IPerspectiveDescriptor currentpersp = NoteswcPluginUtil.getActivePerspective() ;
			boolean isNotesPart = false;
			if ( currentpersp != null ){
				IWorkbenchPart activePart = NoteswcPluginUtil.getActivePart();
				isNotesPart = NoteswcPluginUtil.isNotesContentPart(activePart);
			}

			// When focus moves to another Notes part, the menus stay and only the listeners are
			// cleared; otherwise the Notes menus are removed.
			if (isNotesPart) {
			    // Deactivating part due to perspective switch
				// Let's not remove the menu item here
				// Just clear out the eclipse adapter references
				_notesMenus.clearMenuListeners();
			}else{ 
				//Deactivating the Menu Items when the focus goes to another workbench window
				//The deactivation of the menu items, will take care of populating the
				// Menus when the focus again comes to this Notes View
				_notesMenus.removeNotesMenus();	

				NotesMenus.removeStaleMenus(_notesMenus.getMenuBarManager());
				
			}

			_isDeactivated = true;
			//deactivate the client
			_notesControl.deactivate();
			
		}
	}

	// fetchMenus asks Notes for fresh menu data on the worker thread; shouldActivate also hands
	// focus to the native client. Nothing is done while the native handle is 0 or the view is
	// inside the composite application editor.
	private void populateTopMenuBar(final boolean fetchMenus, final boolean shouldActivate){		

		if ( _notesControl.getHandleNative()!= 0 && !_insideCAEditor){
			
			_notesMenus.setHandleNative(_notesControl.getHandleNative(), true );
			
			//populating the menus in the background 
			if (_menuJob == null) {

				_menuJob = new TopMenuJob(NotesWcLogger.getResourceString("str.notes.view.populatetopmenus"));

				IJobChangeListener jobListener = new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						if (event.getJob() == _menuJob || event.getJob() == _menuJob.uiJob ) {
							IStatus status = event.getResult();
							if ( status.getCode() == IStatus.CANCEL ){
								if(_logger.isLoggable(Level.FINEST)) {
									_logger.log(Level.FINEST, "The populatetopmenu job is canceled");
								}	
							}
						}
					}
				};
				_menuJob.addJobChangeListener(jobListener);
				_menuJob.uiJob.addJobChangeListener(jobListener);
			}

			// A run still in progress is cancelled before rescheduling so two populations never
			// overlap; the merged flags carry its requests over into the new run.
			if(!_menuJob.getDone()){
				_menuJob.uiJob.cancel();
				_menuJob.cancel();
			} 
			_menuJob.setActivate(shouldActivate);
			_menuJob.setFetchMenus(fetchMenus);
			_menuJob.schedule();
		}
	}

	private class TopMenuJob extends Job {

		private boolean shouldActivate;
		private boolean fetchMenus;
 	    private boolean doFetchMenus;
		private UIJob uiJob;
		private boolean isDone;

		public TopMenuJob  (String name) {
			super (name);
			setSystem(true);

			uiJob = getUIJob();
		}

		/**
		 * Activation requests only accumulate: once a caller has asked for activation, a later
		 * request without it does not clear the flag. Only resetJob clears it after the UI part
		 * runs.
		 */
		public void setActivate(boolean activate) {
			shouldActivate = activate || shouldActivate;
		}
		/**
		 * Fetch requests also accumulate, so a cancelled and rescheduled run still fetches the
		 * menus if any earlier caller asked for it.
		 */
		public void setFetchMenus(boolean fetchMenus) {
			this.fetchMenus = fetchMenus || this.fetchMenus;
		}
		protected IStatus run(IProgressMonitor arg0) {

			isDone = false;

			long start = System.currentTimeMillis();

			// The request flag is moved into doFetchMenus and cleared here, so a call to
			// setFetchMenus that arrives while this run is fetching is kept for the next run
			// instead of being lost.
			if (fetchMenus){	
				doFetchMenus = fetchMenus;
				fetchMenus = false;
				int errorCode = _notesMenus.getTopMenus();
				// A non-zero code from getTopMenus ends the run without scheduling the UI job;
				// isDone stays false, so handleWindowActivated only updates the activate flag
				// instead of repopulating.
				if (errorCode != 0)
					return Status.CANCEL_STATUS;
			}

			// The UI half must run on the display thread; joining it keeps isDone false until the
			// menus are actually built, which is the value handleWindowActivated and
			// populateTopMenuBar test.
			uiJob.schedule();
			try{
				uiJob.join(); //wait till the ui job is completed
			}catch (InterruptedException iex){
				if (_logger.isLoggable(Level.FINEST)){
					_logger.log(Level.FINEST, "InterruptedException in joining to topmenu UI job", iex);
				}
			}catch (IllegalStateException ise){
				if (_logger.isLoggable(Level.FINEST)){
					_logger.log(Level.FINEST, "IllegalStateException in joining to topmenu UI job", ise);
				}
			}

			long end = System.currentTimeMillis() - start;
			if (PerformanceDataLogger.getInstance().isEnabled()){
				PerformanceDataLogger.getInstance().log("START: spawned the background Job to fetch menus information for: " + _notesControl.getHandleNative() + " at: " + start + " milliseconds." );
				PerformanceDataLogger.getInstance().log("END: The UI rendering of top menus took: " + end + " milliseconds.");
				PerformanceDataLogger.getInstance().logSeparator();
			}
			isDone = true;

			return Status.OK_STATUS;
		}

		private boolean getDone () {
			return isDone;
		}

		/**
		 * Clears the per-run flags once the UI half has used them or given up, so a later run does
		 * not activate or fetch on a stale request.
		 */
		private void resetJob () {
			_menuJob.doFetchMenus = false;
			_menuJob.shouldActivate = false;
		}

		private UIJob getUIJob(){
			if (uiJob == null){
				uiJob = new UIJob(NotesWcLogger.getResourceString("str.notes.view.populatetopmenus")) {
					public IStatus runInUIThread(IProgressMonitor arg0) {

						// The control can be disposed between scheduling and running on the UI
						// thread; every early return resets the flags so they do not leak into the
						// next run.
						if ( ((_notesControl == null) || (_notesControl.isDisposed())) ){
							resetJob();
							return Status.CANCEL_STATUS;
						}

						IWorkbenchWindow window = getSite().getWorkbenchWindow();
						if(window == null || getSite().getShell().getMenuBar() == null) {
							resetJob();
							return Status.CANCEL_STATUS;
						}

						IWorkbenchPage page = window.getActivePage();
						// Menus are built only while this part's perspective is active in the
						// page, so a job queued before a perspective switch does not overwrite
						// another page's menu bar.
						if( page == null  || (_perspDescriptor.equals(page.getPerspective()) == false) ) {
							if(_logger.isLoggable(Level.FINEST))
								_logger.log(Level.FINEST, "Not populating menus as page is null or active perspective is not the same for part: !" + NotesView.this);
							resetJob();
							return Status.CANCEL_STATUS;
						}			

						_notesMenus.setMenuBarManager((MenuManager)(((org.eclipse.ui.internal.WorkbenchWindow)window).getMenuBarManager()));

						IWorkbenchPart part = page.getActivePart();

						// When the shell is minimized, _isDeactivated is set to false so the
						// client is treated as active again when the window is restored, and no
						// native activation is sent now.
						if (getSite().getShell().getMinimized()) {
							//in case of minimized window no commands should be executed on Notes 
							// for now no windows should be activated 
							//as unminimizing window should original state of the activated client should be retained
							_isDeactivated = false;
							resetJob();
							return Status.CANCEL_STATUS;
						}

						// Only the active part activates the native client and fills the menus;
						// for any other part this run only removes the dummy menus, and only when
						// that part is not a Notes content part.
						if( part == NotesView.this) {

							if(shouldActivate) {
								if (_isDeactivated == false && _isWindowActivated) {
									// location 4 is an open document
									if ( _notesControl.isFocusControl() == false
											&& "DESIGNER".equals(getContext().getClientType()) 
											&& getContext().hasLocation(4)){
										_notesControl.setFocus();
									}
									_notesControl.activate(NotesBootstrap.getNotesBootstrap().getControlHandle(window.getShell()));
								}
							}
							if(doFetchMenus){
								if( _isDeactivated == false) { 	
									// Needed if a window is activated from the Windows task bar from a part which was already active
									_notesMenus.populateTopMenus();			    				
								}
							}
						} else {

							boolean isNotesPart = NoteswcPluginUtil.isNotesContentPart(part);
					    	if (isNotesPart == false){
					    		_notesMenus.removeDummyMenus();
					    	}
						}
						resetJob();
						return Status.OK_STATUS;
					}};
					uiJob.setPriority(Job.INTERACTIVE);
					uiJob.setSystem(true);
			}
			return uiJob;
		}
	}

	public void setFocus() {
		//If Notes control is not created
		//Or if this window is minimized, then do nothing
		if ((this._notesControl == null) 
								|| (this.getSite().getShell().getMinimized())) 
			return;

		// Need to set native focus
		_notesControl.setFocus();
		if (!_isDeactivated && _notesControl.getHandleNative() != 0){			
			populateTopMenuBar(false, true);
		}
	}

	public int getNativeParent() {
		return (_notesControl != null ? _notesControl.getHandleNative() : 0);
	}

	// Change listeners are notified before teardown, while the control is still reachable through
	// the event.
	public void dispose() {
		notifyChangeListeners(true);
			
		// unregister for Window resize/ activate/deactivate 
		WCTWindowListener.getInstance().unRegisterForWindowEvents(getSite().getWorkbenchWindow(), this);
		WCTShellControlListener.getInstance().unRegisterViewForShellResizeEvents(this);			

        NoteswcPluginUtil.closingNotesView(getContext(),getSite().getWorkbenchWindow());
		
		if ((_notesControl != null) && (_notesControl.getUrl() != null)) {
			if (getSecondaryIdMap().containsKey(_notesControl.getUrl())) {
                if(_logger.isLoggable(Level.FINEST)) {
                    _logger.finest("Removing from secondaryId map the url: "
							+ _notesControl.getUrl() + " and the map: "
							+ getSecondaryIdMap());
				}				
				getSecondaryIdMap().remove(_notesControl.getUrl());
			}
		}				
		IWorkbenchPage page = getSite().getPage();
		if(partListener != null && page != null)
			page.removePartListener(partListener);	

		NotesLogoutHandler.removeNotesLogoutListener(this);

		if(getSite().getSelectionProvider() != null) {
			getSite().setSelectionProvider(null);
		}

		String id;
		// The site id lookup can fail during shutdown, so the id is read from the part's model
		// instead.
		try{
		     id = getSite().getId();
        }catch(InvalidRegistryObjectException iroe){
             PartSite site = (PartSite)getSite();
             id = site.getModel().getElementId();
        }

		if(id.equals(NOTES_HOME_PAGE)) {
			_notesHomePagePerspId = null;
		}
		
		// Cancel the menu job prior to completing the disposal
		if(_menuJob != null) 
			_menuJob.cancel();
		
		if ( _contextMenuManager != null ){
			_contextMenuManager.dispose();
		}
		
		//remove the perspective associated with the part
		//during dispose... Otherwise, the perspective associated
		//with the part remains in the TabMenuListener.sideBarMacMenuMap
		
		if(_perspDescriptor != null)
		{
			TabMenuListener.removePerspective(_perspDescriptor.getId());
		}
        this._context = null;
		if (_transparentImg !=null && !_transparentImg.isDisposed()){
			_transparentImg.dispose();
			_transparentImg = null;
		}
		if (_busyCursor != null && !_busyCursor.isDisposed()){
			_busyCursor.dispose();
			_busyCursor = null;
		}
		if (_busyControl != null && !_busyControl.isDisposed()){
			_busyControl.dispose();
			_busyControl = null;
		}
		super.dispose();
	}

	//public methods to allow for superclasses to override default behaviour
	public boolean doPrompt() {
		if (getNotesControl() == null) return true;
		if(_logger.isLoggable(Level.FINEST) &&  _parent != null && _parent.getLayout() instanceof StackLayout)
			_logger.finest("The top control of the stack layout is: " + ((StackLayout)_parent.getLayout()).topControl);
		int iRet = _notesControl.closeControl();
		if(_logger.isLoggable(Level.FINEST))
			_logger.finest("doPrompt() returning :" + iRet + " for view: " + this.getPartName());
		// Returns true when closeControl returns a non-zero value.
		return (iRet != 0? true : false); 
	}

	public void doSave(IProgressMonitor arg0) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		if(_logger.isLoggable(Level.FINEST))
			_logger.finest("isDirty() called for NotesView: " + this + " titled:"
							+ this.getPartName());
		// An uncreated control reports dirty, a view without a native window never does, and a
		// query-close handler always makes it dirty.
		if(_notesControl == null)
			return true; //the control is not yet created
		else if(_notesControl.getHandleNative() == 0)
			return false;
		else if (_context!=null && _context.hasQueryClose()){
			return true;
		}else 
			return (isDirty);		
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	public boolean isSaveOnCloseNeeded() {
		return  isDirty;
	}
	public void  setDirty(boolean isDirty){
		if(this.isDirty != isDirty) {
			this.isDirty = isDirty;		
		}
	}
	public AbstractNotesControl  getNotesControl() {
		return _notesControl;
	}
	
	
	/**
	 * maps all the url to the secondaryIDs (that came in as part of the preferences.
	 * @return
	 */
	public static Hashtable getSecondaryIdMap() {
		if(_secondaryIdMap == null) {
			_secondaryIdMap = new Hashtable();
		}
		return _secondaryIdMap;
	}
	
	/**
	 * programmatically changes the url for this view
	 * @param newURL
	 */
	public void changeNotesURL(String newURL) {
		notifyChangeListeners(false);
		if ( getNotesControl() != null && newURL != null ){
			String oldURL = getNotesControl().getUrl();
			if(oldURL != null)
				getSecondaryIdMap().remove(oldURL);
			String secondaryID = getSecondaryId();
			if(secondaryID ==null)
				secondaryID = "";
			getSecondaryIdMap().put(newURL, secondaryID);
			getNotesControl().setUrl(newURL);
			getContext().setUrl(newURL);

			this.updateNotesContextInfo();
		}
	}

	private void setTabUrl(String newURL) {
		if(isCompApp()) {
			return;
		}
		URI uri = null;
		if (!NoteswcPluginUtil.isNullOrEmpty(newURL)){
			try{
				NotesUrlParser parser = new NotesUrlParser (newURL ) ;
				newURL = parser.getEncodedForBookmark();
				uri = new URI(newURL);
			}catch (URISyntaxException use){
				if (_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING,"", use);
				uri = null;
			}
		}
		SwitcherService service = NoteswcPlugin.getDefault().getSwitcherService();
		if( service != null) 
			service.setURI(getSite().getWorkbenchWindow(), _perspDescriptor.getId(), uri);
	}
	
	private void setTopControl(Control ctrl) {
		// Sets the passed control on top
		if(_parent != null && ctrl != null && ctrl.isDisposed() == false && _parent.getLayout() instanceof StackLayout) {
			if(((StackLayout)_parent.getLayout()).topControl != ctrl ) {
				((StackLayout)_parent.getLayout()).topControl = ctrl;
				_parent.layout();
			}
		}
		else {
			if(_logger.isLoggable(Level.FINEST))
				_logger.finest("Unexpected condition occurred in setTopControl()");
		}
	}

	private void showGlassWindow(boolean show){
		if (_busyControl == null || _busyControl.isDisposed())
			return;
		
		if (show){
			if (_logger.isLoggable(Level.FINE)){
				_logger.fine(" Transparent glass window is visible/on top for this notes window =   " + getNotesControl().getHandleNative());
			}		
			setTopControl(_busyControl);
			_busyControl.setCursor(_busyCursor);
		}else{
			if (_logger.isLoggable(Level.FINE)){
				_logger.fine(" Transparent glass window is  hidden for this notes window =   " + getNotesControl().getHandleNative());
			}		
			boolean isActiveShell = false;
			_busyControl.setCursor(null);
			setTopControl(getNotesControl());
			
			Display disp = Display.getCurrent();
			if (disp != null && getNotesControl() != null && !disp.isDisposed() && !getNotesControl().isDisposed()){
				if (getNotesControl().getShell() == disp.getActiveShell()){
					isActiveShell = true;
				}
			}
			// Native reactivation after hiding the overlay is skipped on the Mac and whenever this
			// view is not the active part in the active shell.
			if (NoteswcPluginUtil._isMacPlatform == false && isActiveShell &&  this.equals(NoteswcPluginUtil.getActivePart())){
				getNotesControl().activate(NotesBootstrap.getNotesBootstrap().getControlHandle(getSite().getShell()));
			}
		}
	}

	public void setBusyState(final boolean isBusy){

		if (getNotesControl() == null)
			return;
		
		NotesWcDefaultUIJob showGlassWindowUIJob = new NotesWcDefaultUIJob(" Show busy window"){
			@Override
			public IStatus runInUIThread(IProgressMonitor arg0) {
				if (_logger.isLoggable(Level.FINE)){
					_logger.fine( (isBusy ? "Show" : "Hide") + " transparent glass window for this notes url =  " + NotesView.this.getContext().getUrl());
				}

				if (isBusy){
					if (getNotesControl() == null || getNotesControl().isDisposed()){
						return Status.CANCEL_STATUS;
					}
						
			 		Rectangle rect = getNotesControl().getBounds();
					if ((rect.width <= 0) || (rect.height <= 0) ){
						return Status.CANCEL_STATUS;
					}
										
						if ( _busyControl == null || _busyControl.isDisposed() ){
							if (_logger.isLoggable(Level.FINE)){
								_logger.fine(" Transparent glass window CREATED and INIATIALIZED  for this notes window =   " + getNotesControl().getHandleNative());
							}		

							_busyControl = new Canvas(_parent, SWT.NO_BACKGROUND);
							_busyControl.setBounds(rect);
							_busyControl.setLayout(new GridLayout());					
							_busyControl.setLayoutData(new GridData(SWT.FILL,  SWT.FILL, true, true));			
							if (_transparentImg == null){
								if (_logger.isLoggable(Level.FINE)){
									_logger.fine(" Background image window CREATED for this notes window =   " + getNotesControl().getHandleNative());
								}
								
								_transparentImg = new Image(_parent.getDisplay(),  rect.width, rect.height);
							
							}
							_busyControl.addPaintListener(new PaintListener(){
								public void paintControl(PaintEvent e){
									e.gc.drawImage(_transparentImg, 0, 0);
								}
							});
						}
						
						// The snapshot image must match the control's bounds; a resize disposes
						// the image and creates a new one before copying.
						if ( !( rect.equals(_transparentImg.getBounds()) ) ){
							if (_logger.isLoggable(Level.FINE)){
								_logger.fine(" Notes window resized. Background image window RE-CREATED for this notes window =   " + getNotesControl().getHandleNative());
							}
							
							if (!_transparentImg.isDisposed()){
								_transparentImg.dispose();
							}
							_transparentImg = null;
							_busyControl.setBounds(rect);
							_transparentImg = new Image(_parent.getDisplay(),  rect.width, rect.height);
						}
						
						// The visible Notes window is copied into an image so the busy overlay
						// looks unchanged while blocking input with the wait cursor.
						GC gc = new GC(getNotesControl());
						gc.copyArea(_transparentImg, 0, 0 );
						gc.dispose();
						
						_busyControl.setBackgroundImage(_transparentImg);
						
						showGlassWindow(true);
					}else{
						showGlassWindow(false);
					}
					return Status.OK_STATUS;
			}
		};
		showGlassWindowUIJob.setSystem(true);
		showGlassWindowUIJob.schedule();
	}
	
	// Only changes of state are handled. After login, a hidden view defers its resize until
	// partActivated.
	public void handleNotesLogout(boolean isLoggedOut) {
		if(_isNotesLoggedOut != isLoggedOut) {
			_isNotesLoggedOut = isLoggedOut;
			
			IWorkbenchPage page = getSite().getPage();
			
			if(isLoggedOut == false) {
				// See if our page is visible
				if(page.isPartVisible(this) == false && page.getActivePart() != this)
					_needsResize = true;			
				else {
					getNotesControl().resizeNative();
					_needsResize = false;
					if(page.getActivePart() == this)
						populateTopMenuBar(true, true);
				}
			}		
		}	
	}
	/**
	 * 
	 * This method is required during workspace personality :
	 * the restoreState is restoring the contents 
	 * and also restoring the agreement that this was a comp app 
	 * even though there is no url present
	 */
	public int promptToSaveOnClose() {
		if (getNotesControl() == null) return 0;
		if(_logger.isLoggable(Level.FINEST) &&  _parent != null && _parent.getLayout() instanceof StackLayout)
			_logger.finest("The top control of the stack layout is: " + ((StackLayout)_parent.getLayout()).topControl);
		
		int iRet = 0;
		
		if(_compApp == false) {
			// go with the normal behavior
			iRet = _notesControl.closeControl();
		}
		else {
				iRet = _notesControl.saveControl();
				if(iRet != 0) {
					setDirty(false);
				}
		}
		
		if(_logger.isLoggable(Level.FINEST))
			_logger.finest("doPrompt() returning :" + iRet + " for view: " + this + " having title:"
																		+ this.getPartName());
		return (iRet == 0)? 2 : 1; // return the opposite
	}

	public void setIsSearchBarVisible(boolean visible)
    	{
    	_searchBarVisible = visible;
    	}

	// Returns null without the location or a non-blank search URL. Location 1 gives a view search,
	// 2 a standalone database search, and any other location an action with no type.
	public static IAction getSearchAction( int location, NotesViewContext context )
	{
		if ( context == null )
		{
			return null;
		}
		IAction action = null;
		if (context.hasLocation(location))
		{
			String url = context.getSearchUrl(location);
			if (null != url) {
				url = url.trim();
				if (0 == url.length()) {
					url = null;
				}
			}
			if (null != url) {
				String title = context.getTitle(location);
				if (null != title) {
					title = title.trim();
					if (0 == title.length()) {
						title = null;
					}
				}
			
				String type = null;
				// location 1 is a view, 2 a database
				if (location == 1)
				{
					type = "SearchView";
				}
				else if (location == 2)
				{
					type = "SearchDatabase";
				}
				action = new CurrentSearchAction(null, title, type, url);
				// This reference comparison works only because both strings are the same literal.
				if (type == "SearchDatabase") {
					((CurrentSearchAction)action).setStandalone(true);
				}
				
	            NotesTabImageItem tabImgItem = NoteswcPluginUtil.getTabImageItem(context.getReplicaID());
	            Image img = tabImgItem.getImage(false);

				if ( img == null ){
				    img = getIconImage(context);
					tabImgItem.setImage(false,img);

				}
				if ( img != null && !img.isDisposed()){
					if (context.hasLocation(4)){
					    //increment the tab count for document items
				        tabImgItem.modifyTabCount(1);
					}
					action.setImageDescriptor(ImageDescriptor.createFromImage( img ));
				}
			}
		}
		return action;
	}

	private void setSearchContext(NotesViewContext context)  {
	
		IAction adv = null;
		if (context.getPrimaryLocation() == 1)
		{
			_searchBarVisible = context.isSearchBarVisible(); 
			final String viewName = context.getTitle( 1 );
			adv =  new Action() {
				public void run() {
					// toggle search bar with menu
					NotesMenus.executeMenuCommand( 0x60020028 );
				}
				public boolean isChecked() {
					return _searchBarVisible;
				}
				public ImageDescriptor getImageDescriptor() {
					return NoteswcPlugin.getDefault().getImageDescriptor( NoteswcPlugin.getResourceString("notes.searchview.image"));
				}
				public String getText() {
					return viewName; 
				}
			};
		}
		
		IAction cur = null;
		// The view search is the default; only when it is missing does the database search become
		// the default, and in that case there is no "current" action.
		IAction def = getSearchAction(1, context);
		if ( def == null )
		{
			def = getSearchAction(2, context);
		}
		else
	     {
	       cur = getSearchAction(2, context);
	     }
		
			final IAction fCur = cur;
			final IAction fDef = def;
			final IAction fAdv = adv;
			UIJob ui = new UIJob(NotesWcLogger.getResourceString("str.notes.searchbar.updatecontext")) { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor arg0) {
					// use global actions which are  the global entry for the workbench
					getActionBars().setGlobalActionHandler("com.ibm.rcp.search.ui.bar.default", fDef);
					getActionBars().setGlobalActionHandler("com.ibm.rcp.search.ui.bar.current", fCur);
					getActionBars().setGlobalActionHandler("com.ibm.rcp.search.ui.bar.advanced", fAdv);

					getActionBars().updateActionBars();

					setTabIcon();
					hookupTabMenus();
					
					return Status.OK_STATUS;
				}
			};
			ui.schedule();	
	}
	
	// Reads the saved child of the memento once, then clears it so later calls return null. A
	// context with no URL and a NotesInternal of -1 counts as no saved state.
	private NotesViewContext restoreState() {
		if(_memento == null)
			return null;

		IMemento memento = _memento.getChild (NOTESVIEW_NODE);

		if (memento == null)
			return null;
				
		NotesViewContext context = new NotesViewContext();
		if(memento.getChild(NOTES_URL_FIELD) != null) {
			// Restore the notes URL
			context.setUrl(memento.getChild(NOTES_URL_FIELD).getID());
            if (_logger.isLoggable(Level.FINEST))
                _logger.log(Level.FINEST, "For: " + this + "Restored NotesUrl as: " + context.getUrl());            
		}
		if(memento.getChild(COMP_APP) != null) {
			// Restore the composite application flag
			_compApp = Boolean.valueOf(memento.getChild(COMP_APP).getID());
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "For: " + this + "Restored is a Comp App as: " + _compApp);

			if (_compApp && memento.getChild(NOTES_TOPOLOGY_TITLE) != null) {
				context.setTitle(memento.getChild(NOTES_TOPOLOGY_TITLE)
						.getID());
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "Comp App restored with title : "
							+ context.getTitle());
			}
		}
		if(memento.getChild(ENABLE_BUILT_IN_PB) != null) {
			// Restore the built-in PB flag
			_isEnableBuiltInPB= Boolean.valueOf(memento.getChild(ENABLE_BUILT_IN_PB).getID());
		}
		try{
			if(memento.getChild(NOTES_INTERNAL_NODE) != null) {
				int notesInternal = Integer.parseInt(memento.getChild(NOTES_INTERNAL_NODE).getID());
				context.setNotesInternal(notesInternal);
	            if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "For: " + this + "Restored NotesInternal as: " + notesInternal);
			}
		}catch (NumberFormatException nfe){
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "For: " + this + " Invalid Restored NotesInternal ");
		}
		try{
			if(memento.getChild(PRIMARY_LOCATION) != null) {
				int location = Integer.parseInt(memento.getChild(PRIMARY_LOCATION).getID());
				context.setLocation(location, true);
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, "For: " + this + "Restored primary location as: " + location);
			}
		}catch (NumberFormatException nfe){
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "For: " + this + " Invalid Restored NotesInternal ");
		}

        if(memento.getChild (DATABASE_TITLE) != null) {
        	//restore the database title
        	String dbTitle = memento.getChild(DATABASE_TITLE).getID() ;
        	// saveState writes nulls through String.valueOf, which gives "null", so that text is
        	// converted back to null here.
        	context.setTitle(2, (NULL_STRING.equalsIgnoreCase(dbTitle)? null : dbTitle ));
        	if (_logger.isLoggable(Level.FINEST))
        		_logger.log(Level.FINEST, "For: " + this + "Restored First level id as: " + context.getFirstLevelID());
        }
          
		if(memento.getChild (FIRST_LEVEL_ID) != null) {
			// Restore the 1st level Id
			String firstLevelID = memento.getChild(FIRST_LEVEL_ID).getID() ;
			context.setFirstlevelID((NULL_STRING.equalsIgnoreCase(firstLevelID)? null : firstLevelID ));
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "For: " + this + "Restored First level id as: " + context.getFirstLevelID());
		}

		if(memento.getChild (SECOND_LEVEL_ID) != null) {
			// Restore the 2nd level Id
			String pageID = memento.getChild(SECOND_LEVEL_ID).getID();
			context.setSecondlevelID((NULL_STRING.equalsIgnoreCase(pageID)? null : pageID ));
			if (_logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "For: " + this + "Restored Second level id as: " + context.getSecondLevelID());
		}
		
		if(memento.getChild(NOTES_DEFER_CREATE) != null) {
			String deferCreate = memento.getChild(NOTES_DEFER_CREATE).getID();
			_deferCreate = Boolean.valueOf(deferCreate);
		}
		
		_memento =  null;
		// Marks the view as restored, which changes the page counts used for grouping and icons,
		// even when no context is returned.
		if ( context.getUrl() == null  && context.getNotesInternal() == -1){
			//no state was stored.
			context = null;
		}
		_viewRestored = true;
		return context;
	}
		
	public void saveState(IMemento memento) {
				
		NotesViewContext context = getContext();
		if ( context != null ){

			boolean hasUrl  = (context.getUrl() != null && !context.getUrl().equals(""));
			boolean hasNotesInternal = (context.getNotesInternal() == 0 ? false : true );

			// Nothing is saved without a URL or a NotesInternal value, so such views do not come
			// back after a restart.
			if ( !hasUrl && !hasNotesInternal )  return;

			// Store the NotesUrl 
			memento = memento.createChild(NOTESVIEW_NODE);

			int location = _context.getPrimaryLocation();
			String id;

            try{
               id  = getSite().getId();
            }catch(InvalidRegistryObjectException iroe){
                PartSite site = (PartSite)getSite();
                id = site.getModel().getElementId();
            }
            
			if ( NOTES_HOME_PAGE.equals( id ) || _compApp == true ){
			    //no location or url is stored for the home page and composite applications
			}else{
				
				// location 3 is a document
				if ( 3 == location){
					memento.createChild(PRIMARY_LOCATION, String.valueOf(location));				
				}
				
				// No URL is saved for locations 5 and 6; view and database URLs are cut to their
				// database part.
				if (location != 6 
										&& location != 5 ){
					String url = truncateURLIfRequired(context.getUrl(),location);
					memento.createChild(NOTES_URL_FIELD, url);
				}
				if (hasUrl){
					//restoring perspective for now will use the url and not operation
					NoteswcPluginUtil.savePerspectiveData( _perspDescriptor.getId(),  context.getUrl());
				}
			}

			memento.createChild(COMP_APP, String.valueOf(_compApp));
			// store the built-in PB flag also
			memento.createChild(ENABLE_BUILT_IN_PB, String.valueOf(_isEnableBuiltInPB));

            memento.createChild(DATABASE_TITLE, String.valueOf(context.getTitle(2)));
			if(_compApp) {
				memento.createChild(NOTES_TOPOLOGY_TITLE, _topologyTitle);			
			}
 			
			memento.createChild(NOTES_INTERNAL_NODE, String.valueOf(context.getNotesInternal()));
			// Store the 1st level Id
			memento.createChild(FIRST_LEVEL_ID, String.valueOf(context.getFirstLevelID())) ;
			// Store the 2nd Level Id
			memento.createChild(SECOND_LEVEL_ID, String.valueOf(context.getSecondLevelID())) ;
			memento.createChild(NOTES_DEFER_CREATE, String.valueOf(_deferCreate));
		}
	}
	
	private String truncateURLIfRequired(String saveUrl,int location) {
		//For database URLs and view URLs
		//  URLs are truncated by removing the document portion of the URL
		//  so only the database portion is saved as the state for this view

		if ( saveUrl != null &&  (2 == location 
								|| 1 == location)	){
			char[] chars    = saveUrl.toCharArray();
			StringBuffer truncatedURL = new StringBuffer();
			int count = 0 ;
			boolean isTruncated = false;
			for(int i = 0; i < chars.length; i++){
				if ( chars[i] == '/'){
					count++;
				}
				if (count == 5){
				//everything from the fifth forward slash '/' on is not part of the database URL
					isTruncated = true;
					break;
				}
				truncatedURL.append(chars[i]);
			}
		
			if ( isTruncated ){
				if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE,"Truncated the database url by removing the document id. Original url = "
							+ saveUrl +
							"Truncated url = "
							+ truncatedURL);
				saveUrl = truncatedURL.toString();
			}
			return saveUrl;
		}else{
			return saveUrl;
		}
	}
	
	// Method to check whether this view should be allowed to switch perspectiue
    public boolean canActivatePerspective() {
        return true;
    }
    
    public void setContextMenuManager(MenuManager manager){
    	_contextMenuManager = manager;
    }
    
    public MenuManager getContextMenuManager(){
    	return _contextMenuManager;     
    }

	// All access to winHandleTable is synchronized on the table, so the compound checks below are
	// atomic with respect to each other.
	public static void putNotesViewHandle(int hwndNative, NotesView view){
		if(winHandleTable == null)
			return;

		synchronized (winHandleTable) {
			winHandleTable.put(Integer.valueOf(hwndNative), view);
		}
	}

	public static NotesView removeNotesViewHandle(int hwndNative){
		if(winHandleTable == null)
			return null;

		NotesView view;
		synchronized (winHandleTable) {
			view = (NotesView) winHandleTable.remove (Integer.valueOf(hwndNative));
			if (view != null){
				final AbstractNotesControl control = view.getNotesControl();
				if ( control != null ){
					// When a view leaves the table, its open document is marked closed on a
					// background job so the lock is not held during that call.
					final NotesOpenDocumentSummary d = control.getDocument();

					if (d != null){
						Job job = new Job("Close Document"){
							@Override
							protected IStatus run(IProgressMonitor arg0) {
								d.makeCurrent(control,"closed");
								return Status.OK_STATUS;
							}	
						};
						job.setSystem(true);
						job.schedule();
					}
				}
			}
		}
		return view;
	}

	public static boolean hasNotesViewHandle(int hwndNative) {
		if(winHandleTable == null)
			return false;

		synchronized (winHandleTable) {
			return winHandleTable.containsKey(Integer.valueOf(hwndNative));
		}
	}

	public static boolean hasNotesView(NotesView view) {
		if(winHandleTable == null)
			return false;

		synchronized (winHandleTable) {
			return winHandleTable.containsValue(view);
		}
	}

	public static Hashtable getHandleTableCopy() {
		if(winHandleTable == null)
			return null;

		synchronized (winHandleTable) {
			return new Hashtable(winHandleTable) ;
		}
	}

	// Falls back to the preview part when no view is registered for the handle; 0 never matches.
	public static IWorkbenchPart getViewPart(int hwndNative){

		if ( hwndNative == 0 )
		{
			return null;
		}

		synchronized (winHandleTable) {
			Integer hwndKey = Integer.valueOf(hwndNative);
			IWorkbenchPart notes;
			if(winHandleTable !=null){
			    notes = (IWorkbenchPart) winHandleTable.get(hwndKey); 
				if (notes != null){
					return notes;
				}
			}
			return NotesMenuHandler.getInstance().getPreviewPart(hwndNative);
		}
	}

	public static NotesView getNotesView(int hwndNative){
		synchronized (winHandleTable) {
			IWorkbenchPart part = getViewPart(hwndNative);
			if (part == null){
				return null;
			}else if ( part instanceof NotesView  ){
				return (NotesView) part;
			}else{
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.finest("NotesView::getNotesView:Retrieved wrong ViewPart from hashtable: "
								+ part);
				}
				return null;
			}
		}
	}

	public static final AbstractNotesControl getNotesControl(int hwndNative){
		// need to be careful, as there are cases in createPartControl where _hwndNative is being set without
		// anything hooked.
		if (hwndNative == 0 )
			return null;

		Composite control = null;

		NotesView view = getNotesView(hwndNative);

		// Is there a NotesView opened with this Native Handle?
		if (view != null){
			// Yes
			control = view.getNotesControl();
		} else{
			IViewPart previewPart = NotesMenuHandler.getInstance().getPreviewPart(hwndNative);
			if (previewPart != null)
				control = NotesMenuHandler.getInstance().getPreviewControl(previewPart);
		}
		
		if ( control instanceof AbstractNotesControl ){
			return (AbstractNotesControl)control;
		}
		else 
			return null;
	}
	
	/**
	* handles transactions
	* - failovr tranaction (event type 2)
	* - failback transactions (event type 3)
	* - perspective reload transactions (event type 4)
	**/
	public void handleEvent(ITransactionEvent event) {
		
		// Event type 2 is failover, 3 failback and 4 reload. A reload already in progress turns
		// away new requests, and a refused failover reports itself done with a false status.
		boolean failoverNotRequired = false;
		
		if(event.eventType==2){
			
			//if it is a failover transaction
			//the first data contains the server name which user wants to fail over
			Object serverName = event.data;
			
			if(_isReloadControlInProgress){
				failoverNotRequired = true;
			}
			//if server name is passed then, this notesview's replica is on
			//to the servername user wants to fail over
			else if( serverName!=null&&_context.getServerName().equalsIgnoreCase(serverName.toString())){
				//set flag, and later when control is reloaded query strings would be added
				//to portably communicate to fail over transaction was triggered from perspective
				_failedOver = true;

				reloadControl();
			}else{
				//in case the users doesn't want the replica copy of this notesview to receive
				//failover transaction
				failoverNotRequired = true;
			}
			
			//not needed any further
			if(failoverNotRequired){
				NotesTransactionService.getInstance().updateTransactionCompletionStatus(this, false);
			}
		}else if(event.eventType==3){
			
			if(_isReloadControlInProgress){
				return;
			}
			_failedBack = true;
			if(_logger.isLoggable(Level.FINEST))
			{
				_logger.finest(" Failback: NotesView = " + getTitle() + " is failing back to preferred server " );
			}
			
			reloadControl();
		}else if(event.eventType==4){

			//page id of the perspective that requested reload
			Object recievedPageID = event.getData( "pageid" );
			
			String perspectiveID = _perspDescriptor.getId();
			if( !perspectiveID.equals(recievedPageID) ){
				if(_logger.isLoggable(Level.FINEST))
				{
					_logger.finest(" Reload: NotesView = " + getTitle() + " is not reloading, perspective id did not match " );
				}
				return;
			}else	if(_isReloadControlInProgress){
				return;
			}
			_reload=true;
			if(_logger.isLoggable(Level.FINEST))
			{
				_logger.finest(" Reload: NotesView = " + getTitle() + " is reloading  " );
			}
			
			_context.setDesktopEntry( event.getData( "desktopentry" ) );
			reloadControl();
		}
		
	}

	// Reload order matters: the native handle is cleared so a URL load is forced, the old control
	// is closed, menus are reset, then a new control is built. On the Mac the old control is
	// disposed only after the new one exists.
	public void reloadControl(){

		_isReloadControlInProgress=true;

		NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob("reloadControl")
		{
			public IStatus controlledRunInUIThread(IProgressMonitor arg0) {
				_context.setHandleNotesNative(0);
				setContext(_context);

				final AbstractNotesControl oldNotesControl=getNotesControl();

				if ( oldNotesControl != null && !oldNotesControl.isDisposed() ){

					if(getContextMenuManager()!=null){
						getContextMenuManager().dispose();
					}	

					//will close all the notes nativa windows associated with this control
					oldNotesControl.closeControl();
					
					//disposing the oldNotesControl 
					//it was not being disposed as we were relasign the reference of _notesControl
					//, SWT close event will not called and this window handle was not removed from the WCTWindowListener.getInstance().registerForWindowEvents
					//so unless this replaced composite was not indispose reloaded composites appear side by side instead of replacing each other.
					if(!NoteswcPluginUtil._isMacPlatform){
						oldNotesControl.dispose();
					}
				}
				
				//clear menu listeners (without removing menu in case of macplatform)
				_notesMenus.clearMenuListeners();
				
				_notesMenus=null;
				setContextMenuManager(null);
				
				createPartControlDeferred();
				
				if (NoteswcPluginUtil._isMacPlatform && ( !oldNotesControl.isDisposed() ) ){
					oldNotesControl.dispose();
				}

				if(_notesControl != null && _notesControl != oldNotesControl ){
					Listener listener = new Listener() {
						public void handleEvent(Event event) {
							if (event.type == 128) {

								// The first creation event ends the reload. A plain reload only
								// resets its flag; a failover or failback reload clears failback
								// and reports its completion to the transaction service.
								_isReloadControlInProgress=false;
								if(_reload){
									//reset the flag
									_reload=false;
									return;
								}
								//for dispose type ,count the the reload request as failed back to complete the recovery 
								  _failedBack=true;
								  
								boolean retcode=true;
								if (retcode!=false ) {
									_failedBack=false;
								}
								if(NotesTransactionService.getInstance()!=null)
									NotesTransactionService.getInstance().updateTransactionCompletionStatus(NotesView.this, true);
								if(_notesControl != null && _notesControl.isDisposed() == false) {
									//removing the listener associated with the recently created abstract notes control. not the old notes control
										_notesControl.removeListener(128, this);
								}
							}
						}
					};
				
				_notesControl.addListener(128, listener );
			}
			return  Status.OK_STATUS;
		}
		};
		
		uiJob.schedule();
		
	}

	// Notes adapters are tried only for a view location and only for non-Eclipse types;
	// NotesUIView and NotesUIDocument requests that are not served return null instead of going to
	// super.
	public Object getAdapter(Class adapter) {
		//dont ask notesview adapter when asked for eclipse specific classes
		boolean isAdapterForEclipse = adapter.getName().startsWith("org.eclipse");
		
		// primary location 1 is a view
		if (getContext() != null && getContext().getPrimaryLocation() == 1  && !isAdapterForEclipse) {
			Object notesAdapter = getNotesAdapter(adapter);
			if (notesAdapter != null) return notesAdapter;
		}
		if (isAdapterForEclipse
				||	!(
						(adapter.equals(NotesUIView.class))
						||
						(adapter.equals(NotesUIDocument.class))
					)
			){
			return super.getAdapter(adapter);
		}else {
			return null;
		}
	}
	
	private static HashMap<String,NotesPluginUIView> notesUIViewMap = new HashMap();
	private static final Object MUTEX = new Object();
	
	private Object getNotesAdapter(Class adapter) {
		if (getSite().getId().equals(NotesView.NOTES_HOME_PAGE)) return null;
		if (adapter.equals(NotesUIView.class)) {
			/** one NotesPluginUIView per view url and perspective **/
			synchronized(MUTEX) {
				String url = getContext().getUrl(1);
				String perspId = getPerspId();
				// One NotesPluginUIView is shared per view URL plus perspective id, and its close
				// listener removes it from the map under the same lock.
				final String key = url + perspId;
				NotesPluginUIView view = notesUIViewMap.get(key);
				if (view == null) {
					view = new NotesPluginUIView(this);
					if(_logger.isLoggable(Level.FINER))
						_logger.finer("Adding a new NotesPluginUIView to the NotesUIView map: " + key);
					notesUIViewMap.put(key, view);
					view.addCloseListener(new Listener(){
						public void handleEvent(Event e) {
							synchronized(MUTEX) {
								if(_logger.isLoggable(Level.FINER))
									_logger.finer("Removing from NotesUIView map: " + key);
								notesUIViewMap.remove(key);
							}
						}
					});
				}
				return view;
			}
		} else if (adapter.equals(NotesUIDocument.class)) {
			NotesUIDocument doc = null;
			AbstractNotesControl control = getNotesControl();
			if (control != null){
				doc = control.getDocument();
				if (doc != null && doc.getUrl() != null) return doc;
			}
		}
		return null;
	}

	private List changeListeners = new ArrayList();
	
	public void addChangeListener (Listener listener) {
		synchronized (changeListeners) {
			changeListeners.add(listener);
		}
	}
	
	public void removeChangeListener (Listener listener) {
		synchronized (changeListeners) {
			changeListeners.remove(listener);
		}
	}
	
	private void notifyChangeListeners( boolean close ){
		synchronized (changeListeners) {
			Event e = new Event();
			e.data = this;
			e.item = getNotesControl();
			if (close ){
				e.type = SWT.Close;
			}else{
				e.type = SWT.Modify; //notesurl change
			}
			// Listeners are called on a copy, so they can add or remove listeners during dispatch.
			// doit is reset for each, and a close also clears the list.
			Iterator itr = new ArrayList(changeListeners).iterator();
			while (itr.hasNext()) {
				e.doit = true;
				((Listener)itr.next()).handleEvent(e);
			}
			if (close ){
				changeListeners.clear();
			}
		}
	}
	
	public ISelectionProvider getNotesUIViewEntrySelectionProvider() {
		return notesUIViewEntrySelectionProvider;
	}
	
	public void setNotesUIViewEntrySelection(ISelection selection) {
		notesUIViewEntrySelectionProvider.setSelection(selection);
	}
	
	public NotesUIViewEntry getFirstActionableEntry() {
		NotesUIViewEntry entry = null;
		ISelection selection = getNotesUIViewEntrySelectionProvider().getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			if (ss.size() > 0) {
				Object first = ss.getFirstElement();
				if (first instanceof NotesUIViewEntry) entry = (NotesUIViewEntry)first;
			}
		}
		return entry;
	}

	public int getActionableEntriesCount() {
		return actionableEntriesCount;
	}

	public void setActionableEntriesCount(int actionableEntriesCount) {
		this.actionableEntriesCount = actionableEntriesCount;
	}
	
	public int getSelectedEntriesCount(){
		return selectedEntriesCount;
	}
	
	public void setSelectedEntriesCount(int selectedEntriesCount){
		this.selectedEntriesCount = selectedEntriesCount;
	}

}
