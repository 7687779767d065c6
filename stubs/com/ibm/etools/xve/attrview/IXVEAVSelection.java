/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.attrview;

import org.w3c.dom.NodeList;

import com.ibm.etools.attrview.AVSelection;

/** The selection of a visual editor as the attributes view sees it: DOM nodes. */
public interface IXVEAVSelection extends AVSelection {

	NodeList getNodeList();
}
