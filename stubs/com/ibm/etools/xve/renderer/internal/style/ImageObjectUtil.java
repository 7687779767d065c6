/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.internal.style;

import com.ibm.etools.xve.renderer.style.ImageObject;
import com.ibm.etools.xve.renderer.style.ImageObjectFactory;
import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.viewer.ViewerUtil;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;

public class ImageObjectUtil {

	/** The image of an element attribute, resolved against the element's document. */
	public static ImageObject getImageObject(ImageObjectFactory factory, StyleOwner owner, String location, String tagName, String attrName) {
		if (factory == null || location == null) {
			return null;
		}
		org.eclipse.gef.EditPart part = (org.eclipse.gef.EditPart) owner.getAdapter(org.eclipse.gef.EditPart.class);
		XMLGraphicalViewer v = ViewerUtil.getXMLGraphicalViewer(part);
		if (v == null) {
			return factory.createImageObject(null, null, location, attrName, null, null);
		}
		return factory.createImageObject(v.getPathResolverFactory().createPathResolver(owner.getElement(), null),
				v.getPathContextFactory().createPathContext(owner.getElement(), null), location, attrName, null, null);
	}
}
