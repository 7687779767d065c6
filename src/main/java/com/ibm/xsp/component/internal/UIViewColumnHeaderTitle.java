/*
 * Text of a view column header that mirrors the header's value, style, style class, content type
 * and HTML filter. setParent records the parent only when that parent is itself the header.
 * Otherwise each getter first calls findColumnHeader, which walks up the ancestors and caches the
 * first header it finds. While no header is found, the component's own properties are used.
 */
package com.ibm.xsp.component.internal;

import com.ibm.xsp.component.UIViewColumnHeader;
import com.ibm.xsp.component.xp.XspOutputText;

import javax.faces.component.UIComponent;

public class UIViewColumnHeaderTitle extends XspOutputText {

    private UIViewColumnHeader _parent;

    public UIViewColumnHeaderTitle() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Text.ViewColumnHeader";
    }

    public void setParent(UIComponent parent) {
        if (parent instanceof UIViewColumnHeader) {
            _parent = (UIViewColumnHeader)parent;
        } else {
            _parent = null;
        }
        super.setParent(parent);
    }
    
    /**
     * Searches only while nothing is cached, so once a header is found it is reused even after the
     * component is moved.
     */
    private void findColumnHeader() {
        if (_parent == null) {
            UIComponent comp = getParent();
            while (comp != null) {
                if (comp instanceof UIViewColumnHeader) {
                    _parent = (UIViewColumnHeader)comp;
                    return;
                }
                comp = comp.getParent();
            }
        }
    }
    
    public Object getValue() {
        findColumnHeader();
        if (_parent == null)
            return super.getValue();
        return _parent.getValue();
    }
    
    public String getStyle() {
        findColumnHeader();
        if (_parent == null)
            return super.getStyle();
        return _parent.getStyle();
    }
    
    public String getStyleClass() {
        findColumnHeader();
        if (_parent == null)
            return super.getStyleClass();
        return _parent.getStyleClass();
    }

    public boolean isEscape() {
        findColumnHeader();
        if (_parent == null)
            return super.isEscape();
        // Never escape html text
        String contentType = _parent.getContentType();
        if ( contentType != null && contentType.equalsIgnoreCase("html") ) {
            return false;
        }
        return true;
    }

    @Override
    public String getContentType() {
        findColumnHeader();
        if (_parent == null)
            return super.getContentType();
        return _parent.getContentType();
    }

    @Override
    public String getHtmlFilter() {
        findColumnHeader();
        if (_parent == null)
            return super.getHtmlFilter();
        return _parent.getHtmlFilter();
    }

}
