package com.ibm.designer.domino.homepage.editor;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.homepage.ResourceHandler;
import com.ibm.designer.domino.homepage.api.IHomePageGenerator;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.navigator.DDNavigator;
import com.ibm.designer.domino.navigator.actions.ApplicationNew;
import com.ibm.designer.domino.navigator.actions.DatabaseOpen;
import com.ibm.designer.domino.navigator.actions.workingset.DesignerWorkingSetFilterActionGroup;
import com.ibm.designer.domino.navigator.actions.workingset.SelectDesignerWorkingSetAction;
import com.ibm.designer.domino.navigator.workingset.ui.CreateDesignerWorkingSetDialog;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.rcp.personality.DesignerWorkbenchWindowAdvisor;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.designer.prj.resources.commons.DesignerProjectAdapter;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.browser.LocationEvent;
import com.ibm.rcp.dombrowser.browser.LocationListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ILocalWorkingSetManager;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class HomePageEditor extends EditorPart {
    /**
     * Created in createPartControl; loadHTML and the location listener both dereference it, so
     * neither may run before the part control exists.
     */
    DOMBrowser browser;  
    
    // working sets handed to the page when a working set link is selected
    private IWorkingSet[] notInWorkingSetWorkingSets = null;
    
	// generates the home page content
	private IHomePageGenerator bcg = new BrowserContentGenerator();
	
	private boolean firedWsChange; // set while this editor changes the working set, so reloads are suppressed
	
	/**
	 * Only changing does work; every handled link sets event.doit to false, so the browser itself
	 * never leaves the home page.
	 */
	private class HPLocationListener implements LocationListener {
    	
    	public void changed(LocationEvent event) {
    	    
    	    
    	}
    	    	
    	/**
    	 * Location events that arrive while loadHTML is writing content are vetoed rather than
    	 * treated as clicks.
    	 */
    	public void changing(LocationEvent event) {
    		if (loadingHtml) {
                // do nothing
                event.doit = false;
                return;
            }
            
    		if (!event.doit) {
    		    // Workaround to ignore issue with DOM Browser component firing location event
    		    // multiple times.
    		    if (DesignerLoggerAdapter.PERSONALITY_LOG.isWarnEnabled()) {
					DesignerLoggerAdapter.PERSONALITY_LOG.warnp(this, "changing", ResourceHandler.getLoggingString("warn.HomePageEditor.Locationlistenerbeingcalledmultip"), new Object[] {}); //$NON-NLS-1$ //$NON-NLS-2$
    		    }
    			return;
    		}
    		
       		
    		String location = event.location;
    		if (StringUtil.isNotEmpty(location)) {
    			// try to find cases where we need to redirect the call
    			String wsUrl = "workingset://"; //$NON-NLS-1$
    			
    		
    			if (location.indexOf(wsUrl) == 0) {
    			    
    			    
    				// working set
    				DesignerWorkingSetFilterActionGroup groupFin = null;
    				
    				DDNavigator ddNav = null; // find main navigator view
    				
					// Looks up the navigator view by id; getPart(true) may restore it, yet ddNav
					// and group can still be null, and each use below is guarded. The loop stops
					// at the first view with that id.
					IWorkbenchPage wbPage = getSite().getWorkbenchWindow().getActivePage();

					IViewReference[] vrs  = wbPage.getViewReferences(); 
					if (vrs != null) {
						for (IViewReference vr : vrs ) {
							String id = vr.getId();
							if (StringUtil.equals(id, "com.ibm.designer.domino.navigator")) { //$NON-NLS-1$
								IWorkbenchPart part = vr.getPart(true);
								if (part instanceof DDNavigator) {
									 ddNav = (DDNavigator)part;
									 if( ddNav.getNavMainActionGroup() != null ) {
										 groupFin = ddNav.getNavMainActionGroup().getWorkingSetGroup();
									 }
								}
								break;
							}
						}
					}
     				
    				final DesignerWorkingSetFilterActionGroup group =  groupFin;
    				
    				String ws = location.substring(wsUrl.length());
    				// The reserved name clears the working set on the navigator, the page and the
    				// filter group, in that order, then vetoes navigation.
    				if (StringUtil.equals("~NONE~", ws)) { //$NON-NLS-1$
    					// reset the selected working set to null
    				    if (ddNav != null) {
    				        ddNav.setWorkingSet(null);
    				    }
    				    getSite().getPage().setWorkingSets(null);
    					if (group != null) {
    						group.setWorkingSet(null);
    					}						
    					event.doit = false;
    					return;
    				}
    				
    				final IWorkingSetManager wsMgr = PlatformUI.getWorkbench().getWorkingSetManager();
    				
    				
					try {
						// Percent-encoded names are decoded as UTF-8; if decoding throws, the
						// error is logged and the raw name is looked up as is.
						ws = URLDecoder.decode(ws, "utf-8");
					} catch (UnsupportedEncodingException ex) {
	                    if (DesignerLoggerAdapter.PERSONALITY_LOG.isErrorEnabled()) {
	                                    DesignerLoggerAdapter.PERSONALITY_LOG.errorp(HomePageEditor.class,
	                                                        "changing", ex, ResourceHandler.getLoggingString("err.HomePageEditor.FailedtodecodeWorkingSetnameusing"), new Object[] {}); //$NON-NLS-1$ //$NON-NLS-2$
	                    }
					}
					IWorkingSet wstoactivate = wsMgr.getWorkingSet(ws);
    										
    				// Names unknown to the workbench manager fall back only for "apps_not_in_ws",
    				// which maps to the other-apps set of the designer-local manager.
    				if (wstoactivate == null) {
    				
    				    if (StringUtil.equals("apps_not_in_ws", ws)) { //$NON-NLS-1$
    				        ILocalWorkingSetManager dwsWsMgr = DesignerWorkbenchWindowAdvisor.getDesignerWorkingSetManager(true);
    				    
    				        wstoactivate = dwsWsMgr.getWorkingSet(DesignerWorkbenchWindowAdvisor.OTHER_APPS_WORKING_SET_NAME);
    				    }
    				}
					
					if (wstoactivate != null) {
									 			
											
						// The array is created once and its single slot is overwritten, so the
						// same array instance is passed to setWorkingSets on every later click.
						if (notInWorkingSetWorkingSets == null) {
							notInWorkingSetWorkingSets = new IWorkingSet[] {wstoactivate};
						} else {
							notInWorkingSetWorkingSets[0] = wstoactivate;
						}
											
						// While the flag is true, content-change and project events raised by
						// these calls skip testAndReloadPage; the finally block clears it even if
						// a call throws.
						try {
							firedWsChange = true; // indicate that working set was changed	
							getSite().getPage().setWorkingSets(notInWorkingSetWorkingSets);
							if (group != null) {
								group.setWorkingSet(wstoactivate);
							}
							if (ddNav != null) {
							    // The other-apps set is activated on the navigator but not added
							    // to its recent list.
							    if( !StringUtil.equals("apps_not_in_ws", ws) )
							        ddNav.addRecentWorkingSet(wstoactivate);
								ddNav.setWorkingSet(wstoactivate);
							}			
						} finally {
							firedWsChange = false;
						}	
									 			
					}
    				
    				event.doit = false;
    				return;
    			} else if (location.indexOf("task://") != -1) { //$NON-NLS-1$

    				event.doit = false;
    				String task = location.substring("task://".length()); //$NON-NLS-1$
    				if (StringUtil.equalsIgnoreCase(task, "createapp")) { //$NON-NLS-1$
						// asyncExec runs the action after this location callback has returned.
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
							    new ApplicationNew().run(null);
							}
						});										
											
    					return;
    				}

    				if (StringUtil.equalsIgnoreCase(task, "openapp")) { //$NON-NLS-1$
						Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								new DatabaseOpen().run(null);
							}
						});										
    					return;
    				}					
    				if (StringUtil.equalsIgnoreCase(task, "managews")) { //$NON-NLS-1$
    				
							// When a view with the navigator id is found, the method returns
							// inside the loop; the selection action wired to the navigator's
							// working-set group opens only if that view is a DDNavigator.
							// getView(false) does not restore the view.
							IWorkbenchPage wbPage = getSite().getWorkbenchWindow().getActivePage();
							boolean foundDDN = false;
							IViewReference[] vrs  = wbPage.getViewReferences();
							if (vrs != null) {
								for (IViewReference vr : vrs ) {
									String id = vr.getId();
									if (StringUtil.equals(id, "com.ibm.designer.domino.navigator")) { //$NON-NLS-1$
										IViewPart part = vr.getView(false);
										if (part instanceof DDNavigator) {
											final DDNavigator ddNav = (DDNavigator)part;
											foundDDN = true;
											
											final DesignerWorkingSetFilterActionGroup group = ddNav.getNavMainActionGroup().getWorkingSetGroup();
											
											Display.getDefault().asyncExec(new Runnable() {																				
												@Override
												public void run() {
													SelectDesignerWorkingSetAction  act = new SelectDesignerWorkingSetAction(group, getSite().getShell(), ddNav);
				    								act.run();
												}
											});
										}											
									
										return;
									}
								}
								// Reached only when no view had the navigator id; the action then
								// opens without a group or navigator.
								if (!foundDDN) {
									Display.getDefault().asyncExec(new Runnable() {																				
										@Override
										public void run() {
						    				SelectDesignerWorkingSetAction  act = new SelectDesignerWorkingSetAction(null, getSite().getShell(), null);
						    				act.run();
										}
									});
								}
							}

    					return;
    				}
    				
    				// Same lookup as managews, but getView(true) restores the view before the
    				// create dialog is given the navigator; with no such view the dialog gets
    				// null.
    				if (StringUtil.equalsIgnoreCase(task, "createws")) { //$NON-NLS-1$
        				
						IWorkbenchPage wbPage = getSite().getWorkbenchWindow().getActivePage();
						boolean foundDDN = false;
						IViewReference[] vrs  = wbPage.getViewReferences();
						if (vrs != null) {
							for (IViewReference vr : vrs ) {
								String id = vr.getId();
								if (StringUtil.equals(id, "com.ibm.designer.domino.navigator")) { //$NON-NLS-1$
									IViewPart view = vr.getView(true);
									if (view instanceof DDNavigator) {
										final DDNavigator ddNav = (DDNavigator)view;
										foundDDN = true;
									
										Display.getDefault().asyncExec(new Runnable() {																				
											@Override
											public void run() {
												CreateDesignerWorkingSetDialog  dlg = new CreateDesignerWorkingSetDialog(getSite().getShell(), PlatformUI.getWorkbench().getWorkingSetManager(), ddNav);
												dlg.open();
											}
										});
									}											
								
									return;
								}
							}
						
							if (!foundDDN) {
								Display.getDefault().asyncExec(new Runnable() {																				
									@Override
									public void run() {
										CreateDesignerWorkingSetDialog  dlg = new CreateDesignerWorkingSetDialog(getSite().getShell(), PlatformUI.getWorkbench().getWorkingSetManager(), null);
										dlg.open();
									}
								});
							}
						}

						return;
    				}
    				
    				
    			} else	if (location.toLowerCase().startsWith("help://")) {
    				String helpId = location.substring("help://".length());
    				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpId);
    				event.doit = false;
    				return;
    			} else {
        			// not some special treatment - launch in os default browser
    				event.doit = false;
        			// Any other link, e.g. an http page, is opened by the operating system's
        			// default program.
        			Program.launch(event.location);
        			return;
        		}
    		}
    		
    		// otherwise ignore
        		
    	}
	  }
 
    
    
   
	/**
	 * Registered on both the workbench and the designer working-set managers. Adds, removes,
	 * renames and label changes always reload; content changes go through testAndReloadPage, so
	 * membership edits reload only when the page's other-apps section is out of date.
	 */
	private  IPropertyChangeListener wsChangeListener = new IPropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {

			String prop = event.getProperty();

			if (IWorkingSetManager.CHANGE_WORKING_SET_ADD.equals(prop)) {
				loadHTML();
			} 
    		if (IWorkingSetManager.CHANGE_WORKING_SET_LABEL_CHANGE.equals(prop)) {
				loadHTML();
			} 
    		if (IWorkingSetManager.CHANGE_WORKING_SET_NAME_CHANGE.equals(prop)) {
				loadHTML();
			} 
    		if (IWorkingSetManager.CHANGE_WORKING_SET_REMOVE.equals(prop)) {
				loadHTML();
			}
    		 if (IWorkingSetManager.CHANGE_WORKING_SET_CONTENT_CHANGE.equals(prop)) {
			 	testAndReloadPage();
			}
		}
	};

	
    
    /**
     * Only partClosed acts; the other callbacks are empty.
     */
    private class HomePagePartListener implements IPartListener2 {


		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
						
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			 
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			// detect when HomePage closes
			
			IWorkbenchPart part = partRef.getPart(false);
			// Only this editor's own close counts, and not during shutdown; the preference
			// dde.show.homepage is then stored as "false".
			if (part == HomePageEditor.this && !DominoResourcesPlugin.getDefault().isDesignerShuttingDown()) {
				DominoPreferenceManager.getInstance().setValue("dde.show.homepage", String.valueOf(false)); //$NON-NLS-1$
			}
			
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
			
			
		}

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			
			
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			
			
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			
		}
 
    };
	
    
    // Adapter defn.
    private DesignerProjectAdapter prjAdapter = new DesignerProjectAdapter() {
    	
    	// Project additions and deletions both defer to testAndReloadPage, so they reload only
    	// when the other-apps section changes.
    	@Override
    	public void designerProjectAdded(ICommonDesignerProject prj) {
    		// refresh HTML as a project appeared
    
    		testAndReloadPage();
    		   		
    	}

    	@Override
    	public void designerProjectDeleted(IProject prj) {

    		testAndReloadPage();

    	}

    };

	
	private HomePagePartListener listener = new HomePagePartListener();
	
	/**
	 * True only inside loadHTML's try block; read by HPLocationListener.changing.
	 */
	private boolean loadingHtml;
	private LocationListener locationListener;
    
		
    public void doSave(IProgressMonitor monitor) {
        
    }

    public void doSaveAs() {
        
    }

    /**
     * The part listener is added to the site's page here and removed in dispose.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        if (site != null)
            site.getPage().addPartListener(listener);
    }

    public boolean isDirty() {
        return false;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }


    public void createPartControl(Composite parent) {
    	
        parent.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(1));
        parent.setLayoutData(SWTLayoutUtils.createGDFill());
        
        // Listeners are registered before the browser exists; a working-set event arriving in that
        // window would reach loadHTML with a null browser.
        PlatformUI.getWorkbench().getWorkingSetManager().addPropertyChangeListener( wsChangeListener );
        DesignerWorkbenchWindowAdvisor.getDesignerWorkingSetManager(false).addPropertyChangeListener( wsChangeListener );
        
        
        
        browser = new DOMBrowser(parent, SWT.NONE);
        browser.setLayoutData(SWTLayoutUtils.createGDFill());

       
        loadHTML();
        
        CommonProjectSynchronizer.addCommonDesignerProjectChangeListener(prjAdapter);
        
    }

	/**
	 * Synchronized so overlapping reloads do not interleave listener swaps. The listener is
	 * removed before content is set so the resulting location events are not dispatched as clicks;
	 * the finally block always installs a fresh HPLocationListener, even if the generator or
	 * browser throws. An empty URL means the generated HTML is set as text.
	 */
	private synchronized void loadHTML() {
		try {
			// load html content
			if (locationListener != null) {
				browser.removeLocationListener(locationListener);				
			}
			locationListener = null;
		    loadingHtml = true;
		    
			String bURL = bcg.getUrl();
			if (StringUtil.isEmpty(bURL) ) {
				String str = bcg.getBrowserContent();
				browser.setText( str );
			} else {
				browser.setUrl(bURL);
			}
			
		} finally {
			loadingHtml = false;
			if (locationListener != null) {
				browser.removeLocationListener(locationListener);				
			}
			locationListener = null;
			locationListener = new HPLocationListener();
			browser.addLocationListener(locationListener);
		}		
	}
	
	/**
	 * Compares the designer other-apps working set with bcg.hasOtherWorkingSet(). Example: the
	 * other-apps set holds 3 apps, another plain set exists, and the page lacks the section, so it
	 * reloads. If the set is missing or empty while the page still shows it, it also reloads;
	 * otherwise nothing happens.
	 */
	private void testAndReloadPage() {
		// Reload the page only when the presence of other apps no longer matches the page content.
		if( !firedWsChange ) {
			
			ILocalWorkingSetManager designerWorkingSetManager = DesignerWorkbenchWindowAdvisor.getDesignerWorkingSetManager(true);
			IWorkingSet wstoactivate = designerWorkingSetManager.getWorkingSet(DesignerWorkbenchWindowAdvisor.OTHER_APPS_WORKING_SET_NAME );
			IWorkingSet[] allWorkingSets = designerWorkingSetManager.getAllWorkingSets();
			
			if (wstoactivate != null && wstoactivate.getElements() !=null
					&& wstoactivate.getElements().length > 0  ) {
				
				// Aggregate sets and the set whose id equals OTHER_WS_ID are skipped; the first
				// remaining set makes this true.
				boolean foundNonAggregateWS = false;
				if (allWorkingSets != null) {
					for (IWorkingSet ws : allWorkingSets) {
						if (!ws.isAggregateWorkingSet()) {
							
							if (StringUtil.equals( ws.getId(), DesignerWorkbenchWindowAdvisor.OTHER_WS_ID )) {
								continue;
							}
							
							foundNonAggregateWS = true;
							break;
						}
					}
				}
				

				if (!bcg.hasOtherWorkingSet() && foundNonAggregateWS) {
					
					loadHTML();
				}
			} else if (wstoactivate == null || wstoactivate.getElements() == null
							|| wstoactivate.getElements().length == 0 ) {
				if (bcg.hasOtherWorkingSet()) {
					
					loadHTML();
				}
			}
			
		}		
	}
	
	

    /**
     * The getSite check mirrors init, which adds the part listener only for a non-null site.
     */
    public void dispose() {
    	CommonProjectSynchronizer.removeCommonDesignerProjectChangeListener(prjAdapter);
    	
        if (getSite() != null)
            getSite().getPage().removePartListener(listener);
        
        PlatformUI.getWorkbench().getWorkingSetManager().removePropertyChangeListener(wsChangeListener);
        DesignerWorkbenchWindowAdvisor.getDesignerWorkingSetManager(false).removePropertyChangeListener( wsChangeListener );
    }

    public void setFocus() {
        
    }

  

}
