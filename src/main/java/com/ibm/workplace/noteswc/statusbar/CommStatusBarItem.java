/*
 * Status bar contribution that shows a network icon while communication activity is reported and
 * hides it otherwise. The constructor loads the icon once into the plugin's shared image registry,
 * picking the OneUI variant when the theme asks for it and high contrast is off. fill builds a
 * composite holding an initially hidden label. setStatus accepts only updates of control type 1
 * and toggles the label's visibility on a nonzero value.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 *	Status bar item showing network communication activity.   
 */
class CommStatusBarItem extends ContributionItem 
{
    private CLabel 				m_label = null;
    private Composite 			m_parent = null;
    private Image 			    m_image = null;
    /**
     * Starts with value 0 and handle 0, so getStatus reports no activity before any update
     * arrives.
     */
    private NotesStatusData		m_status = new NotesStatusData(NotesStatusBarManager.COMMUNICATION_STATUS, 0, null, 0);
    private static final String NETWORK_IMAGE_FILE_NAME = "status_comm_network.png"; // $NON-NLS-1$
    private static final String NETWORK_IMAGE_FILE_NAME_ONEUI = "status_comm_network_oneui.png"; // $NON-NLS-1$
    private static final String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.communication"); //$NON-NLS-1$
    
    public CommStatusBarItem() 
    {
        super("Communication_Status"); // $NON-NLS-1$
        loadImages();
    }

    private void loadImages() 
    {
        ImageRegistry imageRegistry = NoteswcPlugin.getDefault().getImageRegistry();

        // Both variants are stored under the plain file name key, so later instances reuse
        // whichever variant was registered first, even if the theme or contrast setting has since
        // changed.
        if (imageRegistry.get(NETWORK_IMAGE_FILE_NAME) == null) 
        {
			boolean useOneUIIcon = NoteswcPlugin.getCurrentTheme().getBoolean("com.ibm.notes.OneUIStatusbarIcons") && !Display.getDefault().getHighContrast();
			if (useOneUIIcon) { 
            ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(NETWORK_IMAGE_FILE_NAME_ONEUI);
            // Scaled to a square of SActionContributionItem.iconSize, so the icon matches other
            // status bar items.
            imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
            imageRegistry.put(NETWORK_IMAGE_FILE_NAME, imageDesc);
			} else {
      	ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(NETWORK_IMAGE_FILE_NAME);
      	imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(NETWORK_IMAGE_FILE_NAME, imageDesc);
			}
        }
        m_image = imageRegistry.get(NETWORK_IMAGE_FILE_NAME);
    }

    @Override
    public void fill(Composite parent) 
    {
        m_parent = new Composite(parent, SWT.FLAT);
        
        FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
        m_parent.setLayout(fillLayout);
        
        m_label = new CLabel(m_parent, SWT.FLAT);
        m_label.setImage(getImage());
        // Hidden until setStatus receives a nonzero value.
        m_label.setVisible(false);
        
        m_parent.layout(true);
        m_parent.setToolTipText(TOOLTIP);
    }
    
	/**
	 * Set the status indicator.
	 */
	public void setStatus(NotesStatusData s) 
	{
		// Updates of any other control type are ignored and do not replace m_status.
		if (s.getControlType() != 1) return;

        m_status = s;
        // setStatus may arrive before fill or after disposal. The status is still stored, but the
        // label is only touched while it exists.
        if (m_label != null && !m_label.isDisposed())
        {
        	if (s.getValue() != 0)
        	{
        		m_label.setVisible(true);
        	}
        	else
        	{
        		m_label.setVisible(false);
        	}
        }
	}
	
	public NotesStatusData getStatus() 
	{
		return m_status;
	}
	
	private Image getImage() 
    {
        return m_image;
    }
}
