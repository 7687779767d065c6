/*
 * Sort indicator image in a view column header. The header supplies the icon, and the header's
 * sort alt text serves as both the alt text and the title.
 */
package com.ibm.xsp.component.internal;

import com.ibm.xsp.component.UIViewColumnHeader;
import com.ibm.xsp.component.xp.XspGraphicImage;

import javax.faces.component.UIComponent;

public class UIViewColumnHeaderSort extends XspGraphicImage {
    private UIViewColumnHeader _col = null;
    
    public UIViewColumnHeaderSort() {
        super();
    }

    @Override
    public String getStyleKitFamily() {
        return "Image.ViewColumnHeaderSort";
    }

    public void setParent(UIComponent parent) {
        // The parent must be a UIViewColumnHeader or null, because other types fail the cast. A
        // null parent makes every getter fall back to the image's own values.
        _col = (UIViewColumnHeader)parent;
        super.setParent(parent);
    }

    public Object getValue() {
        if (_col == null)
            return super.getValue();
        return _col.getSortIcon();
    }

    public String getAlt() {
        if (_col == null)
            return super.getAlt();
        return _col.getSortIconAltText();
    }

    public String getTitle() {
        if (_col == null)
            return super.getTitle();
        return _col.getSortIconAltText();
    }
}
