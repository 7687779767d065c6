package com.ibm.xsp.component;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.page.compiled.CompiledComponentBuilder;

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

    /**
     * Builds its own contents, then the facet of the using page's tag of the enclosing custom control
     * as its child: the builder of the control's page in that tag has the builder of the using page's tag as its parent.
     */
    @Override
    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        // Own contents are built first, so the facet's contents end up after them among the
        // children.
        super.buildContents(context, builder);
        UIComponent composite = getParent();
        // Looks for the nearest enclosing custom control. composite stays null when there is none.
        while (composite != null && !(composite instanceof UIIncludeComposite)) {
            composite = composite.getParent();
        }
        // Walks up the builder chain to the builder of the control's page. Its parent is the tag
        // of the page that uses the control.
        for (FacesComponentBuilder b = builder; b instanceof CompiledComponentBuilder; b = ((CompiledComponentBuilder) b).getParent()) {
            if (((CompiledComponentBuilder) b).getUIComponent() == composite) {
                FacesComponentBuilder tag = ((CompiledComponentBuilder) b).getParent();
                // Only a facet that was actually built is moved. It is taken out of the facets and
                // appended as a child, so it renders like included content.
                if (tag != null && tag.buildFacet(context, this, _facetName)) {
                    getChildren().add(getFacets().remove(_facetName));
                }
                // Stops at the first matching builder, even when no facet was built.
                return;
            }
        }
    }

    @Override
    public Object saveState(FacesContext context) {
        // The state layout is base state, then facetName. restoreState reads back the same
        // indexes.
        return new Object[] { super.saveState(context), _facetName };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        _facetName = (String) values[1];
    }
}
