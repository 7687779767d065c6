/*
 * Renders an element as an inline block, display type 13, whose extra border is a zero-width
 * border of type 16 in the superclass's extra-border colour whenever extra-border option 0 is set.
 * The border is suppressed when option 10 is on and the mask type is 2. A type or colour change
 * sets bit 2 of the change mask, and a width change sets bit 1.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.etools.xve.renderer.style.ColorPool;
import com.ibm.etools.xve.renderer.style.Length;
import com.ibm.etools.xve.renderer.style.RenderOption;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleDIV;

import org.eclipse.swt.graphics.Color;

/**
 * Style to render inline-block mask
 * 
 */
public class XFStyleInlineBlock extends HTMLStyleDIV {
	protected int doUpdateExtraBorder(boolean environmentChanged) {
		// ignore extra borders depend on mask
		int changeKind = 0;
		int newExtraBorderType = 12345678;
		Color newExtraBorderColor = null;
		Length newExtraBorderWidth = null;

		RenderOption renderOption = getRenderOption();
		if (renderOption != null) {
			if (!renderOption.isExtraBorder(10)
					|| getMaskType() != 2) {
				if (renderOption
						.isExtraBorder(0)) {
					newExtraBorderType = 16;
					// Width is zero, so the extra border sets a type and colour without adding
					// width.
					newExtraBorderWidth = new Length(0f, 0);
					newExtraBorderColor = getExtraBorderColor();
				}
			}
		}
		if (extraBorderType != newExtraBorderType) {
			extraBorderType = newExtraBorderType;
			changeKind |= 2;
		}
		if (isSameColor(extraBorderColor, newExtraBorderColor)) {
			// use original color
		} else {
			changeKind |= 2;
		}
		// The previous pooled colour is released before the field takes the new one, even if both
		// are the same colour.
		ColorPool.getInstance().releaseColor(extraBorderColor);
		extraBorderColor = newExtraBorderColor;

		if (isSameLength(extraBorderWidth, newExtraBorderWidth)) {
			// use original width
		} else {
			extraBorderWidth = newExtraBorderWidth;
			changeKind |= 1;
		}

		return changeKind;
	}
	
	protected int getDisplayTypeFromElement() {
		return 13;
	}
	
	
}
