/*
 * Header icon image whose source and alt text come from the parent UIViewColumnHeader. It falls
 * back to its own properties while unattached.
 */
package com.ibm.xsp.component.internal;

import com.ibm.xsp.component.UIViewColumnHeader;
import com.ibm.xsp.component.xp.XspGraphicImage;

import javax.faces.component.UIComponent;

public class UIViewColumnHeaderImage extends XspGraphicImage {

    private UIViewColumnHeader _col = null;

    public UIViewColumnHeaderImage() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Image.ViewColumnHeader";
    }

    public void setParent(UIComponent parent) {
        // The cast needs the parent to be a UIViewColumnHeader or null. Any other type throws
        // ClassCastException.
        _col = (UIViewColumnHeader)parent;
        super.setParent(parent);
    }

    public Object getValue() {
        if (_col == null)
            return super.getValue();
        return _col.getIconSrc();
    }

    public String getAlt() {
        if (_col == null)
            return super.getAlt();
        return _col.getIconAlt();
    }
    
}
