package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.designer.prj.resources.commons.DesignerProjectAdapter;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProjectChangeListener;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.prj.resources.commons.IDesignElementFilter;
import com.ibm.etools.xve.palette.provisional.PaletteTarget;

import java.math.BigInteger;
import java.util.List;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.Page;

/**
 * Palette page listing the project's image design elements as scaled, centred thumbnails.
 */
public class ImagesPaletteViewerPage extends Page implements PalettePage {

    private XFacesEditor _editor;
    private ImagesPaletteViewer _viewer;
    private Control _paletteControl;
    private ICommonDesignerProject _project;
    private ImagesPaletteView _parent;
    private int _maxLength;
    
    // constants
    private static final int BITS_PER_BYTE = 8;
    /**
     * Thumbnails fit in IMG_WIDTH by IMG_HEIGHT and are centred in a CELL_WIDTH wide cell; all
     * alpha arrays below are CELL_WIDTH * IMG_HEIGHT bytes.
     */
    private static final int IMG_HEIGHT = 31;
    private static final int IMG_WIDTH = 46;
    private static final int CELL_WIDTH = 66;
    
    /**
     * Project changes may arrive off the UI thread, so the palette is rebuilt through asyncExec on
     * the control's display.
     */
    private ICommonDesignerProjectChangeListener listener = new DesignerProjectAdapter(){
		public void designerProjectChanged(
				ICommonDesignerProject changedProject) {
			getControl().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
    				  recreatePalette();
                }
            });
		}
    	
    };
    
    public ImagesPaletteViewerPage(ICommonDesignerProject project,XFacesEditor editor,ImagesPaletteView parent){
        _project = project;
        _editor = editor;
    	    _parent = parent;
        // The listener stays registered until dispose removes it.
        CommonProjectSynchronizer.addCommonDesignerProjectChangeListener(listener);
    }
	
    @Override
	public void createControl(Composite parent) {
    	    // Must run before createPalette, since getDisplayName truncates names against
    	    // _maxLength.
    	    _maxLength = getMaxLabelChars(parent);
		_viewer = new ImagesPaletteViewer();
		// This connect the viewer to the editor so when we drag items from the palette
		// to the code, the text is inserted at the correct offset.
		_viewer.setPaletteTarget((PaletteTarget)_editor.getAdapter(PaletteTarget.class));
		_viewer.setPaletteViewerPreferences(new ImagesPaletteViewerPreferences());
		_paletteControl = _viewer.createControl(parent);
		// The root is set only after the control exists, so the entries are built with the viewer
		// in place.
		_viewer.setPaletteRoot(createPalette());
		_viewer.addDragSourceListener(new ImagesPaletteTransferDragSourceListener(_viewer));
		_viewer.getEditDomain().setDefaultTool(new ImagesPaletteSelectionTool());
		Tool defaultTool= _viewer.getEditDomain().getDefaultTool();
		if (defaultTool!= null) {
			_viewer.getEditDomain().setActiveTool(defaultTool);
		}

		_editor.addPaletteViewer(_viewer);
		UIUtils.setInfoHelp(getControl(), "com.ibm.designer.domino.ui.doc.designerImages");//$NON-NLS-1$
	}
    
    /**
     * Number of average-width characters that fit in a cell, less one. Example: a 6 pixel average
     * width gives 64 / 6 - 1 = 9.
     */
    private int getMaxLabelChars(Composite parent){
    	    GC gc = new GC(parent);
    	    final FontMetrics fontMetrics = gc.getFontMetrics();
    	    // I would prefer it to be a giant fixed width but with the maximum width we can not allow a scroll bar
    	    // the best I could do is take the max number of chars and subtract 1 and put the rest as ...
    	    int max = CELL_WIDTH - 2; // take out to put some slack around.
    	    final int averageCharWidth = fontMetrics.getAverageCharWidth();
    	    // cheat? I am sure there is a SWT call to get max chars.
    	    int maxStrLen = (max / averageCharWidth) - 1;
    	    gc.dispose();
    	    return maxStrLen;
    }

    @Override
	public Control getControl() {
		return _paletteControl;
	}

	public PaletteViewer getViewer() {
		return _viewer;
	}

	public void setFocus() {
		// read only part not need to setFocus
	}

	private PaletteRoot createPalette(){
		PaletteRoot paletteRoot = new PaletteRoot();
		paletteRoot.add(createImageEntries());
		return paletteRoot;
	}
	
	private PaletteContainer createImageEntries(){
		PaletteGroup group = new PaletteGroup(null);
		IDesignElement[] elements = getImageSet();
		if (elements != null) {
			for (int i = 0; i < elements.length; i++) {
				CombinedTemplateCreationEntry entry = createEntry(elements[i]);
				if(entry != null){
					group.add(entry);
				}
			}
		}
		return group;
	}
	
	private CombinedTemplateCreationEntry createEntry(IDesignElement ie) {
		String name = ie.getName();
		String paletteEntryName = getDisplayName(name);
		ImageDescriptor icon = null;
		// The absolute file location is the cache key, so one image file is read and scaled only
		// once while it stays cached.
		String path = ie.getFile().getLocation().toString();
		icon = _parent.getImageDescriptor(path);
		if(icon == null){
			Image img = getPaletteEntryIcon(ie);
			if(img != null){
				icon = ImageDescriptor.createFromImage(img);
				// The descriptor is built from the image before it is disposed, so only the
				// descriptor is kept.
				img.dispose();
				_parent.addImageDescriptor(path, icon);
			}
		}
		// Images that cannot be decoded get no palette entry.
		if(icon == null){
			return null;
		}
		ImagesPaletteItemInfo info = new ImagesPaletteItemInfo(getImageFilePath(ie),_editor);
		ImagesPaletteEntry imgEntry = new ImagesPaletteEntry(paletteEntryName,name,info,icon,_viewer);
		return imgEntry;
	}

	public IEditorPart getEditor() {
		return this._editor;
	}
    
    /**
     * Path relative to the project, with a leading WEBCONTENT removed once when it is present.
     */
    public String getImageFilePath(IDesignElement ie){
    	    String path = ie.getFile().getProjectRelativePath().toString();
    	    if(path.startsWith("WEBCONTENT")){
    	    	path = path.replaceFirst("WEBCONTENT", "");
    	    }
        return path;
    }
    
    private String getDisplayName(String name){
	    	// Names at or over _maxLength keep _maxLength - 3 characters plus "...". Example: with
	    	// 9, "background.png" becomes "backgr...".
	    	if(name.length() >= _maxLength){
	    		name = name.substring(0,_maxLength -3) + "...";
	    	}
	    	return name;
    }
    
    /*
     * This method must dispose all images but the one it returns at the end of the method.
     */
    private Image getPaletteEntryIcon(IDesignElement ie) {
        String sFilePath = ie.getFile().getLocation().toString();
        ImageDescriptor descriptor = ImageDescriptor.createFromFile(null, sFilePath);

        // image scaling algorithm requires imgdata, but it may throw an
        // exception if the image doesn't conform to gif/jpg requirements.
        // in that case no icon is returned
        ImageData orgImgData;
        try {
            orgImgData = descriptor.getImageData();
        }
        catch (SWTException ex) {
            return null;
        }
        if (orgImgData == null) { // JFace of today answers null where it threw
            return null;
        }
        
        //get the scaled contents of the image
        Image smallImage = getScaledImage(orgImgData);
	    //create blank image using the correct width/height and no transparent
        Image result = new Image(null, CELL_WIDTH, IMG_HEIGHT);
        // The blank image is used only for its ImageData, so it is disposed at once.
        ImageData resultImgData = result.getImageData();
        ImageData smallImgData = smallImage.getImageData();
        result.dispose();
        // Now use the width/height of the background image since de image
        // resource may have a different width/height.
        // Math image contents to position of scaled image
        int[] bounds = getScaledBounds(CELL_WIDTH,
        		  IMG_HEIGHT,
                smallImgData.width,
                smallImgData.height);
        // This needs the good values since alphadata needs to match the
        // image size
        resultImgData.alphaData = getNewAlphaData(smallImgData, bounds);
        
        Image image = new Image(null, resultImgData);
        
        GC gc = new GC(image);
        // Draws the thumbnail at its left and top offsets, bounds[0] and bounds[2].
        gc.drawImage(smallImage, bounds[0], bounds[2]);

        //clean up
        gc.dispose();
        smallImage.dispose();
        return image;
     }

    /**
     * Mask data takes precedence over a transparent pixel, which takes precedence over per-pixel
     * alpha.
     */
    private byte[] getNewAlphaData(ImageData imgData, int[] bounds) {
        byte[] alphaData;
        if (imgData.maskData != null) {
            alphaData = getAlphaFromMaskData(imgData, bounds);
        }
        else if (imgData.transparentPixel != -1) {
            alphaData = getAlphaFromTransparentPixel(imgData, bounds);
        }
        else {
            alphaData = getAlphaFromAlphaData(imgData, bounds);
        }

        return alphaData;
    }

    private byte[] getAlphaFromAlphaData(ImageData imgData, int[] bounds) {
		int x1, x2, y1, y2;
		x1 = bounds[0];
		x2 = bounds[1];
		y1 = bounds[2];
		y2 = bounds[3];
		
		byte[] alpha = new byte[CELL_WIDTH * IMG_HEIGHT];
		byte[] row;
		int i, j, k;
		boolean useAlpha = imgData.alphaData != null;
	
		// Create the alpha map
		k = 0;
		// Rows outside y1..y2 are fully transparent; k counts rows inside the image, so image row
		// k lands on cell row y1 + k.
		for (i=0; i<IMG_HEIGHT; i++) {
			row = new byte[CELL_WIDTH];
			if ((i < y1) || (i > y2)) {
				setPixelsTransparent(row, 0, CELL_WIDTH);
			}
			else {
				setPixelsTransparent(row, 0, x1);
				for (j=x1; j<=x2; j++) {
					if (useAlpha) {
						row[j] = (byte) imgData.getAlpha(j - x1, k);
					}
					else {
						// opaque for all pixels
						row[j] = (byte) 255;
					}
				}
				setPixelsTransparent(row, x2+1, x1);
				k++;
			}
			System.arraycopy(row, 0, alpha, i * CELL_WIDTH, CELL_WIDTH);
		}
		return alpha;
	}
    
    
	private byte[] getAlphaFromTransparentPixel(ImageData imgData, int[] bounds)
	{
		int x1, x2, y1, y2;
		x1 = bounds[0];
		x2 = bounds[1];
		y1 = bounds[2];
		y2 = bounds[3];
		
		byte[] alpha = new byte[CELL_WIDTH * IMG_HEIGHT];
		byte[] row;
		int i, j, k;
		int transparentPixel = imgData.transparentPixel;
	
		// Create the alpha map
		k = 0;
		for (i=0; i<IMG_HEIGHT; i++) {
			row = new byte[CELL_WIDTH];
			if ((i < y1) || (i > y2)) {
				setPixelsTransparent(row, 0, CELL_WIDTH);
			}
			else {
				setPixelsTransparent(row, 0, x1);
				for (j=x1; j<=x2; j++) {
					if (imgData.getPixel(j - x1, k) == transparentPixel) {
						// zero alpha value for transparent pixel
						row[j] = 0;
					}
					else {
						// fully opaque
						row[j] = (byte) 255;
					}
				}
				setPixelsTransparent(row, x2+1, x1);
				k++;
			}
			System.arraycopy(row, 0, alpha, i * CELL_WIDTH, CELL_WIDTH);
		}
		return alpha;
	}

    private byte[] getAlphaFromMaskData(ImageData imgData, int[] bounds)
    {
		int x1, x2, y1, y2;
		x1 = bounds[0];
		x2 = bounds[1];
		y1 = bounds[2];
		y2 = bounds[3];
		
		byte[] alpha = new byte[CELL_WIDTH * IMG_HEIGHT];
		byte[] row;
		int i, j, k;

	    // Bytes per scaled mask line
		int bytesPerScaledLine = getBytesPerLine(imgData);
		
		String maskRowString;
		
		// Create the alpha map
		k=0;
		for (i=0; i<IMG_HEIGHT; i++) {
			row = new byte[CELL_WIDTH];
			if ((i < y1) || (i > y2)) {
				setPixelsTransparent(row, 0, CELL_WIDTH);
			}
			else {
				// the mask for each line is split in to byte, so the data is not byte aligned
				setPixelsTransparent(row, 0, x1);
				maskRowString = getMaskRowAsString(imgData.maskData, bytesPerScaledLine, k);
				for (j=x1; j<=x2; j++) {
					if (maskRowString.charAt(j-x1) == '0') {
						// zero alpha value for transparent pixel
						row[j] = 0;
					}
					else {
						// fully opaque
						row[j] = (byte) 255;
					}
				}
				setPixelsTransparent(row, x2+1, x1);
				k++;
			}
			System.arraycopy(row, 0, alpha, i * CELL_WIDTH, CELL_WIDTH);
		}
		return alpha;
    }
    
	private Image getScaledImage(ImageData imgData) {

        Image scaledImage;
        
        float imageHeight = imgData.height;
		float imageWidth = imgData.width;
	        
        // Only images larger than the thumbnail box are scaled; smaller ones keep their size.
        if (imageHeight > IMG_HEIGHT || imageWidth > IMG_WIDTH) {
            float scaledHeight;
			float scaledWidth;
	        //we need to determine aspect ratio of the image
			if (imageWidth > imageHeight && aspectRatioIsGreater(imageWidth, imageHeight)) {
				//set to default maximum width
				scaledWidth = IMG_WIDTH;
				scaledHeight = scale(scaledWidth, imageHeight, imageWidth);
				// make sure at least 1 pixel
				if (scaledHeight < 1)
					scaledHeight = 1;
			}
			else {
				//set to default maximum height
				scaledHeight = IMG_HEIGHT;
				scaledWidth = scale(scaledHeight, imageWidth, imageHeight);
				// make sure at least 1 pixel
				if (scaledWidth < 1)
					scaledWidth = 1;
			}
			// The float sizes are truncated to whole pixels here.
			scaledImage = new Image(null, imgData.scaledTo((int)scaledWidth, (int)scaledHeight));
		} else{
			// Don't create a copy just return the plain image 
			scaledImage = new Image(null, imgData);
		}			
		
		return scaledImage;
	}

	
	private void setPixelsTransparent(byte[] data, int from, int to)
	{
		for (int i=from; i<to; i++) {
			data[i] = 0;
		}
	}
	
	/**
	 * Turns one mask row into a string of '0' and '1', one per bit, most significant bit first,
	 * left-padded with zeros so leading transparent pixels keep their position.
	 */
	private String getMaskRowAsString(byte[] maskData, int bytesPerScaledLine, int k)
	{
		// get the bytes for the current scaled row
		byte[] maskLine = new byte[bytesPerScaledLine];
		System.arraycopy(maskData, k * bytesPerScaledLine, maskLine, 0, bytesPerScaledLine);
	
		// convert to a bit string (positive values)
		String maskLineString = new BigInteger(1,maskLine).toString(2);
		int numBits = bytesPerScaledLine * BITS_PER_BYTE;
		// pad to ensure entire string
		if (maskLineString.length() < numBits) {
			StringBuffer padded = new StringBuffer(numBits);
			int i;
			for (i = 0; i<numBits - maskLineString.length(); ++i) {
				padded.insert(i, '0');
			}
			padded.insert(i, maskLineString);
			maskLineString = padded.toString();
		}
		return maskLineString;
	}
	
	/**
	 * Bytes per mask row, taken from the total mask length divided by the row count.
	 */
	private int getBytesPerLine(ImageData imgData)
	{
		return imgData.maskData.length / imgData.height;
	}
    
    private int[] getScaledBounds(int paletteWidth,int paletteHeight,int scaledWidth, int scaledHeight){
    	    /*
    	     * The image is put in the center of the palette.
    	     */

    	    int x1 = (paletteWidth - scaledWidth) / 2;
    	    int x2 = x1 +  scaledWidth - 1;
    	    int y1 = (paletteHeight - scaledHeight) / 2;
    	    int y2 = y1 +  scaledHeight - 1;
    	    int[] bounds = {x1,x2,y1,y2};
    	    return bounds;
    }
    
    private boolean aspectRatioIsGreater(float width,float height){
    	    float ratio = width / height;
    	    // The ratio of IMG_WIDTH to IMG_HEIGHT.
    	    float standardRatio = 1.483871F; /* 46 / 31 */
    	    if(ratio >= standardRatio){
    	    	    return true;
    	    }
    	    return false;
    }
    
    private float scale(float max, float divisor, float divider){
    	float quotient = divisor/divider;
    	float result = max * quotient;
    	return result;
    }
    
    /**
     * Returns null when there is no project or the lookup fails, which leaves an empty group.
     */
    private IDesignElement[] getImageSet(){
    	    IDesignElement[] imageSet = null;
        try {
			if(_project != null){
				imageSet= _project.getDesignElements("metamodel.images", null, true, IDesignElementFilter.SORTING_ASCENDING);
			}
		} catch (DesignerProjectException e) {
			e.printStackTrace();
		}
        return imageSet;
    }
    
    @Override
	public void dispose() {
    		CommonProjectSynchronizer.removeCommonDesignerProjectChangeListener(listener);
    		super.dispose();
    }

    /**
     * Rebuilds the entries in the existing root, so the viewer and its root are kept.
     */
    protected void recreatePalette(){
	    	PaletteRoot root = _viewer.getPaletteRoot();
	    	removeAllEntries(root);
	    	root.add(createImageEntries());
    }
    

    	
    private void removeAllEntries(PaletteRoot palette){
    	    List entries = palette.getChildren();
    	    for(int i = 0; i < entries.size(); i++){
    	    	PaletteEntry entry = (PaletteEntry)entries.get(i);
    	    	    palette.remove(entry);
    	    }
    }
    
}
