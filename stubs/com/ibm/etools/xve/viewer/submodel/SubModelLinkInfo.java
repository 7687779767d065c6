/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.submodel;

/** The link of a node to the document it shows (an include or a custom control). */
public interface SubModelLinkInfo {

	String getRawURI();

	String getTagName();

	/** The source of the linked document when it is given in place, else null. */
	String getSource();
}
