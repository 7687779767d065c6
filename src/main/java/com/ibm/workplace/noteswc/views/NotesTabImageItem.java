/*
 * Keeps two SWT images, one for document tabs and one for other tabs, chosen by a boolean flag,
 * along with a tab counter.
 */
package com.ibm.workplace.noteswc.views;

import org.eclipse.swt.graphics.Image;

public class NotesTabImageItem
{
    private Image _docTabImage;
    
    private Image  _tabImage;
    
    private int _tabCount;
    
    public Image getImage(boolean isDocument) {
        return (isDocument) ? _docTabImage :_tabImage; 
    }
    
    public void setImage(boolean isDocument, Image img) {
        if (isDocument) {
            _docTabImage = img;
        }
        else {
            _tabImage = img;
        }
    }
    
    /**
     * Adds a signed delta and clamps the result at zero, so a count of 1 given a delta of -3 ends
     * at 0 rather than -2.
     */
    public void modifyTabCount(int count) {
        _tabCount += count;
        if (_tabCount < 0) {
            _tabCount = 0;
        }
    }
    
    public int getTabCount() {
        return _tabCount;
    }
    
    /**
     * Checks each image for null and for prior disposal, so a second call or a call with no images
     * set disposes nothing.
     */
    public void dispose()
    {
    	if (_tabImage != null && !_tabImage.isDisposed()) {
    		_tabImage.dispose();
    	}
    	if (_docTabImage != null && !_docTabImage.isDisposed()) {
    		_docTabImage.dispose();
    	}
    }

}
