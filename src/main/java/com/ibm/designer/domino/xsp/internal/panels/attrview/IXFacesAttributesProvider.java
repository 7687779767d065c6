/*
 * Provides the attribute pages for a folder, along with a category ID and the DOM node they
 * describe.
 */
package com.ibm.designer.domino.xsp.internal.panels.attrview;

import com.ibm.designer.domino.xsp.api.panels.XPagesAVFolder;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;

import org.w3c.dom.Node;

public interface IXFacesAttributesProvider {
  XPagesAVPage[] getXPagesAVPages(XPagesAVFolder avFolder);
  String getCategoryID();
  Node getNode();
}
