/*
 * Supplies the inherited layout factory with a fixed provider list in which the XPages provider
 * comes before the default HTML provider.
 */
package com.ibm.designer.domino.xsp.layout;

import com.ibm.etools.xve.renderer.layout.LayoutManagerClassProvider;
import com.ibm.etools.xve.renderer.layout.html.DefaultLayoutManagerClassProvider;
import com.ibm.etools.xve.renderer.layout.html.LayoutManagerFactoryImpl;

/**
 * 
 * Default LayoutManagerFactory. Uses the XPages class provider first, then the
 * default HTML class provider.
 * 
 *
 */
public class XFDefaultLayoutManagerFactory extends LayoutManagerFactoryImpl {

    /**
     * The array is static, so every factory instance returns the same array, and its element order
     * is the lookup order.
     */
    private static LayoutManagerClassProvider[] providers = new LayoutManagerClassProvider[] {
            new XFDefaultLayoutManagerClassProvider(), new DefaultLayoutManagerClassProvider() };

    protected LayoutManagerClassProvider[] getLayoutManagerClassProviders() {
        return providers;
    }
}
