/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.submodel;

public abstract class AbstractSubModelLinkInfo implements SubModelLinkInfo {

	public String getSource() {
		return null;
	}
}
