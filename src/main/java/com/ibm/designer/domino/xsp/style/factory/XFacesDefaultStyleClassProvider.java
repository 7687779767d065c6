/*
 * Fallback style provider, registered with the editor plugin's bundle, that gives
 * XFStyleUnknownTag to every element that has a local name.
 */
package com.ibm.designer.domino.xsp.style.factory;

import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.etools.xve.renderer.style.AbstractStyleClassProvider;
import com.ibm.etools.xve.renderer.style.StyleOwner;

import org.w3c.dom.Element;

public class XFacesDefaultStyleClassProvider extends AbstractStyleClassProvider
{
    public XFacesDefaultStyleClassProvider()
    {
        super(XFacesEditorPlugin.getDefault().getBundle());
    }
    
    public Class getStyleClass(StyleOwner elementStyleContext)
    {
        Element element = elementStyleContext.getElement();
        // getLocalName is null for nodes created with DOM Level 1 methods, and such nodes get no
        // style class.
        if( element == null || element.getLocalName() == null )
        {
        	return null;
        }
        return XFStyleUnknownTag.class;
    }
}
