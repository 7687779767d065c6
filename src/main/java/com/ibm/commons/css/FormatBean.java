package com.ibm.commons.css;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;

/**
 * The formatting of an element (alignment, font, decoration, size, margins) read from and written
 * to its style.
 */
public class FormatBean {

	private final CSSStyleTagWrapper style;
	private DataNode dataNode;

	public FormatBean(CSSStyleTagWrapper style) {
		this.style = style;
	}

	/** The formatting of a control's data node: read from its "style" attribute, written back at once. */
	public FormatBean(DataNode dataNode) {
		this(new CSSStyleTagWrapper(readAttribute(dataNode, "style"))); //$NON-NLS-1$
		this.dataNode = dataNode;
	}

	protected DataNode getDataNode() {
		return dataNode;
	}

	/** The value of an attribute of the data node's current object, or null. */
	protected static String readAttribute(DataNode node, String name) {
		IMember m = node != null ? node.getMember(name) : null;
		try {
			return m instanceof IAttribute ? node.getValue((IAttribute) m) : null;
		} catch (NodeException e) {
			return null;
		}
	}

	/** Writes an attribute of the data node's current object, telling the node's listeners. */
	protected static void writeAttribute(DataNode node, String name, String value) {
		IMember m = node != null ? node.getMember(name) : null;
		if (m instanceof IAttribute) {
			try {
				node.setValue((IAttribute) m, value, node.getDataChangeNotifier());
			} catch (NodeException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public FormatBean(String style) {
		this(new CSSStyleTagWrapper(style));
	}

	/** The style text. */
	public String getValue() {
		return style.getStyleValue();
	}

	public String getValueOnly(String name) {
		return style.getAttribute(name);
	}

	public void setValueOnly(String name, String value) {
		style.setAttribute(name, value);
	}

	public void setAttribute(String name, String value) {
		style.setAttribute(name, value);
		if (dataNode != null) {
			writeAttribute(dataNode, "style", getValue()); //$NON-NLS-1$
		}
	}

	private boolean is(String name, String value) {
		return value.equalsIgnoreCase(style.getAttribute(name));
	}

	/** Sets the property to the value, or removes it when off and it has that value. */
	private void set(String name, String value, boolean on) {
		if (on) {
			setAttribute(name, value);
		} else if (is(name, value)) {
			setAttribute(name, null);
		}
	}

	public boolean getTextAlignLeft() {
		return is("text-align", "left"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setTextAlignLeft(boolean on) {
		set("text-align", "left", on); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getTextAlignCenter() {
		return is("text-align", "center"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setTextAlignCenter(boolean on) {
		set("text-align", "center", on); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getTextAlignRight() {
		return is("text-align", "right"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setTextAlignRight(boolean on) {
		set("text-align", "right", on); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getFontWeightBold() {
		return is("font-weight", "bold"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setFontWeightBold(boolean on) {
		set("font-weight", "bold", on); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getFontStyleItalic() {
		return is("font-style", "italic"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setFontStyleItalic(boolean on) {
		set("font-style", "italic", on); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getTextDecorationUnderline() {
		return is("text-decoration", "underline"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setTextDecorationUnderline(boolean on) {
		set("text-decoration", "underline", on); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setFontSize(String size) {
		setAttribute("font-size", size); //$NON-NLS-1$
	}

	public void setMarginLeft(String margin) {
		setAttribute("margin-left", margin); //$NON-NLS-1$
	}

	/** The number of the width (12 for "12px"), or null without a numeric width. */
	public Double getWidth() {
		Float w = number(style.getAttribute("width")); //$NON-NLS-1$
		return w != null ? Double.valueOf(w.doubleValue()) : null;
	}

	public void setWidth(double width, CSSLengthUnits units) {
		setAttribute("width", new CSSLength((float) width, units).toString()); //$NON-NLS-1$
	}

	public CSSLengthUnits getWidthUnits() {
		String w = style.getAttribute("width"); //$NON-NLS-1$
		return w != null ? CSSLengthUnits.of(w) : null;
	}

	public CSSLengthUnits getHeightUnits() {
		String h = style.getAttribute("height"); //$NON-NLS-1$
		return h != null ? CSSLengthUnits.of(h) : null;
	}

	protected static Float number(String length) {
		if (length == null) {
			return null;
		}
		int i = 0;
		while (i < length.length() && (Character.isDigit(length.charAt(i)) || length.charAt(i) == '.' || length.charAt(i) == '-')) {
			i++;
		}
		try {
			return i > 0 ? Float.valueOf(length.substring(0, i)) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
