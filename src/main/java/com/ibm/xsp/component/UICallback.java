package com.ibm.xsp.component;

import javax.faces.context.FacesContext;

/**
 * The editable area of a custom control: the place where the page that uses the control puts the
 * facet named by facetName. Rendered like an include, its children being that facet's contents.
 */
public class UICallback extends UIPanelEx {

    private String _facetName;

    public String getFacetName() {
        return _facetName;
    }

    public void setFacetName(String facetName) {
        _facetName = facetName;
    }

    @Override
    public Object saveState(FacesContext context) {
        return new Object[] { super.saveState(context), _facetName };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _facetName = (String) values[1];
    }
}
