/*
 * Lays out an inline element whose style carries an image as one padded box placed on the current
 * line ahead of the element's children. addIcon measures the icon at image index 0, optional text
 * from the style and an optional second image at index -1, and sizes an outer box around them. It
 * then positions each inner box inside the outer box and records all of them in the figure's
 * optional fragments. layoutChildren calls addIcon before the inherited layout, so the box takes
 * its place on the line before any child content.
 */
package com.ibm.designer.domino.xsp.layout;

import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.internal.figures.FlowUtilities;
import com.ibm.etools.xve.renderer.internal.utils.Logger;
import com.ibm.etools.xve.renderer.layout.box.LineBox;
import com.ibm.etools.xve.renderer.layout.box.OffsetBox;
import com.ibm.etools.xve.renderer.layout.box.TextBox;
import com.ibm.etools.xve.renderer.layout.html.InlineFlowLayout;
import com.ibm.etools.xve.renderer.style.Style;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class XFCallbackLayout extends InlineFlowLayout {

    public XFCallbackLayout() {
        super();
    }

    /**
     * Declared final, so subclasses cannot override it.
     */
    protected final void addEmptyIcon(IElementFigure fig) {
        // No specific implementation at this time
    }

    /**
     * Works in two passes, first sizing the boxes and then positioning them against the current
     * line box. It returns early and adds nothing when the style or its index-0 image is missing.
     */
    protected final void addIcon() {
        IElementFigure fig = null;

        try {
            fig = (IElementFigure) this.flowFigure;
        } catch (ClassCastException cce) {
        }

        Style style = fig.getStyle();
        if (style == null)
            return;

        Image image = style.getImage(0);
        if (image == null)
            return;

        OffsetBox mainBox;
        OffsetBox iconBox;
        TextBox textBox;
        int top, bottom, left, right, center;

        // The content gets 2 pixels of padding on every side and a 3-pixel gap between the icon
        // and the text.
        top = bottom = 2;
        left = right = 2;
        center = 3;

        mainBox = new OffsetBox();
        mainBox.setOwner(fig);

        iconBox = new OffsetBox();
        iconBox.setOwner(fig);

        mainBox.add(iconBox);

        // Get image dimensions
        Rectangle r = image.getBounds();
        // An image with no bounds still gets a zero-sized box, so the size arithmetic below still
        // works.
        if (r == null) {
            iconBox.width = 0;
            iconBox.height = 0;
        } else {
            iconBox.width = r.width;
            iconBox.height = r.height;
        }

        // Get text dimensions
        textBox = null;
        String text = style.getText(0);

        if (text != null) {

            try {
                Font f = style.getDefaultCSSFont().getDefaultSwtFont();
                if (f != null) {
                    Dimension dimension = FlowUtilities.getStringExtents(text, f);
                    if (dimension != null) {
                        textBox = new TextBox();
                        textBox.setOwner(fig);
                        textBox.width = dimension.width;
                        textBox.height = dimension.height;
                        mainBox.add(textBox);
                        // Example: a 16x16 icon and 40x12 text give a width of 16+40+2+2+3 = 63
                        // and a height of max(16,12)+2+2 = 20.
                        mainBox.width = iconBox.width + textBox.width + left + right + center;
                        mainBox.height = Math.max(iconBox.height, textBox.height) + top + bottom;
                    }
                }
            } catch (NullPointerException npe) {
                // A null anywhere in the font lookup chain is logged rather than thrown, and
                // layout carries on.
                Logger.log(npe);
            }
        }

        // Sizing for an icon with no measured text; a 16x16 icon gives a 20x20 box.
        if (textBox == null) {
            mainBox.width = iconBox.width + left + right;
            mainBox.height = iconBox.height + top + bottom;
        }

        Image busyImage = style.getImage(-1);
        OffsetBox busyBox = null;
        int buffer = 7;

        if (busyImage != null) {
            busyBox = new OffsetBox();
            busyBox.setOwner(fig);
            mainBox.add(busyBox);
            r = busyImage.getBounds();
            if (r == null) {
                busyBox.width = 0;
                busyBox.height = 0;
            } else {
                busyBox.width = r.width;
                busyBox.height = r.height;
                // Adds the second image plus 2*7-2 = 12 pixels of spacing, so in the example the
                // width grows from 63 to 63+16+12 = 91. The height is padded by top and bottom
                // again here, so 20 becomes max(20,16)+4 = 24.
                mainBox.width += busyBox.width + (2 * buffer - right);
                mainBox.height = Math.max(mainBox.height, busyBox.height) + top + bottom;
            }
        }

        /***********************************************************************
         * Main Box Layout
         **********************************************************************/
        List optionalFigList = fig.getOptionalFragments();
        if (optionalFigList != null) {

            LineBox lineBox;

            lineBox = getCurrentLine();
            // If the box does not fit in the rest of the line, the line is ended and a new one is
            // fetched, so the whole box wraps as a unit.
            if (lineBox != null && lineBox.getRemainingWidth() < mainBox.width) {
                endLine();
                lineBox = getCurrentLine();
            }

            if (lineBox != null) {
                boolean bool = false;

                mainBox.x = lineBox.right();
                mainBox.y = lineBox.y;

                optionalFigList.add(mainBox);
                iconBox.x = mainBox.x + left;
                // Centres the icon vertically inside the padded area. With a box height of 24 and
                // a 16-pixel icon, it sits 2+(24-4-16)/2 = 4 pixels below the box top.
                iconBox.y = mainBox.y + top + (mainBox.height - top - bottom - iconBox.height) / 2;
                iconBox.setBorder(15, bool);
                optionalFigList.add(iconBox);

                // x tracks the right edge of the last content placed: the text if there is any,
                // otherwise the icon.
                int x = iconBox.right();
                if (textBox != null) {
                    textBox.x = iconBox.right() + center;
                    textBox.y = mainBox.y + top + (mainBox.height - top - bottom - textBox.height) / 2;
                    textBox.setBorder(15, bool);

                    optionalFigList.add(textBox);
                    x = textBox.right();
                }

                if (busyBox != null) {
                    // Centres the second image horizontally in the space between x and the outer
                    // box's right edge.
                    busyBox.x = x + (mainBox.right() - x - busyBox.width) / 2;
                    busyBox.y = mainBox.y + top + (mainBox.height - top - bottom - busyBox.height) / 2;
                    busyBox.setBorder(15, bool);
                    optionalFigList.add(busyBox);
                }

                mainBox.setBorder(15, bool);
                // The outer box is added to the line last, which advances the line past the whole
                // assembly.
                addToCurrentLine(mainBox);
            }
        }
    }

    protected void layoutChildren() {
        // The icon box has to be added before the children are laid out so that it comes first on
        // the line.
        addIcon();
        super.layoutChildren();
    }

}
