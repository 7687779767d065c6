/*
 * Cell link of a view column whose text, converter, content type, onclick, style, HTML filter and
 * target URL come from the parent UIViewColumn. When the link holds a UIViewColumnImage child it
 * acts as an icon link: it drops its text and swaps in the icon style class. The URL is null
 * whenever the column has an onclick event handler child or an onclick script.
 */
package com.ibm.xsp.component.internal;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIEventHandler;
import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.xp.XspOutputLink;
import com.ibm.xsp.model.TabularDataModel;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.model.DataModel;

public class UIViewColumnLink extends XspOutputLink {
    public static final String LINK_STYLE_CLASS = "xspLinkViewColumn";
    public static final String ICON_LINK_STYLE_CLASS = "xspLinkViewColumnImage";
    private UIViewColumn _parent;
    /**
     * Transient, so this flag is not kept when the component is serialized. It is read and written
     * only through its accessor pair.
     */
    private transient boolean showUnreadMark;

    public UIViewColumnLink() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Link.ViewColumn";
    }

    /**
     * Only a UIViewColumn or null is accepted as parent. Anything else throws
     * IllegalArgumentException.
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

    public String getText() {
        // An icon link shows no text, even when it is outside a column.
        if (hasLinkIcon()) {
            return null;
        }
        
        if (_parent == null) {
            return super.getText();
        }
        
        Object value = _parent.getValue();
        if (value != null) {
            Converter c = getConverter();
            if (c != null) {
                // The column's converter formats the value, with the column passed as the
                // component. Without a converter, the value's toString is used.
                return c.getAsString(FacesContext.getCurrentInstance(), _parent, value);
            }
            return value.toString();
        }
        
        return null;
    }

    public Converter getConverter() {
        if (_parent == null)
            return super.getConverter();
        return _parent.getConverter();
    }
    
    public String getContentType() {
        if (_parent == null)
            return super.getContentType();
        return _parent.getContentType();
    }

    public String getOnclick() {
        if (_parent == null)
            return super.getOnclick();
        return _parent.getOnclick();
    }

    public boolean isRendered() {
        if (_parent == null)
            return super.isRendered();
        // Custom rendered
        DataModel model = _parent.getDataModel();
        // Rows without data in a tabular model are hidden. Any other model, including null,
        // renders the link.
        if (model instanceof TabularDataModel) {
            return ((TabularDataModel)model).isRowData();
        }
        return true;
    }
    
    public String getStyle() {
        if (_parent == null)
            return super.getStyle();
        return _parent.getStyle();
    }
    
    public String getStyleClass() {
        if (!hasLinkIcon()) {
            return super.getStyleClass();
        }
        // With an icon, the base class is rewritten: empty gives xspLinkViewColumnImage,
        // xspLinkViewColumn becomes xspLinkViewColumnImage, and foo becomes
        // foo;xspLinkViewColumnImage.
        String styleClass = super.getStyleClass();
        if (StringUtil.isEmpty(styleClass)) {
            styleClass = ICON_LINK_STYLE_CLASS;
        } else {
            if (styleClass.contains(LINK_STYLE_CLASS)) {
                styleClass = styleClass.replace(LINK_STYLE_CLASS, ICON_LINK_STYLE_CLASS);
            } else {
                styleClass += ";" + ICON_LINK_STYLE_CLASS;
            }
        }
        return styleClass;
    }

    @SuppressWarnings("unchecked")
    public Object getValue() {
        if (_parent != null) {
            
            // If there is an onclick event handler, no URL is returned
            List<UIComponent> children = _parent.getChildren();
            // No URL is returned if the column has an event handler child bound to onclick, or if
            // it has a non-empty onclick string.
            for(UIComponent c: children) {
                if (c instanceof UIEventHandler) {
                    UIEventHandler h = (UIEventHandler)c;
                    if ("onclick".equals(h.getEvent())) {
                        return null;
                    }
                }
            }
            
            // Is there an onclick event attached ?
            if (StringUtil.isNotEmpty(getOnclick()) ) {
                return null;
            }

            // Use the pageUrl if set, else the document URL
            String url = _parent.getPageUrl();
            if ( StringUtil.isNotEmpty(url) ) {
                return url;
            } else {
                return _parent.getDocumentUrl();                
                
            }
        }
        return super.getValue();
    }
    
    @Override
    public String getHtmlFilter() {
        if ( _parent == null )
            return super.getHtmlFilter();
        return _parent.getHtmlFilter();
    }
    
    private boolean hasLinkIcon() {
        // Only direct children are checked, so an image nested deeper does not make this an icon
        // link.
        for (int i = 0; i < getChildCount(); i++) {
            UIComponent child = (UIComponent)getChildren().get(i);
            if (child instanceof UIViewColumnImage) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowUnreadMark() {
        return showUnreadMark;
    }
    public void setShowUnreadMark(boolean b) {
        showUnreadMark = b;

    }

}
