/*
 * Panel properties: resizable, with width units from the parent minus auto, copied first so the
 * shared unit list stays unchanged.
 */
package com.ibm.designer.domino.xsp.properties;

import com.ibm.commons.css.api.CSSLengthUnits;

import java.util.ArrayList;
import java.util.List;

public class PanelControlProperties extends ResizableControlProperties {
     

	@Override
	public List getWidthCSSLengthUnits() {
		List cssLengthUnits = new ArrayList(super.getWidthCSSLengthUnits());
		cssLengthUnits.remove( CSSLengthUnits.AUTO_LITERAL);
		return cssLengthUnits;
	}

}
