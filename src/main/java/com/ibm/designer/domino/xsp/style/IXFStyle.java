/*
 * Attribute names a control style reads for read-only, disabled, value and text state.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.etools.xve.renderer.style.XMLStyle;

public interface IXFStyle extends XMLStyle {
	String getReadOnlyAttr();

	String getDisabledAttr();

	String getValueAttr();

	String getTextAttr();

}
