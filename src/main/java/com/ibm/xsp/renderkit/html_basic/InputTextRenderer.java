/*
 * Renders a JSF input component as one HTML input element. writeTag drives the output: it picks
 * and checks the type, writes the value, calls writeTagHtmlAttributes for id, name and
 * presentation attributes, then writeTagEventAttributes for the script handlers. Each attribute is
 * read from the typed XspInputText getter when the component is one, otherwise from the generic
 * attribute map. writeDojoAttributes and isUseDojoEvents are protected hooks for subclasses. With
 * the default isUseDojoEvents result of false, the event handlers are written into the start tag
 * before it is closed.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.xp.XspInputText;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.dojo.AbstractDojoRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.dojo.FacesDojoRenderer;

import java.io.IOException;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class InputTextRenderer extends BasicInputTextRenderer implements FacesDojoRenderer {
    /**
     * Names the two attributes specific to text fields; writeTagHtmlAttributes writes each of them
     * only when its value is zero or more.
     */
    public static final String[] TEXT_ATTRS = new String[] { "maxlength", "size" };

    /**
     * The order of steps is fixed: type, then value, then HTML attributes, then events. The events
     * go either after the element is closed (Dojo events) or before it is closed (plain
     * attributes), so the other attributes always sit in the start tag.
     */
    protected void writeTag(FacesContext context, UIInput component, ResponseWriter writer, String value)
            throws IOException {
        writer.startElement("input", component);

        // output the "type" attribute and validate it
        String type;
        if ((component instanceof XspInputText)) {
            // The typed getter is preferred; a plain UIInput supplies its type through the
            // attribute map instead.
            type = ((XspInputText) component).getType();
        } else {
            type = (String) component.getAttributes().get("type");
        }
        // Only a non-null type is checked. A null type becomes "text" without a check. An empty
        // string passes validateType's early return and is written as an empty type.
        if (type != null) {
            validateType(context, component, writer, type);
        } else {
            type = "text";
        }
        writer.writeAttribute("type", type, null);

        // A null or empty value leaves out the value attribute entirely rather than writing
        // value="".
        if (StringUtil.isNotEmpty(value)) {
            writer.writeAttribute("value", value, "value");
        }

        writeTagHtmlAttributes(context, component, writer, value);
        // This is false unless a subclass overrides the hook.
        boolean useDojoEvents = isUseDojoEvents(context, component);

        // with dojo events, the tag is closed before the events are written
        if (useDojoEvents) {
            // Closing the element first means whatever encodeEvents writes lands after the input,
            // not inside its start tag.
            writer.endElement("input");
        }

        writeTagEventAttributes(context, component, writer, value, useDojoEvents);

        // On the default path the handlers are still attributes of the open input tag, so the
        // close must come after them.
        if (!useDojoEvents) {
            writer.endElement("input");
        }
    }

    /**
     * Rejects the input types that this text renderer does not handle, throwing FacesExceptionEx
     * with a localized message formatted with the offending attribute text. It switches on the
     * first character so most types need one comparison at most. Matching is case-sensitive and
     * exact: "range" starts with 'r' but equals neither "radio" nor "reset", so it passes, and so
     * does "Radio". Any type not listed, such as "text" or "email", returns without effect.
     */
    protected void validateType(FacesContext context, UIInput component, ResponseWriter writer, String type) {
        if (StringUtil.isEmpty(type)) {
            return;
        }
        // type is non-empty here, so charAt(0) cannot fail.
        switch (type.charAt(0)) {
        case 'r':
            if ("radio".equals(type)) {
                String s = StringUtil.format(
                        ResourceHandler.getString("InputTextRenderer_UnsupportedTypeRadio"), new Object[] {
                        "type=\"radio\"" });

                throw new FacesExceptionEx(s);
            }
            if ("reset".equals(type)) {
                String s = StringUtil.format(
                        ResourceHandler.getString("InputTextRenderer_UnsupportedTypeReset"), new Object[] {
                        "type=\"reset\"" });

                throw new FacesExceptionEx(s);
            }
            break;
        case 'c':
            if ("checkbox".equals(type)) {
                String s = StringUtil.format(ResourceHandler
                        .getString("InputTextRenderer_UnsupportedTypeCheckbox"), new Object[] {
                        "type=\"checkbox\"" });

                throw new FacesExceptionEx(s);
            }
            break;
        case 's':
            if ("submit".equals(type)) {
                String s = StringUtil.format(
                        ResourceHandler.getString("InputTextRenderer_UnsupportedTypeSubmit"), new Object[] {
                        "type=\"submit\"" });

                throw new FacesExceptionEx(s);
            }
            break;
        case 'h':
            if ("hidden".equals(type)) {
                String s = StringUtil.format(
                        ResourceHandler.getString("InputTextRenderer_UnsupportedTypeHidden"), new Object[] {
                        "type=\"hidden\"" });

                throw new FacesExceptionEx(s);
            }
            break;
        case 'f':
            if ("file".equals(type)) {
                String s = StringUtil.format(
                        ResourceHandler.getString("InputTextRenderer_UnsupportedTypeFile"), new Object[] {
                        "type=\"file\"" });

                throw new FacesExceptionEx(s);
            }
            break;
        case 'p':
            if ("password".equals(type)) {
                // Unlike the other messages, this one gets two format arguments: the rejected type
                // text and the text password="true".
                String s = StringUtil.format(ResourceHandler
                        .getString("InputTextRenderer_UnsupportedTypePassword"), new Object[] {
                        "type=\"password\"", "password=\"true\"" });

                throw new FacesExceptionEx(s);
            }
            break;
        }
    }

    /**
     * Writes the start tag's non-event attributes in a fixed order, each skipped when its value is
     * null (or negative for the numeric ones). Extra attributes from a FacesAttrsObject come last.
     */
    protected void writeTagHtmlAttributes(FacesContext context, UIInput component, ResponseWriter writer, String value)
            throws IOException {
        // Check for dojo
        XspInputText inputText = (component instanceof XspInputText) ? (XspInputText) component : null;
        // writeDojoAttributes is called before anything else is written, and a non-null result
        // marks the component as Dojo-enabled. That flag then decides how writeId emits the id.
        boolean haveDojo = (component instanceof FacesDojoComponent) && (writeDojoAttributes(context, (FacesDojoComponent) component) != null);

        writeId(writer, context, component, haveDojo);

        // The submitted parameter name is the full client id, not the short component id.
        writer.writeAttribute("name", component.getClientId(context), "clientId");

        String jsfaccesskey;
        if (inputText != null) {
            jsfaccesskey = inputText.getAccesskey();
        } else {
            jsfaccesskey = (String) component.getAttributes().get("accesskey");
        }
        if (jsfaccesskey != null) {
            writer.writeAttribute("accesskey", jsfaccesskey, "accesskey");
        }

        String jsfautocomplete;
        if (inputText != null) {
            jsfautocomplete = inputText.getAutocomplete();
        } else {
            jsfautocomplete = (String) component.getAttributes().get("autocomplete");
        }
        // Only the value "off" is written; "on" or any other value is dropped.
        if ((jsfautocomplete != null) && "off".equals(jsfautocomplete)) {
            writer.writeAttribute("autocomplete", "off", "autocomplete");
        }

        String jsfdir;
        if (inputText != null) {
            jsfdir = inputText.getDir();
        } else {
            jsfdir = (String) component.getAttributes().get("dir");
        }
        if (jsfdir != null) {
            writer.writeAttribute("dir", jsfdir, "dir");
        }

        String jsfrole;
        if (inputText != null) {
            jsfrole = inputText.getRole();
        } else {
            jsfrole = (String) component.getAttributes().get("role");
        }
        if (jsfrole != null) {
            writer.writeAttribute("role", jsfrole, "role");
        }

        // for accessibility - aria-required
        if ((inputText != null) && inputText.isRequired()) {
            writer.writeAttribute("aria-required", "true", null);
        }

        // for accessibility - aria-invalid
        if ((inputText != null) && !inputText.isValid()) {
            writer.writeAttribute("aria-invalid", "true", null);
        }

        boolean jsfdisabled;
        if (inputText != null) {
            jsfdisabled = inputText.isDisabled();
        } else {
            // The map value must be a Boolean, or the cast throws. A missing entry counts as not
            // disabled.
            Boolean b = (Boolean) component.getAttributes().get("disabled");
            jsfdisabled = (b != null) && b.booleanValue();
        }
        if (jsfdisabled) {
            writer.writeAttribute("disabled", "disabled", "disabled");
        }

        String jsflang;
        if (inputText != null) {
            jsflang = inputText.getLang();
        } else {
            jsflang = (String) component.getAttributes().get("lang");
        }
        if (jsflang != null) {
            writer.writeAttribute("lang", jsflang, "lang");
        }

        int maxlength;
        if (inputText != null) {
            maxlength = inputText.getMaxlength();
            // A negative value means "not set" and is skipped. For example, -1 writes nothing,
            // while 0 writes maxlength="0".
            if (maxlength >= 0) {
                writer.writeAttribute("maxlength", maxlength, "maxlength");
            }
        } else {
            Integer maxlengthObj = (Integer) component.getAttributes().get("maxlength");
            if ((maxlengthObj != null) && (maxlengthObj.intValue() >= 0)) {
                writer.writeAttribute("maxlength", maxlengthObj, "maxlength");
            }
        }

        // Read-only state comes from ReadOnlyAdapterRenderer for any component, not just
        // XspInputText.
        if (ReadOnlyAdapterRenderer.isReadOnly(context, component)) {
            writer.writeAttribute("readonly", "readonly", "readonly");
        }

        int size;
        if (inputText != null) {
            size = inputText.getSize();
            if (size >= 0) {
                writer.writeAttribute("size", new Integer(size), "size");
            }
        } else {
            Integer sizeObj = (Integer) component.getAttributes().get("size");
            if ((sizeObj != null) && (sizeObj.intValue() >= 0)) {
                writer.writeAttribute("size", sizeObj, "size");
            }
        }

        String jsfstyle;
        if (inputText != null) {
            jsfstyle = inputText.getStyle();
        } else {
            jsfstyle = (String) component.getAttributes().get("style");
        }
        if (jsfstyle != null) {
            writer.writeAttribute("style", jsfstyle, "style");
        }

        String jsfstyleClass;
        if (inputText != null) {
            jsfstyleClass = inputText.getStyleClass();
        } else {
            jsfstyleClass = (String) component.getAttributes().get("styleClass");
        }
        if (jsfstyleClass != null) {
            // The styleClass property is written as the HTML class attribute.
            writer.writeAttribute("class", jsfstyleClass, "styleClass");
        }

        String jsftabindex;
        if (inputText != null) {
            jsftabindex = inputText.getTabindex();
        } else {
            jsftabindex = (String) component.getAttributes().get("tabindex");
        }
        if (jsftabindex != null) {
            writer.writeAttribute("tabindex", jsftabindex, "tabindex");
        }

        String jsftitle;
        if (inputText != null) {
            jsftitle = inputText.getTitle();
        } else {
            jsftitle = (String) component.getAttributes().get("title");
        }
        if (jsftitle != null) {
            writer.writeAttribute("title", jsftitle, "title");
        }

        // Extra attributes are written after all the built-in ones.
        if (component instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject) component);
        }
    }

    //
    // Overridable hooks for dojo support.

    protected String writeDojoAttributes(FacesContext context, FacesDojoComponent dojoComponent) throws IOException {
        // Returns the Dojo attribute result for the component; writeTagHtmlAttributes treats null
        // as "no Dojo".
        return DojoUtil.addDojoAttributes(context, dojoComponent);
    }

    /**
     * Always false here, so writeTag writes events as attributes before closing the tag.
     */
    protected boolean isUseDojoEvents(FacesContext context, UIInput component) {
        return false;
    }

    /**
     * Writes the handlers in four groups (focus/click, keyboard, mouse, change/select) through
     * AbstractDojoRenderer.encodeEvents. One 5-by-2 array of name/value rows is reused for every
     * group. The count i tells encodeEvents how many leading rows belong to the current group.
     */
    protected void writeTagEventAttributes(FacesContext context, UIInput component, ResponseWriter writer,
            String value, boolean useDojoEvents) throws IOException {
        // Check for dojo
        XspInputText inputText = (component instanceof XspInputText) ? (XspInputText) component : null;

        String clientId = null;
        // The client id is looked up only when Dojo events need it; otherwise null is passed.
        if (useDojoEvents) {
            clientId = component.getClientId(context);
        } 

        //
        // events, encoded in groups
        //
        String[][] eventArray = new String[5][2];
        // Without an XspInputText every value is null, and this flag tells encodeEvents the values
        // were not read from typed getters.
        boolean isDefaultEventValues = (inputText == null);
        int i = 0;
        eventArray[i][0] = "onfocus";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnfocus() : null;
        eventArray[i][0] = "onblur";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnblur() : null;
        eventArray[i][0] = "onclick";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnclick() : null;
        eventArray[i][0] = "ondblclick";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOndblclick() : null;

        AbstractDojoRenderer.encodeEvents(context, writer, component, eventArray, i, isDefaultEventValues,
                useDojoEvents, clientId);

        // Rows left over from the previous group stay in the array, but the count of 3 keeps
        // encodeEvents from reading them.
        i = 0;
        eventArray[i][0] = "onkeydown";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnkeydown() : null;
        eventArray[i][0] = "onkeypress";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnkeypress() : null;
        eventArray[i][0] = "onkeyup";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnkeyup() : null;
        AbstractDojoRenderer.encodeEvents(context, writer, component, eventArray, i, isDefaultEventValues,
                useDojoEvents, clientId);

        i = 0;
        // The mouse group has five events, which is what sets the array's size of 5.
        eventArray[i][0] = "onmousedown";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnmousedown() : null;
        eventArray[i][0] = "onmousemove";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnmousemove() : null;
        eventArray[i][0] = "onmouseout";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnmouseout() : null;
        eventArray[i][0] = "onmouseover";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnmouseover() : null;
        eventArray[i][0] = "onmouseup";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnmouseup() : null;
        AbstractDojoRenderer.encodeEvents(context, writer, component, eventArray, i, isDefaultEventValues,
                useDojoEvents, clientId);

        // This last group has two entries, so it passes a count of 2.
        i = 0;
        eventArray[i][0] = "onchange";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnchange() : null;
        eventArray[i][0] = "onselect";
        eventArray[i++][1] = !isDefaultEventValues ? inputText.getOnselect() : null;
        AbstractDojoRenderer.encodeEvents(context, writer, component, eventArray, i, isDefaultEventValues,
                useDojoEvents, clientId);
    }

}
