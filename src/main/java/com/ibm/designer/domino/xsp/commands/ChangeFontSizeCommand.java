package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.css.CSSStyleTagWrapper;
import com.ibm.commons.css.FormatBean;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.graphics.FontData;
import org.w3c.dom.Element;

/**
 * This command increases or decreases the font size
 * of selected text by updating the style attribute
 * "font-size".
 * 
 */
public class ChangeFontSizeCommand extends SetAttributeCommand {
    /**
     * The amount to increase or decrease the font size by.
     */
    private int _delta;
    
    /**
     * Creates a command changing the font size by the given amount.
     * @param delta  The amount to increase or decrease the font size by
     */
    public ChangeFontSizeCommand(int delta){
        super("style", null); //$NON-NLS-1$
        _delta = delta;
    }

    /**
     * Creates a command changing the font size by one.
     * @param isIncrease increase or decrease by 1 based on isIncrease
     */
    public ChangeFontSizeCommand(boolean isIncrease){
        super("style", null); //$NON-NLS-1$
        if(isIncrease){
        	_delta = 1;
        }else{
        	_delta = -1;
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
    	int size;
    	Float fontSize;
    	
    	// Get the styles
		String styleString = FormModelUtil.getAttribute(elem, "style"); //$NON-NLS-1$
		CSSStyleTagWrapper stw = new CSSStyleTagWrapper(styleString);
		FormatBean format = new FormatBean(stw);
		String formatString = format.getValueOnly("font-size"); //$NON-NLS-1$
		// If the style form doesn't exist yet, then pull it from the figure
		fontSize = null;
		if (StringUtil.isNotEmpty(formatString)) {
			try {
				fontSize = new Float(Float.parseFloat(formatString));
			} catch (NumberFormatException e) {
				fontSize = null;
			}
		}
		if (fontSize != null) {
			// The existing value is read as a bare number; its unit is left in the style and kept
			// as it was.
			fontSize = new Float( fontSize.floatValue() + _delta );
			format.setValueOnly("font-size", UIUtils.formatFloatHtml(fontSize)); //$NON-NLS-1$
		}
		else {
			// Without a numeric inline size, the figure's font height is used, for example 10 + 1 gives
			// "11pt". A missing figure gives 0, so the result is just the delta.
			size = getFontSizeFromFigure(elem, this.getGraphicalViewer());	
			fontSize = new Float( size+_delta );
			format.setFontSize(UIUtils.formatFloatHtml(fontSize.intValue())+"pt"); //$NON-NLS-1$
		}
		
		// Set the font size back into the style
    	FormModelUtil.setAttribute(elem, "style", stw.getStyleValue()); //$NON-NLS-1$
    }
	
	/**
	 * Utility method for getting the current font size of an element
	 */
    protected static int getFontSizeFromFigure(Element elem, GraphicalViewer viewer) {
		// Returns 0 when the element has no graphical edit part or its font has no font data.
		EditPart editPart = (EditPart) viewer.getEditPartRegistry().get(elem);
        int defaultFontSize = 0; // not existing definition!
		if(editPart instanceof GraphicalEditPart){
			IFigure contentPaneFig =null;
			IFigure handleTextPartFigure = ((GraphicalEditPart) editPart).getFigure();
			if (handleTextPartFigure!=null) {
				contentPaneFig = handleTextPartFigure;
				// TODO for styling of < span> we will have to get the lf from the parent
				if (contentPaneFig!=null) {
					FontData[] layoutData = contentPaneFig.getFont().getFontData();
					if(layoutData.length > 0){
						// SWT FontData height is in points, which matches the "pt" suffix used by
						// the caller.
						defaultFontSize = layoutData[0].getHeight();
					}
					else{
						defaultFontSize = 0;
					}
				}
			}
		}//end if instanceof graphicaleditpart
		return defaultFontSize;
	}	
}
