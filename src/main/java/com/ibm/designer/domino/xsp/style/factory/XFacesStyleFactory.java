/*
 * Creates the visual style for each node in the XPages editor. A factory registered in
 * XFacesStyleRegistry under the node's key is tried first, and the inherited creation is used when
 * there is no such factory or it returns null. It also supplies the style class providers that use
 * the faces registry given at construction.
 */
package com.ibm.designer.domino.xsp.style.factory;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.renderer.style.StyleClassProvider;
import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.renderer.style.XMLStyle;
import com.ibm.etools.xve.renderer.style.XMLStyleFactory;
import com.ibm.etools.xve.renderer.style.XMLStyleFactoryImpl;
import com.ibm.etools.xve.renderer.style.html.DefaultHTMLStyleClassProvider;
import com.ibm.etools.xve.viewer.internal.extensions.ExtensibleStyleFactory;
import com.ibm.etools.xve.viewer.internal.extensions.StyleFactoryRegistry;
import com.ibm.xsp.registry.FacesRegistry;

public class XFacesStyleFactory extends XMLStyleFactoryImpl {

	/**
	 * Faces registry handed to a new XFacesStyleClassProvider each time the providers are
	 * requested.
	 */
	private FacesRegistry _reg;

	public XFacesStyleFactory(String[] ids, FacesRegistry reg) {
		new ExtensibleStyleFactory(StyleFactoryRegistry.getInstance(), ids);
		_reg = reg;
	}

	/**
	 * A new array is built on every call, in fixed order: the XFaces provider for this registry
	 * first, the default HTML provider second, and the XFaces default provider last.
	 */
	protected StyleClassProvider[] getStyleClassProviders() {
		return new StyleClassProvider[] { new XFacesStyleClassProvider(_reg), new DefaultHTMLStyleClassProvider(), new XFacesDefaultStyleClassProvider() };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.etools.xve.renderer.style.XMLStyleFactoryImpl#createStyle()
	 */
	@Override
    public XMLStyle createStyle(StyleOwner styleOwner) {
		// The key comes from the style owner, so owners mapping to the same key share one
		// registered factory.
		XPagesKey key = XFacesKeyUtil.getKeyForStyleOwner( styleOwner );
		XMLStyleFactory factory = XFacesStyleRegistry.getInstance().getStyleFactory( key );
		if (factory != null) {
			XMLStyle style = factory.createStyle( styleOwner );
			if (style != null) {
				return style;
			}
		}
		// Reached when no factory is registered for the key, or the registered one returned null
		// for this owner.
		return super.createStyle( styleOwner );
	}
}
