/*
 * Creates a painter for a style by trying three sources in order. First comes a factory registered
 * in the global XFacesPainterFactoryRegistry under the style's XPages key, then the
 * extension-based factory built for the given components, then XFDefaultPainterFactory. The first
 * non-null painter wins, and if all three give null the result is null.
 */
package com.ibm.designer.domino.xsp.painter;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.renderer.painter.Painter;
import com.ibm.etools.xve.renderer.painter.PainterFactory;
import com.ibm.etools.xve.renderer.style.Style;
import com.ibm.etools.xve.viewer.internal.extensions.ExtensiblePainterFactory;
import com.ibm.etools.xve.viewer.internal.extensions.PainterFactoryRegistry;

public class XFacesPainterFactory implements PainterFactory {
    private PainterFactory _extensionFactory;	
    private PainterFactory _defaultPainterFactory;

    	

    public XFacesPainterFactory(String[] dComponents) {
        // Both fallback factories are built once per instance and reused for every createPainter
        // call.
        _extensionFactory = new ExtensiblePainterFactory(PainterFactoryRegistry.getInstance(), dComponents);
        _defaultPainterFactory = new XFDefaultPainterFactory();
        
    }
    
    public Painter createPainter(Style styleObject, Painter styleChangedListener) {
	XFacesPainterFactoryRegistry registry = XFacesPainterFactoryRegistry.getInstance();

	// Get the key from the style object
	XPagesKey key = XFacesKeyUtil.getKeyForStyle(styleObject);
	
	Painter painter = null;
	
	// Check if there's an painter factory in the cached registry
	PainterFactory painterFactory = registry.getPainterFactory(key);
	// A registered factory that returns null does not end the search; the extension factory is
	// tried next.
	if (painterFactory != null) {
	    painter = painterFactory.createPainter(styleObject, styleChangedListener);
	    if (painter != null) {
		return painter;
	    }
	}

	// Check if there's an painter factory from an extension
        painter = _extensionFactory.createPainter(styleObject, styleChangedListener);
	if (painter != null) {
	    return painter;
	}

	// Use the default painter factory
	painter = _defaultPainterFactory.createPainter(styleObject, styleChangedListener);
	return painter;
    }
}
