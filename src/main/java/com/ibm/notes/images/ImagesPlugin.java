/*
 * Activates the bundle: start registers a new NotesImageProvider as the OSGi service named by
 * IImageProviderService and saves the BundleContext. The constructor stores the instance in a
 * static field that getDefault and getResourceString read, and stop clears it.
 * getDispatcherService needs the saved context, so it works only after start.
 */
package com.ibm.notes.images;

import com.ibm.notes.images.internal.NotesImageProvider;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ImagesPlugin
        extends
            Plugin
{
    private IDispatcherService _ipcDispatcherService;

    private BundleContext _context;

    private static ImagesPlugin plugin;

    private static final String PLUGIN_ID = "com.ibm.notes.images"; //$NON-NLS-1$

    public ImagesPlugin()
    {
        super();
        // Set at construction so the static helpers can reach the bundle; getResourceString calls
        // plugin.getBundle() and so needs an instance to exist.
        plugin = this;
    }

    @Override
    public void start( BundleContext context ) throws Exception
    {
        super.start( context );
        _context = context;

        context.registerService( IImageProviderService.class.getName(),
                new NotesImageProvider(), null );

    }

    @Override
    public void stop( BundleContext context ) throws Exception
    {
        super.stop( context );
        plugin = null;
    }

    public static ImagesPlugin getDefault()
    {
        return plugin;
    }

    public synchronized IDispatcherService getDispatcherService()
    {
        // Looks the service up only until one is found. If none is registered, it returns null and
        // tries again on the next call, and synchronized keeps concurrent callers from racing on
        // the cache.
        if ( _ipcDispatcherService == null )
        {

            ServiceReference ipcDispatcherServiceRef = _context
                    .getServiceReference( IDispatcherService.class.getName() );

            if ( ipcDispatcherServiceRef != null )
                _ipcDispatcherService = (IDispatcherService) _context
                        .getService( ipcDispatcherServiceRef );
        }
        return _ipcDispatcherService;
    }

    /**
     * Returns the string from the plugin's resource bundle, or null if not
     * found or if the key is empty.
     */
    public static String getResourceString( String key )
    {
        if ( key != null && key.length() > 0 )
        {
            String result = Platform.getResourceString( plugin.getBundle(), "%" + key ); //$NON-NLS-1$

            // Platform.getResourceString hands back the key itself when no translation exists, so
            // a result still starting with % means the key is missing.
            if ( result.startsWith( "%" ) )
            {
                return null;
            }
            else
                return result;
        }
        return null;
    }

    public static ImageDescriptor getImageDescriptor( final String name )
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, name );
    }

}
