/*
 * Gives schema tree nodes that have a display name a table icon when they have children and a
 * control icon when they are leaves.
 */
package com.ibm.designer.domino.scripting.ui;

import com.ibm.commons.xsd.SchemaTreeContent.Node;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SchemaTreeLabelProvider extends LabelProvider {
	public Image getImage(Object element) {
		if (element instanceof Node) {
			Node node = (Node) element;
			// Nodes without a display name, and objects that are not nodes, fall back to the
			// default image.
			if (node.getDisplayName() != null) {
				boolean container = (node.getChildCount() > 0);
				if (container) {
					return LWPDScriptingPlugin.getImage("icons/newTable_16.gif"); //$NON-NLS-1$

				} else {
					return LWPDScriptingPlugin.getImage("icons/editControl_16.gif"); //$NON-NLS-1$
				}
			}
		}
		return super.getImage(element);
	}
}
