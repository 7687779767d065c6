package com.ibm.designer.domino.xsp.palette;

import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;
import com.ibm.designer.domino.xsp.utils.FacetUtil;

import org.w3c.dom.Element;

/**
 * A drop action that gives the dropped element a unique facet name.
 */
public class CallbackDropAction extends XPagesPaletteDropActionDelegate {
    @Override
    protected void fillDefaultProperties(Element element) {
        super.fillDefaultProperties(element);
        element.setAttribute("facetName", FacetUtil.generateUniqueFacetName(element.getOwnerDocument().getDocumentElement()));
    }
}
