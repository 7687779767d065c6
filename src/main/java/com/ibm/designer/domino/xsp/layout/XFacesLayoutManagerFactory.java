package com.ibm.designer.domino.xsp.layout;

import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;
import com.ibm.etools.xve.viewer.internal.extensions.ExtensibleLayoutManagerFactory;
import com.ibm.etools.xve.viewer.internal.extensions.LayoutManagerFactoryRegistry;

import org.eclipse.draw2d.LayoutManager;

/**
 * Chooses a layout manager for a figure from three sources tried in turn: a factory registered in
 * the XPages registry under the figure's key, then extension factories for the given ids, then the
 * default XPages factory. A later source is consulted only when the earlier one yields null.
 */
public class XFacesLayoutManagerFactory implements LayoutManagerFactory {
    
    private LayoutManagerFactory _extensionFactory;
    private LayoutManagerFactory _defaultLayoutManagerFactory;

    /**
     * Both fallback factories are built once per instance, and the ids decide which registered
     * extension factories take part.
     */
    public XFacesLayoutManagerFactory(String[] ids) {
        
        _extensionFactory = new ExtensibleLayoutManagerFactory(LayoutManagerFactoryRegistry.getInstance(), ids);
        _defaultLayoutManagerFactory = new XFDefaultLayoutManagerFactory();
    }
    
    /**
     * The registry is read on every call, so factories registered after construction are still
     * found. The result can be null when none of the three sources returns a manager.
     */
    public LayoutManager createLayoutManager(IElementFigure element, LayoutManager lmOld) {
        
        // first look for xfaces-specific factories (i.e. coded layout)
        LayoutManagerFactory factory = XFacesLayoutManagerFactoryRegistry.getInstance().getLayoutManagerFactory(
                XFacesKeyUtil.getKeyForFigure(element));
        LayoutManager lm = null;
        if (factory != null) {
            lm = factory.createLayoutManager(element, lmOld);
            if (lm != null)
                return lm;
        }
        
        // if no registered layout, look for extensions
        lm = _extensionFactory.createLayoutManager(element, lmOld);
        if (lm != null)
            return lm;
        
        // else use default factory
        lm = _defaultLayoutManagerFactory.createLayoutManager(element, lmOld);

        return lm;
    }

}
