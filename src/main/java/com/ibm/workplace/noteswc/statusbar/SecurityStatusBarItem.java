package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 *
 * The SecurityStatusBarItem class handles the user interface and interaction
 * required for security status bar item.
 * <p>
 * The icon shown reflects the access level to the database
 * (ACL_LEVEL_DEPOSITOR through ACL_LEVEL_MANAGER); any other value shows
 * the default icon.
 *
 * Clicking the button posts an execute command request to Notes.
 */

class SecurityStatusBarItem extends ContributionItem
{
    /** No Access to the database. */
    public static final int ACL_LEVEL_NOACCESS = 0;
    /** Depositor access to the database.  The minimum level of access. */
    public static final int  ACL_LEVEL_DEPOSITOR = 1;
    /** Reader access to the database.  One level higher than depositor. */
    public static final int  ACL_LEVEL_READER = 2;
    /** Author access to the database.  One level higher than reader. */
    public static final int  ACL_LEVEL_AUTHOR = 3;
    /** Editor access to the database.  One level higher than author. */
    public static final int  ACL_LEVEL_EDITOR = 4;
    /** Designer access to the database.  One level higher than editor. */
    public static final int  ACL_LEVEL_DESIGNER = 5;
    /** Manager access to the database.  The maximum level of access.
     *  Currently the highest level defined.  New levels, if any, should be
     *  added above this level. */
    public static final int  ACL_LEVEL_MANAGER = 6;
    /** Highest level of access to the database.  The maximum level of access.
     *  Currently the highest level defined.  New levels, if any, should be
     *  added above this level. */
    public static final int  ACL_LEVEL_HIGHEST = 6;
 
    /** The number of discrete access levels defined: 7. */
    public static final int  ACL_LEVEL_COUNT = ACL_LEVEL_HIGHEST+1;

    
    /**
     * Each level has a plain and a OneUI file. The plain file name is always the registry key; the
     * OneUI file only chooses which picture goes under that key.
     */
    private static final String MANAGER_IMAGE_FILE_NAME = "status_acl_manager.png";
    private static final String MANAGER_IMAGE_FILE_NAME_ONEUI = "status_acl_manager_oneui.png";
    private Image MANAGER_IMAGE = null;
    
    private static final String DESIGNER_IMAGE_FILE_NAME = "status_acl_designer.png";
    private static final String DESIGNER_IMAGE_FILE_NAME_ONEUI = "status_acl_designer_oneui.png";
    private Image DESIGNER_IMAGE = null;

    private static final String EDITOR_IMAGE_FILE_NAME = "status_acl_editor.png";
    private static final String EDITOR_IMAGE_FILE_NAME_ONEUI = "status_acl_editor_oneui.png";
    private Image EDITOR_IMAGE = null;

    private static final String AUTHOR_IMAGE_FILE_NAME = "status_acl_author.png";
    private static final String AUTHOR_IMAGE_FILE_NAME_ONEUI = "status_acl_author_oneui.png";
    private Image AUTHOR_IMAGE = null;

    private static final String READER_IMAGE_FILE_NAME = "status_acl_reader.png";
    private static final String READER_IMAGE_FILE_NAME_ONEUI = "status_acl_reader_oneui.png";
    private Image READER_IMAGE = null;

    private static final String DEPOSITOR_IMAGE_FILE_NAME = "status_acl_depositor.png";
    private static final String DEPOSITOR_IMAGE_FILE_NAME_ONEUI = "status_acl_depositor_oneui.png";
    private Image DEPOSITOR_IMAGE = null;

    private static final String DEFAULT_IMAGE_FILE_NAME = "status_acl_default.png";
    private static final String DEFAULT_IMAGE_FILE_NAME_ONEUI = "status_acl_default_oneui.png";
    private Image DEFAULT_IMAGE = null;
    
    private Image m_image = null; //ref to an image above

    /**
     * Starts with control type 64, the only type setStatus accepts, and value 0 (no access), which
     * maps to the default icon.
     */
    private NotesStatusData m_status = new NotesStatusData(NotesStatusBarManager.SECURITY_STATUS, 0, null, 0);

    private Composite m_parent = null;
    private SToolBar m_toolbar = null;
    private SToolItem m_item = null;
    private static final String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.security");


    /**
     * Image loading happens before m_image is set, so DEFAULT_IMAGE is already filled in here.
     */
    public SecurityStatusBarItem()
    {
        super("Security_Status");
        loadImages();
        m_image = DEFAULT_IMAGE;
    }
    
    /**
     * Reads the images out of disk, unless they are already loaded into the image registry.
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
        
        // Only the manager key is checked. Once it is present, all seven keys are taken as already
        // registered, so the seven puts below must stay together.
        if( imageRegistry.get(MANAGER_IMAGE_FILE_NAME) == null )
        {
            // The theme flag and the high contrast setting are read once, at first load. Later
            // changes do not replace the icons already in the registry.
            boolean useOneUIIcon = NoteswcPlugin.getCurrentTheme().getBoolean("com.ibm.notes.OneUIStatusbarIcons")
                                   && !Display.getDefault().getHighContrast();
            
            if( useOneUIIcon )
            {
                ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(MANAGER_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                // Stored under the plain name, so the lookups below need no theme check.
                imageRegistry.put(MANAGER_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(DESIGNER_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(DESIGNER_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(EDITOR_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(EDITOR_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(AUTHOR_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(AUTHOR_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(READER_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(READER_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(DEPOSITOR_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(DEPOSITOR_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(DEFAULT_IMAGE_FILE_NAME_ONEUI);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(DEFAULT_IMAGE_FILE_NAME, imageDesc);
            }
            else
            {
                ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(MANAGER_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(MANAGER_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(DESIGNER_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(DESIGNER_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(EDITOR_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(EDITOR_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(AUTHOR_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(AUTHOR_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(READER_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(READER_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(DEPOSITOR_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(DEPOSITOR_IMAGE_FILE_NAME, imageDesc);
                imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(DEFAULT_IMAGE_FILE_NAME);
                imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
                imageRegistry.put(DEFAULT_IMAGE_FILE_NAME, imageDesc);
            }
        }
        
        // Every instance reads the same shared images from the registry. They are owned by the
        // registry and must not be disposed here.
        MANAGER_IMAGE = imageRegistry.get(MANAGER_IMAGE_FILE_NAME);
        DESIGNER_IMAGE = imageRegistry.get(DESIGNER_IMAGE_FILE_NAME);
        EDITOR_IMAGE = imageRegistry.get(EDITOR_IMAGE_FILE_NAME);
        AUTHOR_IMAGE = imageRegistry.get(AUTHOR_IMAGE_FILE_NAME);
        READER_IMAGE = imageRegistry.get(READER_IMAGE_FILE_NAME);
        DEPOSITOR_IMAGE = imageRegistry.get(DEPOSITOR_IMAGE_FILE_NAME);
        DEFAULT_IMAGE = imageRegistry.get(DEFAULT_IMAGE_FILE_NAME);
        
    }
    /**
     * The fill method is called to draw all the widgets needed in
     * the status line for this item. The widgets are drawn directly
     * on the status line when this method is called each time a new
     * redraw of the status line takes place.
     *
     * @param parent The parent of the widgets for this item
     */
    public void fill(Composite parent)
    {
        //create a composite to hold the button
        m_parent = new Composite(parent, SWT.FLAT);

        // A FillLayout lets the toolbar take the whole composite.
        FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
        m_parent.setLayout(fillLayout);
        m_parent.layout(true);
        
        //create a tool bar.
        m_toolbar = new SToolBar (m_parent,0);
        m_toolbar.setData("class", "statusline");
        
        // add the button 
        m_item = new SToolItem(m_toolbar, SWT.PUSH);
        setImage (getImage());
        m_item.setToolTipText(TOOLTIP);
        // Only the toolbar is hidden here, while the progress item hides its whole composite.
        // Visibility comes from the shared flag in the manager.
        m_toolbar.setVisible(NotesStatusBarManager.s_showNotesStatusBarItems);
        
        m_item.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                super.widgetSelected(e);

                // The Notes command id is posted as is; it is not checked on this side.
                int cmd = 1074135055; // Notes command id
                ExecuteCommandRequest exCmd = new ExecuteCommandRequest(cmd);
                String request = exCmd.toXmlString();
                // The request is posted to Notes and not awaited, so nothing here reports a
                // result.
                NotesDispatcherService.getInstance().postMessage(request);
            }
        });


    }
    
    /**
      * Method to update the correct status bar item based on the data in the supplied NotesStatusData object.
      * @param status  - The status object containing information on what to update and the new state.
      */
    public void  setStatus (NotesStatusData status)
    {
        // The status applies only when its control type is 64, the type this item was created
        // with. Any other type is ignored and the current status stays. A null status would throw
        // here.
        if( status.getControlType() != NotesStatusBarManager.SECURITY_STATUS )
            return;
        
        // The new status replaces the old one before the image is picked, since getImage reads
        // m_status.
        m_status = status;
        // If fill has not yet run, only m_image changes; the button picks it up when fill builds
        // it.
        setImage (getImage());
    }

    /**
     * Accessor used to get the status stored in this item
     * @return  - NotesStatusData object
     */
    public NotesStatusData getStatus()
    {
        return m_status;
    }

    /**
     * Method to set the image to be set on the button.
     *
     * @param image The image to set on the button
     */
    private void setImage (Image image)
    {
        // Guards against calls before fill or after the button is disposed.
        if (m_item != null && !m_item.isDisposed())
        {
            m_item.setImage (image);
            // The same image is used for the disabled and hot states, so the icon does not change
            // on hover or when disabled.
            m_item.setDisabledImage (image);
            m_item.setHotImage(image);
        }
    }

    /**
     * Gets the image for the status button based on the user's access level (security level)
     * @return Image
     */
    private Image getImage()
    {
        // Maps the access level to its icon. Values 1 through 6 each have their own icon.
        // ACL_LEVEL_NOACCESS (0) and any out-of-range value, such as 7 or -1, get the default
        // icon.
        switch( m_status.getValue() )
        {
            case SecurityStatusBarItem.ACL_LEVEL_DEPOSITOR:
                m_image = DEPOSITOR_IMAGE;
                break;
            case SecurityStatusBarItem.ACL_LEVEL_READER:
                m_image = READER_IMAGE;
                break;
            case SecurityStatusBarItem.ACL_LEVEL_AUTHOR:
                m_image = AUTHOR_IMAGE;
                break;
            case SecurityStatusBarItem.ACL_LEVEL_EDITOR:
                m_image = EDITOR_IMAGE;
                break;
            case SecurityStatusBarItem.ACL_LEVEL_DESIGNER:
                m_image = DESIGNER_IMAGE;
                break;
            case SecurityStatusBarItem.ACL_LEVEL_MANAGER:
                m_image = MANAGER_IMAGE;
                break;
            default:
                m_image = DEFAULT_IMAGE;
                break;
        }

        
        // Also stores the result in m_image as a side effect, so it always matches the last
        // status.
        return m_image;
    }
}
