/*
 * A data table with a caption and a caption style class, which sets its own renderer type in the
 * constructor. Each getter returns its field when that is not null, otherwise evaluates the value
 * binding of the same name, otherwise returns null. Setting a field to null therefore hands the
 * property back to its binding.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIDataTable;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Data table of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspDataTableEx extends UIDataTable {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.DataTableEx";

    public static final String RENDERER_TYPE = "com.ibm.xsp.DataTableEx";

    private String caption;
    private String captionStyleClass;

    public XspDataTableEx() {
        super();
        // Every new table uses RENDERER_TYPE unless a later setRendererType call replaces it.
        setRendererType(RENDERER_TYPE);
    }

    public String getCaption() {
        if (null != this.caption) {
            return this.caption;
        }
        ValueBinding vb = getValueBinding("caption"); //$NON-NLS-1$
        if (vb != null) {
            // The binding is evaluated on each call and its result is cast, so it must be a String
            // or null.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionStyleClass() {
        if (null != this.captionStyleClass) {
            return this.captionStyleClass;
        }
        ValueBinding vb = getValueBinding("captionStyleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCaptionStyleClass(String captionStyleClass) {
        this.captionStyleClass = captionStyleClass;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The state holds three slots: the base table's state, then caption, then
        // captionStyleClass. restoreState reads them back at the same indexes.
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = caption;
        values[2] = captionStyleClass;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        // A null slot leaves the property unset, so after a restore the getter falls back to its
        // binding again.
        this.caption = (String) values[1];
        this.captionStyleClass = (String) values[2];
    }
}
