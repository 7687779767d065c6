package com.ibm.xsp.rcp;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.domino.xsp.module.nsf.platform.NotesPlatform;
import com.ibm.rcp.ca.utils.componentconfig.IComponentConfigurator;
import com.ibm.rcp.ca.utils.componentconfig.ISaveablePropertyManager;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteEvent;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteListener;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.ui.actions.SearchQueryAction;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.notes.ipc.xml.util.XMLTextBuilder;
import com.ibm.xsp.rcp.actions.XspCreateReplicationAction;
import com.ibm.xsp.rcp.actions.XspReplicateAction;
import com.ibm.xsp.rcp.listeners.XspTabMenuListener;
import com.ibm.xsp.rcp.moz.XspXulRunnerBrowser;
import com.ibm.xsp.rcp.util.CompAppUtil;
import com.ibm.xsp.rcp.util.DialogUtils;
import com.ibm.xsp.rcp.util.RcpUtil;
import com.ibm.xsp.rcp.xphandler.PerspectiveManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLDocument;

public class XspViewPart extends ViewPart implements ISaveablePart2 , IComponentConfigurator {
    private static final String ENABLE_BROWSER_DEV_TOOLS = "enableBrowserDevTools";
    private static final String DEVELOPMENT_ACTIONSET = "com.ibm.xsp.rcp.developmentActions";

    public static String VIEWID = "com.ibm.xsp.rcp.XspViewPart";
	protected XspBrowserWrapper _xspBrowserWrapper = null;
	private IMemento _memento;
	private XspViewSelectionProvider     _provider;
	private IMenuManager     _tabMenuManager = null;
	private ComponentData    _cd = null;
	private String           _savedUrl;
	private String           _launchURL;
	private Image            icon;


	/**
	 * 
	 * @see org.eclipse.ui.part.ViewPart#init(IViewSite, IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		
		((NotesPlatform)Platform.getInstance()).openingXPagesViewPart();
		
		XspHouseKeeper.instance.startCleaning();		
        _provider = new XspViewSelectionProvider();		
        site.setSelectionProvider(_provider);
		
		_memento = memento;
		
		// Set the always show coolbar flag to true to override the prefernces setting.  We
		// always want the toolbar (back, forward, address, etc.) to show so that people
		// can navigate.
		setPartProperty("ALWAYS_SHOW_COOLBAR", "1");
	}
	@Override
	public void saveState(IMemento memento) {
		// Also kept in _savedUrl because dispose needs it after the memento is written.
		_savedUrl = _xspBrowserWrapper.getSavingNotesUrl();
		memento.putString("url", _savedUrl);
		memento.putString("dbtitle", _xspBrowserWrapper.getDatabaseTitle());
	}

	@Override
	public void dispose() {
		// Keep the saved URL while the workbench is closing; otherwise unregister the view.
		if(PlatformUI.getWorkbench().isClosing()){
			PerspectiveManager.setSavingUrl(getViewSite().getSecondaryId(), _savedUrl);
		}else{
			PerspectiveManager.remove(this);
		}

		super.dispose();
		
        ((NotesPlatform)Platform.getInstance()).closingXPagesViewPart();
	}
	
	
	/**
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(final Composite parent) {
		
	    // Also creates the browser wrapper; true only when the URL came from the memento, and only
	    // then is the view context read again.
	    boolean registerViewContext = getContext(parent);
	    
	    // Creating a dummy toolbar action here will cause the toolbar to be visible.
	    //
	    // Check whether the 'dev tools' feature is enabled, and only display the Eclipse
	    // toolbar and menubar action if it is.
	    boolean showDevTools = Platform.getInstance().isFeatureEnabled(ENABLE_BROWSER_DEV_TOOLS);
	    // The dummy action is only needed to make the toolbar appear; without dev tools it and the
	    // menu are left out.
	    if (showDevTools) {
	    	IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
	    	tbm.add(new Action("") {        
	    		public void run() {
	    			// Dummy method 
	    		}
	    	});
	    	tbm.update(true);
	    
		    // Register a menu bar action which is used to perform dev tools operations such as
		    // showing the URL, viewing the source or refreshing the page
		    createDevelopmentToolsMenuBar();
	    }
	    
		// Setup the XSP view tab menu which is used to make local replicas in the Xpages embedded browser.
		getSite().getWorkbenchWindow().getPartService().addPartListener(new IPartListener(){

			public void partActivated(IWorkbenchPart part) {
				// The part listener is window-wide, so every callback checks that the part is this
				// view.
				if(part.equals(XspViewPart.this)){
				    // Enable the development actions if this is asked to
				    if (RcpUtil.isDesignerInstalled()) {
				        getViewSite().getPage().showActionSet(DEVELOPMENT_ACTIONSET);
				    }
				    
				    registerTabMenuListener();
			        
			        // Set the icon for the tab when it is activated.  This will lazy load
		            // the icon from the design element
		            updateImageTabIcon();
				}
			}

			public void partOpened(IWorkbenchPart part) {
			}

			public void partDeactivated(IWorkbenchPart part) {
				if(part.equals(XspViewPart.this)){
					
				    if (RcpUtil.isDesignerInstalled())
				    {
				    	getViewSite().getPage().hideActionSet(DEVELOPMENT_ACTIONSET);
				    }
				}
			}

			public void partClosed(IWorkbenchPart part) {
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

		});
		
        // Set help information for F1 help ...
        // The ID has to be valid in the plugin help.xml file
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.notes.help.doc.using_xpage_applications");
        
        // A restored view has no canOpenInDesigner flag from its input, so it is fetched from the
        // dispatcher.
        if(registerViewContext){
        	// Read whether the application can be opened in Designer
        	updateViewContext();
        }

        // Add an OpenSearch listener
        getBrowserWrapper().getWebBrowser().addDocumentCompleteListener(new DocumentCompleteListener() {
			@Override
			public void changed(DocumentCompleteEvent event) {	
				// Only try to get search actions when the page has really loaded, not with each
				// subframe
				if(event.isFinalComplete()){
					final IAction searchAction = getOpenSearchAction(getBrowserWrapper().getWebBrowser().getDocument());
					// If there's no search action, then don't clear the current handler
					if (searchAction != null) {
						UIJob searchActionUpdateJob = new UIJob("Set X-Page Search Context") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
								getViewSite().getActionBars().setGlobalActionHandler("com.ibm.rcp.search.ui.bar.default",searchAction);
								getViewSite().getActionBars().updateActionBars();
								return Status.OK_STATUS;
							}
						};
						searchActionUpdateJob.schedule();
					}
				}
			}
        });
        
        // Views backed by composite application component data are not registered.
        if (_cd != null) {
            return;
        }
        PerspectiveManager.put(this);
	}

    protected boolean getContext (final Composite parent) {
        String dbTitle = null;

        String launchUrl = null;
        _cd = null;
        Boolean canOpenInDesigner = false;
        
        boolean refreshFromEditor = false;
        
        XspBrowserWrapper browserWrapper = null;
        SwitcherService switcherService = RcpPlugin.getDefault()
            .getSwitcherService();
        
        // If the switcherService is null, no input is available.
        Object descriptorObj = null;
        if (switcherService != null) {
            descriptorObj = switcherService.getInput(this);
        }
        
        // A Map input comes from an XPages perspective; any other input is treated as a composite
        // application component.
        if ((descriptorObj != null) && (descriptorObj instanceof Map)) {
            
            // XPages perspective proxies will always have the perspective map instance.
            Map<String,Object> _perspectiveMap = (Map<String,Object>)descriptorObj;
            
            // The map holds either a live XspBrowserWrapper instance, or a url and a
            // canOpenInDesigner flag from which a new wrapper is created.
            dbTitle = (String) _perspectiveMap.get("dbtitle");
            
            // For the instance wrapper
            browserWrapper = (XspBrowserWrapper) _perspectiveMap.get("browser");
            // A live wrapper is reused; only without one are the url and designer flag read.
            if ( browserWrapper == null ) {
                launchUrl = (String) _perspectiveMap.get("url");
                
                // Unboxed later by setCanOpenInDesigner; a missing "canopenindesigner" entry would
                // be null here.
                canOpenInDesigner = (Boolean) _perspectiveMap.get("canopenindesigner");
                
            }
        }else{
            // Otherwise use the URL of the composite application component, if any.
            TopologyHandler topHandler = 
                RcpPlugin.getDefault().getTopologyHandler();
            if (topHandler != null) {
                _cd = topHandler.getComponentData(getId());
            }
            if (_cd != null) {
                launchUrl = CompAppUtil.getComponentUrl(_cd);
            }
        }
        
        if (browserWrapper != null ) {
            
            _xspBrowserWrapper = browserWrapper;
            
            // Reattach the wrapper to this view part and composite.
            _xspBrowserWrapper.setParent(this, parent);
            
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    _xspBrowserWrapper.fireSelectionChanged();
                }
            });
        }else{
            
            // For views that are using the IMemento state mechanism across restarts
            // the launch URL is null so get it from memento.
            if (StringUtil.isEmpty(launchUrl) && _memento != null) {
                launchUrl = _memento.getString("url");
                dbTitle = _memento.getString("dbtitle");
                refreshFromEditor = true;
            }
            
            // Run on every new wrapper's URL, including one read from the memento.
            launchUrl = RcpUtil.validateLaunchURL(launchUrl);
            
            // Create the necessary web browser and wrapper instances.
            _xspBrowserWrapper = new XspBrowserWrapper(this, parent, launchUrl, 
                dbTitle, _cd);      
            
            //Is this View associated with an Xpages design element that can be opened
            //in the designer. If true, show the 'Open in Designer' menu item 
            _xspBrowserWrapper.setCanOpenInDesigner(canOpenInDesigner);
        }

		// Keep the launch URL for getLaunchUrl().
		setLaunchUrl(launchUrl);
		return refreshFromEditor;
    }
	
	private void setLaunchUrl (String s) {
		_launchURL = s;
	}
	
    /**
     * Gets the URL used to launch the XspBrowser.
     * @return the launch URL
     */
	public String getLaunchUrl() {		
		return _launchURL;
	}
	
	
	/*
	 * Method to add a menu manager to the tab menu to perform actions for replication
	 * operations on the Xpages browser wrapper.
	 */
	private void registerTabMenuListener() {
		
		// The handlers and menu listener are registered at most once per view, on the first
		// activation that finds action bars.
		if (_tabMenuManager != null) {
			// Tab menu manager has already been registered
			return;
		}
		
		IPerspectiveDescriptor perspectiveDescriptor = RcpUtil.findPerspective(getSite().getPage(), getId());
	    // Not part of a known perspective yet; registration is retried on the next activation
	    // because _tabMenuManager is still null.
	    if (perspectiveDescriptor == null){
	        return;
	    }
	    
        IActionBars actionBars = RcpPlugin.getDefault().getSwitcherService()
            .getActionBars(getSite().getWorkbenchWindow(), perspectiveDescriptor.getId());
        
		// Leaves _tabMenuManager null so a later activation can try again.
		if (actionBars == null) {
			// The action sets have not been created yet
			return;
		}
		
		_tabMenuManager = actionBars.getMenuManager();

		if (_tabMenuManager != null){
	        // Register listener for "Create local replca"
	        IHandlerService handlerService = (IHandlerService)getSite().getService(IHandlerService.class);
	        handlerService.activateHandler("com.ibm.xsp.rcp.commands.createReplica", 
	                    new ActionHandler(new XspCreateReplicationAction(this)));
	        
	        // Register listener for "Refresh local replica"
	        handlerService.activateHandler("com.ibm.xsp.rcp.commands.replicate", 
	                    new ActionHandler(new XspReplicateAction(this)));
	        
	        // Listen for menu show/hide events
	        XspTabMenuListener.addMenuManager(_tabMenuManager, getSite().getWorkbenchWindow());
		}
	}
	
	/*
	 * Asynchronously read the XPages view context to find out whether the application
	 * can be opened in Designer.
	 */
	private void updateViewContext() {
		Job job = new Job(ResourceHandler.getString("XspViewPart.ReadXPagesContextJob"))
		{
			protected IStatus run(final IProgressMonitor monitor) {
			    
				String reqStr = new StringBuilder(
				        "<request><getxspviewcontext xspnsf='")
				        .append(_xspBrowserWrapper.getNSFName())
				        .append("'/></request>")
				        .toString();

			    // The dispatcher fills this two-slot array; only ret[0] is read as the reply body.
			    byte[][] ret = new byte[2][];

				IDispatcherService idispsvc = null;
				BundleContext bc = RcpPlugin.getBundleContext();			
				ServiceReference sr = bc.getServiceReference(IDispatcherService.class.getName());
				// Without a registered dispatcher service, or if it cannot be obtained, the job
				// ends with CANCEL and the designer flag stays unchanged.
				if (null != sr) {
					idispsvc = (IDispatcherService) bc.getService(sr);
					if (null == idispsvc) {
						return Status.CANCEL_STATUS;
					}
				}
				if (null == idispsvc) {
					return Status.CANCEL_STATUS;
				}
				int reply = idispsvc.sendMessage(reqStr, ret);

				// 0 is the only valid return value.
				if (reply != 0
					|| ret[0] == null) {
					return Status.CANCEL_STATUS;
				}
				
				ByteArrayInputStream bais = new ByteArrayInputStream(ret[0]);	
				try {
					XspViewContextReader xspViewContextResponse = new XspViewContextReader(bais);
					xspViewContextResponse.Parse();

					_xspBrowserWrapper.setCanOpenInDesigner(xspViewContextResponse.canOpenInDesigner);
					return Status.OK_STATUS;

				} catch (ParserException pe) {
					pe.printStackTrace();
				}
				return Status.CANCEL_STATUS;
			}
		};
		// A system job, so it does not show in the progress view.
		job.setSystem(true);
		job.schedule();
	}
	
	/*
     * Builds a search action from the OpenSearch description of the page, if there is one.
     */
    private IAction getOpenSearchAction(HTMLDocument doc) {
		NodeList list = doc.getElementsByTagName("OpenSearchDescription");
		String searchName = "";
		SearchQueryAction searchAction = null;
		if (list.getLength() > 0) {
			org.w3c.dom.Element searchDescriptionElement = (Element) list.item(0);
			// Assumes the description has a "url" child with a "template" attribute; a missing one
			// throws a NullPointerException out of the document listener.
			final String searchURL = searchDescriptionElement.getElementsByTagName("url").item(0).getAttributes().getNamedItem("template").getNodeValue();
			// Assumes a "ShortName" child with a text node; the name is used as the action label.
			searchName = searchDescriptionElement.getElementsByTagName("ShortName").item(0).getFirstChild().getNodeValue();
			
			// A blank template yields no action, so the caller keeps the current search handler.
			if (searchURL.trim().length() > 0) {
				searchAction = new SearchQueryAction(VIEWID+".search", searchName, null) {
					public void search(SearchQuery query) {
						UIJob sq = new UIJob("SearchQuery") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
								// Only the first literal "{searchTerms}" placeholder form is
								// replaced; the query text is inserted as typed, with no URL
								// encoding.
								String newQueryURL = searchURL.replace("{searchTerms}", query.getText());
								String docURL = getBrowserWrapper().getWebBrowser().getUrl();
								// Remove the prefix from the dbi 
								for (int c = 0; c < 4; c++)
									newQueryURL = newQueryURL
											.substring(newQueryURL.indexOf("/") + 1);
								// Add dbi to the returned URL from the OpenSearch
								String dbi = docURL.substring(0, docURL
										.indexOf(".nsf") + 4);
								String finalURL = dbi + "/" + newQueryURL;
								// Now set the URL into the browser
								getBrowserWrapper().getWebBrowser().setUrl(finalURL);
								return Status.OK_STATUS;
							}
						};
						sq.schedule();
					}
				};
			}
		}
		return searchAction;
	}
    
    void setSelection(ISelection activeEditorSelection) {
		_provider.setSelection(activeEditorSelection);
	}

	/**
     * Updates the image icon for the tab.
     */	
    public void updateImageTabIcon () {
        SwitcherService switcherService = RcpPlugin.getDefault()
            .getSwitcherService();
        // Reuse the icon once it has been loaded instead of starting a new job.
        if (icon != null) {
            switcherService.setIcon(getSite().getWorkbenchWindow(), 
                getSite().getPage().getPerspective(), icon);
            return;
        }
        UIJob getImageAsycJob = new UIJob(
                ResourceHandler.getString("XspViewPart.UpdateXPagesImageIcon")){//$NON-NLS-1$
            
            public IStatus runInUIThread(IProgressMonitor monitor) {
                
                // The job may run before the wrapper exists; then no icon is loaded and a later
                // activation retries.
                if (_xspBrowserWrapper == null) {
                    return Status.CANCEL_STATUS;
                }

                String nsfPath = _xspBrowserWrapper.getNSFName();
                String serverName = null;
                // The NSF name may be "server!!path"; it is split on the first "!!", e.g.
                // "srv!!apps/db.nsf" gives server "srv" and path "apps/db.nsf". Without "!!" the
                // server stays null.
                if (StringUtil.isNotEmpty(nsfPath) && nsfPath.contains("!!")){
                    serverName = nsfPath.substring(0, nsfPath.indexOf("!!"));
                    nsfPath = nsfPath.substring(nsfPath.indexOf("!!") + 2);
                }
                
                IDispatcherService idispsvc = RcpPlugin.getDefault()
                    .getDispatcherService();
                if (null == idispsvc) {
                    return Status.CANCEL_STATUS;
                }

                byte[][] ret = new byte[2][];
                
                String req = _xspBrowserWrapper.createXmlRequestForGetDBIcon(nsfPath, serverName);
                
          
                // Sent from the UI thread because this is a UIJob; the reply fills ret[0], and
                // only a 0 reply with data is treated as success.
                int reply = idispsvc.sendMessageFromUIThread(req, ret);
                
                if (reply != 0 || ret[0] == null) {
                    return Status.CANCEL_STATUS;
                }
                
                ByteArrayInputStream bais = new ByteArrayInputStream(ret[0]);

                try{
                    XMLTextBuilder xmlBuilder = new XMLTextBuilder(bais,false);
                    XMLText xmlResponse = xmlBuilder.getXMLText();
                    if(null != xmlResponse){
                        Map attrMap = xmlResponse.getAttrMap();
                        
                        // Any "error" attribute on the response root, whatever its value, cancels
                        // the icon load.
                        String error = (String) attrMap.get("error");
                        if (error != null) {
                            return Status.CANCEL_STATUS;
                        }
                        
                        XMLElement element = xmlResponse.getChild("GetDesignDBIcon");
                        if(null != element){
                            attrMap = element.getAttrMap();
                            String iconFileName = (String) attrMap.get("iconFileName");
                            if(StringUtil.isNotEmpty(iconFileName)) {

                                // Create an SWT image from the icon binary
                                File file = new Path(iconFileName).toFile();
                                // The dispatcher reports the icon as a file name; if the file is
                                // gone there is nothing to load.
                                if (!file.exists()) {
                                    return Status.CANCEL_STATUS;
                                }
                                try{
                                    ImageData imageData = new ImageData(iconFileName);
                                    // The image is cached in the field so later activations reuse
                                    // it instead of starting another job.
                                    icon = new org.eclipse.swt.graphics.Image(Display.getCurrent(), imageData);

                                    // Set the icon on the tab 
                                    SwitcherService switcherService = RcpPlugin.getDefault().getSwitcherService();	    		
                                    if (icon != null){
                                        switcherService.setIcon(getSite().getWorkbenchWindow(), 
                                            getSite().getPage().getPerspective(), icon);
                                    }
                                    return Status.OK_STATUS;
                                }catch(Exception e){
                                    if (RcpLogger.RCP.isTraceDebugEnabled()) {
                                        RcpLogger.RCP.traceDebugp(this, "updateImageIcon",
                                            "runInUIThread", new Object[]{e});
                                    }
                                }finally{
                                    // The icon file is deleted whether or not loading succeeded,
                                    // so a failed load is not retried from the same file.
                                    file.delete();
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    if (RcpLogger.RCP.isTraceDebugEnabled()) {
                        RcpLogger.RCP.traceDebugp(this, "updateImageIcon",
                            "getViewDescr", new Object[]{e});
                    }
                }
                return Status.CANCEL_STATUS;
            }
        };

        getImageAsycJob.setSystem(true);
        getImageAsycJob.schedule();
    }
    
    /**
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
		_xspBrowserWrapper.setFocus();
    }
 
	/**
	 * Delegates the save prompt to the browser wrapper.
	 */
	public int promptToSaveOnClose(){
		return _xspBrowserWrapper.promptToSaveOnClose();
	}
	
	/**
	 * Saves the contents of this part.
	 *
	 * @param monitor the progress monitor
	 */
	public void doSave(IProgressMonitor monitor) {
		_xspBrowserWrapper.doSave(monitor);
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
		_xspBrowserWrapper.doSaveAs();
	}

	/**
	 * Returns whether the contents of this part have changed since the last save operation.
	 */
	public boolean isDirty() {
       return _xspBrowserWrapper.isDirty();
	}

	/**
	 * Returns whether the "save as" operation is supported by this part.
	 *
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
        return _xspBrowserWrapper.isSaveAsAllowed();
	}

	public boolean isSaveOnCloseNeeded() {
        return _xspBrowserWrapper.isSaveOnCloseNeeded();	
	}
	
	public XspBrowserWrapper getBrowserWrapper(){
		return _xspBrowserWrapper;
	}
	
	public void setViewPartName(String name){
		setPartName(name);
	}

	public XspXulRunnerBrowser getWebBrowser() {
		return _xspBrowserWrapper.getWebBrowser();
	}

	public void home() {
		_xspBrowserWrapper.home();
	}

    /**
     * Returns the id of the workbench part.
     * 
     * The correspondence between <code>IWorkbenchParts</code> and there ids is intended to be unique.
     */
    public String getId() {
		// Combines VIEWID with the secondary id so that each view instance has its own perspective
		// id.
		return RcpUtil.composePerspectiveId(VIEWID, getViewSite().getSecondaryId());
    }
    public String getViewId() {
		return getViewSite().getId();
    }

	/**
	 * Execute the command provided by the user
	 */
	public void executeAction(final String actionId, final Object content) {
		_xspBrowserWrapper.executeAction(actionId, content);
	}

	private class XspViewSelectionProvider implements ISelectionProvider
	{
		private ISelection                    _currentSelection;
		private List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

        public void addSelectionChangedListener(final ISelectionChangedListener listener) {
            if (listener != null  )
                listeners.add(listener);
        }
        public ISelection getSelection() {
            return _currentSelection;
        }
        public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
            if (listener != null)
                listeners.remove(listener);
        }
        public void setSelection(final ISelection selection) {
            // Listener count is taken once before the loop; with no listeners the selection is not
            // even stored, so getSelection keeps returning the previous value.
            int size = listeners.size();
            if(size == 0)
                return;
            _currentSelection = selection;
            SelectionChangedEvent selChange = new SelectionChangedEvent(this, selection);
            // Iterates by index over the live list, so a listener removing itself during
            // notification can shift or skip later entries.
            for(int i=0; i<size; i++) {
                ISelectionChangedListener listener = listeners.get(i);
                listener.selectionChanged(selChange);
            }
        }
	}

	public void setSaveablePropertyManager(ISaveablePropertyManager propMgr) {
		_xspBrowserWrapper.setSaveablePropertyManager(propMgr);
	}
	
	/*
     * Create a file menu entry to show developer tools that can be used to
     * configure or debug the embedded browser (Gecko).
     */
    private void createDevelopmentToolsMenuBar() {
        PlatformUI.getWorkbench().getDisplay().
        asyncExec( new Runnable()
        {
            public void run() {
            	IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
            	// Clears the view menu first so repeated creation does not duplicate the entries.
            	menuManager.removeAll();

                // Create a 'Show Browser URL' menu action
                Action action = new Action(ResourceHandler.getString("XspViewPart.ShowBrowserURL")) {
                    public void run() {
                        if (getWebBrowser() != null) {
                            String url = getWebBrowser().getUrl();
                            DialogUtils.showInputDialog(ResourceHandler.getString("XspViewPart.CurrentBrowserURL"), null, // Title
                                    url);							
                        }
                    }
                };
                menuManager.add(action);
                
                // Create a 'view source' menu action
                action = new Action(ResourceHandler.getString("XspViewPart.ViewSource")) {
                    public void run() {
                        if (getWebBrowser() != null) {
                            getWebBrowser().setUrl("view-source:" + getWebBrowser().getUrl());
                        }
                    }
                };
                menuManager.add(action);

                // Create a 'Separator' menu
                menuManager.add(new Separator());
                
                // Create a 'Force using local cache' menu action
                action = new Action(ResourceHandler.getString("XspViewPart.RefreshLocalCache")) {
                    public void run() {
                        if (getWebBrowser() != null) {
                            getWebBrowser().refreshUsingLocalCache();
                        }
                    }
                };
                menuManager.add(action);

                // Create a 'Bypass using local cache' menu action
                action = new Action(ResourceHandler.getString("XspViewPart.RefreshBypassCache")) {
                    public void run() {
                        if (getWebBrowser() != null) {
                            getWebBrowser().refreshBypassLocalCache();
                        }
                    }
                };
                menuManager.add(action);

                // Create a 'Separator' menu
                menuManager.add(new Separator());

                // Create a redirect current page port'
                action = new Action(StringUtil.format(ResourceHandler.getString("XspViewPart.RedirectPort"), new Object[]{":1888"})) {
                    public void run() {
                        if (getWebBrowser() != null) {
                            StringBuffer js = new StringBuffer();
                            js.append("try{window.location.href=window.location.href.replace(/:\\d+/, ':1888');");
                            js.append("}catch(e){\n");
                            js.append("\t alert(e.toString());\n");
                            js.append("}");
                            getWebBrowser().execute(js.toString());
                        }
                    }
                };
                menuManager.add(action);
    			
                // Create a 'Separator' menu
                menuManager.add(new Separator());

                // Create a 'Show configuration' menu option
                action = new Action(ResourceHandler.getString("XspViewPart.ShowConfig")) {
                    public void run() {
                        if (getWebBrowser() != null) {
                            getWebBrowser().setUrl("about:config");							
                        }
                    }
                };
                menuManager.add(action);
                
                menuManager.update(true);
                menuManager.setVisible(true);
            }
        });
    }
}
