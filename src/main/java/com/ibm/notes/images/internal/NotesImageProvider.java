package com.ibm.notes.images.internal;

import com.ibm.notes.images.IImageProviderService;
import com.ibm.notes.images.ImageEntry;
import com.ibm.notes.images.ImageProviderException;
import com.ibm.notes.images.ImagesPlugin;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.threading.monitor.ThreadingViolationMonitor;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.Bundle;

/**
 * Retrieves icons and images from Notes.
 */
public class NotesImageProvider implements IImageProviderService {
	
	private static final String VIEW_ICON_PREFIX = "colicon1"; //$NON-NLS-1$
	
	//theme related
	public static final String JAVA_VIEW_ICON_FOLDER_NAME="com.ibm.notes.JavaViewIconFolderName"; //$NON-NLS-1$
	public static final String JAVA_VIEW_STDFRAMES_FOLDER_NAME="com.ibm.notes.StdFrameIconFolderName"; //$NON-NLS-1$
	public static final String TOOLBAR_ICON_FOLDER_NAME = "com.ibm.notes.ToolbarIconFolderName"; //$NON-NLS-1$
	public static final String NAVIGATOR_WITHOUT_ICONS ="com.ibm.notes.NavigatorWithoutIcons"; //$NON-NLS-1$
	
	
	/**
	 * Plug-in ID for the Images Plugin.
	 */
	private static final String PLUGIN_ID = "com.ibm.notes.images"; //$NON-NLS-1$

	/**
	 * <code>BUNDLE_NAME</code> field.
	 */
	private static final String BUNDLE_NAME = "com.ibm.notes.images.internal.internal"; //$NON-NLS-1$
	
	private static ResourceBundle RESOURCE_BUNDLE = null;
	

	private static Logger logger = Logger.getLogger(PLUGIN_ID);

	
    static final String DELIMITER        = ":"; //$NON-NLS-1$
    static final String DELIMITER_MULTI  = "/\\.:"; //$NON-NLS-1$
	static final String DELIMITER_COMMA  = ","; //$NON-NLS-1$

    //Image Key Prefixes
    static final String INDEX_PREFIX     = "index"+DELIMITER; //$NON-NLS-1$
    static final int    INDEX_PREFIX_LEN = INDEX_PREFIX.length();
    static final String NAME_PREFIX      = "name" +DELIMITER; //$NON-NLS-1$
    static final int     NAME_PREFIX_LEN = NAME_PREFIX.length();
    static final String DOC_PREFIX       = "docattach" +DELIMITER; //$NON-NLS-1$
    static final int     DOC_PREFIX_LEN  = DOC_PREFIX.length();
    static final String DOC_ITEM         = "OpenElement=" ; //$NON-NLS-1$
    static final int     DOC_ITEM_LEN     = DOC_ITEM.length();
	static final String     IMG_PREFIX      = "img"+DELIMITER; //$NON-NLS-1$
	static final int     IMG_PREFIX_LEN  = IMG_PREFIX.length();
	static final String     PNG_SUFFIX      = "png"; //$NON-NLS-1$
	
    static ImageRegistry _levelOneImages = null;// level one image cache
   
    // level one image cache for min toolbar icons
	static Hashtable	_toolbarImages	= new Hashtable();
    
	//theme related
	//the folder names are read from the current theme in initVarsForTheme()
	static String _viewImageFolderName = null;
	static String _stdframesImageFolderName = null;
	static String _toolbarImageFolderName = null;
	static boolean _withoutNavIcon = false;
	
    private boolean _isHighContrast = false;
    private boolean isInitHighContrast = false;
	
	static final String	ONE_UI_FOLDER	= "one_ui";	//$NON-NLS-1$
	static final String COMMON_IMAGE_PATH  = "icons/"; //$NON-NLS-1$
	static final String CATEGORY_FOLDER_DELIMITER = "/"; //$NON-NLS-1$
	static final String IMAGEFILE_DELIMITER  = "_"; //$NON-NLS-1$
	static final String FILE_EXTENSION  = ".png"; //$NON-NLS-1$
	static final String SPOUTLINE = "spoutline";
	static final String STDFRAMES = "stdframes";
	
    public NotesImageProvider() {
        super( );
        
        try{
            _levelOneImages = new ImageRegistry();
        }catch(Exception e){}
        
    }

    /**
     * @see com.ibm.notes.images.IImageProviderService#getImage(java.lang.String)
     */
    @Override
    public Image getImage(String imageKey) throws ImageProviderException {
        Image entry = null;
    
        if( imageKey == null || imageKey.length() <=0 )
            return null;
    
        synchronized (this) {
            if(_levelOneImages == null){
                try{
                    _levelOneImages = new ImageRegistry();
                }catch(Exception e){
                    _levelOneImages = new ImageRegistry();
                }
            }
        }
        
        // Level one lookup happens outside the lock; only creation of the registry itself is
        // guarded.
        entry = _levelOneImages.get(imageKey);
    
        if (entry != null)
            return entry; 
        else
            try {
                // The prefixes are checked in turn without else, so a key matching none leaves
                // entry null and nothing is cached.
                if (imageKey.startsWith(INDEX_PREFIX))
                    entry = getCommonImage(imageKey.substring(INDEX_PREFIX_LEN));
                    
                if (imageKey.startsWith(NAME_PREFIX))
                    entry = getResourceImage(imageKey.substring(NAME_PREFIX_LEN));
                    
                if (imageKey.startsWith(DOC_PREFIX))
                    entry = getDocumentImage(imageKey.substring(DOC_PREFIX_LEN));
                    
                if (imageKey.startsWith(IMG_PREFIX))
                    entry = getCombinedCommonImage(imageKey.substring(IMG_PREFIX_LEN));
                    
                if (entry != null) {// if entry is still null, nothing to store in the cache at this point.
                
					// Another thread may have stored the same key while this one was building the
					// image; the stored image wins so callers share a single instance and the
					// registry never sees a second put for the key.
					Image tmpImage = _levelOneImages.get(imageKey);
                
					if (tmpImage != null)
						entry = tmpImage;
                    else
                        _levelOneImages.put(imageKey, entry);
                }
                        
            } catch (IllegalArgumentException e) {
                // on catching IllegalArgumentException: ignore keys that have no valid icons
            } catch (ImageProviderException ipe) {
                throw ipe;
            } catch (Exception e) {
                throw new ImageProviderException(e);
            }
    
        return entry;
    }
    
 
    /**
     * Level two cache for common and combined images, keyed by the key with its prefix removed;
     * access that fills it is synchronized on the map itself.
     */
    static HashMap _levelTwoCommonImagesMap = new HashMap();
    
    private Image getCombinedCommonImage(String uniqueKey) throws Exception {
        Image image = null;

        if (uniqueKey != null && uniqueKey.length() > 0) {
        	
        	// The combined key is comma separated, each token being either an "index:" key or a
        	// URL ending in "png", e.g. "index:user:3,file:/x/a.png".
        	String[] tokens = splitString(uniqueKey, DELIMITER_COMMA);
        	
        	synchronized (_levelTwoCommonImagesMap) {
	            XMLResourceImageResponse response = new XMLResourceImageResponse();
	                	            
	            ImageData[] imageData = new ImageData[tokens.length];
	             	           	             
	            int[] tempIndexes = new int[tokens.length];
	            
	            for (int i = 0; i < tokens.length; i++){
	            	if (tokens[i] != null){
	            		if (tokens[i].startsWith(INDEX_PREFIX)){
	    	            	image = getCommonImage(tokens[i].substring(INDEX_PREFIX_LEN));
	    	            	
	    	            	//get the last one of the index between delimiter in uniqueKey
	    	            	int delimiterIndex = tokens[i].lastIndexOf(DELIMITER);
	    	            	// The last colon separates the cell number, so "index:user:3" yields
	    	            	// 3; the image fetched above is one cell, hence the 1x1 grid passed to
	    	            	// extractImage.
	    	            	if (delimiterIndex > -1)
	    	            		tempIndexes[i] = Integer.parseInt(tokens[i].substring(delimiterIndex+1));
	    	            	else
	    	            		tempIndexes[i] = -1; //no index given, the image is skipped in extractImage
	            		}
	            		else if(tokens[i].endsWith(PNG_SUFFIX)){	          
	    	            	URL iconUrl = new URL(tokens[i]);
	    	            		    	                

	    	                if (iconUrl != null) {
	    	                    InputStream is = iconUrl.openStream();
	    	                    image = new Image(null, is);
	    	                } 
	            	        
	            			tempIndexes[i] = 9999; //dummy index, which just causes us to copy the whole temp image in the extractImage method.
	            		}
	            		// A token that is neither an index key nor a PNG URL reuses the image of
	            		// the previous token, and a first such token leaves image null.
	            		imageData[i] = image.getImageData();
	            	}
	            }
	            // All tokens are laid side by side into one image with one cell per token.
	            image = extractImage(imageData, tempIndexes, 1, 1, false);
	
	                
	            response.setImage(image);	            
	            _levelTwoCommonImagesMap.put(uniqueKey, response);
	        }
        }
        
        
        return image;
    } 
    
    private String[] splitString(String uniqueKey, String delimiter){
    	String[] splitStrings = null;
    	if (uniqueKey != null && delimiter != null){
	        StringTokenizer tk = new StringTokenizer(uniqueKey, delimiter);
	        if (tk != null) {
	        	splitStrings = new String[tk.countTokens()];
	        	
	        	int i = 0;
	        	while (tk.hasMoreTokens()) {
	        		String token = tk.nextToken();
	        		splitStrings[i] = token;
	        		i++;
	        	}
	    	}
    	}
    	
    	return splitStrings;
    }
    
    /**
     * Theme folder names are read once per instance; in high contrast mode they stay null so the
     * bundled icons are used instead of theme ones.
     */
    private void initVarsForTheme(){
    	if (!isInitHighContrast){
    	    // getHighContrast must run on the UI thread, so a non-UI caller blocks in syncExec
    	    // until the display answers.
    	    if (Display.getCurrent() == null) { 	    
 	        	Display.getDefault().syncExec(new Runnable(){ 
 	        		@Override
 	        		public void run() {
 	        			_isHighContrast = Display.getDefault().getHighContrast();			
 	        		}
 	        	});
 	    
 	        } else {
 	        	_isHighContrast = Display.getDefault().getHighContrast();
 	        }    	    
	    		    		    
	   		if (!_isHighContrast){	    		
	   			ITheme currentTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();                
	                   			    		
	            	//if theme defines viewFolder for Java views icons use it or default with "colicon1" folder
	            	_viewImageFolderName = currentTheme.getString(JAVA_VIEW_ICON_FOLDER_NAME);
	                // A trailing slash is added so folder and file name can be concatenated
	                // directly.
	                if ((_viewImageFolderName != null) && (!_viewImageFolderName.endsWith(CATEGORY_FOLDER_DELIMITER))){
	                	_viewImageFolderName = _viewImageFolderName + CATEGORY_FOLDER_DELIMITER;
	                }
	                
	                //if theme defines stdFramesFolder for Java navFrames icons use it or default with "stdframes" folder
	            	_stdframesImageFolderName = currentTheme.getString(JAVA_VIEW_STDFRAMES_FOLDER_NAME);
	                if ((_stdframesImageFolderName != null) && (!_stdframesImageFolderName.endsWith(CATEGORY_FOLDER_DELIMITER))){
	                	_stdframesImageFolderName = _stdframesImageFolderName + CATEGORY_FOLDER_DELIMITER;
	                }
	                
	            	//if theme defines toolbarfolder for toolbar icons use it or default with "toolbar" folder
	            	_toolbarImageFolderName = currentTheme.getString(TOOLBAR_ICON_FOLDER_NAME);
	                if ((_toolbarImageFolderName != null) && (!_toolbarImageFolderName.endsWith(CATEGORY_FOLDER_DELIMITER))){
	                	_toolbarImageFolderName = _toolbarImageFolderName + CATEGORY_FOLDER_DELIMITER;
	                }
	                
	                //if NAVIGATOR_WITHOUT_ICONS is defined, the navigator icons are taken from the one_ui folder
	            	_withoutNavIcon = currentTheme.getBoolean(NAVIGATOR_WITHOUT_ICONS);
	                
		        } 
	   		isInitHighContrast = true;
    	}
    }
   
    /**
     * Get an image from which ever plugin supports the image
     * @param uniqueKey
     */
    private Image getCommonImage(String uniqueKey) throws Exception {
        // uniqueKey = iconName:[indexnm]
        //    eg. user:3
      	if (uniqueKey == null || uniqueKey.length() <= 0)
    		return null;

    	initVarsForTheme();
    	
       // Common keys have the form iconName:indexes, e.g. "user:3" or "user:1,4"; a key without a
       // colon makes substring throw.
       int	delimiterIndex = uniqueKey.indexOf(DELIMITER);
   		
       String iconName = uniqueKey.substring(0,delimiterIndex);
    	
    	if(iconName !=null && iconName.length()!= 0){  
    	
    		boolean commonImage = true;
    		// A comma means several indexes, so the result is assembled from the individual
    		// single-index images.
    		if (uniqueKey.contains(DELIMITER_COMMA)){
    			commonImage = false;
    		}
    		
	    	// The unsynchronized read is a fast path; the lookup is repeated inside the lock so
	    	// two threads do not both build the same entry.
	    	Object xmlResourceObj = _levelTwoCommonImagesMap.get(uniqueKey);
	
	        if (xmlResourceObj instanceof XMLResourceImageResponse) {
	        	XMLResourceImageResponse xmlResourceResponse = (XMLResourceImageResponse) xmlResourceObj;
    	        
	    	    return xmlResourceResponse.getImage();
	        }
	       
	        Image entry = null;
	        
	        synchronized (_levelTwoCommonImagesMap) {
	        	xmlResourceObj = _levelTwoCommonImagesMap.get(uniqueKey);
		        
	        	if (xmlResourceObj instanceof XMLResourceImageResponse) {
	        		XMLResourceImageResponse xmlResourceResponse = (XMLResourceImageResponse) xmlResourceObj;
	    		    
	        		return xmlResourceResponse.getImage();
	    	    }
		        // not found in the cache, go to the database for the image(s)
		        
		        XMLResourceImageResponse response = null;
		        
		        if (commonImage == false) {
		        	//Step1 : extract indexes from uniqueKey after stripping out the iconName contained
		        	// in uniqueKey 
		        	int[] indexes = getIntArrayFromString(uniqueKey.substring(delimiterIndex + 1));
		        
			    	if (indexes == null || indexes.length == 0) return null;
			    	
			    	//Step2 : extract images corresponding to each index, get the corresponding 
			    	//imageData and combine them to get the entry image from createImageFromArray
			    	//call that has been arrived as an input to the above set of calls
			    	response = new XMLResourceImageResponse();
			    	 
			    	ImageData[] imageData = new ImageData[indexes.length];		
			    	
			    	for (int i =0; i < indexes.length; i++){
			    		// retrieve each image individually
			    		Image commonImages = getCommonImage(iconName + DELIMITER + indexes[i]);
						
						imageData[i] = commonImages.getImageData();
			    	}
			      
			        // Each piece is a single image, so the indexes address cells in a 1x1 grid and
			        // only values below one are kept; others leave blank columns.
			        entry = extractImage(imageData, indexes, 1, 1, false);
		        }
		        else{
		        	response = new XMLResourceImageResponse();

		        	
		        	//if it is navigator image path has to pick from the theme specific folder. 
		        	String partFilePath = null;
		        	// Theme folders apply only to the view column icon set and the stdframes set;
		        	// if the theme file cannot be loaded, the bundled icon below is used.
		        	if ((_viewImageFolderName != null) && VIEW_ICON_PREFIX.equalsIgnoreCase(iconName) ){
		        		entry = this.getThemeImage(_viewImageFolderName + iconName + IMAGEFILE_DELIMITER 
		        				+ uniqueKey.substring(delimiterIndex + 1) + FILE_EXTENSION);
		        	}
		        	else if ((_stdframesImageFolderName != null) && STDFRAMES.equals(iconName) ){
		        		entry = this.getThemeImage(_stdframesImageFolderName + iconName + IMAGEFILE_DELIMITER 
		        				+ uniqueKey.substring(delimiterIndex + 1) + FILE_EXTENSION);
		        	}
		        	
		        	if (entry == null){
			        	if (_withoutNavIcon && iconName.equals(SPOUTLINE)){
			        		//navigator without icons: take the navigator icons from the one_ui folder
							partFilePath = iconName + CATEGORY_FOLDER_DELIMITER +
							ONE_UI_FOLDER + CATEGORY_FOLDER_DELIMITER +
							iconName + IMAGEFILE_DELIMITER + 
							uniqueKey.substring(delimiterIndex + 1) + FILE_EXTENSION;
			        	}
			        	else {
			        		// Bundled icons live at icons/iconName/iconName_index.png, e.g.
			        		// "user:3" maps to icons/user/user_3.png.
			        		partFilePath = iconName + CATEGORY_FOLDER_DELIMITER +
							iconName + IMAGEFILE_DELIMITER + 
							uniqueKey.substring(delimiterIndex + 1) + FILE_EXTENSION;
			        	}
		        	
						Bundle bundle = ImagesPlugin.getDefault().getBundle();
						String fileName = null;
						if(partFilePath != null && partFilePath.length()>0){
							URL base = bundle.getEntry("/");
							java.net.URL url = new java.net.URL(base, COMMON_IMAGE_PATH + partFilePath);
							try {
								URL fileURL = FileLocator.resolve(url);
								fileName = fileURL.getFile();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
							// If the URL cannot be resolved, fileName stays null and the Image
							// constructor receives null.
							entry = new Image(null, fileName);
						}else{
							return null;
						}
		        	}
		        }
	        
		        response.setImage(entry);                
		        
		         // store this resource (including all its images) in the cache
		        _levelTwoCommonImagesMap.put(uniqueKey, response);
	        }
	        
	        return entry;
    	}
    	else{
    		return null;
    	}
    } 
 

  /*
    * Given a comma separated string containing numbers, returns an int array 
    * 
    */
    static int[] getIntArrayFromString(String indexesString) throws NumberFormatException {
    	
    	// Tokens must be integers, otherwise NumberFormatException reaches the caller; empty input
    	// gives null rather than an empty array.
    	int[] returnIndexes = null;
    	
        if (indexesString == null || indexesString.length() <= 0) return null;    	
    	 
        StringTokenizer tk = new StringTokenizer(indexesString,",");
    	      
        returnIndexes = new int[tk.countTokens()];
        
        int i =0;
        while (tk.hasMoreTokens()) {
        	String token = tk.nextToken();
            returnIndexes[i] = Integer.parseInt(token);
        	i++;
        }
    	   	
     	return returnIndexes;
    }

    /**
     * Level two cache of name images: resource name maps to a map from image name to the response
     * fetched from Notes.
     */
    static HashMap _levelTwoResourceImagesMap = new HashMap();
    
    /**
     * Get an application image
     * 
     * @param uniqueKey
     */
    private Image getResourceImage(String uniqueKey) 
    			throws IOException, ImageProviderException {
        ImageData[] imageData     = new ImageData[1] ;
 		boolean twistieImage = false;
		boolean openImage = false;
		boolean closeImage = false;
 		String realKey = null;
 		
        if (uniqueKey == null) 
        	return null;
 
        // cache the open/close images under the same key
        if (uniqueKey.endsWith(":OPEN")) {
            openImage = true;
            realKey = uniqueKey.substring(0, uniqueKey.indexOf(":OPEN"));
            uniqueKey = uniqueKey.substring(0, uniqueKey.lastIndexOf(':'));
        }
        if (uniqueKey.endsWith(":CLOSE")) {
        	closeImage = true;
        	realKey = uniqueKey.substring(0, uniqueKey.indexOf(":CLOSE"));
            uniqueKey = uniqueKey.substring(0, uniqueKey.lastIndexOf(':'));
        }  
        
        
        
        // A twistie suffix is checked after OPEN and CLOSE, so a key like "x:y:OPENTWISTIE" is
        // handled here and not above.
        if (uniqueKey.endsWith(":OPENTWISTIE")) {
            openImage = true;
            twistieImage = true;
            realKey = uniqueKey.substring(0, uniqueKey.indexOf(":OPENTWISTIE"));
            uniqueKey = uniqueKey.substring(0, uniqueKey.lastIndexOf(':'));
        }
        else if (uniqueKey.endsWith(":CLOSETWISTIE")) {
        	twistieImage = true;
           	realKey = uniqueKey.substring(0, uniqueKey.indexOf(":CLOSETWISTIE"));
            uniqueKey = uniqueKey.substring(0, uniqueKey.lastIndexOf(':'));
        }
        
		if (realKey == null)
			realKey = uniqueKey;

   
        // compute level one cache key
        String l1Key = NAME_PREFIX + realKey;
   
        // The remaining key must be resourceName:imageName; without a colon substring throws.
        int delimiterIndex = uniqueKey.indexOf(DELIMITER);
   
        String resourceName = uniqueKey.substring(0,delimiterIndex);
   
        if (resourceName.length() == 0) return null;
       
        // check the  level two cache
		Image		entry		= null;		
        String imageName;
        
        // Resource maps are created under the lock with a recheck so concurrent callers end up
        // with a single map per resource.
        Object l2Leg = _levelTwoResourceImagesMap.get(resourceName);        
        
        if (l2Leg == null) {
        	synchronized(_levelTwoResourceImagesMap) {
            	l2Leg = _levelTwoResourceImagesMap.get(resourceName);
            	
		         
    	         if(!(l2Leg instanceof HashMap)) {
    	             l2Leg = new HashMap();
    	             // level two cache item for this mail file does not exist, create
    	             _levelTwoResourceImagesMap.put(resourceName, (HashMap)l2Leg);
    	         }
         
     	        
            }
        }        
       
        XMLResourceImageResponse response = null;
 
        if (l2Leg instanceof HashMap){
            imageName = uniqueKey.substring(delimiterIndex + 1);
	        	
            //No need to synch this- using hashmap in same style as _levelTwoResourceImages structure- various threads 
            // can write to cache twice, but we still won't have to get the entry twice-synch block shouldn't be necessary here
            Object entryORspreadsheet = ((HashMap)l2Leg).get(imageName);
            
            if (entryORspreadsheet instanceof XMLResourceImageResponse) {
            	response = (XMLResourceImageResponse) entryORspreadsheet;
            	// Multi-image strips are kept as ImageData and sliced on each call; single images
            	// are returned directly.
            	if (response.getImagesWide() != 1 || response.getImagesHigh() != 1)
            		imageData[0] = response.getImageData();
            	else {
            		return response.getImage();
            	}
            	
    	    } // reget the image
    	    else {
            	// Request type 1 asks Notes for a named resource image; a null response also
            	// covers a missing dispatcher.
            	response = getResourceImageFromNotes(new XMLResourceImageRequest(resourceName, imageName, XMLResourceImageRequest.TYPE_DB) ); 
            		       
            	if (response == null)
                	return null;

				Image im = null;
				
				if (response.getImagesWide() == 1 && response.getImagesHigh() == 1){
					im = response.getImage();
	            } else {
	            	imageData[0] = response.getImageData();
	            }

		        if (imageData[0] == null && im == null){
		            return null;
		        }
		        
	            ((HashMap)l2Leg).put(imageName,response);
    	    }
        }
		
		// Twistie strips use cell 1 for the open state and cell 0 for the closed one, both cached
		// under their own suffixed keys.
		if (twistieImage) {
			Image openStateImage = extractImage(imageData, new int[]{ 1 }, response.getImagesWide(), response.getImagesHigh(), false) ;// original, open images
			Image closedStateImage = extractImage(imageData, new int[]{ 0 }, response.getImagesWide(), response.getImagesHigh(), false) ;// closed, twistie image
			if (openStateImage != null && _levelOneImages.get(l1Key + ":OPENTWISTIE") == null)
				try{ 
					_levelOneImages.put(l1Key + ":OPENTWISTIE", openStateImage); }
				catch(IllegalArgumentException e) {
					// ignore keys that are already in use
				}
			if (closedStateImage != null && _levelOneImages.get(l1Key + ":CLOSETWISTIE") == null)
				try{
					_levelOneImages.put(l1Key + ":CLOSETWISTIE", closedStateImage); }
				catch(IllegalArgumentException e) {
					//same as above.
				}

			if(openImage)
				return openStateImage;
			return closedStateImage;
		}
	        	
				
		// The strip width decides the layout: 2 is closed/open, 3 and 6 are normal/closed/open,
		// and 8 uses cell 0 closed and the offset cell 4 open; other widths give null.
		switch (response.getImagesWide()) {
				case 1 :
                    //The Single image case does not get translated by their stylesheet
                    //so the GIF images work just fine and do not need to get
                    //into the array stuff that happens below.
                    if (response.getImage() != null) {
                        entry = response.getImage();
                        if (entry != null && _levelOneImages != null && null==_levelOneImages.get(l1Key))
                            _levelOneImages.put(l1Key, entry);				            		
                    }
                    return entry;
                    
	            case 2 :
	            	
	            	Image openStateImage = extractImage(imageData, new int[]{ 1 }, response.getImagesWide(), response.getImagesHigh(), false) ;// original, open images
				    Image closedStateImage = extractImage(imageData, new int[]{ 0 }, response.getImagesWide(), response.getImagesHigh(), false) ;// closed images
				    
				    if (openStateImage != null && _levelOneImages.get(l1Key + ":OPEN") == null)
				    	_levelOneImages.put(l1Key + ":OPEN", openStateImage);

					
					// The plain key is also bound to the closed image so later unsuffixed lookups
					// find it.
					if (closedStateImage != null && _levelOneImages.get(l1Key + ":CLOSE") == null) {
							_levelOneImages.put(l1Key + ":CLOSE", closedStateImage);
						 	_levelOneImages.put(l1Key, closedStateImage);
					}
				    		        	            		
					if(openImage)
						return openStateImage;
					
					// default should be twistie closed if no icon
					return closedStateImage;
				
				case 3 :
                case 6 :
                    Image im_ = extractImage(imageData,new int[]{0}, response.getImagesWide(), response.getImagesHigh(), false) ;
                    
                    Image im1_ = extractImage(imageData,new int[]{2}, response.getImagesWide(), response.getImagesHigh(), false) ;// original, open images
                     
                    Image im2_ = extractImage(imageData,new int[]{1}, response.getImagesWide(), response.getImagesHigh(), false) ;// closed images
                    
                    if (im1_ != null && _levelOneImages.get(l1Key + ":OPEN") == null)
                    	_levelOneImages.put(l1Key + ":OPEN", im1_);
                    
                    if (im2_ != null && _levelOneImages.get(l1Key + ":CLOSE") == null)
                       	_levelOneImages.put(l1Key + ":CLOSE", im2_);

                    if (im_ != null && _levelOneImages.get(l1Key) == null)
                    	_levelOneImages.put(l1Key, im_);
  					if(openImage) 
						return im1_;
					else if(closeImage) 
						return im2_;

					// default is the closed non-twistie image
					return im_;

                case 8:
                	
                    //Image
                	Image im2x = extractImage(imageData, new int[]{4}, response.getImagesWide(), response.getImagesHigh(), true);
                		                 	
                    Image im1x = extractImage(imageData, new int[]{0}, response.getImagesWide(), response.getImagesHigh(), false);

                    if (im2x != null && _levelOneImages.get(l1Key + ":OPEN") == null)
                    	_levelOneImages.put(l1Key + ":OPEN", im2x);
                    
                    if (im1x != null && _levelOneImages.get(l1Key + ":CLOSE") == null) {
                    	_levelOneImages.put(l1Key + ":CLOSE", im1x);
                   	try{
	    				//hack to handle the two gif images
	    				if(l1Key.contains("animatedFolders.gif"))
	    					_levelOneImages.put(l1Key,getCommonImage("spoutline:0"));
	    				else if (l1Key.contains("animatedViews.gif"))
	    					_levelOneImages.put(l1Key,getCommonImage("spoutline:1"));
	    			
                 	        }catch(Exception e){
                 	        	
                 	        }
                    }
                    
    			    if(openImage)
    			    	return im2x;
    				// default should be closed if no icon
    				return im1x;
                                
                default:
	                return null;                
		}//switch  
 
     }//getResourceImage()

	/**
	 * Get a doclink image from the IPC control, decompose it into multiple images if necessary,
	 * and return an SWT image version of it
	 * 
	 * @param uniqueKey
	 */
    private Image getDocumentImage(String uniqueKey) throws IOException, ImageProviderException {
        ImageData[] imageData     ;
        String resourceName = null;
        String imageName    = null;
        
        if (uniqueKey == null) 
        	return null;
 
        // Doc keys have the form resource?query; the image name is the OpenElement value up to the
        // next '&', or the whole query if absent.
        int i = uniqueKey.indexOf("?");
        resourceName = uniqueKey.substring(0, i);
        imageName = uniqueKey.substring(i+1);
        i = imageName.indexOf(DOC_ITEM);
        if (i >= 0) {
        	imageName = imageName.substring(i + DOC_ITEM_LEN);
        	i = imageName.indexOf("&") ;
        	if (i > 0) imageName = imageName.substring(0, i);
        }
       
        // Request type 2 asks for a doclink image; only cell 0 of a multi-image response is
        // returned and nothing here is cached.
        XMLResourceImageResponse  response    = getResourceImageFromNotes(new XMLResourceImageRequest(resourceName, imageName, XMLResourceImageRequest.TYPE_DOC) );
        
        imageData = new ImageData[1] ;
 
        if (response == null)
            return null;

        Image im = null;
		
		if (response.getImagesWide() == 1 && response.getImagesHigh() == 1){
			im = response.getImage();
        } else {
        	imageData[0] = response.getImageData();
        }

        if (imageData[0] == null && im == null){
            return null;
        }
        
		if (response.getImagesWide() == 1 && response.getImagesHigh() == 1){
			return im; // must be the only picture			
		}
   
		// extract the image to return
        Image entry = extractImage(imageData, new int[]{0}, response.getImagesWide(), response.getImagesHigh(), false);
        
        return entry ;
    }//getDocumentImage()

    /**
     * Get the image/resource from Notes
     * 
     * @param request
     */
	private XMLResourceImageResponse getResourceImageFromNotes(XMLResourceImageRequest request) throws IOException, ImageProviderException
	{ 
		IDispatcherService dispatcher = ImagesPlugin.getDefault().getDispatcherService();
		if(dispatcher==null)
		    return null;
		//make sure that the caller is on the right ui thread
		ThreadingViolationMonitor.getInstance().checkUIThreadAccess(true);
	    String request_xml = request.toXML();
	    
	    // sendMessage fills the reply slots; only reply[0] is parsed.
	    byte reply[][] = new byte[2][];
	    
	    int err = dispatcher.sendMessage(request_xml, reply);
	    
	    if( err != 0 ){
	    	return null;
	    }
	
	    ByteArrayInputStream binputStream = new ByteArrayInputStream(reply[0]);
		
	    ResourceImageReader reader = new ResourceImageReader(binputStream);
	    
	    reader.Parse();

	    if (reader.getError() != 0)
        	throw new ImageProviderException( reader.getStatusMessage() );
	      
	    Object obj = reader.getResultObject();

	    XMLResourceImageResponse resourceResponseObject = (XMLResourceImageResponse) obj;

    	// When Notes wrote the image to a temporary file, it is loaded into the response and the
    	// file deleted, so the data must be read before delete.
    	File tempFile = request.getTempFile();

        if(tempFile != null) {
			if (resourceResponseObject.getImagesWide() == 1 && resourceResponseObject.getImagesHigh() == 1) {
				Image  im = new Image(Display.getCurrent(), tempFile.getAbsolutePath() );
			    resourceResponseObject.setImage(im);
			 
    	    } else {
    	        resourceResponseObject.setImageData( new ImageData( tempFile.getAbsolutePath() ) );
    	    }
    	    
    	    tempFile.delete();
	    }
	         
        return resourceResponseObject;
    }
    
    /**
     * Given a set of image data entries, extract the requested image graphic and return as an Image object.
     * 
     * @param imageData The image data entries
     * @param index The index of the image
     * @param imagesX Number of images in the X direction
     * @param imagesY Number of images in the Y direction
     * @param useOffset Indicate whether to shift the source column by a quarter image
     * 		  (only applied when there are 8 images in the X direction).
     * @return an Image object pointing to the requested graphic
     */
    private Image extractImage(ImageData[] imageData, int[] index, int imagesX, int imagesY, boolean useOffset) {
        Image image = null;
        
        if ((imageData == null || imageData.length <= 0) || (index == null || index.length <= 0) || (imagesX <= 0) || (imagesY <= 0))
        	return null;
        
        // Cell size is the strip size divided by the grid, e.g. a 128x16 strip with imagesX 8 and
        // imagesY 1 gives 16x16 cells; a strip narrower than the grid yields zero and returns
        // null.
        int perX = imageData[0].width/imagesX;
        int perY = imageData[0].height/imagesY;
       
        if (perX <= 0 || perY <= 0)
        	return null;

        
        // The output places one cell per requested index side by side, so three indexes of 16x16
        // cells give a 48x16 image using the depth and palette of the first entry.
        ImageData newImage = new ImageData(perX * index.length,perY, imageData[0].depth,imageData[0].palette);
        
        //need this array for PixelArray manipulation 
        int[] cellData = new int[perX];//for image data
        
        int temp;
        //start throw the images
        boolean indexBad = true;
        
        for (int i = 0; i < index.length; i++) {
            double indexX;
    
            // 9999 is the dummy index set for URL-loaded PNGs; it must pass the negative check,
            // and because those images are 1x1 the range check below is skipped and the whole
            // image is copied.
            if ((index[i] != 9999) && (index[i] < 0))
            	continue; //we have an invalid index, just skip
    		else if (imagesX > 1 || imagesY > 1) {
                //Check safe image number
                if (imagesX * imagesY <= index[i]) 
                	continue; //we have an invalid index, just skip
    	    }
            
            indexBad = false;
            
            if ((useOffset) && (imagesX == 8)) {
            	// With useOffset and eight columns the source x is shifted by a quarter cell, e.g.
            	// perX 16 and index 4 gives 16 * 4.25 = 68 instead of 64; getResourceImage uses
            	// this only for index 4 of an eight-wide strip.
            	indexX = perX * ((index[i] + 0.25) % imagesX);
            } else { 
            	if (imagesX == 1 && imagesY == 1 )
            		indexX = 0; //we make use of 9999 dummy index, which just causes us to copy the whole temp image. 
            	else
            		indexX = perX * (index[i] % imagesX);
            }
            
            
    		if (imagesX == 1 && imagesY == 1 )
    			temp = 0; //we make use of 9999 dummy index, which just causes us to copy the whole temp image. 
    		else
    			 temp = perY * (index[i] / imagesX);
    		
            int indexY = temp;
       
            //Copy PixelArray
            /*
             * First copy from the original image
             */           
    
            //cellData ==> temp int[] -> held the image scan line
            for (int j = 0; j < perY; j++) {
                // Index i reads from imageData[i], so imageData must hold at least as many entries
                // as index; single-strip callers pass one index with one ImageData.
                imageData[i].getPixels((int) indexX, (j + indexY), perX, cellData, 0);
                newImage.setPixels(i * perX, j, perX, cellData, 0);
            }
    
         	//Copy the alphaArray
			if (imageData[i].alphaData != null){
				for (int j = 0; j < perY; j++){
                    for (int k = 0; k < (perX); k++) {
                        int tempValue = -1;
						newImage.setAlpha(i * perX + k, j, imageData[i].getAlpha((int) indexX+k, j + indexY));
                    }
				}
            }
            
 		}//For Each Index  		
		
		//set the transparentPixel value from the 0th index of imageData.
		newImage.transparentPixel = imageData[0].transparentPixel;
		// Transparency and global alpha come only from the first entry even when several images
		// are combined.
		newImage.alpha = imageData[0].alpha;
		
		//if indexBad no valid image index was given
		if (indexBad)
			return null;

        image = new Image(null, newImage);
        
        return image;
    }
    

    /**
     * Get a resource string
     * 
     * @param   key  the resource key
     * @return  String
     */
    private String getResourceString( String key ) {
        try {
           if (RESOURCE_BUNDLE == null) {
              RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME );
           }  
 	       return RESOURCE_BUNDLE.getString( key );
        } catch( MissingResourceException e ) {
            char c = '!';
            // A missing key comes back as "!key!"; callers detect absence by the '!' character.
            return c + key + c;
        }
    }


	@Override
	public boolean isValidKey(String key) {
		// Key must be non-null.
		if (key.startsWith(INDEX_PREFIX))
			return true;
		else if (key.startsWith(NAME_PREFIX))
			return true;
		else if (key.startsWith(DOC_PREFIX))
			return true;
		else if (key.startsWith(IMG_PREFIX))
			return true;
		else
			return false;
	}

	
	private static List _columnImageNames = null;
		
	/**
	 * getAltText:
	 * @param- String uniqueKey
	 * 	the image key
	 * 	
	 * @return - String altText
	 * 		the text to be displayed as alt-text on rollover the color icon column
	 * 		this is allowed to return null but not ""
	 **/
	@Override
	public String getAltText(String uniqueKey) throws ImageProviderException {
		// Name keys use the text after the last colon as alt text; index keys give text only for
		// the view column icon set.
		String altText = null;
		if (uniqueKey.startsWith(NAME_PREFIX)) {
			// extract the key
			int i = uniqueKey.lastIndexOf(":");
			if (i!=-1)
				altText = uniqueKey.substring(i+1);
			return altText;
			
		} else if (uniqueKey.startsWith(IMG_PREFIX)) {
			return getCombinedAltText(uniqueKey.substring(IMG_PREFIX_LEN));
		} else if (!uniqueKey.startsWith(INDEX_PREFIX)) {
			return altText; 
		}
			
		String key = uniqueKey.substring(INDEX_PREFIX_LEN);  
		
		if (key == null || key.length() <= 0)
			return altText;

        int	delimiterIndex = key.indexOf(DELIMITER);
		
        String iconName = key.substring(0,delimiterIndex);

		if (iconName == null || iconName.length() == 0)
			return altText;

		//only deal with view column icons
    	if (!VIEW_ICON_PREFIX.equals(iconName)) //$NON-NLS-1$
    		return altText;
    	
    	int[] indexes = getIntArrayFromString(key.substring(delimiterIndex + 1));

    	if (indexes == null || indexes.length == 0) return altText;
    	
    	// Column names are fetched once (request type 3) and shared; an empty list is stored when
    	// Notes returns none so no further requests are sent.
    	if (_columnImageNames == null) {
    		try {
    			//get the image names (alt text) from xml
    			XMLResourceImageResponse response = getResourceImageFromNotes(new XMLResourceImageRequest(iconName, 
    						null, XMLResourceImageRequest.TYPE_IMAGE_NAMES) ); 
    		
    			if (response != null)
    				_columnImageNames = response.getImageNames();
    			
    			if (_columnImageNames == null)
    				_columnImageNames = new ArrayList();
    			
    		} catch (IOException ioe) {
    			if (logger.isLoggable(Level.WARNING))
    				logger.logp(Level.WARNING, NotesImageProvider.class.getName(), "getAltText", //$NON-NLS-1$
	    						getResourceString("warn.getImage.exception"), ioe); //$NON-NLS-1$
    		}
    	}
    	
    	StringBuffer str = new StringBuffer();
    	int imgIndex;
    	
    	//here all the images are expected to be ONLY view column icons
    	for (int i = 0; i < indexes.length; i++) {
    		imgIndex = indexes[i];
			
    		// Indexes beyond the name list are skipped, so the result may be null rather than "".
    		if (imgIndex < _columnImageNames.size()) {
    			
    			if (str.length() > 0)
    				str.append(", "); //$NON-NLS-1$
    			
    			str.append((String)_columnImageNames.get(imgIndex));
    		}
    	}
		
    	if (str.length() > 0) 
    		altText = str.toString(); 
		
		return altText;
	}


	/**
	 * getCombinedAltText
	 * @param combinedKey: consists of keys joined by ","
	 * Key1,Key2,Key3. Key:{indexIcons, images etc}
	 * and Key1specifies key1 and Key2 specifies key2 etc.
	 * Convention from getCombinedCommonImage
	 * 
	 * OR Key1 or Key2 or Key3 specify path of an image
	 * @return String
	 * @throws ImageProviderException
	 */
	public String getCombinedAltText(String combinedKey) throws ImageProviderException {
		if (combinedKey == null)
			return null;
		
		StringBuffer buf = new StringBuffer();
		
		String[] keys = splitString(combinedKey, DELIMITER_COMMA);
		String altString;
		String t;
		String[] tempArray;
		for (int i = 0; i < keys.length; i++){
			altString = null;
			t = keys[i];
			if (t != null){
				if (t.startsWith(INDEX_PREFIX)) {
					altString = getAltText(t);
            	} else if(t.endsWith(PNG_SUFFIX)) {	
            		//extract the last part of the path and then from that the Keyword name
            		tempArray = splitString(t, DELIMITER_MULTI);
            		// The keyword is the second-last segment of a PNG path, e.g. ".../flag.png"
            		// split on '/', '\', '.' and ':' gives "flag".
            		if (tempArray != null && tempArray.length > 1)
            			altString = tempArray[tempArray.length-2];
				}
			}
			
			if (altString != null) {
				if (buf.length() > 0)
					buf.append(", ");//$NON-NLS-1$
				
				buf.append(altString);
			}
		}
		
		// Returns "" when no key produces text.
		return buf.toString();
	}
	
	static final String TOOLBAR_ICON_PREFIX = "tb:";	//$NON-NLS-1$
	// used when looking at common toolbar icons
	static final String TOOLBAR_ICON_PATH 		   = "icons/toolbar/tb_16_";	//$NON-NLS-1$
    static final String TOOLBAR_ICON_NAME_PREFIX   = "tb_16_";	//$NON-NLS-1$
    static final int    TOOLBAR_ICON_SIZE          = 32;

    static final String NORMAL_IMAGE_DELIMITER     = "_n";			//$NON-NLS-1$
    static final String DISABLED_IMAGE_DELIMITER   = "_d";			//$NON-NLS-1$

    static final String NL_ICONS = "NLIcons_"; //$NON-NLS-1$
    static List<String> _NLIcons = null;
		
    /**
     * Return the ImageEntry corresponding to the given imageKey.
     * 
     * @param commandId the command id the entry is cached under
     * 
     * @param imageKey the image key
     * @return the ImageEntry, or null
     */
    @Override
    public ImageEntry getImageEntry(String commandId, String imageKey) {
    	ImageEntry entry = null;
    	
    	// A command id without a key is a pure cache lookup and never loads anything.
    	if (commandId != null && imageKey == null) {
			// check if we have this command in our cache
			synchronized( _toolbarImages ) {
				entry = (ImageEntry) _toolbarImages.get(commandId);
			}
			return entry;
		}

    	initVarsForTheme();
    	
    	if (imageKey != null) {
	        // image retrieval from toolbar common image directory, 
	        // and from the application itself
	        
	        if(imageKey.startsWith(TOOLBAR_ICON_PREFIX)) {
		        // image key to a common toolbar image
		        // tb:[iconTextStringForDWTmacro]
	
		        String 			iconPathSuffix	= imageKey.substring(imageKey.indexOf(DELIMITER)+1);
				String iconName = IconLookup.getIconName(iconPathSuffix);
				iconName = iconName.toLowerCase(Locale.ENGLISH);
		        
				ImageDescriptor 		bigIconImage		= null;
				ImageDescriptor 		disabledIconImage	= null;
				boolean importSBTTImages = false;

				// The first two letters of the platform locale choose the language list; the list
				// is read once, so a later locale change is not picked up.
				String language = Platform.getNL().substring(0, 2);
				if (_NLIcons == null){
					_NLIcons = new ArrayList();
					String strTemp = getResourceString(NL_ICONS + language);
					// The "!" check detects the missing-key marker from getResourceString.
					if (!strTemp.contains("!")){
						StringTokenizer tk = new StringTokenizer(strTemp,",");
						while (tk.hasMoreTokens()) {
							String token = tk.nextToken();
							_NLIcons.add(token.trim());
						}
					}
				}
				// Localized icons append "_language" to the file name, e.g. tb_16_bold_n_de.png;
				// theme files are tried before bundled ones.
				if (!_NLIcons.isEmpty() && _NLIcons.contains(iconName)) {
					importSBTTImages = true;
					if (_toolbarImageFolderName != null){
						bigIconImage = getThemeImageDescriptor(_toolbarImageFolderName + TOOLBAR_ICON_NAME_PREFIX + iconName + NORMAL_IMAGE_DELIMITER + "_" + language + FILE_EXTENSION);
					}
					if (bigIconImage == null) {
						bigIconImage = ImagesPlugin.getImageDescriptor(TOOLBAR_ICON_PATH + iconName 
							+ NORMAL_IMAGE_DELIMITER + "_" + language + FILE_EXTENSION);
					}
				} else {
					if (_toolbarImageFolderName != null){
						bigIconImage = getThemeImageDescriptor(_toolbarImageFolderName + TOOLBAR_ICON_NAME_PREFIX + iconName + NORMAL_IMAGE_DELIMITER + FILE_EXTENSION);
					}
					if (bigIconImage == null) {
						bigIconImage = ImagesPlugin.getImageDescriptor(TOOLBAR_ICON_PATH + iconName 
							+ NORMAL_IMAGE_DELIMITER + FILE_EXTENSION);
					}
				}
				        
				// No entry is built when the normal icon is missing.
				if (bigIconImage != null) {
					if (!importSBTTImages) {
						if (_toolbarImageFolderName != null){
							disabledIconImage = getThemeImageDescriptor(_toolbarImageFolderName + TOOLBAR_ICON_NAME_PREFIX + iconName + DISABLED_IMAGE_DELIMITER + FILE_EXTENSION);
						}
						if (disabledIconImage == null) {
							disabledIconImage = ImagesPlugin.getImageDescriptor(TOOLBAR_ICON_PATH + iconName 
								+ DISABLED_IMAGE_DELIMITER + FILE_EXTENSION);
						}
					}
					else {
						if (_toolbarImageFolderName != null){
							disabledIconImage = getThemeImageDescriptor(_toolbarImageFolderName + TOOLBAR_ICON_NAME_PREFIX + iconName + DISABLED_IMAGE_DELIMITER + "_" + language + FILE_EXTENSION);
						}
						if (disabledIconImage == null) {
							disabledIconImage = ImagesPlugin.getImageDescriptor(TOOLBAR_ICON_PATH + iconName 
									+ DISABLED_IMAGE_DELIMITER + "_" + language + FILE_EXTENSION);
						}
					}
		        	disabledIconImage = SActionContributionItem.scale(disabledIconImage, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
					
			        entry = new ImageEntry();
					entry.setDisabledImageDescriptor(disabledIconImage);
	        		entry.setImageDescriptor(SActionContributionItem.scale(bigIconImage, SActionContributionItem.iconSize, SActionContributionItem.iconSize));
				}
	        }
	        else if (imageKey.startsWith(NAME_PREFIX) ) {
	        	try {
	        		Image image = null;
	        		try {
	        			image = getResourceImage(imageKey.substring(NAME_PREFIX_LEN));
	        		} catch (ImageProviderException e) {
	        			// go on without an image
	        		}

	        		entry = new ImageEntry();
	        		entry.setImage(image);
		        	ImageDescriptor id = ImageDescriptor.createFromImage(image);
		        	ImageData data = id.getImageData();
		        	// Images larger than 32 pixels are scaled to 32 on the longer side keeping the
		        	// ratio, e.g. 64x48 becomes 32x24.
		        	if (data.height > 32 || data.width > 32) {		        		
		        		float ratio = (float)data.height/(float)data.width; 
		        		float scale = 32f;
		        		int width = 0;
		        		int height = 0;
		        		if (data.height > data.width) {
		        			height = 32;
	        				width = (int) (scale / ratio);
		        		} else {
		        			width = 32;
		        			height = (int) (scale * ratio);
		        		}
		        		id = ImageDescriptor.createFromImageData(data.scaledTo(width,height));
		        	}
		        	entry.setImageDescriptor(id);
	        	}
	        	catch (IOException ioe) {
			        if (logger.isLoggable(Level.FINE))
			        	logger.log(Level.FINE, "Got IOException in retrieving image entry for key: " + imageKey, ioe); //$NON-NLS-1$
	        	}
	        }
	        else {
				// unknown key type - use the no_icon.gif image
	        	ImageDescriptor id = SActionContributionItem.scale(ImagesPlugin.getImageDescriptor("icons/toolbar/no_icon.gif"),SActionContributionItem.iconSize,SActionContributionItem.iconSize);
	        	entry = new ImageEntry();
	        	entry.setImageDescriptor(id);
	        	entry.setDisabledImageDescriptor(id);// duplicate this for now until someone generates a disabled version.
        	}
        }

    	// Any entry built for a command id is cached so later calls with a null key find it.
    	if ((entry != null) && (commandId != null)) {
			// check if we need to cache this command
			synchronized( _toolbarImages ) {
				_toolbarImages.put(commandId, entry);
			}
		}

    	if (entry == null && logger.isLoggable(Level.FINEST))
    		logger.log(Level.FINEST, "No ImageEntry retrieved for imageKey: " + imageKey + " and commandId: " + commandId);//$NON-NLS-1$//$NON-NLS-2$
        return entry;
    }
    
    private Image getThemeImage(String path){
    	Image image = null;
    	if ((path != null) && (!path.equalsIgnoreCase(""))){
	    	try {
		       	 URL url = new URL(path);
		       	 //check if the file Exists, if not error is thrown.
		       	 URL fileURL = FileLocator.toFileURL(url);
		       	 
		       	 ImageDescriptor imageDescriptor =  ImageDescriptor.createFromURL(url);
				 image = imageDescriptor.createImage();
		    }
		    catch (Exception e) {
		        image = null;
		    }
    	}
    	return image;
    }
    
    private ImageDescriptor getThemeImageDescriptor(String path){
    	ImageDescriptor imageDescriptor = null;
    	if ((path != null) && (!path.equalsIgnoreCase(""))){
	    	try {
		       	 URL url = new URL(path);
		       	 //check if the file Exists, if not error is thrown.
		       	 URL fileURL = FileLocator.toFileURL(url);
		       	 
		       	 imageDescriptor =  ImageDescriptor.createFromURL(url);
		    }
		    catch (Exception e) {
		    	imageDescriptor = null;
		    }
    	}
    	return imageDescriptor;
    }
}
