package com.ibm.commons.swt.util;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Workbench helpers: context help, images named in extensions, numbers written for HTML/CSS.
 */
public class UIUtils {

    /** Attaches the help context to the control (F1). */
    public static void setInfoHelp(Control c, String contextId) {
        // Outside a running workbench there is no help system, and nothing is attached.
        if (c != null && PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(c, contextId);
        }
    }

    /** The image named by an attribute of an extension element, from the contributing bundle. */
    public static ImageDescriptor getImageDescriptor(IConfigurationElement element, String attribute) {
        String path = element.getAttribute(attribute);
        // A missing or empty attribute gives null, not a descriptor.
        if (path == null || path.length() == 0) {
            return null;
        }
        return AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(), path);
    }

    /** A number as CSS writes it: '.' as the decimal point, no trailing zeros. */
    public static String formatFloatHtml(double value) {
        // Whole numbers lose the fraction, so 2.0 gives "2". NaN and infinities go on to
        // Double.toString.
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return Long.toString((long) value);
        }
        String s = Double.toString(value);
        // Double.toString uses the E form below 0.001 and from 10^7, which is written out in plain
        // digits: 12345678.5 gives "12345678.5", not "1.23456785E7".
        return s.indexOf('E') < 0 ? s : new java.math.BigDecimal(value).stripTrailingZeros().toPlainString();
    }
}
