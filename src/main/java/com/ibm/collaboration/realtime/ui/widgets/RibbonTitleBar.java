/*
 * Builds a view title strip: a left toolbar whose single action shows the view title, and a right
 * toolbar holding actions contributed for the current view plus a menu button. setViewPart stores
 * the view id and calls updateToolBarAndMenu. That method clears the non-fixed action bar items,
 * refills the title menu, the secondary menu and the action bar from RibbonViewActionsManager,
 * then recreates the title action in drop-down or push style. A MessageEventMgr registered for IM
 * connect, disconnect and title-update events reruns the same rebuild on the UI thread after a
 * delay, so actions that need a logged-in community appear or disappear. The menu button pops up
 * the view-site menu passed to setMenuManager, with the secondary menu items added at its top.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonStatusActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionDescriptor;
import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionsManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rcp.swt.swidgets.StyleService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.UIJob;

/**
 * Lays out two toolbars side by side in an inner FormLayout composite, with a one-pixel border
 * drawn along the bottom.
 */
public class RibbonTitleBar extends Composite{
	
    private static final Logger logger = Logger.getLogger(RibbonTitleBar.class.getName());
    
    /**
     * Group and separator ids for the action bar; cleanActions keeps these and the menu action id,
     * so rebuilds never remove them.
     */
    private static final String TOOLBAR_PATH_BUDDYLIST_SECONDARY = "buddylist/secondary";
    private static final String TOOLBAR_PATH_SECONDARY_SEPARATOR = "buddylist/separator";
    private static final String TEXT_BAR_PATH_START = "start";
    
    /**
     * Used by computeHeight when the text bar has no item; otherwise HEIGHT_OFFSET is added to the
     * first item's height.
     */
    private static final int DEFAULT_HEIGHT = 30;
    private static final int HEIGHT_OFFSET = 9;
    
    /**
     * CSS class and ids read by StyleService; the text bar id depends on whether the platform is
     * Notes and, if so, whether the OS is Mac.
     */
    private static final String CSS_RIBBON_TITLE_BAR_CLASS = "ribbonTitle";
    private static final String CSS_RIBBON_TITLE_TEXT_ID = "ribbonTitleTextBar";
    private static final String CSS_RIBBON_TITLE_TEXT_ID_EMBEDDED = "ribbonTitleTextBarEmbedded";
    private static final String CSS_RIBBON_TITLE_TEXT_ID_EMBEDDED_MAC = "ribbonTitleTextBarEmbeddedMac";
    private static final String RIBBON_TITLE_MENU_ACTION_ID = "RibbonTitleMenuAction";
    private static final String MENU_ICON_PATH = "images/oneui/menu_normal.png";

    
	/**
	 * Bounds of the menu button in action bar coordinates, refreshed after each rebuild; stays at
	 * zero until setMenuImageRect first finds the button.
	 */
	private Rectangle g_menuImageRect = new Rectangle(0,0,0,0);//the boundary of menuImage
    
	private RibbonViewActionsManager     g_viewActionsMgr;
	
	/**
	 * View-site menu shown by showMenu; it is only set through setMenuManager.
	 */
	private MenuManager g_viewSiteMenuManager;
	/**
	 * Title menu: filled during a rebuild and refilled each time MenuCreator opens it; whether it
	 * is visible decides the title action's style.
	 */
	private MenuManager g_titleMenuMgr     = new MenuManager();
	/**
	 * Items of this menu are added to the top of the view-site popup each time it is shown.
	 */
	private MenuManager g_secondaryMenuMgr = new MenuManager();
	private SToolBarManager g_textBarMgr;
	private SToolBarManager g_actionBarMgr;	
	/**
	 * Replaced by a new instance on every rebuild, so the listeners and handlers read the field
	 * instead of keeping a reference.
	 */
	private RibbonTitleTextAction g_textAction;
	private SToolBar g_textBar;
	private SToolBar g_actionBar;
	/**
	 * Starts empty, so the first title action has empty text until setTitle is called.
	 */
	private String	g_sTitle = "";
	/**
	 * Id of the last view applied; setViewPart skips the rebuild when the id has not changed.
	 */
	private String	g_sViewId;
	private IWorkbenchPart g_viewPart;
	/**
	 * One listener instance is registered for all three events, and dispose deregisters it.
	 */
	private MessageEventMgr g_msgEventMgr = new MessageEventMgr();
	private Composite parentContainer = null;

	public RibbonTitleBar(Composite parent, int style,IWorkbenchWindow window) {
		
		super(parent, style);   

		GridLayout layout = new GridLayout();
		layout.numColumns = 1; 
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);

		//we need to use a FormLayout as the parent container to align the text action bar to left and action bar to right
		parentContainer = new Composite(this, SWT.NONE);
		GridData data = new GridData(SWT.FILL,	SWT.CENTER, true, true);
		parentContainer.setLayoutData(data);
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 0;
		formLayout.marginHeight = 0;
		formLayout.spacing = 0;
		parentContainer.setLayout(formLayout);

		// Both bars must exist before the FormData below, because the text bar's right edge is
		// attached to g_actionBar; the actions manager must be set before any rebuild.
		initTextBar();//the left text bar	
		initActionBar();  //the right action bar
		initRibbonViewActionsManager(window);
        
        FormData textBarData = new FormData();
        textBarData.top = new FormAttachment(0, 0);
        textBarData.bottom = new FormAttachment(100, 0);
        textBarData.left = new FormAttachment(0, 0);
        // The text bar stretches from the left edge to the action bar, which has no left
        // attachment and so keeps its preferred width at the right.
        textBarData.right = new FormAttachment(g_actionBar, 0);
        g_textBar.setLayoutData(textBarData);

        FormData actionBarData = new FormData();
        actionBarData.top = new FormAttachment(0, 0);
        actionBarData.bottom = new FormAttachment(100, 0);
        
        // In high contrast the action bar sits flush right; otherwise it is inset by 5 pixels.
        if(Display.getDefault().getHighContrast()){
        	actionBarData.right = new FormAttachment(100, 0);
        }
        else{
            actionBarData.right = new FormAttachment(100, -5);
        }
        g_actionBar.setLayoutData(actionBarData);     

        registerMsgEventListener();
		// When the parent is disposed, SWT releases children without calling this class's dispose
		// override, so this listener runs it to deregister the message listeners.
		addDisposeListener(new DisposeListener()
	    {
	        public void widgetDisposed(DisposeEvent e)
	        {
	              dispose();
	        }
	    });
		
		// The StyleService is looked up in the display's data; when it is absent, no CSS class is
		// set and nothing is styled.
		StyleService styleService = (StyleService)getDisplay().getData(StyleService.class.getName());

		if (styleService != null) {
			setData("class", CSS_RIBBON_TITLE_BAR_CLASS);    
			styleService.style(this);   
			parentContainer.setData("class", CSS_RIBBON_TITLE_BAR_CLASS);
			styleService.style(parentContainer);
		} 
				
		drawBottomBorder();

	}

	/**
	 * Draws the line across the last row of the repainted region, in the color ColorCache returns
	 * for the toolbar border key.
	 */
	private void drawBottomBorder() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(ColorCache.getColor("TAB_TOOLBAR_BORDER_TOP")); //$NON-NLS-1$
				e.gc.drawLine(e.x, e.y + e.height - 1, e.x + e.width,
					e.y + e.height - 1);
			}
		});
	}

	private void initRibbonViewActionsManager(
			IWorkbenchWindow window) {
		 g_viewActionsMgr = RibbonViewActionsManager.getInstance(window);  	
	}
	
	/**
	 * Besides disposing the widget, removes the three event registrations so the message processor
	 * stops calling into this bar.
	 */
	public void dispose() {
		super.dispose();
		deRegisterMsgEventListener();		
	}

	private void registerMsgEventListener(){
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImConnected, g_msgEventMgr);		
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImDisconnected, g_msgEventMgr);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.updateRibbonTitle, g_msgEventMgr);
		if(logger.isLoggable(Level.FINE)){		
			logger.fine("Register message events listener for ImConnected, ImDisconnected and updateRibbonTitle");
		}  
	}
	
	private void deRegisterMsgEventListener(){
		MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImConnected, g_msgEventMgr);	
		MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImDisconnected, g_msgEventMgr);
		MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.updateRibbonTitle, g_msgEventMgr);
		if(logger.isLoggable(Level.FINE)){		
			logger.fine("Unregister message events listener for ImConnected, ImDisconnected and updateRibbonTitle");
		}  
	}
	
	
	private void initActionBar() {
		// The separator is added before the group marker, so the action bar paths inserted before
		// the separator stay to the left of the menu button group.
		g_actionBarMgr = new SToolBarManager(8388612);
		
		g_actionBarMgr.add(new Separator(TOOLBAR_PATH_SECONDARY_SEPARATOR));		
		g_actionBarMgr.add(new GroupMarker(TOOLBAR_PATH_BUDDYLIST_SECONDARY));

		// The menu button opens the view-site menu through showMenu.
		Action menuAction = new Action() {
			@Override
			public void run() {
				showMenu();
			}
		};
		menuAction.setId(RIBBON_TITLE_MENU_ACTION_ID);
		menuAction.setImageDescriptor(UiPlugin.getDefault().getImageDescriptor(MENU_ICON_PATH));
		menuAction.setToolTipText(Messages.tooltipMenuOptions);
		g_actionBarMgr.appendToGroup(TOOLBAR_PATH_BUDDYLIST_SECONDARY,
				new SActionContributionItem(menuAction));

		g_actionBar = (SToolBar) g_actionBarMgr.createControl2(parentContainer);
		g_actionBar.setData("class", CSS_RIBBON_TITLE_BAR_CLASS);
		// Returns empty accessible help text for the action bar.
		g_actionBar.getAccessible().addAccessibleListener(
			new AccessibleAdapter() {
				public void getHelp(AccessibleEvent e) {
					e.result = ""; //$NON-NLS-1$
				}
			});

		g_actionBar.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {					
					// Only child items are checked; the bar itself (CHILDID_SELF) keeps its
					// default role.
					public void getRole(AccessibleControlEvent e) {
						int index = e.childID;
						if (index != ACC.CHILDID_SELF) {
							SToolItem item = g_actionBar.getItem(index);
							if (item != null && (item.getStyle() & SWT.DROP_DOWN) > 0) {
								e.detail = 62; // split button role
							}
						}
					}
				});
	}
	
	private void initTextBar() {
		// Holds only the title action, in the "start" group, so updateTitleTextAction can swap it
		// there.
		g_textBarMgr = new SToolBarManager(8388608);
		
		g_textBarMgr.add(new GroupMarker(TEXT_BAR_PATH_START));		
		// Created as a push button; a rebuild switches it to drop-down style when the title menu
		// is visible.
		g_textAction = new RibbonTitleTextAction(getTitle(), Action.AS_PUSH_BUTTON);
		g_textBarMgr.appendToGroup(TEXT_BAR_PATH_START,
				new SActionContributionItem(g_textAction));
		
		g_textBar = (SToolBar) g_textBarMgr.createControl2(parentContainer);
		g_textBar.setData("class", CSS_RIBBON_TITLE_BAR_CLASS);
		if (PlatformUtil.isNotes()) {
			if (OSUtils.isMac()) {
				g_textBar.setData("id", CSS_RIBBON_TITLE_TEXT_ID_EMBEDDED_MAC); //$NON-NLS-1$
			} else {
				g_textBar.setData("id", CSS_RIBBON_TITLE_TEXT_ID_EMBEDDED); //$NON-NLS-1$
			}
		}
		else {
			g_textBar.setData("id", CSS_RIBBON_TITLE_TEXT_ID); //$NON-NLS-1$
		}

		
		// Reads g_textAction on every query, so the reported role follows whichever title action
		// currently exists.
		g_textBar.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getRole(AccessibleControlEvent e) {
						if (g_textAction.getStyle() == Action.AS_DROP_DOWN_MENU ) {
							e.detail = ACC.ROLE_PUSHBUTTON;
						} else {
							e.detail = ACC.ROLE_STATICTEXT;
						}
					}
				});
    	
	}
	
	public String getTitle() {
		return g_sTitle;
	}
	
	/**
	 * The argument must be a MenuManager, because of the cast; showMenu uses it when the menu
	 * button is pressed.
	 */
	void setMenuManager(IMenuManager menuMgr) {
		this.g_viewSiteMenuManager = (MenuManager)menuMgr;
	}
	
	/**
	 * The title is stored as well as set on the current action, because each rebuild creates a new
	 * action from getTitle.
	 */
	public void setTitle(String title) {
		g_sTitle = title;
		g_textAction.setText(title);
	}
	
	/**
	 * Returns early on a null part, a null view id or the same id as before. For example, passing
	 * the same view twice rebuilds only once, and g_viewPart is replaced only when the id changes.
	 */
	public void setViewPart(IWorkbenchPart viewPart) {
		if (viewPart == null) {
			return;
		}
		String viewId = viewPart.getSite().getId(); 
		if (null != viewId && !viewId.equals(g_sViewId)) {
			g_sViewId = viewId;
		} else {
			return;
		}
		
		g_viewPart = viewPart;
		updateToolBarAndMenu() ; 
	}
	
	/**
	 * Order matters: paths are added before actions so appendByPath can find their groups, and the
	 * action bar is updated before setMenuImageRect reads item bounds. The title style is chosen
	 * after the title menu is filled, and layout runs last.
	 */
	public void updateToolBarAndMenu() {
		if (g_viewPart == null)
		{
			if(logger.isLoggable(Level.INFO)){		
				logger.info("Can't updagte toolbar and menu because view part is null");
			}  			
			return;
		}		
 
		cleanActions();

		g_titleMenuMgr.removeAll();
		g_secondaryMenuMgr.removeAll();

		updateViewPath();
		
		updateViewActions();
       
		g_actionBarMgr.update(true);
		setMenuImageRect();
		updateTitleTextAction();
		parentContainer.layout(true);
		this.layout(true);
	}

	/**
	 * Every RibbonTitleTextAction reports the same id, so this removes the previous title action
	 * whatever its style.
	 */
	private void updateTitleTextAction() {
		g_textBarMgr.remove(g_textAction.getId());
		if(g_titleMenuMgr.isVisible()) {
			g_textAction = new RibbonTitleTextAction(getTitle(), Action.AS_DROP_DOWN_MENU);
		} else {
			g_textAction = new RibbonTitleTextAction(getTitle(), Action.AS_PUSH_BUTTON);
		}
		g_textBarMgr.appendToGroup(TEXT_BAR_PATH_START,
			new SActionContributionItem(g_textAction));
		g_textBarMgr.update(true);
	}

	private void updateViewActions() {		
        // Sends each descriptor to exactly one manager: the title menu first, else the secondary
        // menu, else the action bar. A null list adds nothing.
        List<RibbonViewActionDescriptor> viewActions = g_viewActionsMgr.getViewActions(g_sViewId);
		if(viewActions != null){
        	for(int i=0; i<viewActions.size(); i++){
        		RibbonViewActionDescriptor viewAction = (RibbonViewActionDescriptor)viewActions.get(i);
				if (viewAction.isTitleMenu()) {
					appendByPath(viewAction, g_titleMenuMgr);
				} else if (viewAction.isSecondary()) {
					appendByPath(viewAction, g_secondaryMenuMgr);
				} else {
					appendByPath(viewAction, g_actionBarMgr);
				}        		
        	}
        }
	}
	
	
	/**
	 * Adds the action once, checked by id, into the group named by the delegate's path when mgr
	 * has that group, else at the end. A hidden or not-yet-allowed action is removed instead, so
	 * login changes toggle it on the next rebuild.
	 */
	private void appendByPath(RibbonViewActionDescriptor viewActionDescriptor, ContributionManager mgr) {
		Action viewAction = viewActionDescriptor.getViewAction();
		// May be null; then no selection listener is attached.
		ISelectionProvider selectionProvider = g_viewPart.getSite().getSelectionProvider(); 
		
		if(canAddAction(viewActionDescriptor) && isVisibleAction(viewAction)){				
			String path = getPathFromAction(viewAction);					
			try{
				if(mgr.find(viewAction.getId()) == null){
					if (path != null && (mgr.find(path) != null)) {
						mgr.appendToGroup(path, viewAction);
					} else {
						mgr.add(viewAction);
					}
					// we need to set the toolBarManager for the action which is an RibbonViewActionDelegate and the mgr is an SToolBarManager
					if((viewAction instanceof IRibbonViewActionDelegate)&&(mgr instanceof SToolBarManager)){
						((IRibbonViewActionDelegate)viewAction).setSToolBarManager((SToolBarManager)mgr);
					}
					// Window delegates are initialised only when first added, not on later
					// rebuilds that find them already present.
					if(viewAction instanceof IWorkbenchWindowActionDelegate){
						((IWorkbenchWindowActionDelegate)viewAction).init(g_viewPart.getSite().getWorkbenchWindow());
					}
				}
				//at any time we want to add the selectionChanged listener to make the enablement of 
				//the action up to date
				if (selectionProvider != null && viewAction instanceof ISelectionChangedListener) {
					selectionProvider.addSelectionChangedListener((ISelectionChangedListener) viewAction);
				}            								
			}catch(Exception e){
				// Failures are logged and swallowed, so one bad contribution does not stop the
				// remaining actions from being added.
				if(logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO,"Failed to append action: " + viewAction.getId(), e);
				}
			}
		} else {
			if(mgr.find(viewAction.getId()) != null){
				mgr.remove(viewAction.getId());
			}				
		}
	}
	
	/**
	 * Adds the contribution paths of the current view to the title menu,
	 * the action bar and the secondary menu.
	 */
    private void updateViewPath(){
    	// Title and secondary paths are appended in list order. Each action bar path is inserted
    	// just before the separator, so the paths keep their order and stay left of the menu
    	// button.
    	List<IContributionItem> titleMenuPaths = g_viewActionsMgr.getTitleMenuPaths(g_sViewId);
		if (titleMenuPaths != null) {
			for (int i = 0; i < titleMenuPaths.size(); i++) {
				g_titleMenuMgr.add(titleMenuPaths.get(i));
			}
		}

        List<IContributionItem> actionBarPaths = g_viewActionsMgr.getActionBarPaths(g_sViewId);
		if(actionBarPaths != null){
        	for(int i=0; i<actionBarPaths.size(); i++){        		
                g_actionBarMgr.insertBefore(TOOLBAR_PATH_SECONDARY_SEPARATOR, actionBarPaths.get(i));
        	}		
		}
		List<IContributionItem> secondaryMenuPaths = g_viewActionsMgr.getSecondaryMenuPaths(g_sViewId);
		if(secondaryMenuPaths != null){
        	for(int i=0; i<secondaryMenuPaths.size(); i++){
                g_secondaryMenuMgr.add(secondaryMenuPaths.get(i));
        	}		
		}		
       
    }

	/**
	 * Disposes any previous menu and marks the manager dirty, so createContextMenu builds a fresh
	 * menu. Each secondary item is filled at index 0 in reverse order. For example, items A and B:
	 * B goes in first, then A at index 0, giving A, B ahead of the view-site items.
	 */
	private void showMenu() {
		if (g_viewSiteMenuManager.getMenu() != null) {
			g_viewSiteMenuManager.getMenu().dispose();
			g_viewSiteMenuManager.markDirty();
		}
		Menu menu = g_viewSiteMenuManager.createContextMenu(this);
		
		menu.addMenuListener(new MenuListener() {
			public void menuHidden(MenuEvent e) {}
			public void menuShown(MenuEvent event) {
				Menu parentMenu = (Menu)event.widget;
				// fill actions to title bar menu
				IContributionItem[] items = g_secondaryMenuMgr.getItems();
				for (int i = items.length-1; i>=0 ; i--) {
					items[i].fill(parentMenu, 0);								
				}
			}
		});
		
		// Opens the popup at the bottom-left corner of the menu button, converted to display
		// coordinates.
		menu.setLocation(g_actionBar.toDisplay(
				g_menuImageRect.x, g_menuImageRect.y + g_menuImageRect.height));
		menu.setVisible(true);		
	}
	
	/**
	 * Status delegates never appear here; other view delegates appear only when they report
	 * themselves visible.
	 */
	private boolean isVisibleAction(Action viewAction) {
		if(viewAction == null){
			return false;
		}
		if(viewAction instanceof IRibbonStatusActionDelegate){
			return false;
		}
		if (viewAction instanceof IRibbonViewActionDelegate && ((IRibbonViewActionDelegate)viewAction).isVisible() == false) {
			return false;			
		}
		return true;
	}


	/**
	 * Only view delegates carry a path; for any other action this returns null and appendByPath
	 * adds it at the end.
	 */
	private String getPathFromAction(Action action){
		String path = null;
		if(action instanceof IRibbonViewActionDelegate){
			path = ((IRibbonViewActionDelegate)action).getPath();
		}
		return path;
	}	

	/**
	 * Actions with the "startup" display stage are always allowed; all others need at least one
	 * community logged in.
	 */
	private boolean canAddAction(RibbonViewActionDescriptor viewAction){
		if("startup".equals(viewAction.getDisplayStage())){
			return true;
		}
		else if(CommunityUtil.isAnyCommunityLoggedIn()){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes every action bar item except the separator, the group marker and the menu action, so
	 * contributed items do not pile up across rebuilds.
	 */
	private void cleanActions() {
		IContributionItem[] items = g_actionBarMgr.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if (null != item) {
				String id = item.getId();
				if (	!TOOLBAR_PATH_SECONDARY_SEPARATOR.equals(id)
						&& !TOOLBAR_PATH_BUDDYLIST_SECONDARY.equals(id)
						&& !RIBBON_TITLE_MENU_ACTION_ID.equals(id)) {
					g_actionBarMgr.remove(item);
				}
			}
		}		
	}
	
	/**
	 * Keeps the previous rectangle when the menu button is not found.
	 */
	private void setMenuImageRect() {
		SToolItem item = getSToolItemById(RIBBON_TITLE_MENU_ACTION_ID, g_actionBar);
		if (null != item) {
			g_menuImageRect = item.getBounds();
		}
	}

	/**
	 * Matches on the id of the SActionContributionItem stored as each tool item's data; items with
	 * other data are skipped.
	 */
	private SToolItem getSToolItemById(String id, SToolBar toolBar) {
		SToolItem item = null;
		SToolItem[] items = toolBar.getItems();
		for (int i = 0; i < items.length; i++) {
			item = items[i];
			if(item.getData() instanceof SActionContributionItem) {
				if (id.equals(((SActionContributionItem)item.getData()).getId())) {
					return item;
				}
			}
		}
		return null;
	}
	    
    /**
     * Title action: always enabled, with one fixed id shared by every instance. Running it builds
     * the title menu and opens it under the title item.
     */
    private class RibbonTitleTextAction extends Action {

    	public RibbonTitleTextAction(String text, int style) {
			super(text, style);
		}
    	
    	public String getId() {
    		return RibbonTitleTextAction.class.getName();
    	}
    	
    	public boolean isEnabled() {
    		return true;
    	}
    	
    	/**
    	 * Created lazily, once for each action instance.
    	 */
    	private IMenuCreator menuCreator;

		public IMenuCreator getMenuCreator() {
			if (menuCreator == null) {
				menuCreator = new MenuCreator();
			}
			return menuCreator;
		}

		public void run() {
			Menu menu = getMenuCreator().getMenu(g_textBar);
			if (menu != null) {
				SToolItem item = getSToolItemById(getId(), g_textBar);
				if (null != item) {
					Rectangle r = item.getBounds();
					Point point = item.getParent().toDisplay(new Point(r.x, r.y
							+ r.height));
					menu.setLocation(point.x, point.y);
					menu.setVisible(true);
				}	
			}
    	}    	
    }
    
	/**
	 * Clears and refills the title menu from the manager each time it opens, so it reflects the
	 * current login state; only title-menu descriptors are added.
	 */
	private class MenuCreator implements IMenuCreator {
		
		
		public void dispose() {
		}

		@Override
		public Menu getMenu(Control parent) {
			g_titleMenuMgr.removeAll();
			List<IContributionItem> titleMenuPaths = g_viewActionsMgr.getTitleMenuPaths(g_sViewId);
			if (titleMenuPaths != null) {
				for (int i = 0; i < titleMenuPaths.size(); i++) {
					g_titleMenuMgr.add(titleMenuPaths.get(i));
				}
			}								
			List<RibbonViewActionDescriptor> viewActions = g_viewActionsMgr.getViewActions(g_sViewId);
			if(viewActions != null){
	        	for(int i=0; i<viewActions.size(); i++){
	        		RibbonViewActionDescriptor viewAction = (RibbonViewActionDescriptor)viewActions.get(i);
					if (viewAction.isTitleMenu()) {
						appendByPath(viewAction, g_titleMenuMgr);
					}         		
	        	}
	        }		
            return g_titleMenuMgr.createContextMenu(parent);
        }
		
		/**
		 * Returns null, so the title action cannot supply a cascading submenu.
		 */
		public Menu getMenu(Menu parent) {
			return null;
		}
		
	}

	/**
	 * Turns message events into a delayed rebuild of this bar on the UI thread.
	 */
	private class MessageEventMgr extends MessageEventAdapter {
		
		private UIJob updateJob;
		

		/**
		 * Acts on the three registered event types when the event has no viewId or names the
		 * current view, then schedules the rebuild 2500 ms later. It always returns false.
		 */
		public boolean handleMessageEvent(MessageEvent msgEvent) {
			boolean handled = false; 
			if (msgEvent.matches(MessageEventConstants.ImConnected)
					|| msgEvent.matches(MessageEventConstants.ImDisconnected)
					|| msgEvent.matches(MessageEventConstants.updateRibbonTitle)) {
				String viewId = getViewId(msgEvent);
				if(viewId == null || viewId.equals(g_sViewId)) {
					getUpdateActionBarJob().schedule(2500);
				}
			}
			return handled;
		}
		
		/**
		 * The view id comes from the "viewId" property and is null when the event does not carry
		 * one.
		 */
		private String getViewId(MessageEvent msgEvent)
		{
			if(msgEvent.getProperty("viewId") !=null ) //$NON-NLS-1$
			{
				return (String) msgEvent.getProperty("viewId"); //$NON-NLS-1$
			}
			return null;
		}
		
		/**
		 * A single job instance is reused, so a burst of events shares one job instead of queueing
		 * separate rebuilds.
		 */
		private UIJob getUpdateActionBarJob() {
			if (updateJob == null) {
				updateJob = new UIJob("UpdateActionBar") {//$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						updateToolBarAndMenu();
						return Status.OK_STATUS;
					}
				};
				// Marked as a system job, so it does not show in the progress UI.
				updateJob.setSystem(true);
			}
			return updateJob;
		}
	}

	/**
	 * Compute the expected height of the title bar.
	 */
	int computeHeight() {


		// For example, a first text item 21 pixels high gives 21 + 9 = 30; with no text bar or no
		// item, the default 30 is returned.
		int height = DEFAULT_HEIGHT;
		
		if(g_textBar != null){
			if(g_textBar.getItemCount() > 0){			
				height = g_textBar.getItem(0).getHeight() + HEIGHT_OFFSET;
			}
			else{
				logger.finest("There is no item in g_textBar.");
			}
		}
		else{
			logger.finest("g_textBar has not been created.");
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Computed title bar height: " + height);
		}
		return height;
	}
  
}
