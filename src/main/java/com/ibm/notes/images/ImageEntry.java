package com.ibm.notes.images;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Plain holder for one image and its descriptors; every field may be null and no setter checks its
 * argument.
 */
public class ImageEntry
{
    /**
     * The Image is an SWT resource, so whoever created it must dispose it; this holder never does.
     */
    private Image image;
    private ImageDescriptor disabledImageDescriptor;
    private ImageDescriptor imageDescriptor;
    private ImageDescriptor hoverImageDescriptor;
    
    /**
     * Gets the image.
     * 
     * @return the image
     */
    public Image getImage()
    {
        return image;
    }

    /**
     * Sets the image.
     * 
     * @param image
     *            the new image
     */
    public void setImage( Image image )
    {
        this.image = image;
    }

    /**
     * @return the disabledImageDescriptor
     */
    public ImageDescriptor getDisabledImageDescriptor()
    {
        return disabledImageDescriptor;
    }

    /**
     * @param disabledImageDescriptor
     *            the disabledImageDescriptor to set
     */
    public void setDisabledImageDescriptor( ImageDescriptor disabledImageDescriptor )
    {
        this.disabledImageDescriptor = disabledImageDescriptor;
    }

    /**
     * @return the hoverImageDescriptor
     */
    public ImageDescriptor getHoverImageDescriptor()
    {
        return hoverImageDescriptor;
    }

    /**
     * @param hoverImageDescriptor
     *            the hoverImageDescriptor to set
     */
    public void setHoverImageDescriptor( ImageDescriptor hoverImageDescriptor )
    {
        this.hoverImageDescriptor = hoverImageDescriptor;
    }

    /**
     * @return the imageDescriptor
     */
    public ImageDescriptor getImageDescriptor()
    {
        return imageDescriptor;
    }

    /**
     * @param imageDescriptor
     *            the imageDescriptor to set
     */
    public void setImageDescriptor( ImageDescriptor imageDescriptor )
    {
        this.imageDescriptor = imageDescriptor;
    }

}
