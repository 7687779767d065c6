package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.css.CSSStyleTagWrapper;
import com.ibm.commons.css.FormatBean;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.text.FlowBorder;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

/**
 * This command increases or decreases the left
 * margin of selected text by updating the style
 * attribute "margin-left".
 * 
 */
public class ChangeLeftMarginCommand extends SetAttributeCommand {
    /**
     * The amount of pixels to increase or decrease by.
     */
    private int _delta;
    
    /**
     * Creates a command changing the left margin by a quarter of the display DPI.
     * @param isIncrease  whether to increase or decrease the left margin
     */
    public ChangeLeftMarginCommand(boolean isIncrease){
        super("style", null, true); //$NON-NLS-1$
		// The step is a quarter of the horizontal screen DPI, for example 96 / 4 gives 24 pixels
		// per click.
		int defaultDPI = Display.getDefault().getDPI().x;
		
		//The increment factor is /4 of the dpi
		int delta = defaultDPI/4;
        if(isIncrease){
        	_delta = delta;
        }else{
        	_delta = -delta;
        }
    }
    
    /**
     * Perform the following:<br>
     * 1. Gets the style attribute from the referenced element
     * 2. Create a CSSStyleTagWrapper instance with the attribute
     * 3. Create a FormatBean instance with 2
     * 4. If 3 doesn't already have the value we want to change, then get it from the figure
     * 5. Get the value from 3
     * 6. Add the desired delta to 5
     * 7. Set the value from 6 onto 3
     * 8. Set the style attribute to 7
     * @param elem      the element to set the attribute on
     * @param attrName  the name of the attribute to set
     */
    @Override
    protected void doChangeAttribute(Element elem, String attrName) {
    	int margin;
    	Float newMargin;
    	
    	// Get the styles
		String styleString = FormModelUtil.getAttribute(elem, "style"); //$NON-NLS-1$
		CSSStyleTagWrapper stw = new CSSStyleTagWrapper(styleString);
		FormatBean format = new FormatBean(stw);
		String marginString = format.getValueOnly("margin-left"); //$NON-NLS-1$
		// If the style margin doesn't exist yet, then pull it from the figure
		if (StringUtil.isNotEmpty(marginString)) {
			// Only the number is changed, so an existing unit stays as it was and is not converted
			// to pixels.
			newMargin = new Float(Float.parseFloat(marginString));
			newMargin = new Float( newMargin.floatValue() + _delta );
			format.setValueOnly("margin-left", UIUtils.formatFloatHtml(newMargin)); //$NON-NLS-1$
		}
		else {
			// Without an inline margin, the figure's FlowBorder margin is used and then written as
			// pixels, for example 0 + 24 gives "24px".
			margin = getLeftMarginFromFigure(elem, this.getGraphicalViewer());	
			newMargin = new Float( margin+_delta );
			format.setMarginLeft(UIUtils.formatFloatHtml(newMargin.intValue())+"px"); //$NON-NLS-1$
		}
		
		// Set the margin back into the style
    	FormModelUtil.setAttribute(elem, "style", stw.getStyleValue()); //$NON-NLS-1$
    }
	
	/**
	 * Utility method for getting the current margin of an element
	 */
    protected static int getLeftMarginFromFigure(Element elem, GraphicalViewer viewer) {
		EditPart editPart = (EditPart) viewer.getEditPartRegistry().get(elem);
        int defaultMarginLeft = 0; // not existing definition!
		if(editPart instanceof GraphicalEditPart){
			IFigure contentPaneFig =null;
			IFigure handleTextPartFigure = ((GraphicalEditPart) editPart).getFigure();
			if (handleTextPartFigure!=null) {
				contentPaneFig = handleTextPartFigure;
				// TODO for styling of < span> we will have to get the lf from the parent
				if (contentPaneFig!=null && contentPaneFig.getBorder() instanceof FlowBorder) {
					FlowBorder flowBorder = (FlowBorder)contentPaneFig.getBorder();
					defaultMarginLeft = flowBorder.getLeftMargin();
				}
			}
		}//end if instanceof graphicaleditpart
		// Returns 0 unless the figure has a FlowBorder.
		return defaultMarginLeft;
	}	
}
