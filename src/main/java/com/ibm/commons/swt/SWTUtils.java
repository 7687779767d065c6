package com.ibm.commons.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Control helpers: ids for tests and accessibility tools, background colours and enabling of
 * whole control trees.
 */
public class SWTUtils {

    /** The data key under which a control keeps its id. */
    public static final String CONTROL_ID = "id";

    public static void setControlId(Widget c, String id) {
        c.setData(CONTROL_ID, id);
    }

    public static String getControlId(Widget c) {
        // Throws ClassCastException if something other than a String was stored under the key.
        return (String) c.getData(CONTROL_ID);
    }

    /** Names the control after the attribute it edits. */
    public static void setControlIdFromAttribute(Control c, String attributeName) {
        // E.g. "label" gives "label.id"; a null attribute stores null, removing the id.
        setControlId(c, attributeName != null ? attributeName + ".id" : null);
    }

    /** Gives the control the background of its parent. */
    public static void setBackgroundColor(Control c) {
        // A null control or a control without a parent is left unchanged.
        if (c != null && c.getParent() != null) {
            // The colour is copied once and does not follow later changes of the parent.
            c.setBackground(c.getParent().getBackground());
        }
    }

    public static void setBackgroundColor(Control c, Color color) {
        setBackgroundColor(c, color, false);
    }

    public static void setBackgroundColor(Control c, Color color, boolean children) {
        c.setBackground(color);
        if (children && c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                // With children true, the whole subtree gets the same colour.
                setBackgroundColor(child, color, true);
            }
        }
    }

    /** Enables or disables a control and all its children. */
    public static void setEnabled(Control c, boolean enabled) {
        // Children are set too, so enabling also re-enables children that were disabled on their
        // own.
        c.setEnabled(enabled);
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                setEnabled(child, enabled);
            }
        }
    }
}
