/*
 * Renders a graphic image component as a single img element, with all output produced in
 * encodeEnd. The image value comes from XspGraphicImage.getValue when the component is of that
 * type, or else from the generic "value" attribute, and HtmlRendererUtil.getImageURL turns it into
 * the src URL. Attributes are read through typed getters for XspGraphicImage and from the
 * component's attribute map for anything else. The class attribute and the attrs list are then
 * added before the element is closed.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspGraphicImage;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.HtmlRendererUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Image renderer
 */
public class ImageExRenderer extends Renderer {
    
    public ImageExRenderer() {
    	super();
    }
    
    /**
     * Does nothing beyond the null check, because the whole img tag is written in encodeEnd.
     */
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
    }
    
    /**
     * Children are not rendered: the img element written in encodeEnd has no content.
     */
    public void encodeChildren(FacesContext context, UIComponent component) {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
    }
    
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
        ResponseWriter responseWriter = context.getResponseWriter();
        // During Ajax, nothing is encoded when the response will be thrown away
        if(AjaxUtil.isAjaxNullResponseWriter(responseWriter)) {
            return; 
        }
        
        // xgi stays null for components that are not XspGraphicImage, and that null selects both
        // the attribute-map branch below and the map lookup for styleClass.
        XspGraphicImage xgi = null;
        if(component instanceof XspGraphicImage) {
            xgi = (XspGraphicImage)component;
        }
        
        // Either way the value is cast to String, so a non-String value throws ClassCastException.
        String imageValue = (xgi!=null) ? (String)xgi.getValue() : (String)component.getAttributes().get("value");
        // A null or empty value writes no tag at all, not even the id, so the component leaves no
        // markup.
        if(StringUtil.isEmpty(imageValue)) {
            return;
        }
        // src holds the URL returned by getImageURL, not the raw value.
        String url = HtmlRendererUtil.getImageURL(context, imageValue);
        responseWriter.startElement("img", component);
	    // The id is always written from the client id, with "id" given as the source property
	    // name.
	    responseWriter.writeAttribute("id", component.getClientId(context), "id");
        responseWriter.writeAttribute("src", url, null);
        
        // Write attributes
        if(xgi!=null) {
            // For XspGraphicImage alt is always present: a null alt becomes an empty alt attribute
            // instead of being left out.
            String alt = xgi.getAlt();
            if(alt!=null) {
                responseWriter.writeAttribute("alt", alt, null);
            } else {
                responseWriter.writeAttribute("alt", "", null);
            }
            String dir = xgi.getDir();
            if(dir!=null) {
                responseWriter.writeAttribute("dir", dir, null);
            }
            String role = xgi.getRole();
            if(role!=null) {
                responseWriter.writeAttribute("role", role, null);
            }
            String height = xgi.getHeight();
            if(height!=null) {
                responseWriter.writeAttribute("height", height, null);
            }
            // ismap is a primitive boolean here, so ismap="ismap" is written only when it is true
            // and is left out otherwise.
            boolean ismap = xgi.isIsmap();
            if(ismap) {
                responseWriter.writeAttribute("ismap", "ismap", null);
            }
            String lang = xgi.getLang();
            if(lang!=null) {
                responseWriter.writeAttribute("lang", lang, null);
            }
            String longdesc = xgi.getLongdesc();
            if(longdesc!=null) {
                responseWriter.writeAttribute("longdesc", longdesc, null);
            }
            // Each remaining getter follows one rule: null leaves the attribute out, and any other
            // string, including an empty one, is written as it is.
            String onblur = xgi.getOnblur();
            if(onblur!=null) {
                responseWriter.writeAttribute("onblur", onblur, null);
            }
            String onclick = xgi.getOnclick();
            if(onclick!=null) {
                responseWriter.writeAttribute("onclick", onclick, null);
            }
            String ondblclick = xgi.getOndblclick();
            if(ondblclick!=null) {
                responseWriter.writeAttribute("ondblclick", ondblclick, null);
            }
            String onkeydown = xgi.getOnkeydown();
            if(onkeydown!=null) {
                responseWriter.writeAttribute("onkeydown", onkeydown, null);
            }
            String onkeypress = xgi.getOnkeypress();
            if(onkeypress!=null) {
                responseWriter.writeAttribute("onkeypress", onkeypress, null);
            }
            String onkeyup = xgi.getOnkeyup();
            if(onkeyup!=null) {
                responseWriter.writeAttribute("onkeyup", onkeyup, null);
            }
            String onmousedown = xgi.getOnmousedown();
            if(onmousedown!=null) {
                responseWriter.writeAttribute("onmousedown", onmousedown, null);
            }
            String onmousemove = xgi.getOnmousemove();
            if(onmousemove!=null) {
                responseWriter.writeAttribute("onmousemove", onmousemove, null);
            }
            String onmouseout = xgi.getOnmouseout();
            if(onmouseout!=null) {
                responseWriter.writeAttribute("onmouseout", onmouseout, null);
            }
            String onmouseover = xgi.getOnmouseover();
            if(onmouseover!=null) {
                responseWriter.writeAttribute("onmouseover", onmouseover, null);
            }
            String onmouseup = xgi.getOnmouseup();
            if(onmouseup!=null) {
                responseWriter.writeAttribute("onmouseup", onmouseup, null);
            }
            String style = xgi.getStyle();
            if(style!=null) {
                responseWriter.writeAttribute("style", style, null);
            }
            String title = xgi.getTitle();
            if(title!=null) {
                responseWriter.writeAttribute("title", title, null);
            }
            String usemap = xgi.getUsemap();
            if(usemap!=null) {
                responseWriter.writeAttribute("usemap", usemap, null);
            }
            // In this branch width is written last, after usemap, while the map branch writes it
            // right after height, so attribute order in the output differs between the two.
            String width = xgi.getWidth();
            if(width!=null) {
                responseWriter.writeAttribute("width", width, null);
            }
        } else {
            // For other components each value is looked up by name in the attribute map and cast
            // to String; unlike the typed branch, a missing alt is left out.
            String alt = (String)component.getAttributes().get("alt");
            if(alt!=null) {
                responseWriter.writeAttribute("alt", alt, "alt");
            }
            String dir = (String)component.getAttributes().get("dir");
            if(dir!=null) {
                responseWriter.writeAttribute("dir", dir, "dir");
            }
            String role = (String)component.getAttributes().get("role");
            if(role!=null) {
                responseWriter.writeAttribute("role", role, "role");
            }
            String height = (String)component.getAttributes().get("height");
            if(height!=null) {
                responseWriter.writeAttribute("height", height, "height");
            }
            String width = (String)component.getAttributes().get("width");
            if(width!=null) {
                responseWriter.writeAttribute("width", width, "width");
            }
            String lang = (String)component.getAttributes().get("lang");
            if(lang!=null) {
                responseWriter.writeAttribute("lang", lang, "lang");
            }
            String longdesc = (String)component.getAttributes().get("longdesc");
            if(longdesc!=null) {
                responseWriter.writeAttribute("longdesc", longdesc, "longdesc");
            }
            String onblur = (String)component.getAttributes().get("onblur");
            if(onblur!=null) {
                responseWriter.writeAttribute("onblur", onblur, "onblur");
            }
            String onclick = (String)component.getAttributes().get("onclick");
            if(onclick!=null) {
                responseWriter.writeAttribute("onclick", onclick, "onclick");
            }
            String ondblclick = (String)component.getAttributes().get("ondblclick");
            if(ondblclick!=null) {
                responseWriter.writeAttribute("ondblclick", ondblclick, "ondblclick");
            }
            String onkeydown = (String)component.getAttributes().get("onkeydown");
            if(onkeydown!=null) {
                responseWriter.writeAttribute("onkeydown", onkeydown, "onkeydown");
            }
            String onkeypress = (String)component.getAttributes().get("onkeypress");
            if(onkeypress!=null) {
                responseWriter.writeAttribute("onkeypress", onkeypress, "onkeypress");
            }
            String onkeyup = (String)component.getAttributes().get("onkeyup");
            if(onkeyup!=null) {
                responseWriter.writeAttribute("onkeyup", onkeyup, "onkeyup");
            }
            String onmousedown = (String)component.getAttributes().get("onmousedown");
            if(onmousedown!=null) {
                responseWriter.writeAttribute("onmousedown", onmousedown, "onmousedown");
            }
            String onmousemove = (String)component.getAttributes().get("onmousemove");
            if(onmousemove!=null) {
                responseWriter.writeAttribute("onmousemove", onmousemove, "onmousemove");
            }
            String onmouseout = (String)component.getAttributes().get("onmouseout");
            if(onmouseout!=null) {
                responseWriter.writeAttribute("onmouseout", onmouseout, "onmouseout");
            }
            String onmouseover = (String)component.getAttributes().get("onmouseover");
            if(onmouseover!=null) {
                responseWriter.writeAttribute("onmouseover", onmouseover, "onmouseover");
            }
            String onmouseup = (String)component.getAttributes().get("onmouseup");
            if(onmouseup!=null) {
                responseWriter.writeAttribute("onmouseup", onmouseup, "onmouseup");
            }
            String style = (String)component.getAttributes().get("style");
            if(style!=null) {
                responseWriter.writeAttribute("style", style, "style");
            }
            String title = (String)component.getAttributes().get("title");
            if(title!=null) {
                responseWriter.writeAttribute("title", title, "title");
            }
            String usemap = (String)component.getAttributes().get("usemap");
            if(usemap!=null) {
                responseWriter.writeAttribute("usemap", usemap, "usemap");
            }
            // ismap is kept as an Object and handed to RenderUtil.getBooleanValue, so no String
            // cast is applied to it; a null entry skips that call.
            Object ismap = component.getAttributes().get("ismap");
            if(ismap!=null) {
                // Only a true result writes ismap="ismap"; any other result leaves the attribute
                // out.
                if(RenderUtil.getBooleanValue(ismap)) {
                    responseWriter.writeAttribute("ismap", "ismap", null);
                }
            }
        }
        // styleClass is shared by both branches and written as the HTML class attribute, with
        // styleClass named as its source property.
        String styleClass = (xgi!=null) ? xgi.getStyleClass() : (String)component.getAttributes().get("styleClass");
        if(styleClass!=null) {
        	responseWriter.writeAttribute("class", styleClass, "styleClass");
        }

        // Attrs
        if(component instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, responseWriter,(FacesAttrsObject)component);
        }

        // Closing right away leaves the img element without content, and no line break is written
        // after it.
        responseWriter.endElement("img");
    }
}
