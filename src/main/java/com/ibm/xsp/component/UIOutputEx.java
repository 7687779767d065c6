/*
 * An output component that picks its theme family from its renderer type and resolves an HTML
 * filter name from a local value, a binding or a default. Only the local filter name is added to
 * the standard saved state, and the children are built by the page builder.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.stylekit.ThemeControl;

import javax.faces.FacesException;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Extended component.
 */
public class UIOutputEx extends UIOutput implements ThemeControl, FacesOutputFiltering, FacesComponent {
    
    public UIOutputEx() {
    }

    /**
     * Maps known renderer types to families; e.g. "com.ibm.xsp.OutputLabel" gives "Text.Label",
     * and any other type gives "Text".
     */
    public String getStyleKitFamily() {
        String rtype = getRendererType();
        if(rtype.equals("javax.faces.Format")) {
            return "Text.Format";
        }
        if(rtype.equals("com.ibm.xsp.OutputLabel")) {
            return "Text.Label";
        }
        if(rtype.equals("com.ibm.xsp.OutputScript")) {
            return "Script";
        }
        return "Text";
    }

    
    private String _htmlFilter;

    // HTML Filter
    public String getHtmlFilter() {
        // The local name wins; otherwise the "htmlFilter" binding is evaluated and cast to String.
        if(_htmlFilter!=null) {
            return _htmlFilter;
        }
        ValueBinding vb = getValueBinding("htmlFilter"); //$NON-NLS-1$
        return vb!=null ? (String)vb.getValue(getFacesContext()) : null;
    }
    public void setHtmlFilter(String htmlFilter) {
        this._htmlFilter = htmlFilter;
    }
    public String getDefaultHtmlFilter() {
        return null;
    }
    /**
     * An empty explicit name falls back to the default, and the method returns either a non-empty
     * name or null.
     */
    public String getHtmlFilterName() {
        String f = getHtmlFilter();
        if(StringUtil.isEmpty(f)) {
            f = getDefaultHtmlFilter();
        }
        if(StringUtil.isNotEmpty(f)) {
            return f;
        }
        return null;
    }


    public Object saveState(FacesContext context) {
        // The filter name goes in slot 1 after the base state; restoreState reads the same two
        // slots.
        return new Object[] { super.saveState(context), _htmlFilter };
    }

    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[]) value;
        super.restoreState(context, state[0]);
        _htmlFilter = (String) state[1];
    }

    // ========================================================================
    // FacesComponent
    // ========================================================================

    public void initBeforeContents(FacesContext context) throws FacesException {
    }

    /**
     * Hands creation of the child components to the builder; the hooks before and after it do
     * nothing.
     */
    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        builder.buildAll(context, this, true);
    }
    
    public void initAfterContents(FacesContext context) throws FacesException {
    }
}
