package com.ibm.designer.domino.xsp.style.factory;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.swt.util.EditorGDIRegistryUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.util.ImagesRegistry;
import com.ibm.designer.domino.ide.resources.util.NsfUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.util.DesignerImageObject;
import com.ibm.etools.xve.renderer.internal.style.ImageObjectImpl;
import com.ibm.etools.xve.renderer.style.AbstractImageObjectFactory;
import com.ibm.etools.xve.renderer.style.ImageObject;
import com.ibm.etools.xve.renderer.style.ImageUpdater;
import com.ibm.etools.xve.viewer.link.PathContext;
import com.ibm.etools.xve.viewer.link.PathResolver;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Factory for creating ImageObjects from file locations
 *
 */
public class XFStyleImageObjectFactory extends AbstractImageObjectFactory
{
	/**
	 * Created when the class loads. The class has no instance fields, so this one object can serve
	 * every caller.
	 */
	private static XFStyleImageObjectFactory theInstance = new XFStyleImageObjectFactory();
	public static XFStyleImageObjectFactory getInstance()
	{
		return theInstance;
	}
	
    /**
     * Returns null when no strategy produces an image, including when pathResolver is null or
     * imageLoc is empty. A location starting with "/" requires a non-null pathContext, because its
     * file base is read without a check.
     */
    public ImageObject createImageObject(PathResolver pathResolver, PathContext pathContext, String imageLoc, String pathType, String base, ImageUpdater imageUpdater)
    {
        // a computed image location is shown with a placeholder icon
        if (ComputedValueUtils.isStringComputed(imageLoc)) {
            // The computed check runs before the null and empty checks, so a computed location
            // gets the placeholder even when pathResolver is null.
            ImageDescriptor imgdel = XFacesEditorPlugin.getImageDescriptor("icons/imageComputed.gif");
            Image del_img = EditorGDIRegistryUtil.getImage(EditorUtils.getActiveEditor(), imgdel);
            return new DesignerImageObject(del_img);
        }
        
        if (pathResolver == null || StringUtil.isEmpty(imageLoc))
        {
            return null;
        }
        // Every later step works on the encoded form, loc, and the original imageLoc is not used
        // again.
        String loc = EditorUtils.encodePath(imageLoc);
        if (loc.startsWith("/"))
        {// This is an absolute path, need to get the file location in other way
            // For absolute locations, the workspace file is found from the context's file base,
            // not from loc. loc is used only as the image name in the registry lookup.
            IPath path = pathContext.getFileBase();
            if (path != null)
            {
                IWorkspace ws = ResourcesPlugin.getWorkspace();
                if (ws != null)
                {
                    IWorkspaceRoot root = ws.getRoot();
                    if (root != null)
                    {
                        // getFileForLocation takes a file-system location. When it finds nothing,
                        // getFile treats the same path as workspace-relative. An exception there
                        // is only traced, which leaves file null.
                        IFile file = root.getFileForLocation(path);
                        if (file == null)
                        {
                            try
                            {
                                file = root.getFile(path);
                            }
                            catch (Exception e)
                            {
                                DesignerLoggerAdapter.XPAGES_LOG.traceEvent(e, "Failed to find image file");
                            }
                        }
                        if (file != null)
                        {
                            IProject project = file.getProject();                            
                            Image img = ImagesRegistry.getStaticImageFromRegistry(project, loc, file);
                            // On a miss, the name without its leading slash is encoded by NsfUtil
                            // and the slash is put back. For example, "/a b.gif" is retried as "/"
                            // followed by the encoded form of "a b.gif".
                            if( img == null ) {
                                //is encoded?
                                img = ImagesRegistry.getStaticImageFromRegistry(project, "/"+NsfUtil.encodeResourceName( loc.substring(1), true) , file);                                
                            }
                            // A miss here does not return. Control falls through to the remaining
                            // strategies.
                            if (img != null)
                            {
                                return new DesignerImageObject(img);
                            }
                        }
                    }
                }
            }
        }

        if (loc.startsWith("xsp://") && loc.indexOf("~~") != -1) {
        	LibraryWrapper library = LibraryServiceLoader.getLibrary(loc.substring(6, loc.indexOf("~~")));
        	// An unknown library, or one without a class loader, falls through to the later
        	// strategies.
        	if(library != null && library.getClassLoader() != null) {
        		String path = loc.substring(loc.indexOf("~~")+2);
        		InputStream is = library.getClassLoader().getResourceAsStream(path);
        		// Once the library's class loader is found, a missing resource returns null at
        		// once instead of trying the remaining strategies.
        		if(is != null) {
        			// The image is created on the current display, so this branch must run on the
        			// UI thread.
        			return new DesignerImageObject(new Image(Display.getCurrent(), is));
        		} else {
        			return null;
        		}
        	}
        }

		// Use the path resolver to get the copy of the image in the temp
		// directory.
        IPath path = pathResolver.getPath(pathContext, loc, pathType, base);

        // The file base only decides whether the workspace lookup runs. The file itself comes from
        // the path the resolver returned.
        IPath fileBase = null;
        if (pathContext != null)
        {
            fileBase = pathContext.getFileBase();
        }
        
        if (fileBase != null)
        {
            IWorkspace ws = ResourcesPlugin.getWorkspace();
            if (ws != null)
            {
    
                IWorkspaceRoot root = ws.getRoot();
                // The resolved path may still be URL-encoded. A file that does not exist leads to
                // up to three decoding attempts, and each one replaces file only when its decoded
                // location exists.
                IFile file = root.getFileForLocation(path);
                
                if(file != null && !file.exists()) {
                    //try to decode it
                    try {
            			// First attempt: one URL decode of the OS-form path, so "a%20b.gif"
            			// becomes "a b.gif".
            			String locationString =  path.toOSString();
            			locationString = URLDecoder.decode(locationString,"UTF-8");
            			
            			if (StringUtil.isNotEmpty(locationString))
            			{
                            Path locationPath = new Path(locationString);
                            if (locationPath != null)
                            {
                                IFile file2 = root.getFileForLocation(locationPath);
                                if(file2 != null) {
                                    if(file2.exists()) {
                                        file = file2;
                                    }
                                }
                            }
            			}
            			
            			//adding another decoding attempt
            			if(file != null && !file.exists()) {
            			    
            	            // Second attempt decodes the already decoded string once more, for
            	            // locations that were encoded twice. For "a%2520b.gif", the first pass
            	            // gives "a%20b.gif" and this pass gives "a b.gif".
            	            if (StringUtil.isNotEmpty(locationString))
                            {
            	                // double encoding
            	                String locationString2 = URLDecoder.decode(locationString,"UTF-8");
                                if (StringUtil.isNotEmpty(locationString2)) {
                                    Path locationPath = new Path(locationString2);
                                    if (locationPath != null)
                                    {
                                        IFile file2 = root.getFileForLocation(locationPath);
                                        if(file2 != null) {
                                            if(file2.exists()) {
                                                file = file2;
                                            }
                                        }
                                    }
                                }
            	            }           			    
            			}
            			
            			// Last attempt rebuilds the path with decodeXVEPath, which re-encodes
            			// every character of the file name before decoding it.
            			if(file != null && !file.exists()) {
        			        Path locationPath = decodeXVEPath(path);
        			        
                            if (locationPath != null)
                            {
                                IFile file3 = root.getFileForLocation(locationPath);
                                if(file3 != null) {
                                    if(file3.exists()) {
                                        file = file3;
                                    }
                                }
                                
                            }
            			    
            			}
            			
                    } catch (Exception e) {
                        // A decoding failure is printed, and the lookup continues with whatever
                        // file has been found so far.
                        e.printStackTrace();
                    }
                }

                if (file != null && file.exists())
                {
                    URI uri = file.getLocationURI();
                    // Only files whose location URI uses the jnsf scheme are served here. Other
                    // existing workspace files fall through to the URI and resolver steps.
                    if (uri != null && StringUtil.equals("jnsf", uri.getScheme()))
                    {
                        try
                        {
                            Image img = ImagesRegistry.getStaticImageFromRegistry(file);
                            if (img != null)
                            {
                                return new DesignerImageObject(img);
                            }
                            // When the registry has no image, the file's contents stream goes to
                            // ImageObjectImpl. A CoreException from getContents drops through to
                            // the later strategies.
                            return new ImageObjectImpl(file.getContents());
                        }
                        catch (CoreException ce)
                        {

                        }
                    }
                }
            }
        }

        // Check if it's a URI
        String uriRef = loc;
        // A backslash marks a Windows-style path, which is not a valid URI, so URI parsing is
        // skipped.
        if (StringUtil.isNotEmpty(loc) && loc.contains("\\"))
        {
            uriRef = null;
        }
       	URI uri = null;
        if( uriRef != null )
        {
        	try
        	{
        		uri = new URI(uriRef);
        		if( (uri.getScheme() == null) && ( uri.getHost() != null))
        		{
        			uri = new URI("http:"+uriRef);
        		}
            	// Only absolute URIs that are not file URIs become URL-backed images. File URIs
            	// and relative references go on to the resolver.
            	if( uri.isAbsolute() && !uri.getScheme().equals("file") )
            	{
            		boolean isInternalUri = uri.getScheme().equals("bundleentry");
            		// An external URI is used only when an updater is supplied. A bundleentry URI
            		// is always used, but with the updater dropped.
            		if( isInternalUri || imageUpdater != null)
            		{
            			if( isInternalUri )
            			{
            				// don't add any updater to internal resources
            				imageUpdater = null;
            			}
            			return new ImageObjectImpl(uri.toURL(),imageUpdater);
            		}
            	}
        	}
        	catch( URISyntaxException exc)
        	{}
        	catch( MalformedURLException exc)
        	{}
        }
        
        // The path is resolved again from the same arguments for the plain-file fallback.
        path = pathResolver.getPath(pathContext, loc, pathType, base);
        if (path == null)
        {
            return null;
        }
        
        // The resolved path is turned into an absolute file-system string for the final
        // ImageObjectImpl.
        String imageFilePath = path.toFile().getAbsolutePath();
        if (imageFilePath == null)
        {
            return null;
        }
        if ((imageFilePath.startsWith("//") || imageFilePath.startsWith("\\\\")) && loc.startsWith("//"))
        {   // The image URL is a partial like "//" and the image file resolution ends up with
        	// a UNC path, so the UNC image is not loaded
        	return null;
        }
        return new ImageObjectImpl(imageFilePath);
    }
    
    /**
     * Decodes the path once, then rebuilds it from the device and the directory segments joined
     * with "/". The file name is appended with every character written as "%" plus its hexadecimal
     * code, and the whole string is decoded. For the file name "ab", the appended part is
     * "%61%62", which decodes back to "ab". Returns null for null input, an empty decoded string,
     * or any exception.
     */
    private Path decodeXVEPath(IPath fileLocation) {
        if (fileLocation == null) {
            return null;
        }
        try {
			String locationString = null;
			locationString = URLDecoder.decode(fileLocation.toOSString(),"UTF-8");//$NON-NLS-1$
			Path locationPath = null;
            if (StringUtil.isNotEmpty(locationString))
            {
                locationPath = new Path(locationString);
            }
            else
            {
                return null;
            }
            if (locationPath == null) {
                return null;
            }
            // Correct the URL to the file by encoding the last segment
            // of the location.
            // We only want to encode the non-directory portion of the file
            // location.
            StringBuilder decodedHref = new StringBuilder();
            String device = locationPath.getDevice();
            if (StringUtil.isNotEmpty(device)) {
                decodedHref.append(device).append('/');
            }
            // Stops before the last segment, so only the file name is re-encoded.
            for (int i = 0; i < locationPath.segmentCount() - 1; i++) {
                decodedHref.append(locationPath.segment(i)).append('/');
            }
            String filename = locationPath.lastSegment();

            for (int j = 0; j < filename.length(); j++) {
                int charAt = filename.charAt(j);
                String binary = Integer.toString(charAt, 16);
                decodedHref.append("%" + binary);
                
            }
            String derivedLocationString = decodedHref.toString();
            if (StringUtil.isNotEmpty(derivedLocationString))
            {
            	// Decoding turns the percent-encoded name back into literal characters, so the
            	// returned path holds the file name in decoded form.
            	String decodeString =  URLDecoder.decode(derivedLocationString,"UTF-8");
                if (StringUtil.isNotEmpty(decodeString))
                {
                    locationPath = new Path(decodeString);
                }
                else
                {
                    return null;
                }
                return locationPath;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e) {
            return null;
        }
    }
}
