/*
 * Link in a view column header that takes its style, style class and HTML filter from the parent
 * UIViewColumnHeader. It uses its own values only while it has no parent.
 */
package com.ibm.xsp.component.internal;

import com.ibm.xsp.component.UIViewColumnHeader;
import com.ibm.xsp.component.xp.XspOutputLink;

import javax.faces.component.UIComponent;

public class UIViewColumnHeaderLink extends XspOutputLink {

    private UIViewColumnHeader _parent;

    public UIViewColumnHeaderLink() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Link.ViewColumnHeader";
    }

    public void setParent(UIComponent parent) {
        // Unchecked cast: the parent must be a UIViewColumnHeader or null. Otherwise
        // ClassCastException is thrown before super.setParent runs.
        _parent = (UIViewColumnHeader)parent;
        super.setParent(parent);
    }
    
    public String getStyle() {
        if (_parent == null)
            return super.getStyle();
        return _parent.getStyle();
    }
    
    public String getStyleClass() {
        if (_parent == null)
            return super.getStyleClass();
        return _parent.getStyleClass();
    }

    @Override
    public String getHtmlFilter() {
        if (_parent == null)
            return super.getHtmlFilter();
        return _parent.getHtmlFilter();
    }
}
