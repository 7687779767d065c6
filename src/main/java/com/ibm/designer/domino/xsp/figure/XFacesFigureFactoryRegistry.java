/*
 * Holds one process-wide map from XPagesKey to FigureFactory, created on the first getInstance
 * call and queried by XFacesFigureFactory for each edit part. Registering a key again replaces its
 * factory. Null keys or factories are ignored, and lookups of unregistered keys return null.
 */
package com.ibm.designer.domino.xsp.figure;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.renderer.figures.FigureFactory;

import java.util.HashMap;

public class XFacesFigureFactoryRegistry {
	
	private static XFacesFigureFactoryRegistry registry = null;
	private HashMap<XPagesKey, FigureFactory> keyToFigureFactory = null;

	private XFacesFigureFactoryRegistry() {
		keyToFigureFactory = new HashMap<XPagesKey, FigureFactory>();
	}

	public static XFacesFigureFactoryRegistry getInstance(){
		if( registry == null)
			registry = new XFacesFigureFactoryRegistry();
		return registry;
	}
	
	public void registerFigureFactory(XPagesKey key , FigureFactory factory){
		if( key != null && factory != null){
			keyToFigureFactory.put( key , factory );
		}
	}
	
	public FigureFactory getFigureFactory(XPagesKey key ){
		return keyToFigureFactory.get(key);
	}

}
