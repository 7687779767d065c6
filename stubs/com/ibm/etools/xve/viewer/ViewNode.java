/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer;

/** Where a node is shown: the viewer of the design view. */
public interface ViewNode {

	XMLGraphicalViewer getXMLGrapicalViewer();
}
