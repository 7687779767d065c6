/*
 * Icon shown in a view column cell, taking its source, alt text and style from the owning
 * UIViewColumn. It hides itself on row totals and when the column has no icon.
 */
package com.ibm.xsp.component.internal;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.xp.XspGraphicImage;
import com.ibm.xsp.model.TabularDataModel;

import javax.faces.component.UIComponent;
import javax.faces.model.DataModel;

public class UIViewColumnImage extends XspGraphicImage {

    private UIViewColumn _column;

    public UIViewColumnImage() {
        super();
    }
        
    @Override
    public String getStyleKitFamily() {
        return "Image.ViewColumn";
    }

    /**
     * The column may be the direct parent or the grandparent, as when the image sits inside a
     * column link. Any other parent leaves the image using its own properties.
     */
    public void setParent(UIComponent parent) {
        if (parent instanceof UIViewColumn) {
            _column = (UIViewColumn)parent;
        } else
        if (parent != null && (parent.getParent() instanceof UIViewColumn)) {
            _column = (UIViewColumn)parent.getParent();
        } else {
            _column = null;
        }
        super.setParent(parent);
    }

    public String getAlt() {
        if (_column == null)
            return super.getAlt();
        return _column.getIconAlt();
    }

    public String getUrl() {
        if (_column == null)
            return super.getUrl();
        return _column.getIconSrc();
    }

    public Object getValue() {
        if (_column == null)
            return super.getValue();
        return _column.getIconSrc();
    }

    public boolean isRendered() {
        if (_column == null)
            return super.isRendered();
        // DO NOT RENDER THE ICON IF IT IS A ROW TOTAL
        DataModel model = _column.getDataModel();
        TabularDataModel dm = (model!=null && (model instanceof TabularDataModel)) ? (TabularDataModel)model : null;
        // Renders when the column has an icon source and the row is not a total. A null or
        // non-tabular model skips the total check, so the icon then shows whenever its source is
        // set.
        if (StringUtil.isNotEmpty(_column.getIconSrc()) && (dm==null || !dm.isRowTotal())) {
            return true;
        }
        return false;
    }
    
    @Override
    public String getStyle() {
        UIViewColumn col = _column;
        if (col == null) {
            return super.getStyle();
        }
        return col.getStyle();
    }
}
