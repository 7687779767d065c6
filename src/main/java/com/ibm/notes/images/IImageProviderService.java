/*
 * Declares lookups by string key for an SWT image, its alt text and an image entry, plus a key
 * validity check.
 */
package com.ibm.notes.images;

import org.eclipse.swt.graphics.Image;

public interface IImageProviderService 
{
    public Image getImage( String key ) throws ImageProviderException;
    public String getAltText( String key ) throws ImageProviderException;
    public boolean isValidKey ( String key );
    public ImageEntry getImageEntry ( String key, String alt );
}
