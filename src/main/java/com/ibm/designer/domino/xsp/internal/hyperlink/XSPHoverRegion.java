/*
 * Region that also remembers the caret offset it was computed from, which XSPHoverHelp uses for
 * attribute lookup.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import org.eclipse.jface.text.Region;

public class XSPHoverRegion extends Region {
	private int originalOffset;
	
	public XSPHoverRegion(int offset, int length, int originalOffset){
		super(offset, length);
		this.originalOffset = originalOffset;
	}
	
	public int getOriginalOffset(){return this.originalOffset;}

}
