/*
 * Answers CSS layout questions for the figure of one GEF edit part: font size, screen DPI,
 * containing and own sizes, and sizes without padding. When the figure has no parent, the
 * containing-size queries first switch to the edit part that is now registered for the same model.
 * After dipose the object must not be queried.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.swt.util.IFigureContext;
import com.ibm.etools.xve.renderer.figures.ElementFigure;
import com.ibm.etools.xve.renderer.style.Length;
import com.ibm.etools.xve.renderer.style.Style;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class FigureContext implements IFigureContext {
    // The current edit part for this figure
    private EditPart _editPart;
    private EditPartViewer _viewer;
    
    
    public FigureContext(EditPart editPart){
        _editPart = editPart;
        // The viewer is captured once so syncEditPart can still reach the registry after _editPart
        // is replaced.
        _viewer = _editPart.getViewer();
    }

    public IFigure getFigure() {
        return ((GraphicalEditPart)_editPart).getFigure();
    }

    public int getFontSize() {
        if(_editPart.isActive()) {
            Font font = getFigure().getFont();
            if(font!=null) {  
                // Height in points of the first font data entry; the method returns 0 when the
                // part is inactive or the figure has no font.
                return font.getFontData()[0].getHeight();
            }
        }
        return 0; // undetermined
    }

    public int getPixelsPerInchX() {
       // Display.getCurrent is non-null only on the UI thread, so the DPI methods must be called
       // there.
       return Display.getCurrent().getDPI().x;
    }

    public int getPixelsPerInchY() {
       return Display.getCurrent().getDPI().y;
    }

    public int getContainingWidth() {
        if( getFigure().getParent()==null){
            // do the sync 
            syncEditPart();
        }
        IFigure parent = getFigure().getParent();
        if(parent!=null)
            return parent.getClientArea().width - getCellSpacing(parent); 
        return 0; 
    }

   // Spacing taken from the style of the grandparent figure when it has display type 4
   private int getCellSpacing(IFigure parent) {
	   if (parent instanceof ElementFigure) {
		   IFigure g = parent.getParent();
		   if (g instanceof ElementFigure) {
			   Style style = ((ElementFigure)g).getStyle();
			   if (style != null && style.getDisplayType() == 4) {
				   Length sp = style.getLength(43);
				   if (sp != null) {
					   return sp.getPixelLength();
				   }
			   }
		   }
	   }
	   return 0;
   }

    private void syncEditPart(){
        Object model = _editPart.getModel();
        // Keeps the old edit part when the registry has no entry for the model.
        EditPart child = (EditPart) _viewer.getEditPartRegistry().get(model);
        if ( child != null) {
            _editPart = child;
        }
    }
    public int getContainingHeight() {
        if( getFigure().getParent()==null){
            // do the sync 
            syncEditPart();
        }
        if( getFigure().getParent()!=null){
            return  getFigure().getParent().getClientArea().height; 
        }
        return 0; //undetermined
    }

    public int getWidth() {
         return getFigure().getBounds().width;
    }

    public int getHeight() {
        return  getFigure().getBounds().height;
    }

    public boolean isUnitSupported(int elementType, CSSLengthUnits lengthUnits) {
        if(elementType==1 && lengthUnits==CSSLengthUnits.PERCENT_LITERAL) {
            return false;
        }
        return true;
    }

    public int getHeightAfterPadding() {
        int height = getHeight();
        IFigure figure = getFigure();
        if(figure instanceof ElementFigure){
            ElementFigure eflig = (ElementFigure) figure;
            // A height of 100 with top padding 5 and bottom padding 3 gives 92; figures that are
            // not ElementFigures keep their full height.
            height = height - eflig.getBottomPadding() - eflig.getTopPadding();
        }
        return height;
    }

    public int getWidthAfterPadding() {
        int width = getWidth();
        IFigure figure = getFigure();
        if(figure instanceof ElementFigure){
            ElementFigure eflig = (ElementFigure) figure;
            width = width - eflig.getRightPadding() - eflig.getLeftPadding();
        }
        return width;
    }
    
 public void dipose() {
     // Drops both references; any later call that reaches getFigure or the viewer fails with a
     // NullPointerException.
     this._viewer=null;
     this._editPart=null;
 }

}
