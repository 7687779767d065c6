package com.ibm.designer.domino.xsp.layout;

import com.ibm.etools.xve.renderer.layout.html.ButtonLayout;

/**
 * 
 * Layout to ensure that the flow for label lines up with other elements.
 * 
 *
 */
public class LabelLayout extends ButtonLayout {

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.etools.xve.renderer.layout.html.ButtonLayout#addExtraSpaceToWidth(int)
     */
    protected int addExtraSpaceToWidth(int prefWidth) {
    	// Returns the width unchanged, so a label gets none of the extra button padding and its
    	// flow lines up with neighbouring inline elements.
    	return prefWidth;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.etools.xve.renderer.layout.html.ButtonLayout#addExtraSpaceToHeight(int)
     */
    protected int addExtraSpaceToHeight(int prefHeight) {
    	// Height is likewise left as is, keeping the label on the same baseline height as
    	// surrounding text.
    	return prefHeight;
    }    
}
