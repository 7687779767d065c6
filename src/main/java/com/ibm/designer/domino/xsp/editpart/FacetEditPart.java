/*
 * Declares how an edit part reports its facet location attribute value.
 */
package com.ibm.designer.domino.xsp.editpart;

public interface FacetEditPart {
    public String getFacetLocationAttributeValue();
}
