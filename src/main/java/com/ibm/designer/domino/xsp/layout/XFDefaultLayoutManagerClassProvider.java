/*
 * Chooses a layout manager class for a figure from the concrete type of its style: callback styles
 * get XFCallbackLayout, unknown-tag styles get XFUnknownTagLayout and label styles get
 * LabelLayout.
 */
package com.ibm.designer.domino.xsp.layout;

import com.ibm.designer.domino.xsp.style.XFStyleCallback;
import com.ibm.designer.domino.xsp.style.XFStyleLabel;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.layout.LayoutManagerClassProvider;
import com.ibm.etools.xve.renderer.style.Style;

/**
 * Default LayoutManagerClassProvider. Provides layout managers for:
 * <ul>
 * <li/>callbacks
 * <li/>unknown tags
 * <li/>labels
 * </ul>
 * 
 *
 */
public class XFDefaultLayoutManagerClassProvider implements LayoutManagerClassProvider {

    public XFDefaultLayoutManagerClassProvider() {
    }

    /**
     * The instanceof checks run in a fixed order, so a style that matches more than one type gets
     * the first match. A null element, or any other style, returns null, which means this provider
     * supplies no class.
     */
    public Class getLayoutManagerClass(IElementFigure element) {
        if (element != null) {
            Style style = element.getStyle();
            if (style instanceof XFStyleCallback) {
                return XFCallbackLayout.class;
            } else if (style instanceof XFStyleUnknownTag) {
                return XFUnknownTagLayout.class;
            } else if (style instanceof XFStyleLabel) {
                return LabelLayout.class;
            }
        }

        return null;
    }
}
