package com.ibm.commons.css;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.iloader.node.DataNode;

/**
 * The formatting of a control whose size is given by its own "width" and "height" attributes
 * rather than by its style; the rest stays in the style.
 */
public class NonStyledFormatBean extends FormatBean {

	public NonStyledFormatBean(DataNode dataNode) {
		super(dataNode);
	}

	private static boolean isSize(String name) {
		return "width".equals(name) || "height".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setAttribute(String name, String value) {
		if (isSize(name)) {
			writeAttribute(getDataNode(), name, value);
		} else {
			super.setAttribute(name, value);
		}
	}

	@Override
	public Double getWidth() {
		Float w = number(readAttribute(getDataNode(), "width")); //$NON-NLS-1$
		return w != null ? Double.valueOf(w.doubleValue()) : null;
	}

	@Override
	public CSSLengthUnits getWidthUnits() {
		String w = readAttribute(getDataNode(), "width"); //$NON-NLS-1$
		return w != null ? CSSLengthUnits.of(w) : null;
	}

	@Override
	public CSSLengthUnits getHeightUnits() {
		String h = readAttribute(getDataNode(), "height"); //$NON-NLS-1$
		return h != null ? CSSLengthUnits.of(h) : null;
	}
}
