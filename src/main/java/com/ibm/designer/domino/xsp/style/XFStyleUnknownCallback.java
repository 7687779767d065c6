/*
 * Draws a placeholder box for a callback or facet area, with a fixed border colour, border style,
 * padding and border width, and a shared icon. When the element is a FakeFacetElement, the facet
 * name is shown as its text. Any property not handled here falls through to XFStyleCallback.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.fakeelements.FakeFacetElement;
import com.ibm.designer.domino.xsp.utils.ValueUtil;
import com.ibm.etools.xve.renderer.style.Length;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class XFStyleUnknownCallback extends XFStyleCallback
{

    /**
     * Created on the first image request and then shared by every instance of this style.
     */
    private static Image _icon;
    private final static String ICON_PATH = "icons/editableArea.gif";
    /**
     * Each Length is shared by all instances, so every matching property receives the same object.
     */
    private static final Length _padding = new Length(5f, 0);
    private static final Length _border = new Length(1f, 0);

    protected Color getColorFromElement(int prop)
    {
        switch (prop)
        {
        // border colors
        case 50:
        case 51:
        case 52:
        case 53:
            // Display.getCurrent() returns null off the UI thread, so this lookup must run on the
            // UI thread.
            return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        }
        return super.getColorFromElement(prop);
    }
    
    protected int getBorderStyleFromElement(int prop)
    {
        switch (prop)
        {
        // border styles
        case 50:
        case 51:
        case 52:
        case 53:
            return 8;
        }
        return super.getBorderStyleFromElement(prop);
    }

    protected int getDisplayTypeFromElement()
    {
        return 19;
    }
    
    /**
     * Only property 0 has an image, and every other property returns null without asking the
     * superclass.
     */
    protected Image getImageFromElement(int prop)
    {
        if (prop == 0)
        {
            return getCallbackImage();
        }
        return null;
    }

    private Image getCallbackImage()
    {
        // The descriptor is turned into an Image only the first time. Later calls return the
        // cached one.
        if (_icon == null)
        {
            _icon = XFacesEditorPlugin.getImageDescriptor(ICON_PATH).createImage();
        }
        return _icon;
    }
    
    /**
     * Properties 0 and 200 show the facet name when the element is a FakeFacetElement with a
     * non-empty name. Property 0 passes the name through createPageEditorDisplayValue with no
     * element, while 200 returns it raw. Any other case, including an empty name, uses the
     * superclass text.
     */
    protected String getTextFromElement(int prop)
    {
        if (prop == 0)
        {
            Element elem = getDomElement();
            if (elem instanceof FakeFacetElement )
            {
                FakeFacetElement facetElem = (FakeFacetElement)elem; 
                String text = facetElem.getFacetName();
                if( StringUtil.isNotEmpty( text ) )
                {
                    return ValueUtil.createPageEditorDisplayValue(null, text, false);
                }
            }
        }
        
        else if (prop == 200)
        {
            Element elem = getDomElement();
            if (elem instanceof FakeFacetElement )
            {
                FakeFacetElement facetElem = (FakeFacetElement)elem; 
                String text = facetElem.getFacetName();
                if( StringUtil.isNotEmpty( text ) )
                {
                    return text;
                }
            }
            
        }
        return super.getTextFromElement(prop);

    }
    
    /**
     * Padding codes return a Length of 5 and border codes a Length of 1, both built with 0 as the
     * second argument.
     */
    @Override
    protected Length getLengthFromElement(int prop)
    {
        switch (prop)
        {
        // paddings
        case 27:
        case 28:
        case 29:
        case 30:
            return _padding;
        // border widths
        case 50:
        case 51:
        case 52:
        case 53:
            return _border;
        }
        return super.getLengthFromElement(prop);
    }
}
