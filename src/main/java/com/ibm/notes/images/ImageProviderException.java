/*
 * Checked exception thrown by the image provider lookups, built from a message, an underlying
 * cause, or both.
 */
package com.ibm.notes.images;

public class ImageProviderException
        extends
            Exception
{
    public ImageProviderException( String message )
    {
        super( message );
    }

    public ImageProviderException( Throwable cause )
    {
        super( cause );
    }

    public ImageProviderException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
