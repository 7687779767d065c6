/*
 * Builds the draw2d figure for an edit part by trying up to three sources in order. It first tries
 * the factory registered in XFacesFigureFactoryRegistry under the part's XPagesKey, then the
 * chained factory given at construction, then the inherited AbstractFigureFactory. A source is
 * skipped when it is missing or returns null. The chained factory must be non-null, because it is
 * called whenever the registry gives no figure.
 */
package com.ibm.designer.domino.xsp.figure;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.etools.xve.renderer.figures.AbstractFigureFactory;
import com.ibm.etools.xve.renderer.figures.FigureFactory;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;

public class XFacesFigureFactory extends AbstractFigureFactory {

	private FigureFactory _chainedFactory;
	
	public XFacesFigureFactory(FigureFactory chainedFactory){
		_chainedFactory = chainedFactory ;
		
	}

	public IFigure createFigure(EditPart editPart){
		XPagesKey key = XFacesKeyUtil.getKeyForEditPart(editPart);
		XFacesFigureFactoryRegistry instance = XFacesFigureFactoryRegistry.getInstance();
		FigureFactory factory = instance.getFigureFactory(key);
		IFigure figure = null;
		if( factory != null) {
			figure = factory.createFigure(editPart);
			if(null != figure )
				return figure;
		}
		figure = _chainedFactory.createFigure(editPart);
		if( figure != null)
		return figure;
		
		return super.createFigure(editPart);
		
	}



}
