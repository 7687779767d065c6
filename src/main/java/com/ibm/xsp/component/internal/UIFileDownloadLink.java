/*
 * Renders the link of a file download row: it escapes the link's URL value, and when the
 * XspFileDownload two levels up is disabled it renders only the link's first text child instead of
 * the link. Each of the three encode methods checks isFileDownloadDisabled. That check uses
 * getFileDownloadComponent, which finds the ancestor and caches it once it is found, so the check
 * runs in every phase but the tree walk does not.
 */
package com.ibm.xsp.component.internal;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.xp.XspFileDownload;
import com.ibm.xsp.component.xp.XspOutputLink;
import com.ibm.xsp.component.xp.XspOutputText;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class UIFileDownloadLink extends XspOutputLink {
    
    /**
     * Cached grandparent download component. It is set only once found, so if the link is later
     * moved to another parent it still holds the first one.
     */
    private XspFileDownload fileDownload;

    public UIFileDownloadLink() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Link.FileDownload";
    }
    
    public Object getValue() {
        Object o = super.getValue();
        if (o != null) {
            String obj = o.toString();
            // Percent is escaped first so that the %25, %2b and %23 added here are not escaped
            // again. For example, a+b#1% becomes a+b#1%25, then a%2bb#1%25, then a%2bb%231%25.
            if (StringUtil.isNotEmpty(obj)) {
                // Escape %, + and # characters
                if (obj.indexOf("%") != -1)
                    obj = obj.replace("%", "%25");
                if (obj.indexOf("+") != -1)
                    obj = obj.replace("+", "%2b");
                if (obj.indexOf("#") != -1)
                    obj = obj.replace("#", "%23");
            }
            // A non-null value comes back as its String form, even when that string is empty.
            return obj;
        }
        return o;
    }

    public void encodeBegin(FacesContext context) throws IOException {
        if (isFileDownloadDisabled()) {
            // When disabled, no anchor markup is written. Only a first child that is an
            // XspOutputText is encoded, and any other first child yields nothing.
            if (getChildCount() > 0) {
                Object component = getChildren().get(0);
                if (component instanceof XspOutputText) {
                    ((XspOutputText)component).encodeBegin(context);
                }
            }
        } else {
            super.encodeBegin(context);
        }
    }

    public void encodeChildren(FacesContext context) throws IOException {
        if (isFileDownloadDisabled()) {
            if (getChildCount() > 0) {
                Object component = getChildren().get(0);
                if (component instanceof XspOutputText) {
                    ((XspOutputText)component).encodeChildren(context);
                }
            }
        } else {
            super.encodeChildren(context);
        }
    }

    public void encodeEnd(FacesContext context) throws IOException {
        if (isFileDownloadDisabled()) {
            if (getChildCount() > 0) {
                Object component = getChildren().get(0);
                if (component instanceof XspOutputText) {
                    ((XspOutputText)component).encodeEnd(context);
                }
            }
        } else {
            super.encodeEnd(context);
        }
    }

    private XspFileDownload getFileDownloadComponent() {
        if (fileDownload != null) {
            return fileDownload;
        } else {
            // Calls getParent() on the parent, so the link must already be attached to a parent
            // when it is rendered.
            UIComponent parent = getParent().getParent();
            if (parent instanceof XspFileDownload) {
                fileDownload = (XspFileDownload) parent;
                return fileDownload;
            } else {
                return null;
            }
        }
    }

    private boolean isFileDownloadDisabled() {
        XspFileDownload fileDownloadComponent = getFileDownloadComponent();
        if (fileDownloadComponent != null) {
            return fileDownloadComponent.isDisabled();
        } else {
            return false;
        }
    }

}
