/*
 * Renders a JSF command button as an HTML button element and turns a matching postback into an
 * ActionEvent. Every property is read from the XspCommandButton extension object when the
 * component is one, and otherwise from the component's generic attribute map. encodeBegin may open
 * a span for the outer style class, then opens the button and writes its attributes, id, event
 * handlers and icon, leaving the button open. encodeEnd writes the label text and closes the
 * button, and closes the span only if encodeBegin stored a marker for it through HtmlUtil. decode
 * queues an action only for enabled, non-reset buttons that the request names as the submitter.
 */
package com.ibm.xsp.renderkit.dojo;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UICommandButton;
import com.ibm.xsp.component.xp.XspCommandButton;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.HtmlRendererUtil;
import com.ibm.xsp.renderkit.html_extended.RenderUtil;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.event.ActionEvent;

public class ButtonRenderer extends AbstractDojoRenderer implements FacesDojoRenderer {

    /**
     * Describes the dijit.form.Button widget module as a shared constant.
     */
    public static final DojoModuleResource BUTTON_MODULE = new DojoModuleResource("dijit.form.Button"); //$NON-NLS-1$
    
    public ButtonRenderer() {
    }
    
    /**
     * Decides whether this button caused the current submit and, if so, queues an ActionEvent,
     * which is then delivered in the application phase.
     */
    @Override
    public void decode(FacesContext context, UIComponent component) {
        if(context==null) {
            throw new NullPointerException();
        }
        if(component==null) {
            throw new NullPointerException();
        }

        // get the extension object when available
        XspCommandButton xspCmdButton = null;
        if(component instanceof XspCommandButton) {
            xspCmdButton = (XspCommandButton)component;
        }
        
        // non-disabled buttons can be fired through a hidden field.
        // we need to check if this is our case.
        boolean disabled = isDisabled(component,xspCmdButton);
        // The type must be read here as well as in encodeBegin, because a reset button submits
        // nothing that should run an action.
        String type = getType(component,xspCmdButton);
        
        // Disabled and reset buttons fire no action
        if(disabled || "reset".equalsIgnoreCase(type)) { //$NON-NLS-1$
            return;
        }
        
        // Request parameters are keyed by name, and encodeBegin writes the client id as the
        // button's name attribute.
        Map<String,String> map = TypedUtil.getRequestParameterMap(context.getExternalContext());
        String id = component.getClientId(context);
        
        // A non-empty hidden field names the client id of the component that fired a script-driven
        // submit. For example, the value "view:b2" stops a button whose id is "view:b1", so only
        // one button reacts to the submit.
        String hidden = FacesUtil.getHiddenFieldValue(context);
        if(StringUtil.isNotEmpty(hidden)) {
            // if the hidden field exists, it should match the client ID
            if(!StringUtil.equals(id,hidden)) {
                // no job left for us
                return;
            }
        } else {
            // check if we have a postback
            String value = map.get(id);
            // With no hidden field, only a browser-native submit identifies the button, by sending
            // its name as a parameter. A missing parameter means some other control submitted the
            // form.
            if(value==null) {
                return;
            }
        }

        // Queue an ActionEvent for this component
        component.queueEvent(new ActionEvent(component));        
    }

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
        ResponseWriter w = context.getResponseWriter();
        // When the response writer is the AJAX null writer, nothing is written at all, so no span
        // or button is left half-open.
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }
        if(!component.isRendered()) {
            return;
        }
        
        // get the extension object when available
        XspCommandButton xspCmdButton = null;
        if(component instanceof XspCommandButton) {
            xspCmdButton = (XspCommandButton)component;
        }
        
        // Render the outer style class if necessary
        String outerStyleClass = getOuterStyleClass(component,xspCmdButton);
        // The check is only for null, so an empty outer style class still produces a span with an
        // empty class attribute.
        if(outerStyleClass!=null) {
            w.startElement("span",component); //$NON-NLS-1$
            w.writeAttribute("class",outerStyleClass,"outerStyleClass"); //$NON-NLS-1$ //$NON-NLS-2$
            // Remember that a span was opened, so encodeEnd closes it
            HtmlUtil.storeEncodeParameter(context, component, Boolean.TRUE);
        }
        
        // Opens the button start tag. Every attribute below must be written before the icon or the
        // text, because those close the start tag.
        encodeButtonBegin(context, w, component, xspCmdButton);
        
        // Render the type
        String type = getType(component,xspCmdButton);
        // In HTML the default button type is submit. Writing "button" when no type is set means a
        // click does not submit the form natively.
        if(type==null) {
            type = "button"; //$NON-NLS-1$
        }
        w.writeAttribute("type", type, "type");
        
        // Render the name
        w.writeAttribute("name", component.getClientId(context), null); //$NON-NLS-1$
        
        // Render the disabled state
        if(isDisabled(component,xspCmdButton)) {
            // The same isDisabled test is used in decode, so a button rendered as disabled also
            // never queues an action.
            w.writeAttribute("disabled", "disabled", null);
        }
        
        // Check the dojo attributes
        UICommandButton commandButton = xspCmdButton;
        // When the component is not the extension type, it may still be a plain UICommandButton,
        // which is enough for the dojo handling.
        if(xspCmdButton==null && component instanceof UICommandButton) {
            commandButton = (UICommandButton)component;
        }
        boolean useDojoAttributes = false;
        // This starts as false for components that are not UICommandButton. For command buttons it
        // is then replaced by whether dojo is enabled for the request.
        boolean dojo = commandButton!=null;
        if(commandButton!=null) {
            dojo = DojoUtil.isDojoEnabled(context); 
            // Dojo attributes count only when dojo is enabled and addDojoAttributes returns a
            // non-null result. That flag decides how writeId writes the id.
            if(dojo && DojoUtil.addDojoAttributes(context, commandButton)!=null) {
                useDojoAttributes = true;
            }
        }
        
        // Render the id
        writeId(w, context, component, useDojoAttributes);
        
        // Attributes
        if(component instanceof FacesAttrsObject) {
            // Generic extra attributes are written only for components that carry them, after the
            // fixed ones.
            AttrsUtil.encodeAttrs(context, w, (FacesAttrsObject)component);
        }

        // Render the events
        encodeEvents(context, w, component, xspCmdButton, dojo);

        // Encode the icon
        encodeIcon(context,component,xspCmdButton, w);
    }
    
    /**
     * Finishes the element opened by encodeBegin. It must run after encodeBegin for the same
     * component, so that the stored span marker is read back correctly.
     */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(context==null || component==null) {
            throw new NullPointerException();
        }
        ResponseWriter w = context.getResponseWriter();
        if(AjaxUtil.isAjaxNullResponseWriter(w)) {
            return;
        }

        // get the extension object when available
        XspCommandButton xspCmdButton = null;
        if(component instanceof XspCommandButton) {
            xspCmdButton = (XspCommandButton)component;
        }

        // Render the value
        String v = getValue(context,component,xspCmdButton);
        // The label is written as escaped text inside the button. getValue never returns null, so
        // an absent value yields an empty label.
        w.writeText(v,"value");    // value is a property of component//$NON-NLS-1$
        
        w.endElement("button"); //$NON-NLS-1$
        // The marker is present only when encodeBegin opened the outer span, so the span is closed
        // exactly when it was opened.
        if (HtmlUtil.readEncodeParameter(context, component)!=null){
            w.endElement("span"); //$NON-NLS-1$
        }
    }
    
    /**
     * Writes the button start tag and its common HTML attributes. Each attribute is written only
     * when its value is non-null, so an unset property leaves no empty attribute.
     */
    private void encodeButtonBegin(FacesContext context, ResponseWriter w, UIComponent component, XspCommandButton xspCmdButton) throws IOException {
        w.startElement("button", component); //$NON-NLS-1$

        Map<String,String> attributes = TypedUtil.getAttributes(component);
        
        // Without the extension object, the values come from the attribute map
        boolean isGenerated = (xspCmdButton==null);
        
        // encode accesskey, tabindex and role
        String accesskey = null;
        String tabIndex = null;
        String role = null;
        // Generic components keep these properties under lower-case attribute names, such as
        // "accesskey" and "tabindex".
        if(isGenerated) {
            accesskey = attributes.get("accesskey");    // [accesskey] //$NON-NLS-1$
            tabIndex = attributes.get("tabindex");  // [tabindex] //$NON-NLS-1$
            role = attributes.get("role");  // [role] //$NON-NLS-1$
        } else {
            accesskey = xspCmdButton.getAccesskey();
            tabIndex = xspCmdButton.getTabindex();
            role = xspCmdButton.getRole();
        }
        if(accesskey!=null) {
            w.writeAttribute("accesskey", accesskey, "accesskey"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(tabIndex!=null) {
            w.writeAttribute("tabindex", tabIndex, "tabindex");    //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(role!=null) {
            w.writeAttribute("role", role, "role");    //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        String dir = null;
        String lang = null;
        String title = null;
        if(isGenerated) {
            dir = attributes.get("dir");    // [dir] //$NON-NLS-1$
            lang = attributes.get("lang");  // [lang] //$NON-NLS-1$
            title = attributes.get("title");    // [title]    //$NON-NLS-1$
        } else {
            dir = xspCmdButton.getDir();
            lang = xspCmdButton.getLang();
            title = xspCmdButton.getTitle();
        }
        if(dir!=null) {
            w.writeAttribute("dir", dir, "dir");  // [dir] //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(lang!=null) {
            w.writeAttribute("lang", lang, "lang");   // [lang] //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(title!=null) {
            w.writeAttribute("title", title, "title"); // [title] //$NON-NLS-1$ //$NON-NLS-2$
        }

        String style = null;
        String styleClass = null;
        if(isGenerated) {
            style = attributes.get("style");    // [style] //$NON-NLS-1$
            styleClass = attributes.get("styleClass");    // [styleClass] //$NON-NLS-1$
        } else {
            style = xspCmdButton.getStyle();
            styleClass = xspCmdButton.getStyleClass();
        }
        if(style!=null) {
            w.writeAttribute("style", style, "style"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(styleClass!=null) {
            // styleClass goes on the button itself, while outerStyleClass goes on the wrapping
            // span.
            w.writeAttribute("class", styleClass, "styleClass"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // encode the event handler
        String onclick = null;
        // onclick is written here with the basic attributes, separate from the grouped events that
        // encodeEvents writes later.
        if(isGenerated) {
            onclick = attributes.get("onclick");    // [onclick]     //$NON-NLS-1$
        } else {
            onclick = xspCmdButton.getOnclick();
        }
        if(onclick!=null) {
            w.writeAttribute("onclick", onclick, "onclick");   // [onclick] //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    //-----------------------------------------------
    // Event
    //-----------------------------------------------
    private void encodeEvents(FacesContext context, ResponseWriter w, UIComponent component, XspCommandButton xspCmdButton, boolean dojo) throws IOException {
        // The client id is only computed when dojo rendering is on, and otherwise stays null when
        // passed to the per-group overload.
        String clientId = null;
        if(dojo) {
            clientId = component.getClientId(context);
        }
        
        // For generated components the handler column is left null, so the overload receives only
        // the event names together with the isGenerated flag.
        boolean isGenerated = (xspCmdButton==null);

        // encode the button event
        String[][] events = new String[5][2];
        int eventCount;
        
        // focus events
        eventCount = 0;
        events[eventCount++][0] = "onfocus"; //$NON-NLS-1$
        events[eventCount++][0] = "onblur"; //$NON-NLS-1$
        events[eventCount++][0] = "ondblclick"; //$NON-NLS-1$
        // The counter is reset so that the handlers fill the same rows as their names. Either way
        // it ends at three, the size of the group.
        if(!isGenerated) {
            eventCount = 0; // reset to 0 to fetch event handler values
            events[eventCount++][1] = xspCmdButton.getOnfocus();
            events[eventCount++][1] = xspCmdButton.getOnblur();
            events[eventCount++][1] = xspCmdButton.getOndblclick();
        }
        encodeEvents(context,w,component,events,eventCount,isGenerated,dojo,clientId);
        
        // key events
        eventCount = 0;
        // The key events overwrite rows 0 to 2. Rows 3 and 4 are not used, because eventCount
        // limits the overload to three rows.
        events[eventCount++][0] = "onkeydown"; //$NON-NLS-1$
        events[eventCount++][0] = "onkeypress"; //$NON-NLS-1$
        events[eventCount++][0] = "onkeyup"; //$NON-NLS-1$
        if(!isGenerated) {
            eventCount = 0; // reset to 0 to fetch event handler values
            events[eventCount++][1] = xspCmdButton.getOnkeydown();
            events[eventCount++][1] = xspCmdButton.getOnkeypress();
            events[eventCount++][1] = xspCmdButton.getOnkeyup();
        }
        encodeEvents(context,w,component,events,eventCount,isGenerated,dojo,clientId);
        
        // mouse events
        eventCount = 0;
        // The mouse group fills all five rows, so the count passed is five.
        events[eventCount++][0] = "onmousedown"; //$NON-NLS-1$
        events[eventCount++][0] = "onmousemove"; //$NON-NLS-1$
        events[eventCount++][0] = "onmouseout"; //$NON-NLS-1$
        events[eventCount++][0] = "onmouseover"; //$NON-NLS-1$
        events[eventCount++][0] = "onmouseup"; //$NON-NLS-1$
        if(!isGenerated) {
            eventCount = 0; // reset to 0 to fetch event handler values
            events[eventCount++][1] = xspCmdButton.getOnmousedown();
            events[eventCount++][1] = xspCmdButton.getOnmousemove();
            events[eventCount++][1] = xspCmdButton.getOnmouseout();
            events[eventCount++][1] = xspCmdButton.getOnmouseover();
            events[eventCount++][1] = xspCmdButton.getOnmouseup();
        }
        encodeEvents(context,w,component,events,eventCount,isGenerated,dojo,clientId);
        
    }
    
    
    /**
     * Writes an img inside the still-open button, so the icon appears before the label text that
     * encodeEnd writes. Being protected, it can be overridden.
     */
    protected void encodeIcon(FacesContext context, UIComponent commandButton, XspCommandButton xspCmdButton, ResponseWriter w) throws IOException {
        String icon = null;
        if(xspCmdButton!=null) {
            icon = xspCmdButton.getIcon();
        } else {
            icon = (String)commandButton.getAttributes().get("icon");
        }
        // Without an icon, no img element is written.
        if(icon==null) {
            return;
        }

        // The icon property is turned into an image URL the browser can load before it is written
        // as a URI attribute.
        String src = HtmlRendererUtil.getImageURL(context, icon);

        w.startElement("img", commandButton); //$NON-NLS-1$
        w.writeURIAttribute("src", src, "icon");   // icon is a property of component //$NON-NLS-1$ //$NON-NLS-2$
        String altText;
        if(xspCmdButton!=null) {
            altText = xspCmdButton.getIconAlt();
        } else {
            altText = (String)commandButton.getAttributes().get("iconAlt");
        }
        // alt is written only when iconAlt is set.
        if (altText!=null)
            w.writeAttribute("alt", altText, "iconAlt"); // iconAlt is a property of component //$NON-NLS-1$ //$NON-NLS-2$
        w.endElement("img"); //$NON-NLS-1$
    }


    
    /**
     * Returns the raw type, which may be null. encodeBegin then defaults it to "button", while
     * decode only compares it against "reset".
     */
    private String getType(UIComponent component, XspCommandButton xspCmdButton) {
        // get the type
        String type;
        if(xspCmdButton!=null) {
            type = xspCmdButton.getType();
        } else {
            type = (String)component.getAttributes().get("type");
        }
        return type;
    }
    
    private boolean isDisabled(UIComponent component, XspCommandButton xspCmdButton) {
        if(xspCmdButton!=null) {
            return xspCmdButton.isDisabled();
        } else {
            // Generic components store disabled as an attribute value, which RenderUtil turns into
            // a boolean.
            return RenderUtil.getBooleanValue(component.getAttributes().get("disabled"));
        }
    }
    
    /**
     * Returns null when no outer class is set, and encodeBegin then writes no span.
     */
    private String getOuterStyleClass(UIComponent component, XspCommandButton xspCmdButton) {
        String outerStyleClass;
        if(xspCmdButton!=null) {
            outerStyleClass = xspCmdButton.getOuterStyleClass();
        } else {
            outerStyleClass = (String)component.getAttributes().get("outerStyleClass");
        }
        return outerStyleClass;
    }
    
    /**
     * Turns the value into label text. Null becomes the empty string and a String is used as is.
     * Any other object goes through the converter the application creates for its class, with
     * toString as the fallback.
     */
    private String getValue(FacesContext context, UIComponent component, XspCommandButton xspCmdButton) {
        String value = null;
        // get the value
        Object valueProperty = null;
        if(xspCmdButton!=null) {
            valueProperty = xspCmdButton.getValue();
        } else {
            valueProperty = component.getAttributes().get("value");
        }
        if(valueProperty==null) {
            value = StringUtil.EMPTY_STRING;
        } else if(valueProperty instanceof String) {
            value = (String)valueProperty;
        } else {
            // need to convert the value using the converter
            Converter converter = null;
            Class c = valueProperty.getClass();
            try {
                // A converter is looked up by the value's runtime class. For an Integer 5 the
                // converter gives its string form, and without one toString gives "5".
                converter = context.getApplication().createConverter(c);
            } catch(Exception ex) {
                // If creating the converter throws, the failure is only logged as a warning,
                // converter stays null, and rendering continues with toString.
                if(ExtsnLogger.COMPONENTS.isWarnEnabled()) {
                    ExtsnLogger.COMPONENTS.warnp(this,"getValue", //$NON-NLS-1$
                            ex,
                            ResourceHandler.getLoggingString("warn.ButtonRenderer.Problemcreatingaconverterforthebu"), //$NON-NLS-1$
                            new Object[] { c });
                }
            }
            if(converter != null) {
                value = converter.getAsString(context, component, valueProperty);
            } else {
                value = valueProperty.toString();
            }
        }
        return value;
    }
}
