package com.ibm.designer.domino.xsp.layout;

import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.internal.figures.FlowUtilities;
import com.ibm.etools.xve.renderer.layout.box.LineBox;
import com.ibm.etools.xve.renderer.layout.box.OffsetBox;
import com.ibm.etools.xve.renderer.layout.box.TextBox;
import com.ibm.etools.xve.renderer.layout.html.InlineFlowLayout;
import com.ibm.etools.xve.renderer.style.Style;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;

/**
 * Inline layout that draws an unknown tag as an opening label before its children and a closing
 * label after them.
 */
public class XFUnknownTagLayout extends InlineFlowLayout {

    public XFUnknownTagLayout() {
        super();
    }

    private static final int HEIGHT_PADDING = 2;
    private static final int WIDTH_PADDING = 3;

    /**
     * Half the box height, used as extra side spacing; the division is integer so odd heights
     * round down, e.g. 17 gives 8.
     */
    private int getAdjustedSpacingAmount(OffsetBox mainBox) {

        // Half of the box height
        return (int) Math.floor(mainBox.height / 2);
    }

    protected void addEmptyIcon(IElementFigure fig) {
        // Do nothing
    }

    protected boolean ignoreHorizontalSpacing() {
        return true;
    }

    /**
     * Opening label, then children, then closing label, so the children sit between the two boxes
     * on the line.
     */
    protected void layoutChildren() {
        layoutTag(false);
        super.layoutChildren();
        layoutTag(true);
    }

    protected void layoutTag(boolean isClosingTag) {
        IElementFigure fig = null;
        try {
            fig = (IElementFigure) this.flowFigure;
        } catch (ClassCastException cce) {
            return;
        }

        Style style = fig.getStyle();
        if (style == null)
            return;

        OffsetBox mainBox;
        TextBox textBox;

        // Set up default padding
        textBox = null;
        int top = HEIGHT_PADDING;
        int bottom = HEIGHT_PADDING;
        int left = WIDTH_PADDING;
        int right = WIDTH_PADDING;

        // Measure the box
        mainBox = new OffsetBox();
        mainBox.setOwner(fig);

        // Text index 0 is the opening label and -1 the closing label.
        String t = style.getText(isClosingTag ? -1 : 0);
        Font f = null;

        if (t != null) {
            try {
                if ((f = style.getDefaultCSSFont().getDefaultSwtFont()) != null) {
                    if (!isClosingTag)
                        t = t + " "; //$NON-NLS-1$

                    Dimension dimension = FlowUtilities.getStringExtents(t, f);
                    if (dimension != null) {
                        textBox = new TextBox();
                        textBox.setOwner(fig);
                        textBox.width = dimension.width;
                        textBox.height = dimension.height;
                        mainBox.add(textBox);
                        mainBox.height = textBox.height + top + bottom;

                        if (isClosingTag) {
                            // The closing label gets half its height of extra right padding, minus
                            // 1, mirroring the extra left padding of the opening label.
                            right += getAdjustedSpacingAmount(mainBox);
                            // The 'minus 1' is there to adjust exact spacing since little things can mess, be it on
                            // the
                            // level of truncation or bit-representation.
                            right--;
                        } else {
                            // Magic formula to ensure line-up between opening and closing tag
                            left += getAdjustedSpacingAmount(mainBox);
                        }

                        mainBox.width = textBox.width + left + right;
                    }
                }
            } catch (NullPointerException npe) {
            }
        }

        // If the text box could not be measured then do not render the text
        if (textBox == null) {
            // Without text the box is 4 high, so both sides get 2 extra pixels and the closing box
            // is 2 + 3 - 1 + 3 = 7 wide.
            mainBox.height = top + bottom;

            if (isClosingTag) {
                right += getAdjustedSpacingAmount(mainBox);
                // The 'minus 1' is there to adjust exact spacing since little things can mess, be it on the level of
                // truncation or bit-representation.
                right--;
            } else {
                // Magic formula to ensure line-up between opening and closing tag
                left += getAdjustedSpacingAmount(mainBox);
            }

            mainBox.width = left + right;
        }

        /***********************************************************************
         * Main Box Layout
         **********************************************************************/
        List optionalFigList = fig.getOptionalFragments();
        if (optionalFigList != null) {

            LineBox lineBox;

            lineBox = getCurrentLine();
            // Wrap to a new line first when the box does not fit in the remaining width.
            if (lineBox != null && lineBox.getRemainingWidth() < mainBox.width) {
                endLine();
                lineBox = getCurrentLine();
            }

            if (lineBox != null) {
                boolean bool = false;

                mainBox.x = lineBox.right();
                mainBox.y = lineBox.y;
                optionalFigList.add(mainBox);

                if (textBox != null) {
                    textBox.x = mainBox.x + left;
                    textBox.y = mainBox.y + top + (mainBox.height - top - bottom - textBox.height) / 2;
                    textBox.setBorder(15, bool);
                    optionalFigList.add(textBox);
                }

                mainBox.setBorder(15, bool);
                addToCurrentLine(mainBox);
            }
        }
    }
}
