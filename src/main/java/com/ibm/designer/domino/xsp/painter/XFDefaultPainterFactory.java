/*
 * Supplies painter class providers to the base factory, with the XPages provider listed ahead of
 * the library's default one.
 */
package com.ibm.designer.domino.xsp.painter;

import com.ibm.etools.xve.renderer.painter.DefaultPainterClassProvider;
import com.ibm.etools.xve.renderer.painter.PainterClassProvider;
import com.ibm.etools.xve.renderer.painter.PainterFactoryImpl;

public class XFDefaultPainterFactory extends PainterFactoryImpl {

	/**
	 * One static array is shared by every factory instance.
	 */
	private static PainterClassProvider[] providers =
		new PainterClassProvider[] {
            new XFDefaultPainterClassProvider(),
			new DefaultPainterClassProvider()};

	/**
	 * @see com.ibm.etools.xve.renderer.painter.PainterFactoryImpl#getPainterClassProviders()
	 **/
	protected PainterClassProvider[] getPainterClassProviders() {
		return providers;
	}
}
