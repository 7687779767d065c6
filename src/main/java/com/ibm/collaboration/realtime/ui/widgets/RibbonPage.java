/*
 * Builds and runs a side-bar page for one workbench window: a vertical ribbon bar with one item
 * per shelf view registered for the page id, a column of extension-contributed buttons below it,
 * and on the right a title bar above a stacked view area. The constructor registers the page in a
 * static window map, hooks a page listener and lays out the empty frame; ribbon items are only
 * created later, by a UI job scheduled when the window reports its page opened. Selecting an item
 * creates its view through a view factory on first use, raises its control to the top of the stack
 * layout and connects the view's menu and title to the title bar. Each view is in one of three
 * tracked states: shown as a ribbon item, hidden (its id in a hidden-views list) or floating in
 * its own window (its id mapped to that window). These states drive the panels menu, the updates
 * on activity-filter changes and the memento that is saved and restored for each page id.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.rcp.swt.swidgets.SComposite;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.ui.internal.RCPUIPlugin;
import com.ibm.rcp.ui.internal.shelf.ShelfViewDescriptor;
import com.ibm.rcp.ui.internal.shelf.ShelfViewRegistry;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.ActivityManagerEvent;
import org.eclipse.ui.activities.IActivityManagerListener;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.internal.ViewReference;
import org.eclipse.ui.internal.ViewSite;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

/**
 * The Ribbon Page represents a group of a view parts with a ribbon bar to switch between them.
 * 
 * All ribbon items are created based on ShelfView extension points.
 */
public class RibbonPage
{
    /**
     * Check-box action bound to one view id. Running it flips that view between shown in the
     * ribbon and hidden. Its checked and enabled states are not kept here; updatePanelsMenu sets
     * them each time a panels submenu opens.
     */
    private class TogglePanelAction
        extends Action
    {
        private String sViewId;

        private TogglePanelAction(String sViewId)
        {
            // The text starts empty because addToPanelsMenu sets the view's label afterwards.
            // AS_CHECK_BOX lets the menu show whether the view is currently in the ribbon.
            super("", IAction.AS_CHECK_BOX);
            this.sViewId = sViewId;
        }

        @Override
        public void run()
        {
            // A ribbon item exists for the id, so the view is shown and running the action hides
            // it. With no item the view is treated as hidden and brought back through
            // showHiddenView, which also clears its hide preference.
            RibbonItem item = getRibbonItem(sViewId);
            if (item != null)
            {
                hideRibbonItem(item);

                // After the last item is hidden, the title bar would still show the removed view's
                // title and menu, so both are cleared.
                if (g_ribbonBar.getItemCount() == 0)
                {
                    g_ribbonTitleBar.setTitle(""); //$NON-NLS-1$
                    g_ribbonTitleBar.setMenuManager(null);
                }
            }
            else
                showHiddenView(sViewId);
        }
    }

    /**
     * Keeps the ribbon and the panels menu in line with activity filtering. It is added to the
     * activity manager only after init() has run in the page-open job, and removed again in
     * pageClosed.
     */
    private IActivityManagerListener g_activityManagerListener = new IActivityManagerListener()
    {
        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.ui.activities.IActivityManagerListener#activityManagerChanged(org.eclipse.ui.activities
         * .ActivityManagerEvent )
         */
        public void activityManagerChanged(final ActivityManagerEvent activityManagerEvent)
        {
            // The closed flag is checked here and again inside the job, because the page can close
            // between scheduling the job and the job running.
            if (g_bPageIsClosed)
                return;

            // All widget changes are deferred to a UIJob, which runs them on the UI thread.
            UIJob uiJob = new UIJob("refresh by activity manager changed")
            { //$NON-NLS-1$

                // Uses the same rules as canAddToRibbonbar: no live item yet, not filtered by
                // activities, not floating and not hidden by the user or by a preference.
                private boolean needToAdd(ShelfViewDescriptor descriptor, RibbonItem item)
                {
                    return !isValidRibbonItem(item) && !isFiltered(descriptor) && !isFloating(descriptor.getViewId())
                        && !isHidden(descriptor);
                }

                private boolean needToRemove(ShelfViewDescriptor descriptor)
                {
                    return isFiltered(descriptor);
                }

                // A view that becomes filtered while it sits in a floating window also has that
                // window closed, in addition to losing its ribbon item and menu entry.
                private boolean needToCloseFloatingWindow(ShelfViewDescriptor descriptor)
                {
                    return isFiltered(descriptor) && isFloating(descriptor.getViewId());
                }

                public IStatus runInUIThread(IProgressMonitor monitor)
                {
                    if (g_bPageIsClosed)
                        return Status.CANCEL_STATUS;

                    // Only a change to the set of enabled activities matters, and only while
                    // activity filtering is on; any other event leaves the ribbon as it is.
                    if (activityManagerEvent.haveEnabledActivityIdsChanged() && WorkbenchActivityHelper.isFiltering())
                    {
                        ShelfViewDescriptor[] descriptors = getShelfViewDescriptors();

                        for (int i = 0; i < descriptors.length; i++)
                        {
                            // May be null or an already disposed item, which is why the checks
                            // below go through isValidRibbonItem.
                            RibbonItem item = getRibbonItem(descriptors[i]);
                            if (needToAdd(descriptors[i], item))
                            {
                                if (logger.isLoggable(Level.FINE))
                                    logger.fine("Activity changed. Need to add view: " + descriptors[i].getViewId()); //$NON-NLS-1$
                                // Example: a newly enabled activity makes a view unfiltered; if
                                // that view has no item, is not floating and is not hidden, an
                                // item is appended to the bar and a toggle entry is added to the
                                // panels menu.
                                createRibbonItem(descriptors[i]);
                                addToPanelsMenu(descriptors[i]);
                            }
                            else if (needToRemove(descriptors[i]))
                            {
                                if (logger.isLoggable(Level.FINE))
                                    logger.fine("Activity changed. Need to remove view: " + descriptors[i].getViewId()); //$NON-NLS-1$
                                // The item's selected state is passed as the findNextTab argument
                                // of dispose, so only removing the selected item asks the bar to
                                // move to another tab.
                                if (isValidRibbonItem(item))
                                    removeRibbonItem(item, item.isSelected());
                                removeFromPanelsMenu(descriptors[i]);
                            }

                            if (needToCloseFloatingWindow(descriptors[i]))
                            {
                                if (logger.isLoggable(Level.FINE))
                                    logger.fine("Activity changed. Need to close floating window: " //$NON-NLS-1$ 
                                        + descriptors[i].getViewId());
                                // The map entry is removed before the window closes, so the view
                                // no longer counts as floating in saved state or in the panels
                                // menu.
                                IWorkbenchWindow closingWindow = g_mapFloatingViews.get(descriptors[i].getViewId());
                                if (closingWindow != null)
                                {
                                    setFloated(descriptors[i].getViewId(), false, closingWindow);
                                    closingWindow.close();
                                }
                            }
                        }
                    }
                    return Status.OK_STATUS;
                }
            };
            uiJob.schedule();
        }
    };

    // ////////////////////////////////////////////////////////////////////////
    // Member Data
    // ////////////////////////////////////////////////////////////////////////
    private static final Logger logger = Logger.getLogger(RibbonPage.class.getName());

    /**
     * Eclipse views extension point. Its raw configuration elements are searched to read view
     * attributes such as disabledIcon.
     */
    private static final String VIEWS_EXT_PT_ID = "org.eclipse.ui.views";

    /**
     * Extension point whose elements contribute the buttons under the ribbon bar. Each element is
     * matched against this page's id through its page attribute.
     */
    private static final String RIBBON_BUTTON_EXT_PT_ID = "com.ibm.collaboration.realtime.ui.ribbonAction";

    /**
     * Node name of the managed-settings preferences that hold the HIDE_PANEL_ flags, read when
     * items are created and cleared in showHiddenView.
     */
    private static final String RCP_UI_BUNDLE_ID = "com.ibm.rcp.ui";

    /**
     * Side-bar width in pixels used when a caller gives none. The same width applies to the side
     * composite and to every ribbon button.
     */
    private static final int DEFAULT_LEFT_SIDE_WIDTH = 40;

    /**
     * Fixed height of the expand/collapse header above the ribbon bar.
     */
    private static final int HEADER_BAR_HEIGHT = 30;

    /**
     * Height of a ribbon button while its action is enabled; refreshRibbonButtons gives disabled
     * buttons a height of 0.
     */
    private static final int RIBBON_BUTTON_HEIGHT = 48;

    /**
     * One page per workbench window. A newer page for the same window replaces the entry, and
     * pageClosed removes it.
     */
    private static Map<IWorkbenchWindow, RibbonPage> windowPageMap = new HashMap<IWorkbenchWindow, RibbonPage>();

    private String g_sPageId = null;

    /**
     * Starts true so that nothing runs before pageOpened. It becomes false on open and true again
     * on close, and both deferred UI jobs check it before touching widgets.
     */
    private boolean g_bPageIsClosed = true;

    /**
     * Set after the first run of the init job so that a later pageOpened does not build the ribbon
     * a second time.
     */
    private boolean g_bPageIsInitialized = false;

    private Composite g_parentComposite = null;

    private Composite g_pageComposite = null;

    private Composite g_expandCollapseButtonComposite = null;

    private Composite g_buttonComposite = null;

    private RibbonBar g_ribbonBar = null;

    private RibbonTitleBar g_ribbonTitleBar = null;

    private Composite g_viewStackComposite = null;

    private ShelfViewRegistry g_shelfViewRegistry = null;

    private WorkbenchPage g_workbenchPage = null;

    /**
     * Page state passed to restoreState before the workbench page existed; init() applies it once
     * the page opens.
     */
    private IMemento g_iMementoPageState = null;

    /**
     * Ids of views hidden by the user or by a preference. They stay out of the ribbon, show
     * unchecked in the panels menu and are saved with visible set to false.
     */
    private List<String> g_lstHiddenViews = new ArrayList<String>();

    /**
     * Maps a view id to the floating window that shows it. isFloating tests only whether the key
     * is present; entries are added when a view opens in its own window and removed when it is
     * docked or its window is closed by filtering.
     */
    private Map<String, IWorkbenchWindow> g_mapFloatingViews = new ConcurrentHashMap<String, IWorkbenchWindow>();

    /**
     * Created lazily by getViewFactory; it creates view controls inside the view stack composite.
     */
    private RibbonViewFactory g_viewFactory = null;

    /**
     * Null until getRibbonActions first reads the extension registry; after that it caches the
     * contributed actions in registry order.
     */
    private List<RibbonAction> g_lstRibbonActions = null;

    /**
     * Shared menu holding one toggle entry per unfiltered shelf view, keyed by the shelf
     * descriptor id. It is not shown itself; its actions are copied into a view's panels submenu
     * each time that submenu opens.
     */
    private MenuManager g_panelsMenuManager = new MenuManager();

    private RibbonEventListener g_ribbonDockListener = null;

    private boolean g_shouldDisplayExpandCollapseButton = false;

    /**
     * True means expanded. Each toggle flips it and reports the new value to the dock listener.
     */
    private boolean g_expandButtonState = true;

    private ToolBar g_expandCollapseToolbar = null;

    /**
     * When false, view menus get no panels submenu.
     */
    private boolean g_shouldShowPanelExtendedActions = true;

    private int g_iLeftSideWidth;
    // ////////////////////////////////////////////////////////////////////////
    // Member Methods
    // ////////////////////////////////////////////////////////////////////////
    /**
     * Gets the Ribbon Page instance related to the workbench window.
     * 
     * @param window
     *            workbench window creates the page.
     * 
     * @return Instance of the RibbonPage for the window.
     */
    public static RibbonPage getInstance(IWorkbenchWindow window)
    {
        // Returns null for a window that has no page yet or whose page has closed.
        return windowPageMap.get(window);
    }

    /**
     * Creates a Ribbon Page instance. This page will contain a ribbon bar, including the view menu and the selected
     * view.
     * 
     * @param pageId
     *            The Id of the page.
     * @param parentComposite
     *            Parent composite of the Ribbon Page.
     * @param window
     *            workbench window creates the page.
     */
    public RibbonPage(String pageId, Composite parentComposite, IWorkbenchWindow window)
    {
        this(pageId, parentComposite, window, DEFAULT_LEFT_SIDE_WIDTH);
    }

    /**
     * Creates a Ribbon Page instance. This page will contain a ribbon bar, including the view menu and the selected
     * view.
     * 
     * @param pageId
     *            The Id of the page.
     * @param parentComposite
     *            Parent composite of the Ribbon Page.
     * @param window
     *            workbench window creates the page.
     * @param iLeftSideWidth
     *            Width of the side (left) bar.
     */
    public RibbonPage(String pageId, Composite parentComposite, IWorkbenchWindow window, int iLeftSideWidth)
    {
        g_sPageId = pageId;
        g_parentComposite = parentComposite;
        g_iLeftSideWidth = iLeftSideWidth;

        // This page becomes the one getInstance returns for the window, replacing any earlier
        // page.
        windowPageMap.remove(window);
        windowPageMap.put(window, this);

        // No ribbon items are created here. They are built by a UI job scheduled when the window
        // reports that its page opened.
        initWorkbenchPage(window);

        // Builds the empty widget tree (side bar, buttons, title bar and view stack) right away,
        // so items created later already have a bar to live in.
        createFrame(window);
    }

    /**
     * Make the provided ribbon item active. If not already active, create the ribbon item content
     * 
     * @param item
     */
    private void activatePart(RibbonItem item)
    {
        // Without a workbench page no view can be created, so only the title bar is updated below.
        if (g_workbenchPage != null)
        {
            // Read before createViewContainer, which may create the view. This way the extra menus
            // are contributed only on the first activation and are not added twice.
            boolean contentCreated = item.isInitialized();
            Control control = createViewContainer(item);
            // View creation failed and the exception has already been printed by
            // createViewContainer, so the item is left as it is.
            if (control == null)
                return;

            // Select the part in its model container
            MPart partModel = ((ViewReference) item.getViewRef()).getModel();
            // Selects the part in its parent container in the application model as well, so the
            // model matches the ribbon selection.
            partModel.getParent().setSelectedElement(partModel);

            // Set the view as the topcontrol in the stack, the layout will call setBounds().
            control.setParent(g_viewStackComposite);
            // The control has just been moved into the view stack and is raised here; the stack
            // layout then shows only its top control.
            control.moveAbove(null);

            // Fill in the action bars on the in portal viewpart.
            if (!contentCreated)
            {
                contributeMenus(item);
            }

            // Null when the part is not instantiated; in that case the title bar keeps its
            // previous menu.
            IMenuManager viewMenuManager = getViewMenuManager(item);
            if (viewMenuManager != null)
            {
                g_ribbonTitleBar.setMenuManager(viewMenuManager);
            }
            // Layout only runs when the top control actually changes, so selecting the already
            // active item causes no relayout.
            if (control != ((StackLayout) g_viewStackComposite.getLayout()).topControl)
            {
                ((StackLayout) g_viewStackComposite.getLayout()).topControl = control;
                g_viewStackComposite.layout();
            }
            // Tells the workbench page that this view is now the active part.
            RibbonViewReference.setActivePart(g_workbenchPage, item.getViewRef());
            
            // Runs after activation so that selection listeners see the view's selection again.
            resetSelection(item);
            
            // If the expand/collapse button is in use and the area is collapsed, activating any
            // view toggles it back to expanded.
            if (g_shouldDisplayExpandCollapseButton && !g_expandButtonState)
            {
                // Minimize the maximized window (e.g. ribbon view)
                handleExpandCollapseToggle();
            }
        }
        // The title comes from the live part when a view reference exists, and otherwise from the
        // descriptor label, as happens when there is no workbench page.
        if (item.getViewRef() != null)
        {
            g_ribbonTitleBar.setTitle(item.getViewRef().getPartName());
            g_ribbonTitleBar.setViewPart(item.getViewRef().getPart(false));
        }
        else
            g_ribbonTitleBar.setTitle(item.getViewDescriptor().getLabel());

    }

    /**
     * Sets the view's current selection again, or the empty selection when it has none, so
     * listeners hear about it after the view is reactivated. Any exception, for example when the
     * view is not created or has no site, is ignored and the selection is left as it is.
     */
    private void resetSelection(RibbonItem item)
    {
        // reset the selection as it would have changed across activations
        try
        {
            ISelectionProvider selectionProvider =
                item.getViewRef().getView(false).getSite().getSelectionProvider();
            if (selectionProvider != null)
            {
                ISelection selection = selectionProvider.getSelection();
                if(selection != null)
                    selectionProvider.setSelection(selection);
                else
                    selectionProvider.setSelection(StructuredSelection.EMPTY);
            }
        }
        catch (Exception e)
        {
            // if we are not able to set the selection, well too bad!
        }
    }

    /**
     * Adds ContextMenu Items to the passed menu manager, for the passed view ref and item.
     * 
     * @param manager
     *            Manager to add the items to.
     * @param ref
     *            View reference.
     * @param ribbonItem
     *            Ribbon item referenced by the view.
     */
    private void addContextMenuItems(IMenuManager manager, final IViewReference ref, final RibbonItem ribbonItem)
    {

        // A Separator with a name also acts as a group marker, so other contributions can be
        // placed relative to this group in the view menu.
        manager.add(new Separator("first_seperator"));
        // Add new window action.
        manager.add(new Action(Messages.actionOpenNewWindow)
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.action.Action#run()
             */
            public void run()
            {
                openInNewWindow(ribbonItem);
            }

            public boolean isEnabled()
            {
                return false;
            }
        });

        // Adds a panels submenu that lets the user show or hide any shelf view of this page from
        // inside a view's own menu.
        if (g_shouldShowPanelExtendedActions)
        {
            // Build the panels menu item to show all possible panels
            TogglePanelAction action = new TogglePanelAction(ribbonItem.getViewDescriptor().getId());
            manager.add(new Separator());
            manager.add(getPanelsMenuManager(action));
        }
    }
    
    /**
     * Opens the view in a new floating window.
     */
    public void openViewInNewWindowRequest(String viewId)
    {
        // Views that are already floating are ignored, and so are views without a ribbon item,
        // such as hidden ones.
        if (!isFloating(viewId))
        {
            RibbonItem ribbonItem = getRibbonItem(viewId);
            if(ribbonItem!=null)
                openInNewWindow(ribbonItem);
        }
    }
    
    /**
     * Closes the new window (the ribbon will be shown automatically)
     */
    public void dockViewInRibbonRequest(String viewId)
    {
        // Only closes the floating window. Re-docking is left to the perspective listener added in
        // openInNewWindow(String), which calls undock when that window's perspective closes.
        if (isFloating(viewId))
        {
            IWorkbenchWindow window = g_mapFloatingViews.get(viewId);
            if(window!=null)
                window.close();
        }
    }

    /**
     * The order matters. The dock listener hears about the undock first, then the ribbon item and
     * its view are released with findNextTab true so another tab can take the selection, and only
     * then is the view reopened in its own window.
     */
    private void openInNewWindow(RibbonItem item)
    {
        if (g_ribbonDockListener != null)
            g_ribbonDockListener.viewAboutToBeUndocked(item.getViewDescriptor().getId());
        
        removeRibbonItem(item, true);
        
        openInNewWindow(item.getViewDescriptor().getId());
    }
    
    /**
     * Opens the view by id in a new window through the switcher service, with the switcher's own
     * title bar turned off. A one-shot window listener puts a ribbon title bar into the new shell,
     * the view menu gains a Dock action, and a perspective listener puts the view back into this
     * ribbon when the window's perspective closes. Any exception is logged as a warning.
     */
    private void openInNewWindow(String viewId)
    {
        SwitcherService service = RCPUIPlugin.getDefault().getSwitcherService();
        final SwitcherParam param = new SwitcherParam(g_workbenchPage.getWorkbenchWindow());
        param.setPersonalityId("com.ibm.rcp.platform.internal.shelfPersonality");
        param.setMode(3);
        param.setViewId(viewId);
        param.setShowTitleBar(false);

        try
        {
            // Registered before service.show so that it receives windowOpened for the new window.
            // It handles the first shell child that is an SComposite and then removes itself.
            final IWindowListener windowListener = new IWindowListener()
            {
                
                /*
                 * Create a ribbon title bar in the new auxiliary (floating) ribbon window.
                 */
                public void windowOpened(IWorkbenchWindow window)
                {
                    Control[] controls = window.getShell().getChildren();
                    for (Control control : controls)
                    {
                        if(control instanceof SComposite)
                        {
                            SComposite clientComposite = (SComposite) control;
                            // The client area switches to a FormLayout so the title bar below can
                            // be attached to its edges.
                            clientComposite.setLayout(new FormLayout());
                            
                            if(clientComposite.getLayoutData() instanceof GridData)
                            {
                                GridData layoutData = (GridData) clientComposite.getLayoutData();
                                layoutData.heightHint = 33;
                                clientComposite.setLayoutData(layoutData);
                            }
                            
                            // The new title bar is also stored on the shell under the key
                            // RibbonTitleBar, so the code after service.show can find it and
                            // connect the view's menu and title.
                            RibbonTitleBar newRibbonTitleBar =
                                new RibbonTitleBar(clientComposite, SWT.NONE, window);
                            
                            // Set data on the shell so we can reference the new
                            // ribbon title bar later on.
                            window.getShell().setData("RibbonTitleBar", newRibbonTitleBar);
                            
                            // Fills the client area, inset by 3 pixels at the top, left and right.
                            FormData titleData = new FormData();
                            titleData.top = new FormAttachment(0, 3);
                            titleData.bottom = new FormAttachment(100, 0);
                            titleData.left = new FormAttachment(0, 3);
                            titleData.right = new FormAttachment(100, -3);
                            
                            newRibbonTitleBar.setLayoutData(titleData);
                            
                            // Layout the auxiliary ribbon window.
                            window.getShell().layout();
                            
                            // Unhook the window listener so we do not recreate
                            // the ribbon title bar.
                            PlatformUI.getWorkbench().removeWindowListener(this);
                            // Stops after the first SComposite, so only one title bar is created
                            // per window.
                            break;
                        }
                    }
                }

                public void windowActivated(IWorkbenchWindow window)
                {
                }

                public void windowClosed(IWorkbenchWindow window)
                {
                }

                public void windowDeactivated(IWorkbenchWindow window)
                {
                }
            };
            
            PlatformUI.getWorkbench().addWindowListener(windowListener);
            
            // Opens the new window; the window listener above runs while this call is in progress.
            final SwitcherResult sr = service.show(param);

            // getView(true) restores the view part if needed, so its site and action bars can be
            // used below.
            IViewPart viewPart = (IViewPart) sr.getViewReference().getView(true);

            // When the view is opened, if the view hasn't been set as floating
            // then set it.
            if (!isFloating(viewId))
                setFloated(viewId, true, sr.getWindow());

            IActionBars actionBars = viewPart.getViewSite().getActionBars();

            IMenuManager menuMgr = actionBars.getMenuManager();
            // The Dock action only closes the floating window; the perspective listener below does
            // the actual re-docking.
            menuMgr.add(new Separator());
            menuMgr.add(new Action(Messages.actionDockWindow)
            {
                @Override
                public void run()
                {
                    sr.getWindow().close();
                }
            });
            
            // Update the menu bar in case the new action was added.
            actionBars.updateActionBars();
            
            // Once the floating window is created, update the title ribbon.
            if (sr.getWindow().getShell().getData("RibbonTitleBar") instanceof RibbonTitleBar)
            {
                // This branch is skipped when windowOpened found no SComposite in the new shell,
                // and then the view's menu and title are not connected to a title bar.
                RibbonTitleBar newRibbonTitleBar =
                    (RibbonTitleBar) sr.getWindow().getShell().getData("RibbonTitleBar");
                
                // Connect the menu manager for the action menu.
                newRibbonTitleBar.setMenuManager(menuMgr);
                
                // Set the title & part on the title bar.
                newRibbonTitleBar.setTitle(sr.getViewReference().getPartName());
                newRibbonTitleBar.setViewPart(viewPart);
            }
            
            viewPart.getViewSite().getWorkbenchWindow().addPerspectiveListener(new PerspectiveAdapter()
            {
                // The window listener is removed on every perspective close, in case windowOpened
                // never ran and it is still registered.
                public void perspectiveClosed(IWorkbenchPage page,
                                              IPerspectiveDescriptor perspective)
                {
                    // Always remove the workbench listener in case of floating window closes.
                    PlatformUI.getWorkbench().removeWindowListener(windowListener);
                    
                    // Perspectives other than the one the switcher opened for this view are
                    // ignored.
                    if(perspective.getId() != sr.getPerspective().getId())
                        return;

                    // Views that are unknown to this page, or are now filtered by activities, stay
                    // out of the ribbon.
                    ShelfViewDescriptor descriptor =
                        getShelfViewDescriptorByViewId(sr.getViewReference().getId());
                    
                    // If the view is unknown or filtered, do not re-dock.
                    if(descriptor == null || isFiltered(descriptor))
                        return;
                    
                    // Re-docking is posted with asyncExec, so it runs after the current close
                    // handling has returned.
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            if (g_ribbonDockListener != null)
                                g_ribbonDockListener.viewAboutToBeDocked(sr.getViewReference()
                                    .getId());

                            // Recreates the ribbon item, selects it and clears the floating
                            // record; the dock listener hears about it before and after.
                            undock(sr.getViewReference().getId());

                            if (g_ribbonDockListener != null)
                                g_ribbonDockListener.viewDocked(sr.getViewReference().getId());
                        }
                    });
                }
            });

            // Notified last, once the floating window exists, and given that window's shell.
            if (g_ribbonDockListener != null)
                g_ribbonDockListener.viewUndocked(viewId, viewPart.getViewSite()
                    .getWorkbenchWindow().getShell());
        }
        catch (Exception e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, "Failed to open view in new window: " + viewId, e);
            }
        }
    }

    /**
     * Brings the view back into the ribbon bar.
     * 
     * @param viewId
     *            , id of the view.
     */
    protected void undock(String viewId)
    {
        // If the bar is gone, for example because the page closed, only the floating record is
        // cleared.
        if (g_ribbonBar != null && !g_ribbonBar.isDisposed())
        {
            // Returns null and adds nothing when a preference hides the view. The next line still
            // selects the last item, which then is some other view.
            createRibbonItem(viewId);

            // Activates the last added item
            g_ribbonBar.setSelectionIndex(g_ribbonBar.getItemCount() - 1);
        }

        setFloated(viewId, false, null);
    }

    /**
     * A floated view maps to its window. Unfloating removes the id whatever window is passed,
     * which is why undock can pass null.
     */
    private void setFloated(final String viewId, boolean floated, IWorkbenchWindow window)
    {
        if (floated)
        {
            g_mapFloatingViews.put(viewId, window);
        }
        else
        {
            g_mapFloatingViews.remove(viewId);
        }
    }

    private boolean isFloating(String viewId)
    {
        return g_mapFloatingViews.containsKey(viewId);
    }
    
    /**
     * The checks run in a fixed order: an existing live item, activity filtering, floating, and
     * hidden. The first one that matches keeps the view out of the ribbon.
     */
    private boolean canAddToRibbonbar(ShelfViewDescriptor descriptor)
    {
        if (isValidRibbonItem(getRibbonItem(descriptor)))
            return false;
        
        
        if (isFiltered(descriptor))
            return false;
        
        if (isFloating(descriptor.getViewId()))
            return false;

        // Skip the hidden navBar item
        if (isHidden(descriptor))
            return false;
        
        return true;
    }

    /**
     * Adds the new-window action and the panels submenu to the view's own menu, then refreshes its
     * action bars. activatePart calls it only on a view's first activation.
     */
    private void contributeMenus(RibbonItem item)
    {
        IViewReference viewReference = item.getViewRef();
        IWorkbenchPart part = viewReference.getPart(false);
        ViewSite discoveredSite = (ViewSite) part.getSite();
        // Fill in the action bars on the in portal viewpart.
        addContextMenuItems(discoveredSite.getActionBars().getMenuManager(), viewReference, item);
        discoveredSite.getActionBars().updateActionBars();
    }

    /**
     * Lays out one button per contributed ribbon action in a single column with no margins or
     * spacing, so the buttons sit flush under the ribbon bar.
     */
    private void createButton(Composite buttonComposite)
    {
        GridLayout layout = new GridLayout(1, false); // Need only for one column.
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginBottom = 0;
        layout.marginRight = 0;

        buttonComposite.setLayout(layout);

        RibbonAction[] actions = getRibbonActions();

        // Only the first button is told to draw its top bar.
        boolean isFirst = true;
        for (int i = 0; i < actions.length; i++)
        {
            RibbonButton ribbonButton = new RibbonButton(buttonComposite, SWT.NONE);
            ribbonButton.setShouldDrawTopBar(isFirst);

            isFirst = false;
            // Each contributed action needs an image descriptor, because createImage is called on
            // it without a null check. The hover image is optional.
            ribbonButton.setImage(actions[i].getImageDescriptor().createImage());
            if (actions[i].getHoverImageDescriptor() != null)
                ribbonButton.setHoverImage(actions[i].getHoverImageDescriptor().createImage());
            ribbonButton.setToolTipText(actions[i].getToolTipText());

            // Add action to button.
            final RibbonAction runAction = actions[i];

            // The button keeps its action so refreshRibbonButtons can read the action's enabled
            // state later.
            ribbonButton.setButtonAction(runAction);

            ribbonButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    runAction.run();
                }
            });

            GridData gridData = new GridData();

            gridData.widthHint = g_iLeftSideWidth;
            gridData.heightHint = RIBBON_BUTTON_HEIGHT;
            ribbonButton.setLayoutData(gridData);
        }
        // Applies each action's current enabled state at once, so buttons for disabled actions
        // start hidden.
        refreshRibbonButtons();
    }

    /**
     * Shows the buttons of enabled actions at full height and shrinks the buttons of disabled
     * actions to height 0. The ribbon bar's bottom edge is attached to the button composite, so it
     * grows into any space that is freed.
     */
    public void refreshRibbonButtons()
    {
        for (Control child : g_buttonComposite.getChildren())
        {
            if (child instanceof RibbonButton)
            {
                RibbonButton button = (RibbonButton) child;
                Action buttonAction = button.getButtonAction();
                if (buttonAction != null)
                {
                    GridData gridData = (GridData) button.getLayoutData();
                    button.setVisible(buttonAction.isEnabled());
                    if (buttonAction.isEnabled())
                        gridData.heightHint = RIBBON_BUTTON_HEIGHT;
                    else
                        gridData.heightHint = 0;
                    button.setLayoutData(gridData);
                }
            }
        }
        g_buttonComposite.layout();
        // The parent must be laid out too, so the side composite recomputes the button composite's
        // height and moves the ribbon bar's bottom edge.
        g_buttonComposite.getParent().layout();
    }

    /**
     * Reads the ribbon-action extension point once and caches the actions for this page, then
     * returns them sorted by display order.
     */
    private RibbonAction[] getRibbonActions()
    {
        if (g_lstRibbonActions == null)
        {
            g_lstRibbonActions = new ArrayList<RibbonAction>();

            // Read from Extension
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint extensionPoint = registry.getExtensionPoint(RIBBON_BUTTON_EXT_PT_ID);

            if (extensionPoint != null)
            {
                IExtension[] extensions = extensionPoint.getExtensions();
                if (extensions != null)
                {
                    for (int i = 0; i < extensions.length; i++)
                    {
                        IConfigurationElement[] elements =
                            extensions[i].getConfigurationElements();
                        for (int j = 0; j < elements.length; j++)
                        {
                            // Image paths in an element are resolved against the bundle that
                            // contributed it.
                            String bundleName = elements[j].getNamespaceIdentifier();
                            String pageId = elements[j].getAttribute("page");

                            // Only elements whose page attribute equals this page's id are used;
                            // an element with no page attribute never matches.
                            if (getPageId().equals(pageId))
                            {
                                RibbonAction action = null;
                                try
                                {
                                    // If the class cannot be created, the element is skipped.
                                    action = (RibbonAction) elements[j].createExecutableExtension("class");
                                }
                                catch (CoreException e)
                                {
                                    e.printStackTrace();
                                    // An element whose class cannot be instantiated is skipped
                                    // after its stack trace is printed, and the remaining elements
                                    // are still read.
                                    continue;
                                }

                                action.setId(elements[j].getAttribute("id"));

                                action.setPage(this);
                                action.setToolTipText(elements[j].getAttribute("tooltip"));

                                action.setImageDescriptor(UiPlugin.imageDescriptorFromPlugin(bundleName,
                                                                                             elements[j].getAttribute("image")));

                                String hoverImg = elements[j].getAttribute("hover_image");
                                if (hoverImg != null)
                                    action.setHoverImageDescriptor(UiPlugin.imageDescriptorFromPlugin(bundleName,
                                                                                                      hoverImg));

                                g_lstRibbonActions.add(action);
                            }
                        }
                    }
                }
            }
        }

        // Return ordered list
        RibbonAction[] actions =
            (RibbonAction[]) g_lstRibbonActions.toArray(new RibbonAction[] {});

        Arrays.sort(actions, new Comparator<RibbonAction>()
        {
            public int compare(RibbonAction o1, RibbonAction o2)
            {
                // Sorts by ascending display order. For example, orders 20 and 10 give 20 - 10 =
                // 10, so the action with order 10 comes first and its button sits on top.
                // Subtraction gives the right sign only while the difference fits in an int.
                return o1.getDisplayOrder() - o2.getDisplayOrder();
            }
        });
        return actions;
    }

    /**
     * The page composite uses a FormLayout: a side column of fixed width on the left and a right
     * area filling the rest. The side column holds, from top to bottom, the expand/collapse
     * header, the ribbon bar and the button composite; the right area holds the title bar above
     * the view stack.
     */
    private void createFrame(IWorkbenchWindow window)
    {
        g_pageComposite = new Composite(g_parentComposite, SWT.NONE);
        g_pageComposite.setLayout(new FormLayout());

        Composite sideComposite = new Composite(g_pageComposite, SWT.NONE);
        sideComposite.setLayout(new FormLayout());

        Composite rightComposite = new Composite(g_pageComposite, SWT.NONE);
        rightComposite.setLayout(new FormLayout());

        // Side Composite
        FormData sideData = new FormData();
        sideData.top = new FormAttachment(0, 0);
        sideData.bottom = new FormAttachment(100, 0);
        sideData.left = new FormAttachment(0, 0);
        sideData.width = g_iLeftSideWidth;

        sideComposite.setLayoutData(sideData);

        // Right Composite
        FormData rightData = new FormData();
        rightData.top = new FormAttachment(0, 0);
        rightData.bottom = new FormAttachment(100, 0);
        rightData.left = new FormAttachment(sideComposite, 0);
        rightData.right = new FormAttachment(100, 0);

        rightComposite.setLayoutData(rightData);

        // Create Expand/Collapse button composite
        g_expandCollapseButtonComposite = new Composite(sideComposite, SWT.NONE);
        
        // styling with managed settings
        StyleService styleService = (StyleService) g_expandCollapseButtonComposite.getDisplay().
                getData(StyleService.class.getName());
        // The StyleService is read from the display's data and used without a null check, so one
        // must be registered there before a page is created. The class data value ribbonPage is
        // what the style service matches against.
        g_expandCollapseButtonComposite.setData("class", "ribbonPage");
        styleService.style(g_expandCollapseButtonComposite);
        
        FormData expandCollapseButtonData = new FormData();
        expandCollapseButtonData.top = new FormAttachment(0, 0);
        expandCollapseButtonData.height = HEADER_BAR_HEIGHT;
        expandCollapseButtonData.left = new FormAttachment(0, 0);
        expandCollapseButtonData.right = new FormAttachment(100, 0);
        
        g_expandCollapseButtonComposite.setLayoutData(expandCollapseButtonData);
        // INHERIT_FORCE makes children such as the toolbar draw over the header's styled
        // background.
        g_expandCollapseButtonComposite.setBackgroundMode(SWT.INHERIT_FORCE);

        createExpandCollapseButton();

        // Ribbon bar composite
        g_ribbonBar = new RibbonBar(sideComposite, SWT.NONE);

        // Button composite
        g_buttonComposite = new Composite(sideComposite, SWT.NONE);
        // The buttons are created before the ribbon bar's layout data is set, because that layout
        // data attaches to the button composite.
        createButton(g_buttonComposite);

        FormData navbarData = new FormData();
        // The ribbon bar stretches from the header down to the button composite, so it gets
        // whatever height the buttons leave.
        navbarData.top = new FormAttachment(g_expandCollapseButtonComposite, 0);
        navbarData.bottom = new FormAttachment(g_buttonComposite, 0);
        navbarData.left = new FormAttachment(0, 0);
        navbarData.right = new FormAttachment(100, 0);
        g_ribbonBar.setLayoutData(navbarData);

        FormData buttonData = new FormData();
        // There is no top attachment, so the button composite takes its preferred height from its
        // grid of buttons and is pinned to the bottom.
        buttonData.bottom = new FormAttachment(100, 0);
        buttonData.left = new FormAttachment(0, 0);
        buttonData.right = new FormAttachment(100, 0);
        g_buttonComposite.setLayoutData(buttonData);

        g_ribbonTitleBar = new RibbonTitleBar(rightComposite, SWT.NONE, window);
        g_viewStackComposite = new Composite(rightComposite, SWT.NONE);
        g_viewStackComposite.setLayout(new StackLayout());

        FormData titleBarData = new FormData();
        titleBarData.top = new FormAttachment(0, 0);
        // The initial height comes from the title bar's own computation; setTitleBarHeight can
        // change it later.
        titleBarData.height = g_ribbonTitleBar.computeHeight();
        titleBarData.left = new FormAttachment(0, 0);
        titleBarData.right = new FormAttachment(100, 0);
        g_ribbonTitleBar.setLayoutData(titleBarData);

        FormData viewStackData = new FormData();
        viewStackData.top = new FormAttachment(g_ribbonTitleBar, 0);
        viewStackData.bottom = new FormAttachment(100, 0);
        viewStackData.left = new FormAttachment(0, 0);
        viewStackData.right = new FormAttachment(100, 0);

        g_viewStackComposite.setLayoutData(viewStackData);
    }

    /**
     * Creates a toolbar with a single push item that toggles between expanded and collapsed. The
     * toolbar stays invisible until setShowExpandCollapseButton(true) is called.
     */
    private void createExpandCollapseButton()
    {
        // Need only for one column.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        g_expandCollapseButtonComposite.setLayout(gridLayout);

        g_expandCollapseToolbar =
            new ToolBar(g_expandCollapseButtonComposite, SWT.FLAT);
        final ToolItem expandCollapseItem = new ToolItem(g_expandCollapseToolbar, SWT.PUSH);
        expandCollapseItem.setImage(ImageCache.getImage("images/ST9_mtg_hide.png")); //$NON-NLS-1 $
        expandCollapseItem.setHotImage(ImageCache.getImage("images/ST9_mtg_hide_hover.png")); //$NON-NLS-1$
        expandCollapseItem.setToolTipText(Messages.panelsCollapseTooltip);
        expandCollapseItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                handleExpandCollapseToggle();
            }
        });
        
        // Screen readers get the first item's tooltip as the toolbar's name;
        // handleExpandCollapseToggle changes that tooltip with each state.
        g_expandCollapseToolbar.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {

            @Override
            public void getName(AccessibleEvent e)
            {
                e.result = g_expandCollapseToolbar.getItem(0).getToolTipText();
            }
        });
        
        // Managed Settings Black
        g_expandCollapseToolbar.setBackground(ColorCache.getColor("TITLE_HEADING_BLACK")); //$NON-NLS-1$

        GridData gridToolBar = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        g_expandCollapseToolbar.setLayoutData(gridToolBar);

        // The state starts as expanded, matching the collapse image and tooltip set above.
        g_expandButtonState = true;

        // Initially do not display
        g_expandCollapseToolbar.setVisible(false);
    }

    /**
     * Flips the state and swaps the image and tooltip: when expanded, the item offers to collapse;
     * when collapsed, it offers to expand. Apart from the toolbar, this method changes no layout;
     * it only passes the new state to the dock listener.
     */
    private void handleExpandCollapseToggle()
    {
        final ToolItem expandCollapseItem = g_expandCollapseToolbar.getItem(0);

        g_expandButtonState = !g_expandButtonState;

        if (g_expandButtonState)
        {
            // Expand currently collapsed
            expandCollapseItem.setImage(ImageCache.getImage("images/ST9_mtg_hide.png")); //$NON-NLS-1$)
            expandCollapseItem.setHotImage(ImageCache.getImage("images/ST9_mtg_hide_hover.png")); //$NON-NLS-1 $
            expandCollapseItem.setToolTipText(Messages.panelsCollapseTooltip);
        }
        else
        {
            // Collapse currently expanded
            expandCollapseItem.setImage(ImageCache.getImage("images/ST9_mtg_show.png")); //$NON-NLS-1$
            expandCollapseItem.setHotImage(ImageCache.getImage("images/ST9_mtg_show_hover.png")); //$NON-NLS-1 $
            expandCollapseItem.setToolTipText(Messages.panelsExpandTooltip);
        }

        if (g_ribbonDockListener != null)
            g_ribbonDockListener.expandCollapsePressed(g_expandButtonState);

        g_expandCollapseToolbar.redraw();
        g_expandCollapseToolbar.layout();
        g_expandCollapseToolbar.getParent().layout();
    }

    /**
     * Must run after the frame exists, because it uses the toolbar. The flag also decides whether
     * activatePart expands a collapsed area.
     */
    public void setShowExpandCollapseButton(boolean bShouldDisplayExpandCollapseButton)
    {
        g_shouldDisplayExpandCollapseButton = bShouldDisplayExpandCollapseButton;
        g_expandCollapseToolbar.setVisible(bShouldDisplayExpandCollapseButton);
        g_expandCollapseToolbar.getParent().layout();
    }

    public void setRibbonDockListener(RibbonEventListener ribbonDockListener)
    {
        g_ribbonDockListener = ribbonDockListener;
    }

    /**
     * Returns the existing item for the view when there is one, so the same view is never added
     * twice through this path.
     */
    private RibbonItem createRibbonItem(ShelfViewDescriptor navBarItem)
    {
        RibbonItem item = getRibbonItem(navBarItem);
        if (item != null)
            return item;
        return createRibbonItem(navBarItem.getViewId());
    }

    /**
     * Returns null without creating anything when a preference hides the view or the view registry
     * does not know the id. Otherwise a new item is appended to the bar, using the descriptor's
     * image and, if declared, an inactive image from the view's disabledIcon attribute.
     */
    private RibbonItem createRibbonItem(String viewId)
    {
        if (checkHiddenByPref(viewId))
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine("View is hidden by preference: " + viewId); //$NON-NLS-1$
            return null;
        }

        IViewRegistry viewRegistry = getViewRegistry();
        IViewDescriptor viewDescriptor = viewRegistry.find(viewId);

        if (viewDescriptor == null)
        {
            if (logger.isLoggable(Level.INFO))
                logger.info("Failed to find View by id: " + viewId); //$NON-NLS-1$
            return null;
        }

        // The item is appended at the end of the bar, which is why callers select getItemCount() -
        // 1 to show a new item.
        RibbonItem item = new RibbonItem(g_ribbonBar, SWT.NONE);
        item.setViewDescriptor(viewDescriptor);

        ImageDescriptor descriptor = viewDescriptor.getImageDescriptor();
        if (descriptor != null)
        {
            item.setImage(descriptor.createImage());
        }

        IConfigurationElement element = findViewConfigurationElement(viewId);
        if (element != null)
        {
            ImageDescriptor disabledDescriptor = getInActiveImageDescriptor(element);
            if (disabledDescriptor != null)
            {
                item.setInactiveImage(disabledDescriptor.createImage());
            }
        }

        // Special-case images for the widgets palette
        if (viewId.equals("com.ibm.rcp.toolbox.WebFragmentPallete"))
        {
            // The widgets palette view gets images from this plugin, which replace both the
            // descriptor image and any disabledIcon image set above.
            item.setImage(UiPlugin.getDefault()
                .getImageDescriptor("images/ST9_left_my_widgets_active.png")
                .createImage());
            item.setInactiveImage(UiPlugin.getDefault()
                .getImageDescriptor("images/ST9_left_my_widgets.png")
                .createImage());
        }

        // Selecting the item activates its part, and the view is created on its first selection.
        item.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                if (event.getSource() instanceof RibbonItem)
                {
                    RibbonItem selectedItem = (RibbonItem) event.getSource();
                    activatePart(selectedItem);
                }
            }
        });

        return item;
    }

    /**
     * A view is hidden by preference when the flag HIDE_PANEL_ followed by its shelf descriptor id
     * is true. Such a view is also added to the hidden list, so it is saved as hidden and shows
     * unchecked in the panels menu. Views that are not shelf views of this page are never hidden
     * this way.
     */
    @Tested
    private boolean checkHiddenByPref(String viewId)
    {

        ShelfViewDescriptor descriptor = getShelfViewDescriptorByViewId(viewId);

        if (descriptor != null)
        {
            ManagedSettingsPreferences prefs =
                (ManagedSettingsPreferences) new ManagedSettingsScope().getNode(RCP_UI_BUNDLE_ID);
            if (prefs != null)
            {
                if (prefs.getBoolean("HIDE_PANEL_" + descriptor.getId(), false))
                {
                    g_lstHiddenViews.add(viewId);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the inactive ImageDescriptor declared by the view's "disabledIcon" attribute.
     * 
     * @param element
     *            configuration element of the view
     * @return ImageDescriptor, or null if none is declared
     */
    private ImageDescriptor getInActiveImageDescriptor(IConfigurationElement element)
    {
        // The icon path is resolved against the bundle that declared the view; null when the
        // attribute is absent.
        String icon = element.getAttribute("disabledIcon");
        if (icon != null)
        {
            return AbstractUIPlugin.imageDescriptorFromPlugin(element.getDeclaringExtension()
                .getNamespace(), icon);
        }
        return null;
    }

    /**
     * Find View Configuration Element for a View with a given id. Used to gain access to extended properties not
     * already accessible from the Eclipse API as yet
     * 
     * @param viewId
     *            - view id.
     * @return IConfigurationElement of that view
     */
    private IConfigurationElement findViewConfigurationElement(String viewId)
    {
        // Does a linear scan of every view element and returns the first whose id attribute
        // matches; null for a null id or when nothing matches.
        if (viewId == null)
        {
            return null;
        }

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(VIEWS_EXT_PT_ID);
        if (extensionPoint != null)
        {
            IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
            for (int j = 0; j < elements.length; j++)
            {
                if (viewId.equals(elements[j].getAttribute("id")))
                {
                    return elements[j];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * On first use the view is created through the factory and the reference is stored on the
     * item; later calls reuse it. Returns the pane's control, or null when view creation failed.
     */
    private Control createViewContainer(RibbonItem item)
    {
        RibbonViewReference viewRef = item.getViewRef();
        if (viewRef == null)
        {
            RibbonViewFactory viewFactory = getViewFactory();
            IViewReference ref = null;
            try
            {
                ref = viewFactory.createView(item.getViewDescriptor().getId());
            }
            catch (PartInitException e)
            {
                e.printStackTrace();
                return null;
            }
            viewRef = (RibbonViewReference) ref;
            item.setViewRef(viewRef);
            
            // getPart(true) creates the part, so the property listener can be attached right away.
            ViewPart part = (ViewPart) ref.getPart(true);
            
            if(part!=null)
                part.addPropertyListener(new IPropertyListener()
                {
                    // Add the property changed listener so when the part name has been
                    // changed we can propagate the value to the Ribbon title bar.
                    public void propertyChanged(Object source, int propId)
                    {
                        // Only a name change of the view that is currently selected reaches the
                        // title bar. A rename of a background view shows once that view is
                        // activated, because activatePart reads the part name.
                        if (propId == IWorkbenchPartConstants.PROP_PART_NAME)
                        {
                            if (isActivePart(part))
                                g_ribbonTitleBar.setTitle(part.getPartName());
                        }
                    }

                    private boolean isActivePart(ViewPart part)
                    {
                        if (g_ribbonBar != null && !g_ribbonBar.isDisposed())
                        {
                            // Compares the site id of this part with the descriptor id of the
                            // selected item.
                            RibbonItem activeRibbonItem =
                                g_ribbonBar.getItem(g_ribbonBar.getSelectionIndex());

                            if (activeRibbonItem != null)
                                return part.getViewSite().getId()
                                    .equals(activeRibbonItem.getViewDescriptor().getId());
                        }
                        return false;
                    }

                });

        }

        return viewRef.getPane().getControl();
    }

    public Control getControl()
    {
        return g_pageComposite;
    }

    public String getPageId()
    {
        return g_sPageId;
    }

    /**
     * Get the panels menu manager
     * 
     * @return menu manager associated with the panels
     */
    private MenuManager getPanelsMenuManager(TogglePanelAction action)
    {
        // Builds a new submenu that is emptied and refilled each time it opens. Because
        // setRemoveAllWhenShown is on, the listener first refreshes the check and enable states,
        // then copies every action from the shared panels menu manager into it.
        MenuManager showPanelsMenuManager =
            new MenuManager(Messages.menuShowSiderbarPanels, "SHELF_PANELS_MENU"); //$NON-NLS-1$

        showPanelsMenuManager.add(action);

        showPanelsMenuManager.setRemoveAllWhenShown(true);
        showPanelsMenuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                updatePanelsMenu();

                // Only action entries are copied; other kinds of contribution items in the shared
                // manager are skipped.
                IContributionItem[] items = g_panelsMenuManager.getItems();
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i] instanceof ActionContributionItem)
                    {
                        IAction action = ((ActionContributionItem) items[i]).getAction();
                        manager.add(action);
                    }
                }
            }
        });

        return showPanelsMenuManager;
    }

    private RibbonItem getRibbonItem(ShelfViewDescriptor navBarItem)
    {
        if (navBarItem == null)
            return null;
        return getRibbonItem(navBarItem.getViewId());
    }

    /**
     * Linear search by view id over the bar's current items; returns null when none matches.
     */
    private RibbonItem getRibbonItem(String viewId)
    {
        RibbonItem[] items = g_ribbonBar.getItems();
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getViewDescriptor().getId().equals(viewId))
                return items[i];
        }
        return null;
    }

    private ShelfViewDescriptor[] getShelfViewDescriptors()
    {
        // Shelf views registered for this page id; every lookup by view id scans this array.
        return getShelfViewRegistry().getShelfViews(getPageId());
    }

    private ShelfViewRegistry getShelfViewRegistry()
    {
        // Created on first use and reused after that.
        if (g_shelfViewRegistry == null)
            g_shelfViewRegistry = new ShelfViewRegistry();
        return g_shelfViewRegistry;
    }

    private ShelfViewDescriptor getShelfViewDescriptorByViewId(String viewId)
    {
        ShelfViewDescriptor[] descs = getShelfViewDescriptors();
        for (int i = 0; i < descs.length; i++)
        {
            if (descs[i].getViewId().equals(viewId))
                return descs[i];
        }
        return null;
    }

    private RibbonViewFactory getViewFactory()
    {
        if (g_viewFactory == null)
            g_viewFactory =
                new RibbonViewFactory(g_workbenchPage, getViewRegistry(), g_viewStackComposite);
        return g_viewFactory;
    }

    /**
     * Returns the menu manager of the view's own action bars. When the part is not instantiated it
     * logs a warning and returns null.
     */
    private IMenuManager getViewMenuManager(RibbonItem item)
    {
        IViewReference viewReference = item.getViewRef();
        IWorkbenchPart part = viewReference.getPart(false);
        IMenuManager result = null;
        if (part != null)
        {
            result = ((ViewSite) part.getSite()).getActionBars().getMenuManager();
        }
        else
        {
            logger.warning("Can't get View Part for " + viewReference.getPartName());
        }
        return result;
    }

    private IViewRegistry getViewRegistry()
    {
        return WorkbenchPlugin.getDefault().getViewRegistry();
    }

    /**
     * Removes the item with findNextTab true, so another tab can take the selection, and records
     * the id. The view then stays out of the ribbon, shows unchecked in the panels menu and is
     * saved as hidden; the hide preference is not written here.
     */
    public void hideRibbonItem(RibbonItem item)
    {
        removeRibbonItem(item, true);
        g_lstHiddenViews.add(item.getViewDescriptor().getId());
    }

    /**
     * Runs in a fixed order: first the panels menu, then any saved page state, which can create
     * items, mark hidden views and reopen floating ones, then initRibbonBar, which skips views
     * that are already present, hidden or floating. Throws IllegalAccessException when there is no
     * page, the workbench is closing or the page was closed.
     */
    private void init()
        throws IllegalAccessException
    {
        if (g_workbenchPage == null || PlatformUI.getWorkbench().isClosing() || g_bPageIsClosed)
        {
            throw new IllegalAccessException();
        }

        initPanelsMenu();

        if (g_iMementoPageState != null)
            restorePageState(g_iMementoPageState);

        initRibbonBar();
    }

    private void initPanelsMenu()
    {
        // Build the panels menu item to show all possible panels
        ShelfViewDescriptor[] views = getShelfViewDescriptors();
        for (int i = 0; i < views.length; i++)
        {
            // Filtered views get no menu entry here; the activity listener adds one if the view
            // becomes unfiltered later.
            if (!isFiltered(views[i]))
                addToPanelsMenu(views[i]);
        }
    }

    private void addToPanelsMenu(ShelfViewDescriptor navBarItem)
    {
        if (navBarItem == null)
            return;

        TogglePanelAction action = new TogglePanelAction(navBarItem.getViewId());
        // The contribution item below is given the shelf descriptor id, and that is the key that
        // find and removeFromPanelsMenu use.
        action.setId("toggle_ribbon_item_" + navBarItem.getViewId());
        IViewDescriptor viewRef = getViewRegistry().find(navBarItem.getViewId());
        // A view id that the view registry does not know gets no menu entry and is only logged.
        if (viewRef != null)
        {
            action.setText(viewRef.getLabel());
            ActionContributionItem item = new ActionContributionItem(action);
            item.setId(navBarItem.getId());
            g_panelsMenuManager.add(item);
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine("Failed to find View: " + navBarItem.getViewId());
        }
    }

    private void removeFromPanelsMenu(ShelfViewDescriptor navBarItem)
    {
        if (navBarItem == null)
            return;

        // Looked up by the shelf descriptor id set in addToPanelsMenu; a view that never had an
        // entry is ignored.
        ActionContributionItem ci =
            (ActionContributionItem) g_panelsMenuManager.find(navBarItem.getId());

        if (ci != null)
            g_panelsMenuManager.remove(ci);
    }

    private void initRibbonBar()
    {
        // Adds every shelf view that passes canAddToRibbonbar, in registry order.
        ShelfViewDescriptor[] descriptors = getShelfViewDescriptors();
        for (int i = 0; i < descriptors.length; i++)
        {
            if (!canAddToRibbonbar(descriptors[i]))
                continue;
            createRibbonItem(descriptors[i]);
        }

        // Selects the first item only when no selection was restored and the bar has at least one
        // item.
        if (g_ribbonBar.getSelectionIndex() < 0 && g_ribbonBar.getItemCount() > 0)
            g_ribbonBar.setSelectionIndex(0);
    }

    public Rectangle getRibbonBarSize()
    {
        // Bounds of the ribbon bar relative to the side composite.
        return g_ribbonBar.getBounds();
    }

    private void initWorkbenchPage(IWorkbenchWindow window)
    {
        // The listener keeps the page in step with the window's workbench page: opening schedules
        // the one-time init, and closing tears everything down.
        window.addPageListener(new IPageListener()
        {
            public void pageActivated(IWorkbenchPage page)
            {
            }

            public void pageClosed(IWorkbenchPage page)
            {
                // Marked as closed first, so any UI job that is still pending cancels itself.
                g_bPageIsClosed = true;
                PlatformUI.getWorkbench().getActivitySupport().getActivityManager()
                    .removeActivityManagerListener(g_activityManagerListener);

                // Floating windows are closed, then every ribbon item is released with findNextTab
                // false, since no other tab needs selecting on a closing page.
                closeAllFloatingWindow();
                removeAll();

                windowPageMap.remove(page.getWorkbenchWindow());
            }

            public void pageOpened(IWorkbenchPage page)
            {
                if (page != null)
                {
                    g_workbenchPage = (WorkbenchPage) page;
                    g_bPageIsClosed = false;

                    // Init is deferred to a UI job and runs at most once per page object, guarded
                    // by g_bPageIsInitialized.
                    UIJob uiJob = new UIJob("init page")
                    { //$NON-NLS-1$
                        public IStatus runInUIThread(IProgressMonitor monitor)
                        {
                            if (g_bPageIsInitialized || g_workbenchPage == null
                                || PlatformUI.getWorkbench().isClosing() || g_bPageIsClosed)
                                return Status.CANCEL_STATUS;
                            try
                            {
                                init();
                                // The activity listener is added only after init() succeeds, so
                                // filter changes never reach a ribbon that is half built.
                                PlatformUI.getWorkbench().getActivitySupport().getActivityManager()
                                    .addActivityManagerListener(g_activityManagerListener);
                            }
                            catch (IllegalAccessException e)
                            {
                                e.printStackTrace();
                            }
                            // Set even when init() threw, so a failed init is not tried again on a
                            // later pageOpened.
                            g_bPageIsInitialized = true;
                            return Status.OK_STATUS;
                        }
                    };
                    uiJob.schedule();
                }
            }
        });
    }

    private void closeAllFloatingWindow()
    {
        if(g_mapFloatingViews.isEmpty())
            return;
        
        // An iterator over a ConcurrentHashMap does not throw ConcurrentModificationException if
        // the map changes while windows close.
        Iterator<IWorkbenchWindow> windows = g_mapFloatingViews.values().iterator();
        while(windows.hasNext())
        {
            windows.next().close();
        }
    }

    /**
     * True when workbench activities currently filter this shelf view out; delegates to
     * WorkbenchActivityHelper.filterItem.
     */
    private boolean isFiltered(ShelfViewDescriptor navBarItem)
    {
        return WorkbenchActivityHelper.filterItem(navBarItem);
    }

    private boolean isHidden(ShelfViewDescriptor navBarItem)
    {
        // Skip the hidden navBar item
        return isHidden(navBarItem.getViewId());
    }

    private boolean isHidden(String viewId)
    {
        return g_lstHiddenViews.contains(viewId);
    }

    private void removeAll()
    {
        // A disposed or missing bar has no items to release, so that case is only logged.
        if (g_ribbonBar != null && !g_ribbonBar.isDisposed())
        {
            RibbonItem[] children = g_ribbonBar.getItems();
            for (int i = 0; i < children.length; i++)
            {
                removeRibbonItem(children[i], false);
            }
        }
        else
        {
            if(logger.isLoggable(Level.FINE))
                logger.fine("Skip to remove ribbon item");
        }
    }

    private void removeRibbonItem(RibbonItem item, boolean findNextTab)
    {
        // Releases the view through the factory and then disposes its site, if a view was ever
        // created, and finally disposes the item. The site is read from the part before
        // releaseView is called and disposed after it.
        RibbonViewReference viewRef = item.getViewRef();
        RibbonViewFactory factory = getViewFactory();
        if (viewRef != null)
        {
            ViewSite site = null;

            ((WorkbenchPartReference) viewRef).getPane();

            IViewPart viewPart = (IViewPart) viewRef.getPart(false);
            if (viewPart != null)
            {
                site = (ViewSite) viewPart.getSite();
            }
            factory.releaseView(viewRef);

            if (site != null)
            {
                site.dispose();
            }
        }
        item.dispose(findNextTab);
    }

    private IViewPart getViewPart(Control control)
    {
        IViewPart part = null;
        if (control != null)
        {
            part = (IViewPart) control.getData(IViewPart.class.getName());
        }
        return part;
    }

    private void restorePageState(IMemento memento)
    {
        // Replays the saved entries in order: visible ids become ribbon items, floating ids are
        // reopened in their own window, and all other ids join the hidden list. The saved
        // selection index is applied at the end. Example: A visible, B hidden, C floating,
        // selected 0 gives A as the only selected item, B hidden and C in a window.
        Integer selectedIndex = memento.getInteger("selected");
        IMemento[] itemMementos = memento.getChildren("RibbonItemState");
        for (int i = 0; i < itemMementos.length; i++)
        {
            String viewId = itemMementos[i].getString("viewId");
            boolean visible = itemMementos[i].getBoolean("visible");
            boolean floating = itemMementos[i].getBoolean("floating");

            if (visible)
            {
                createRibbonItem(viewId);
            }
            else if (floating)
            {
                openInNewWindow(viewId);
            }
            else
            {
                g_lstHiddenViews.add(viewId);
            }

        }
        g_ribbonBar.setSelectionIndex(selectedIndex);
    }

    public void restoreState(IMemento memento)
    {
        // Only the child whose id equals this page's id is applied. Before the workbench page
        // exists it is stored and applied later by init().
        IMemento[] pageMementos = memento.getChildren("RibbonPageState");
        for (int i = 0; i < pageMementos.length; i++)
        {
            String pageId = pageMementos[i].getString("id");
            if (getPageId().equals(pageId))
            {
                if (g_workbenchPage != null)
                    restorePageState(pageMementos[i]);
                else
                    g_iMementoPageState = pageMementos[i];
            }
        }
    }

    public void saveState(IMemento memento)
    {
        // Writes one RibbonPageState child with the selected index, then one RibbonItemState for
        // each ribbon item (visible), each hidden id and each floating id, in that order.
        // restorePageState reads the same keys. Example: items A and B, hidden C and floating D
        // give four entries with visible and floating set to true/false, true/false, false/false
        // and false/true.
        IMemento page = memento.createChild("RibbonPageState");
        page.putString("id", getPageId());
        page.putInteger("selected", g_ribbonBar.getSelectionIndex());
        RibbonItem[] items = g_ribbonBar.getItems();
        for (int i = 0; i < items.length; i++)
        {
            IMemento childMemento = page.createChild("RibbonItemState");
            childMemento.putString("viewId", items[i].getViewDescriptor().getId());
            childMemento.putBoolean("visible", true);
            childMemento.putBoolean("floating", false);
        }
        for (int i = 0; i < g_lstHiddenViews.size(); i++)
        {
            IMemento childMemento = page.createChild("RibbonItemState");
            childMemento.putString("viewId", g_lstHiddenViews.get(i));
            childMemento.putBoolean("visible", false);
            childMemento.putBoolean("floating", false);
        }

        Iterator<String> floatingViews = g_mapFloatingViews.keySet().iterator();
        while (floatingViews.hasNext())
        {
            IMemento childMemento = page.createChild("RibbonItemState");
            childMemento.putString("viewId", floatingViews.next());
            childMemento.putBoolean("visible", false);
            childMemento.putBoolean("floating", true);
        }
    }

    private void updatePanelsMenu()
    {
        // Refreshes each shared toggle entry before a panels submenu copies it. Filtered views are
        // skipped.
        ShelfViewDescriptor[] descriptors = getShelfViewDescriptors();
        for (int i = 0; i < descriptors.length; i++)
        {
            if (isFiltered(descriptors[i]))
                continue;

            ActionContributionItem item =
                (ActionContributionItem) g_panelsMenuManager.find(descriptors[i].getId());

            if (item != null)
            {
                // Checked means the view is not hidden, so a floating view also shows as checked.
                item.getAction().setChecked(!isHidden(descriptors[i]));
                
                // Floating views cannot be toggled. When only one item is left in the bar, every
                // entry that is not hidden is disabled as well, so the last view cannot be hidden.
                // Example: bar holds only A and B is hidden; A is checked and disabled, B is
                // unchecked and enabled.
                item.getAction().setEnabled(!isFloating(descriptors[i].getViewId()));
                
                // Do not allow to clear all the views. (One view should be selected)
                if (g_ribbonBar.getItemCount() == 1)
                    if (!isHidden(descriptors[i]))
                        item.getAction().setEnabled(false);
            }
        }
    }

    public void setTitleBarHeight(int iHeight)
    {
        if (g_ribbonTitleBar != null)
        {
            // The existing layout data is changed in place and the parent is laid out again, so
            // the view stack's top edge, which is attached to the title bar, moves with the new
            // height.
            FormData data = (FormData) g_ribbonTitleBar.getLayoutData();
            data.height = iHeight;
            g_ribbonTitleBar.setLayoutData(data);
            g_ribbonTitleBar.getParent().layout();
        }
    }

    public void setShouldShowPanelExtendedActions(boolean bShouldShow)
    {
        // Read when a view's menus are first contributed, so it only affects views activated
        // afterwards.
        g_shouldShowPanelExtendedActions = bShouldShow;
    }

    public void showView(String viewId)
    {
        // The cases are tried in order: a shown view is selected, a hidden one is brought back,
        // and a floating one has its window brought to the front. An id in none of these states
        // does nothing.
        RibbonItem item = getRibbonItem(viewId);

        if (item != null)
        {
            // Show selected view
            g_ribbonBar.changeSelectedItem(item);
        }
        else if (isHidden(viewId))
        {
            // Show hidden view
            showHiddenView(viewId);
        }
        else if(isFloating(viewId))
        {
            IWorkbenchWindow window = g_mapFloatingViews.get(viewId);
            if(window!=null)
            {
                window.getShell().forceActive();
            }
        }
    }

    public boolean containsView(String viewId)
    {
        // True only for a view shown as a ribbon item; hidden and floating views give false.
        if(getRibbonItem(viewId)!=null)
            return true;
        return false;
    }

    /**
     * The HIDE_PANEL_ preference is cleared first; otherwise createRibbonItem would refuse the
     * view again and add it back to the hidden list. Then the item is appended and selected, and
     * the id is removed from the hidden list.
     */
    @Tested
    private void showHiddenView(String viewId)
    {
        // Do not hide the view again if the view is going to be started
        // next time.
        ShelfViewDescriptor descriptor = getShelfViewDescriptorByViewId(viewId);
        if (descriptor != null)
        {
            ManagedSettingsPreferences prefs =
                (ManagedSettingsPreferences) new ManagedSettingsScope().getNode(RCP_UI_BUNDLE_ID);
            if (prefs != null)
            {
                prefs.putBoolean("HIDE_PANEL_" + descriptor.getId(), false);
            }
        }

        // Create ribbon item from the cached viewId
        createRibbonItem(viewId);

        // Select the added ribbon item
        g_ribbonBar.setSelectionIndex(g_ribbonBar.getItemCount() - 1);

        // List.remove drops only the first matching entry.
        g_lstHiddenViews.remove(viewId);
    }

    public void updateRibbonActionBar()
    {
        g_ribbonTitleBar.updateToolBarAndMenu();
    }

    public void notifyView(String viewId)
    {
        // Adds one to the notice count of the view's live item. For a hidden or floating view
        // there is no item, so nothing happens.
        RibbonItem item = getRibbonItem(viewId);
        if(isValidRibbonItem(item))
            item.increaseNoticeCount();
    }

    public void notifyView(String viewId, int numberOfNotice)
    {
        // Same as the single-notice form, but adds the given number of notices.
        RibbonItem item = getRibbonItem(viewId);
        if(isValidRibbonItem(item))
            item.increaseNoticeCount(numberOfNotice);
    }
    
    private boolean isValidRibbonItem(RibbonItem item)
    {
        // True only for an item that exists and has not been disposed; getRibbonItem may return
        // null.
        return  (item!=null && !item.isDisposed());
    }
}
