package com.ibm.designer.domino.scripting.ui;

import com.ibm.commons.xsd.SchemaTreeContent.Node;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels schema tree nodes: nodes with a display name get a container icon when they have children
 * and a leaf icon otherwise; everything else falls back to the default image.
 */
public class SchemaTreeLabelProvider extends LabelProvider {
	private Image containerImage;
	private Image leafImage;

	public Image getImage(Object element) {
		if (element instanceof Node) {
			Node node = (Node) element;
			if (node.getDisplayName() != null) {
				boolean container = (node.getChildCount() > 0);
				if (container) {
					if (containerImage == null) {
						containerImage = (LWPDScriptingPlugin.getImageDescriptor("icons/newTable_16.gif")) //$NON-NLS-1$
								.createImage();
					}
					return containerImage;

				} else {
					if (leafImage == null) {
						leafImage = (LWPDScriptingPlugin.getImageDescriptor("icons/editControl_16.gif")) //$NON-NLS-1$
								.createImage();
					}
					return leafImage;
				}
			}
		}
		return super.getImage(element);
	}

	public void dispose() {
		if (containerImage != null) {
			containerImage.dispose();
			containerImage = null;
		}
		if (leafImage != null) {
			leafImage.dispose();
			leafImage = null;
		}
		super.dispose();
	}
}
