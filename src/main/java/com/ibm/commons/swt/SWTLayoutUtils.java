package com.ibm.commons.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Factories for the grid layouts and layout data used across the dialogs and panels.
 */
public class SWTLayoutUtils {

    public static GridData createGDFill() {
        // Fills its cell both ways and takes extra space both ways.
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }

    public static GridData createGDFillNoGrab() {
        // Fills its cell but takes no extra space.
        return new GridData(SWT.FILL, SWT.FILL, false, false);
    }

    public static GridData createGDFillHorizontal() {
        // Fills the width and is centered vertically; only extra width is taken.
        return new GridData(SWT.FILL, SWT.CENTER, true, false);
    }

    public static GridData createGDFillHorizontalNoGrab() {
        return new GridData(SWT.FILL, SWT.CENTER, false, false);
    }

    public static GridData createGDFillVertical() {
        // Fills its cell and takes only extra height.
        return new GridData(SWT.FILL, SWT.FILL, false, true);
    }

    public static GridLayout createLayoutDefaultSpacing(int numColumns) {
        // Columns are not made equal width; margins and spacing keep their defaults.
        return new GridLayout(numColumns, false);
    }

    public static GridLayout createLayoutNoMarginDefaultSpacing(int numColumns) {
        GridLayout l = new GridLayout(numColumns, false);
        l.marginWidth = 0;
        l.marginHeight = 0;
        return l;
    }

    public static GridLayout createLayoutNoMarginNoSpacing(int numColumns) {
        // Starts from the no-margin layout, then also drops the gaps between cells.
        GridLayout l = createLayoutNoMarginDefaultSpacing(numColumns);
        l.horizontalSpacing = 0;
        l.verticalSpacing = 0;
        return l;
    }

    /** A layout with the default widths but no top and bottom margins. */
    public static GridLayout createLayoutNoHeight(int numColumns) {
        GridLayout l = new GridLayout(numColumns, false);
        // The default marginWidth is kept.
        l.marginHeight = 0;
        return l;
    }

    public static FillLayout createFillLayoutNoMarginNoSpacing(boolean vertical) {
        // vertical true stacks the children top to bottom; false places them side by side.
        FillLayout l = new FillLayout(vertical ? SWT.VERTICAL : SWT.HORIZONTAL);
        l.marginWidth = 0;
        l.marginHeight = 0;
        l.spacing = 0;
        return l;
    }

    /** A text that wraps inside a dialog: it fills the width without asking for its own width. */
    public static Text createTextForWrappingInADialog(Composite parent, int style) {
        Text t = new Text(parent, style);
        GridData gd = createGDFill();
        // A small preferred width lets the text wrap at the dialog's width instead of widening the
        // dialog to its longest line.
        gd.widthHint = 200;
        t.setLayoutData(gd);
        return t;
    }

    /** Gives all the controls (in grid layouts) the width of the widest one. */
    public static void alignControls(List<? extends Control> controls) {
        alignControls(controls, 0);
    }

    /** As alignControls, with the controls indented by the default horizontal indent. */
    public static void alignControlsWithIndent(List<? extends Control> controls) {
        // Indent of 16 pixels.
        alignControls(controls, 16);
    }

    private static void alignControls(List<? extends Control> controls, int indent) {
        int width = 0;
        for (Control c : controls) {
            // The widest preferred width wins; an empty list leaves nothing to change.
            width = Math.max(width, c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        }
        for (Control c : controls) {
            Object o = c.getLayoutData();
            // A control without GridData gets a new one, replacing any other layout data.
            GridData gd = o instanceof GridData ? (GridData) o : new GridData();
            // Overwrites widthHint and horizontalIndent of existing GridData; a later relayout is
            // needed to show the change.
            gd.widthHint = width;
            gd.horizontalIndent = indent;
            c.setLayoutData(gd);
        }
    }
}
