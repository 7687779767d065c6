/*
 * Supplies text for tags that have no specific style, with the border turned off. It adds a
 * synthetic end-tag property. For property 200 it wraps the tag text in a localized message when
 * the element has a namespace that the standard faces registry does not know.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.internal.style.XVEUnknownStyle;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesRegistry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XFStyleUnknownTag extends XVEUnknownStyle{
	// This is an extension of the normal props
	public static final int PROP_END_TAG = -1;

    protected String getTextFromElement( int prop ) {
    	String text = null;
        if (prop == PROP_END_TAG)
        {
    		text = super.getTextFromElement(0);
        	// If property 0 gives "abc", the end-tag text becomes "   /abc".
        	text = "   /"+text;
        }
        else
        {
    		text = super.getTextFromElement(prop);
        }
        
        // The element's namespace is checked against the standard registry. With no element or no
        // registry, recognised stays false.
        if (prop == 200)
        {
            
	        boolean recognised = false;
	        String ns = null;
            Element elem = getDomElement();
            if( elem != null )
            {
            	Document doc = elem.getOwnerDocument();
            	ns = FormModelUtil.getNamespaceUri(doc, elem);
            	FacesRegistry reg = StandardRegistryMaintainer.getStandardRegistry();
            	if( reg != null )
            	{
            		recognised = reg.isNamespaceUri(ns);
            	}
            }
            text = super.getTextFromElement(prop);
            // An empty namespace never triggers the message, so tags with no namespace keep the
            // superclass text. The message is formatted with the tag text and the product short
            // name.
            if( ( recognised == false ) && StringUtil.isNotEmpty(ns) )
            {
            	text = StringUtil.format(ResourceHandler.getString("XFStyleUnknownTag.0isnotarecogonizedtagItmaybefroma"), text,
            			ProductUtil.getProductShortName());
            }
        }
        return text;
    }

    protected boolean showBorder(){
        return false;
    }
}
