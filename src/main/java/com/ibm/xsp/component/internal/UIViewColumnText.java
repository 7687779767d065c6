/*
 * Delegates its value, converter, style, content type and HTML filter to the owning UIViewColumn,
 * which setParent requires to be the direct parent. It uses its own properties only while
 * detached.
 */
package com.ibm.xsp.component.internal;

import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.xp.XspOutputText;

import javax.faces.component.UIComponent;
import javax.faces.convert.Converter;

/**
 * Text displayed in a view column, taking its value and settings from the
 * parent column.
 */
public class UIViewColumnText extends XspOutputText {

    private UIViewColumn _parent;

    public UIViewColumnText() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Text.ViewColumn";
    }

    /**
     * Any non-null parent other than a UIViewColumn throws IllegalArgumentException, so this text
     * cannot be nested inside another container within the column.
     */
    public void setParent(UIComponent parent) {
        if (parent instanceof UIViewColumn) {
            _parent = (UIViewColumn)parent;
        } else if (parent != null) {
            throw new IllegalArgumentException();
        } else {
            _parent = null;
        }
        super.setParent(parent);
    }

    @Override
    public String getStyle() {
        if (_parent == null)
            return super.getStyle();
        return _parent.getStyle();
    }

    /**
     * Both branches return the component's own style class, so unlike the style it is never taken
     * from the column.
     */
    @Override
    public String getStyleClass() {
        if (_parent == null)
            return super.getStyleClass();
        return super.getStyleClass();
    }
    
    @Override
    public Object getValue() {
        if (_parent == null)
            return super.getValue();
        return _parent.getValue();
    }
    
    @Override
    public Converter getConverter() {
        if (_parent == null)
            return super.getConverter();
        return _parent.getConverter();
    }
    
    @Override
    public boolean isEscape() {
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
        if (_parent == null)
            return super.getContentType();
        return _parent.getContentType();
    }

    @Override
    public String getHtmlFilter() {
        if (_parent == null)
            return super.getHtmlFilter();
        return _parent.getHtmlFilter();
    }

    public boolean isRendered() { 
        return super.isRendered();
    }
}
