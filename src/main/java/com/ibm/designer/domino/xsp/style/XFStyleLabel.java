/*
 * Renders an element's text attribute, named by getTextAttr and "value" here, as a label in the
 * visual editor. doUpdateAttr reads the attribute into outputText and sets the computed flag, and
 * the text getters read that cached state, so an update has to run before the text is asked for.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ValueUtil;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleImpl;

import org.w3c.dom.Element;

public class XFStyleLabel extends HTMLStyleImpl {

	private String outputText; 
	private boolean isComputed = false;
	
	protected int getDisplayTypeFromElement() {
		return 23;
	}
	
	protected String getTextAttr()
	{
		return "value";
	}
	
	/**
	 * Combines the superclass feedback with the bidi update, then re-reads the text attribute. The
	 * previous text is kept in attrVal so that a change can be flagged. With no DOM element, the
	 * cached text and flag keep their old values.
	 */
	protected int doUpdateAttr( boolean checkChanges ) {
		int feedbackEdit = super.doUpdateAttr( checkChanges );
        Element elem = getDomElement();
        if( elem == null ) return feedbackEdit;
        feedbackEdit |= doUpdateBidi( elem );
        String attrVal = outputText;
        outputText = FormModelUtil.getAttribute(elem, getTextAttr());
        // The flag is recomputed on every update, so a value that goes from computed back to
        // static clears it again.
        if( ComputedValueUtils.isStringComputed(outputText)) {
            isComputed = true;
        }
        else {
          isComputed = false;
        }
        if( ! StringUtil.equals( outputText, attrVal ) ) {
            // the displayed text changed, request a new layout
            feedbackEdit |= 1;
        }
        return feedbackEdit;
    }
    
    protected String getValueText(){
        return outputText;
    }
    
    protected boolean isComputed(){
        return isComputed;
    }
	
	/**
	 * For property 110 the display value is built from the cached text. If that comes back empty
	 * and the value is computed, the element's id display value is shown instead, so the label is
	 * not blank. Property 200 returns the raw cached text.
	 */
	protected String getTextFromElement( int prop ) {
	    if (prop == 110)
        {
	        String value = ValueUtil.createPageEditorDisplayValue(getDomElement(), getValueText(), false);
	        if(StringUtil.isEmpty(value) && isComputed()){
	            return ValueUtil.createIdDisplayValue(getDomElement());
	        }
	        return value;
        }
        if (prop == 200)
            return getValueText();
		return super.getTextFromElement(prop);
	}

	@Override
	protected int getUITypeFromElement(int prop) {
		return 39;
	}
	
    @Override
    protected int getAlignByDefault(int prop) {
        if (prop == 70)
            return 11;
        return super.getAlignByDefault(prop);
    }
}
