package com.ibm.designer.domino;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The designer's base plug-in: its shared icons.
 */
public class DominoDesignerPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.designer.domino"; //$NON-NLS-1$

	/** An icon of this plug-in by path under its icons folder, or null. */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is relative to the icons folder: "x.gif" reads "icons/x.gif".
		return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
	}
}
