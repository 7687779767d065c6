/*
 * Supplies labels for DOM nodes shown in JFace viewers. Each element is turned into an XPagesKey.
 * The small icon is then looked up in the icon registry and the display name in the controls
 * registry, both scoped by the faces registry given to the constructor. Listeners are not tracked,
 * dispose holds nothing to release, and no property change is reported as affecting a label.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlsRegistry;
import com.ibm.designer.domino.xsp.util.XSPIconRegistry;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

public class XSPLabelProvider implements ILabelProvider
{
	/**
	 * Faces registry passed to every icon and display-name lookup.
	 */
	private FacesRegistry _registry;
	
	public XSPLabelProvider(final FacesRegistry registry) {
		_registry = registry;
	}
	
	/**
	 * Returns null for anything that is not a DOM Node, so such elements are looked up with a null
	 * key.
	 */
	private XPagesKey getKey(Object element) {
		XPagesKey key = null;
		if(element instanceof Node) {
			key = new XPagesKey((Node)element);
		}
		return key;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		XPagesKey key = getKey(element);
		// The boolean argument is passed as true on every icon lookup.
		return XSPIconRegistry.getInstance().getSmallIcon(key, true, _registry);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		XPagesKey key = getKey(element);
		return ControlsRegistry.getInstance().getDisplayName(key, _registry);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Always false, so a change to a single property never counts as changing an element's
		// label.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {

	}

}
