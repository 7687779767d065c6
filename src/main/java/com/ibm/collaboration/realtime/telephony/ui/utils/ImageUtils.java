package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;

/**
 * This class is a collection of static functions that retrieves SWT images by image file path name or by bundle
 * object, filename pairs (name is relative to bundle), and contains the image
 * constants
 */

public class ImageUtils implements ImageConstants {

	private final static Logger _logger = Logger.getLogger(ImageUtils.class.getPackage().getName());
	
	/**
	 * Returns the image for a path constant, or null when neither the registry nor ImageCache can
	 * supply it. A found image is stored in the plug-in's image registry, so later calls return
	 * the same instance and the registry, not the caller, owns its disposal.
	 */
	public static Image getImage(String imageKey) {
		Image image = TelephonyUIPlugin.getDefault().getImageRegistry().get(imageKey);
		if (image == null) {
			// This is reached only when the key is absent from the registry. The put below
			// therefore never finds an existing entry for the key.
			image = ImageCache.getImage(TelephonyUIPlugin.getDefault(), imageKey);
			if (image != null) {
				TelephonyUIPlugin.getDefault().getImageRegistry().put(imageKey, image);
				return image;
			}
		}
		return image;
	}
	
	/**
	 * The path is resolved against the telephony UI plug-in bundle, whatever bundle the caller
	 * belongs to.
	 */
	public static ImageDescriptor getImageDescriptor(String imagePath)
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.telephony.ui", imagePath); //$NON-NLS-1$
	}
	
	/**
	 * Guards only the lazy creation of resourceManager. Later reads of the field happen outside
	 * this lock.
	 */
	private static Object _resourceManagerSynchLock = new Object();
    
    private static ResourceManager resourceManager = null;
	/**
	 *  Get an image descriptor, scheduling a UI job that loads the image into the
	 *  shared resource manager if it is not there yet.
	 */
	public static ImageDescriptor loadImageInJob(String pluginId, String imagePath) {
    	final ImageDescriptor imageDescriptor = ImageCache.getImageDescriptor(pluginId, imagePath);
		
		// the image descriptor has the full path name to the image
		if (imageDescriptor != null) {
    		// get a hold of resource manager
    		synchronized(_resourceManagerSynchLock) {
    			if (resourceManager == null) {
    				// Shares the JFace resource manager of the default display instead of creating
    				// a private one.
    				resourceManager = JFaceResources.getResources(Display.getDefault());
    			}
    		}
			
    		// Only a descriptor not yet known to the manager triggers a load. Two calls made
    		// before the job runs can each schedule a job.
    		if(resourceManager.find(imageDescriptor) == null) {
    			// Image creation needs the display thread, so it runs in a UIJob rather than on
    			// the calling thread.
    			UIJob resourceLoadingJob = new UIJob("load image") { //$NON-NLS-1$
    				@Override
    				public IStatus runInUIThread(IProgressMonitor monitor) {
    					// Load image into the resource manager, which keeps track of its disposal
    					try {
    						resourceManager.createImage(imageDescriptor);
    					} catch (DeviceResourceException e) {
    						// A failed load is only logged at FINE. The descriptor is still
    						// returned to the caller.
    						if (_logger.isLoggable(Level.FINE))
    							_logger.log(Level.FINE, LogMessages.TelephonyUIPlugin_123, e);
    					}
    					
    					return Status.OK_STATUS;
    				}        			
    			};
    			
    			resourceLoadingJob.schedule(); // schedule job to run
    		}
		}
    	
    	return imageDescriptor; // return image descriptor (the image may still be loading in the job)
	}
}
