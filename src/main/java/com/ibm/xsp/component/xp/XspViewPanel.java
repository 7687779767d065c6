/*
 * Extends UIViewPanel with a set of string and boolean presentation attributes, each kept in a
 * private field with a public getter and setter. Every getter resolves its attribute in two steps:
 * a value set locally through the setter wins, and otherwise the value binding registered under
 * the attribute's name is evaluated against the current FacesContext. String attributes treat null
 * as unset, while the four boolean attributes each carry a companion _set flag because a primitive
 * cannot be null. saveState packs every field into a fixed positional array and restoreState reads
 * it back by the same indexes, so those two methods and the field list must change together. The
 * constructor fixes the renderer type so the component is drawn by the renderer registered under
 * that type.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIViewPanel;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class XspViewPanel extends UIViewPanel {

    /**
     * * Gets the caption attribute
     */
    public String getCaption() {
        // A non-null local value always wins over any binding, so after setCaption("A") this
        // returns "A" even when a caption binding exists; setCaption(null) makes the binding apply
        // again.
        if (this.caption != null) {
            return this.caption;
        }
        // The name passed to getValueBinding must match the attribute name exactly. The cast below
        // throws ClassCastException if the bound expression yields something other than a String.
        ValueBinding vb = getValueBinding("caption"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        // With neither a local value nor a binding, the caption is treated as unset.
        return null;
    }

    /**
     * Returns the state of this component.
     */
    public Object saveState(FacesContext context) {
        // The array has one slot for the parent state plus one per field: 25 fields plus the
        // parent gives 26. Adding a field means enlarging this array and reading the new index
        // back in restoreState.
        Object[] values = new Object[26];
        // The parent's state goes in slot 0 so that restoreState can hand it back to the
        // superclass before restoring this class's own fields.
        values[0] = super.saveState(context);
        values[1] = caption;
        values[2] = captionStyleClass;
        values[3] = cellpadding;
        values[4] = cellspacing;
        values[5] = columnClasses;
        values[6] = dir;
        values[7] = lang;
        // Booleans are stored boxed, each followed by its _set flag. Saving the flag keeps a
        // locally set value ahead of the binding after the view is restored.
        values[8] = partialExecute ? Boolean.TRUE : Boolean.FALSE;
        values[9] = partialExecute_set ? Boolean.TRUE : Boolean.FALSE;
        values[10] = partialRefresh ? Boolean.TRUE : Boolean.FALSE;
        values[11] = partialRefresh_set ? Boolean.TRUE : Boolean.FALSE;
        values[12] = readMarksClass;
        values[13] = refreshId;
        values[14] = role;
        values[15] = rowClasses;
        values[16] = showColumnHeader ? Boolean.TRUE : Boolean.FALSE;
        values[17] = showColumnHeader_set ? Boolean.TRUE : Boolean.FALSE;
        values[18] = showUnreadMarks ? Boolean.TRUE : Boolean.FALSE;
        values[19] = showUnreadMarks_set ? Boolean.TRUE : Boolean.FALSE;
        values[20] = summary;
        values[21] = target;
        values[22] = title;
        values[23] = unreadMarksClass;
        values[24] = viewStyle;
        values[25] = viewStyleClass;
        return ((Object) (values));
    }

    /**
     * * Gets the captionStyleClass attribute
     */
    public String getCaptionStyleClass() {
        if (this.captionStyleClass != null) {
            return this.captionStyleClass;
        }
        ValueBinding vb = getValueBinding("captionStyleClass"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the cellpadding attribute
     */
    public String getCellpadding() {
        // No parsing or range check happens here. The text is returned exactly as it was stored or
        // as the binding produced it, and the same holds for cellspacing.
        if (this.cellpadding != null) {
            return this.cellpadding;
        }
        ValueBinding vb = getValueBinding("cellpadding"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the cellspacing attribute
     */
    public String getCellspacing() {
        if (this.cellspacing != null) {
            return this.cellspacing;
        }
        ValueBinding vb = getValueBinding("cellspacing"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the columnClasses attribute
     */
    public String getColumnClasses() {
        if (this.columnClasses != null) {
            return this.columnClasses;
        }
        ValueBinding vb = getValueBinding("columnClasses"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the dir attribute
     */
    public String getDir() {
        if (this.dir != null) {
            return this.dir;
        }
        ValueBinding vb = getValueBinding("dir"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the lang attribute
     */
    public String getLang() {
        if (this.lang != null) {
            return this.lang;
        }
        ValueBinding vb = getValueBinding("lang"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the partialExecute attribute
     */
    public boolean isPartialExecute() {
        // The _set flag, not the field value, decides whether the local value applies, because
        // false is itself a valid local setting. Only setPartialExecute and restoreState change
        // this flag.
        if (this.partialExecute_set) {
            return this.partialExecute;
        }
        ValueBinding vb = getValueBinding("partialExecute"); //$NON-NLS-1$
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            // A binding that evaluates to null yields false rather than the field default of true.
            // A non-Boolean result throws ClassCastException at the cast below.
            if (value == null)
                return false;
            return ((Boolean) value).booleanValue();
        }
        // Reached only when nothing was set locally and no binding exists, so the field's initial
        // value, true, is returned.
        return this.partialExecute;
    }

    /**
     * * Gets the partialRefresh attribute
     */
    public boolean isPartialRefresh() {
        if (this.partialRefresh_set) {
            return this.partialRefresh;
        }
        ValueBinding vb = getValueBinding("partialRefresh"); //$NON-NLS-1$
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            if (value == null)
                return false;
            return ((Boolean) value).booleanValue();
        }
        // As with partialExecute, this fallback returns the initial true, while a binding that
        // yields null gives false.
        return this.partialRefresh;
    }

    /**
     * * Gets the readMarksClass attribute
     */
    public String getReadMarksClass() {
        if (this.readMarksClass != null) {
            return this.readMarksClass;
        }
        ValueBinding vb = getValueBinding("readMarksClass"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the refreshId attribute
     */
    public String getRefreshId() {
        if (this.refreshId != null) {
            return this.refreshId;
        }
        ValueBinding vb = getValueBinding("refreshId"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the role attribute
     */
    public String getRole() {
        if (this.role != null) {
            return this.role;
        }
        ValueBinding vb = getValueBinding("role"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the rowClasses attribute
     */
    public String getRowClasses() {
        if (this.rowClasses != null) {
            return this.rowClasses;
        }
        ValueBinding vb = getValueBinding("rowClasses"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the showColumnHeader attribute
     */
    public boolean isShowColumnHeader() {
        if (this.showColumnHeader_set) {
            return this.showColumnHeader;
        }
        ValueBinding vb = getValueBinding("showColumnHeader"); //$NON-NLS-1$
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            if (value == null)
                return false;
            return ((Boolean) value).booleanValue();
        }
        // With no local value and no binding, the column header defaults to shown because the
        // field starts as true.
        return this.showColumnHeader;
    }

    /**
     * * Gets the showUnreadMarks attribute
     */
    public boolean isShowUnreadMarks() {
        if (this.showUnreadMarks_set) {
            return this.showUnreadMarks;
        }
        ValueBinding vb = getValueBinding("showUnreadMarks"); //$NON-NLS-1$
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            // Here the null case and the fallback agree, because the showUnreadMarks field also
            // starts as false.
            if (value == null)
                return false;
            return ((Boolean) value).booleanValue();
        }
        return this.showUnreadMarks;
    }

    /**
     * * Gets the summary attribute
     */
    public String getSummary() {
        if (this.summary != null) {
            return this.summary;
        }
        ValueBinding vb = getValueBinding("summary"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the target attribute
     */
    public String getTarget() {
        if (this.target != null) {
            return this.target;
        }
        ValueBinding vb = getValueBinding("target"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the title attribute
     */
    public String getTitle() {
        if (this.title != null) {
            return this.title;
        }
        ValueBinding vb = getValueBinding("title"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the unreadMarksClass attribute
     */
    public String getUnreadMarksClass() {
        if (this.unreadMarksClass != null) {
            return this.unreadMarksClass;
        }
        ValueBinding vb = getValueBinding("unreadMarksClass"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the viewStyle attribute
     */
    public String getViewStyle() {
        if (this.viewStyle != null) {
            return this.viewStyle;
        }
        ValueBinding vb = getValueBinding("viewStyle"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the viewStyleClass attribute
     */
    public String getViewStyleClass() {
        if (this.viewStyleClass != null) {
            return this.viewStyleClass;
        }
        ValueBinding vb = getValueBinding("viewStyleClass"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        // Same two-step lookup as the other string getters: the local field first, then the
        // viewStyleClass binding, then null.
        return null;
    }

    /**
     * Restores the state of this component.
     */
    public void restoreState(FacesContext context, Object state) {
        // The state must be the array written by saveState. A different length or order makes the
        // casts below fail or assigns values to the wrong fields.
        Object values[] = (Object[]) state;
        // The parent state is restored first, from slot 0, matching where saveState put it.
        super.restoreState(context, values[0]);
        caption = (java.lang.String) values[1];
        captionStyleClass = (java.lang.String) values[2];
        cellpadding = (java.lang.String) values[3];
        cellspacing = (java.lang.String) values[4];
        columnClasses = (java.lang.String) values[5];
        dir = (java.lang.String) values[6];
        lang = (java.lang.String) values[7];
        // Unboxing assumes a non-null Boolean in this slot, which saveState always writes for the
        // boolean slots.
        partialExecute = ((Boolean) values[8]).booleanValue();
        // Restoring the flag as well means a value set before the save still overrides the binding
        // afterwards.
        partialExecute_set = ((Boolean) values[9]).booleanValue();
        partialRefresh = ((Boolean) values[10]).booleanValue();
        partialRefresh_set = ((Boolean) values[11]).booleanValue();
        readMarksClass = (java.lang.String) values[12];
        refreshId = (java.lang.String) values[13];
        role = (java.lang.String) values[14];
        rowClasses = (java.lang.String) values[15];
        showColumnHeader = ((Boolean) values[16]).booleanValue();
        showColumnHeader_set = ((Boolean) values[17]).booleanValue();
        showUnreadMarks = ((Boolean) values[18]).booleanValue();
        showUnreadMarks_set = ((Boolean) values[19]).booleanValue();
        summary = (java.lang.String) values[20];
        target = (java.lang.String) values[21];
        title = (java.lang.String) values[22];
        unreadMarksClass = (java.lang.String) values[23];
        viewStyle = (java.lang.String) values[24];
        viewStyleClass = (java.lang.String) values[25];
    }

    /**
     * * Sets the caption attribute
     */
    public void setCaption(String value) {
        // Stores the value unchecked. Passing null clears the local value, and getCaption then
        // falls back to the binding.
        this.caption = value;
    }

    /**
     * * Sets the captionStyleClass attribute
     */
    public void setCaptionStyleClass(String value) {
        this.captionStyleClass = value;
    }

    /**
     * * Sets the cellpadding attribute
     */
    public void setCellpadding(String value) {
        this.cellpadding = value;
    }

    /**
     * * Sets the cellspacing attribute
     */
    public void setCellspacing(String value) {
        this.cellspacing = value;
    }

    /**
     * * Sets the columnClasses attribute
     */
    public void setColumnClasses(String value) {
        this.columnClasses = value;
    }

    /**
     * * Sets the dir attribute
     */
    public void setDir(String value) {
        this.dir = value;
    }

    /**
     * * Sets the lang attribute
     */
    public void setLang(String value) {
        this.lang = value;
    }

    /**
     * * Sets the partialExecute attribute
     */
    public void setPartialExecute(boolean value) {
        // The value and its flag are set together, so from then on isPartialExecute ignores any
        // partialExecute binding. Of the methods shown, only restoreState can clear the flag, by
        // restoring a state in which it was false.
        this.partialExecute = value;
        this.partialExecute_set = true;
    }

    /**
     * * Sets the partialRefresh attribute
     */
    public void setPartialRefresh(boolean value) {
        this.partialRefresh = value;
        this.partialRefresh_set = true;
    }

    /**
     * * Sets the readMarksClass attribute
     */
    public void setReadMarksClass(String value) {
        this.readMarksClass = value;
    }

    /**
     * * Sets the refreshId attribute
     */
    public void setRefreshId(String value) {
        this.refreshId = value;
    }

    /**
     * * Sets the role attribute
     */
    public void setRole(String value) {
        this.role = value;
    }

    /**
     * * Sets the rowClasses attribute
     */
    public void setRowClasses(String value) {
        this.rowClasses = value;
    }

    /**
     * * Sets the showColumnHeader attribute
     */
    public void setShowColumnHeader(boolean value) {
        // Setting the flag means even a false value here overrides a showColumnHeader binding that
        // evaluates to true.
        this.showColumnHeader = value;
        this.showColumnHeader_set = true;
    }

    /**
     * * Sets the showUnreadMarks attribute
     */
    public void setShowUnreadMarks(boolean value) {
        // Once this runs, isShowUnreadMarks returns this value and stops evaluating any binding.
        this.showUnreadMarks = value;
        this.showUnreadMarks_set = true;
    }

    /**
     * * Sets the summary attribute
     */
    public void setSummary(String value) {
        this.summary = value;
    }

    /**
     * * Sets the target attribute
     */
    public void setTarget(String value) {
        this.target = value;
    }

    /**
     * * Sets the title attribute
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * * Sets the unreadMarksClass attribute
     */
    public void setUnreadMarksClass(String value) {
        this.unreadMarksClass = value;
    }

    /**
     * * Sets the viewStyle attribute
     */
    public void setViewStyle(String value) {
        this.viewStyle = value;
    }

    /**
     * * Sets the viewStyleClass attribute
     */
    public void setViewStyleClass(String value) {
        this.viewStyleClass = value;
    }

    /**
     * The component identifier for this component. This value must be the same
     * as the component identifier that the component class needs to register
     * with faces for this component class.
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.ViewPanel"; //$NON-NLS-1$

    /**
     * The renderer type for this component. This value must be the same as the
     * renderer type that the renderer needs to register with faces for this
     * component class.
     */
    public static final String RENDERER_TYPE = "com.ibm.xsp.ViewPanel"; //$NON-NLS-1$

    /**
     * Null means unset, letting getCaption fall back to its binding. The same rule holds for every
     * String field below.
     */
    private String caption;

    private String captionStyleClass;

    private String cellpadding;

    private String cellspacing;

    private String columnClasses;

    private String dir;

    private String lang;

    /**
     * Starts as true and is read by the getter only when neither the setter nor a binding supplied
     * a value.
     */
    private boolean partialExecute = true;

    /**
     * Marks whether partialExecute was set locally. While it is false, the getter consults the
     * binding.
     */
    private boolean partialExecute_set = false;

    private boolean partialRefresh = true;

    private boolean partialRefresh_set = false;

    private String readMarksClass;

    private String refreshId;

    private String role;

    private String rowClasses;

    /**
     * Starts as true, so the header shows unless a setter or binding says otherwise.
     */
    private boolean showColumnHeader = true;

    private boolean showColumnHeader_set = false;

    /**
     * Starts as false, so unread marks are off unless a setter or binding turns them on.
     */
    private boolean showUnreadMarks = false;

    private boolean showUnreadMarks_set = false;

    private String summary;

    private String target;

    private String title;

    private String unreadMarksClass;

    private String viewStyle;

    /**
     * Like the other String fields, it is saved at the last index of the state array and restored
     * from that same index.
     */
    private String viewStyleClass;

    public XspViewPanel() {
        // Each new instance renders through the renderer registered under RENDERER_TYPE, which
        // holds the same string as COMPONENT_TYPE.
        setRendererType(RENDERER_TYPE);
    }
}
