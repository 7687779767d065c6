package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.util.logging.Level;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * <p>
 * The ProgressIndicatorItem class provides a progress bar and button in
 * the status line.
 *
 * Clicking the button shows the progress view when the designer window is
 * the active window; otherwise it switches the primary window to the
 * progress perspective.
 */

class ProgressIndicatorItem extends ContributionItem {

    /**
     * Created fresh by each fill call; only the widgets from the latest fill are referenced here.
     */
    private ProgressBar m_bar = null;
    private Composite m_parent = null;
    private SToolBar m_toolbar = null;
    private SToolItem m_item = null;
    private Image m_image = null;

    /**
     * Also used as the image registry key, so every item that loads this file shares one registry
     * entry.
     */
    private static final String IMAGE_FILE_NAME = "progress_task.gif";

    /**
     * Resolved once, when the class is loaded, so a resource change needs a restart to show.
     */
    private static final String TOOLTIP =
        NotesWcLogger.getResourceString ("str.notes.statusbar.progressbar");


    /**
     * The image is loaded here, before any fill, so the button already has its icon when first
     * built.
     */
    public ProgressIndicatorItem()
    {
        super ("Progress Indicator");
        // Must run before fill, because fill reads m_image through getImage.
        loadImages();
    }
    

    /**
     * The fill method is called to draw all the widgets needed in
     * the status line for this item. The widgets are drawn directly
     * on the status line when this method is called each time a new
     * redraw of the status line takes place.
     *
     * @param parent The parent composite on which to draw the item.
     */
    public void fill (Composite parent)
    {
        
        // One composite holds the spacer, the bar and the toolbar, so show() can hide all three by
        // toggling this composite only.
        m_parent = new Composite (parent, SWT.FLAT);

        //set layout manager.
        GridLayout layout = new GridLayout ();
        // Three columns, one per child added below: spacer label, progress bar, toolbar.
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 2;
        m_parent.setLayout (layout);
        
        // create space between notes statusbar items and progress
        // indicator
        new CLabel (m_parent, SWT.FLAT);

        // create the progress bar
        m_bar = new ProgressBar (m_parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
        // FILL_HORIZONTAL lets the bar take spare width; the hints keep it at about 25 by 12
        // pixels when there is no spare width.
        GridData gd = new GridData (GridData.FILL_HORIZONTAL);
        gd.heightHint = 12;
        gd.widthHint = 25;
        m_bar.setLayoutData (gd);

        // create a tool bar
        m_toolbar = new SToolBar (m_parent, 0); 
        // Tags the toolbar with the same "statusline" class the other status bar items use.
        m_toolbar.setData ("class", "statusline"); 

        // add the button
        m_item = new SToolItem(m_toolbar, SWT.PUSH);
        // m_item has just been created, so setImage applies the image; before this point it would
        // do nothing.
        setImage (getImage());
        m_item.setToolTipText(TOOLTIP);
        // Starting visibility comes from the manager's shared flag; later changes go through
        // show().
        m_parent.setVisible (NotesStatusBarManager.s_showProgressIndicator);
        
        m_item.addSelectionListener (new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                
                // The handler decides by which window is active at click time, not at fill time.
                IWorkbenchWindow window = NoteswcPluginUtil.getPrimaryWindow();
                IWorkbenchWindow window2 = NoteswcPluginUtil.getDesignerWindow();
                IWorkbench workbench = PlatformUI.getWorkbench ();
                
                // Reference comparison. If there is no designer window (null) while some window is
                // active, the else branch runs and the primary window switches perspective.
                if (window2 == workbench.getActiveWorkbenchWindow()){
                    IWorkbenchPage page;
                    try
                    {
                        // The designer window may have no open page; then nothing is shown.
                        page = window2.getActivePage();
                        
                        if(page != null){
                            // The view id is a plain string; if no view has this id, showView
                            // throws PartInitException, which is caught below.
                            page.showView("com.ibm.rcp.ui.views.ProgressView");//$NON-NLS-1$
                        }
                    }
                    catch (PartInitException e1)
                    {
                        // The failure is only logged at FINEST; the click then has no visible
                        // effect.
                        if (NotesWcLogger.get().isLoggable (Level.FINEST))
                        {
                            NotesWcLogger.get().finest ("Could not show progress view " + "com.ibm.rcp.ui.views.ProgressView");
                        }
                    }                   
                }
                else{
                    try
                    {
                        IPerspectiveRegistry pRegistry = workbench.getPerspectiveRegistry();
                        // Looked up first so a missing perspective is skipped quietly instead of
                        // raising an exception.
                        IPerspectiveDescriptor perspDescriptor = pRegistry.findPerspectiveWithId("com.ibm.rcp.ui.perspectives.ProgressPerspective");

                        if (perspDescriptor != null) {
                            // The perspective opens in the primary window even when another window
                            // is active.
                            workbench.showPerspective("com.ibm.rcp.ui.perspectives.ProgressPerspective", window);
                            // Gives the perspective's switcher entry this item's progress icon.
                            NoteswcPlugin.getDefault().getSwitcherService().setIcon(window, perspDescriptor, getImage ());
                        }                  
                    }
                    catch (WorkbenchException e1)
                    {
                        // As above, the failure is only logged at FINEST and the click otherwise
                        // does nothing.
                        if (NotesWcLogger.get().isLoggable (Level.FINEST))
                        {
                            NotesWcLogger.get().finest ("Could not show perspective " + "com.ibm.rcp.ui.perspectives.ProgressPerspective");
                        }
                        
                    }                  
                }
            }   
        });
        // Each accessibility state query resets the bar's selection through turnOffProgressBar.
        m_bar.getAccessible().addAccessibleControlListener(accessibleControlListener);
    }

    
    /**
     * Reads the gif out of disk, unless it already has it loaded into the image registry.
     */
    private void loadImages()
    {
        //image registry always exists no created one if one doesn't exist
        //this way all uses of a specific image use the same original image that
        //never needs to be loaded again by passing its full path - which will
        //always be the same.  That image ends up with one additional reference
        //to it everytime a contribution item needs it. This image registry
        //gets cleaned up when the plugin dies and all the images should be disposed.
        ImageRegistry imageRegistry = NoteswcPlugin.getDefault().getImageRegistry();

        // Only the first item to run this fills the registry; later items reuse the scaled image.
        if( imageRegistry.get(IMAGE_FILE_NAME) == null )
        {   
             
            ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(IMAGE_FILE_NAME);
            // Scaled to the shared action icon size before registering, so the registered image
            // already has the final size.
            imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
            imageRegistry.put(IMAGE_FILE_NAME, imageDesc);
        }
       
        // The registry owns this image; this item must not dispose it.
        m_image = imageRegistry.get(IMAGE_FILE_NAME);

    }
    
    /**
     * Gets the image for the button.
     * @return Image
     */
    private Image getImage()
    {
       return m_image;
    }

    /**
     * Method to set the image to be set on the button.
     *
     * @param image The image to set on the button
     */
    private void setImage (Image image)
    {
        // Guards calls made before fill has created the button or after it has been disposed.
        if (m_item != null && !m_item.isDisposed())
        {
            m_item.setImage (image);
            m_item.setDisabledImage (image);
            m_item.setHotImage(image);
        }
    }


    /**
     * The show method is called to show or hide all of the widgets
     * related to this control. Control items normally call the fill
     * method to draw the widgets.
     *
     * @param b - boolean flag indicating whether the widgets for this item
     *            are to be shown or hidden. A value of true means they
     *            should be shown and a value of false means they should
     *            be hidden.
     */  
    public void show(boolean b)
    {
        // Does nothing before the first fill or after the composite is disposed; the setting is
        // not stored for later.
        if( m_parent != null && !m_parent.isDisposed())
            m_parent.setVisible(b);
        
    }
    
    /**
     * Sets a fixed selection on the progress bar; called when its
     * accessible state is queried.
     */
    private void turnOffProgressBar()
    {
        // Sets a fixed value of 35 on a bar created as SWT.INDETERMINATE.
        m_bar.setSelection (35);
    }
    
    /**
     * Only getState does anything; every other callback leaves the event unchanged.
     */
    private AccessibleControlListener accessibleControlListener = new AccessibleControlListener(){ 
        public void getState(AccessibleControlEvent e) 
        {  
            turnOffProgressBar();
        }
        public void getValue(AccessibleControlEvent e) 
        {         
        }
        public void getSelection(AccessibleControlEvent e) 
        {}
        public void getDefaultAction(AccessibleControlEvent e) 
        {}
        public void getRole(AccessibleControlEvent e) 
        {}
        public void getLocation(AccessibleControlEvent e) 
        {}
        public void getFocus(AccessibleControlEvent e) 
        {}
        public void getChildAtPoint(AccessibleControlEvent e) 
        {}
        public void getChildCount(AccessibleControlEvent e) 
        {}
        public void getChild(AccessibleControlEvent e) 
        {}
        public void getChildren(AccessibleControlEvent e) 
        {}
  };
}
