/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Label;

import com.ibm.etools.xve.renderer.style.Style;

/** The figure of a text node: a label with the text. */
public class TextFigure extends Label implements ITextFigure {

	private final List fragments = new ArrayList();
	private Style style;

	public String getOriginalText() {
		return getText();
	}

	public List getFragments() {
		return fragments;
	}

	public List getOptionalFragments() {
		return fragments;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public boolean isSelected() {
		return false;
	}
}
