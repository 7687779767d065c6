package com.ibm.xsp.renderkit.dojo;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonFactory;
import com.ibm.commons.util.io.json.JsonGenerator;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.dojo.FacesDojoComponentDelegate;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Utility functions for rendering dojo.
 * <p>
 * </p>
 */
public class DojoUtil {

    // =========================================================================================
    // Dojo DOJO_INLINEGENERATION mode
    // 
    // There are 2 modes of dojo generation:
    //    1/ writing the dojoType="dijit.component.xxxx" attributes, then let the Dojo
    //       parser create the dijits on the client side.
    //    2/ generating a script that instantiates the dijits once the page is loaded.
    //
    // Property "xsp.dojo.useparser"
    //   when DOJO_INLINEGENERATION is set, the parser is used unless this property is "false"
    public static boolean DOJO_INLINEGENERATION;

    /**
     * Returns false only when DOJO_INLINEGENERATION is set, the context is a FacesContextEx and
     * "xsp.dojo.useparser" is exactly "false". Every other path, including when
     * DOJO_INLINEGENERATION is not set, uses the parser.
     */
    public static boolean useDojoParser(FacesContext context) {
        if (DOJO_INLINEGENERATION) {
            if (context instanceof FacesContextEx) {
                String useParser = ((FacesContextEx) context).getProperty("xsp.dojo.useparser");
                if (StringUtil.isEmpty(useParser)) {
                    return true;
                }
                // The match is case-sensitive, so "FALSE" or "no" still selects the parser.
                return useParser.equals("false") ? false : true;
            }
            return true;
        }
        return true;
    }

    // Dojo is enabled when the request uses the Dojo JS library
    public static boolean isDojoEnabled(FacesContext context) {
        return FacesUtil.getRequestParameters(context).getJsLibrary() == 1;
    }

    // 
    //
    // Forward implementation to defaultType=null, ignoreComponentType=false, backboneDojoAttributes=null
    public static String addDojoAttributes(FacesContext context, FacesDojoComponent component) throws IOException {
        return addDojoAttributes(context, component, null, false, null, true);
    }

    // 
    // Forward implementation to ignoreComponentType=false, backboneDojoAttributes=null
    //
    // @return the dojo type that was written on the page
    public static String addDojoAttributes(FacesContext context, FacesDojoComponent component, String defaultType) throws IOException {
        return addDojoAttributes(context, component, defaultType, false, null, true);
    }

    // 
    // Forward implementation to ignoreComponentType=false
    //
    // @return the dojo type that was written on the page
    public static String addDojoAttributes(FacesContext context, FacesDojoComponent component, String defaultType, Map<String, String> backboneDojoAttributes) throws IOException {
        return addDojoAttributes(context, component, defaultType, false, backboneDojoAttributes, true);
    }

    // 
    // Renders the dojoType and the associated dojo attributes.
    //
    // @param context
    // @param component                the component that will export the dojoType and custom attributes
    // @param defaultType              the dojoType used when the component does not provide one
    // @param ignoreComponentType      if true the component type will not be used
    // @param backboneDojoAttributes   extra attributes from within the component renderer 
    // @param clientuiOnly             passed to the view root as the "load XSP client Dojo UI" flag
    // @return the dojo type that was written on the page
    public static String addDojoAttributes(FacesContext context, FacesDojoComponent component, String defaultType, boolean ignoreComponentType, Map<String, String> backboneDojoAttributes, boolean clientuiOnly) throws IOException {
        // With ignoreComponentType only defaultType counts. An empty component type also falls
        // back to it. If both are empty nothing is written, the view flags are left alone and null
        // is returned.
        String dojoType = ignoreComponentType ? null : component.getDojoType();
        if (StringUtil.isEmpty(dojoType))
            dojoType = defaultType;
        if (StringUtil.isNotEmpty(dojoType)) {
            // Get the optional dojo attributes
            List<DojoAttribute> dojoAttributes = component.getDojoAttributes();
            UIViewRootEx view = (UIViewRootEx) context.getViewRoot();

            if (useDojoParser(context)) {
                // As soon as we have a dijit render on the page, 
                // we activate the parseOnLoad
                addDojoHtmlAttributes(context, dojoType, dojoAttributes, backboneDojoAttributes);
                // Parse-on-load is only ever switched on here, never off, so one parser-mode dijit
                // turns it on for the whole page.
                view.setDojoParseOnLoad(true);
                view.setLoadXspClientDojoUI(clientuiOnly);

            } else {

                // If the component is delegate, then get the delegate component
                UIComponent dojoComponent = 
                        (component instanceof FacesDojoComponentDelegate)
                        ?  ((FacesDojoComponentDelegate)component).getDojoComponent()
                        : (UIComponent)component;
                String id = dojoComponent.getClientId(context);

                // Instanciate the component after the page is loaded
                instanciateDojoComponent(context, id, dojoType, dojoAttributes, backboneDojoAttributes);
                view.setLoadXspClientDojoUI(clientuiOnly);
            }
            return dojoType;
        }
        return null;
    }

    // 
    // Renders the dojoType and the associated dojo attributes.
    //
    public static String addComponentDojoAttributes(FacesContext context, UIComponent component, String dojoType, Map<String, String> backboneDojoAttributes) throws IOException {
        // Returns before touching the view, so the isNotEmpty checks below always pass.
        if (StringUtil.isEmpty(dojoType))
            return null;
        UIViewRootEx view = (UIViewRootEx) context.getViewRoot();
        if (useDojoParser(context)) {
            // As soon as we have a dijit render on the page, 
            // we activate the parseOnLoad
            addDojoHtmlAttributes(context, dojoType, null, backboneDojoAttributes);
            if (StringUtil.isNotEmpty(dojoType)) {
                view.setDojoParseOnLoad(true);
                // Unlike addDojoAttributes, this always asks for the client Dojo UI.
                view.setLoadXspClientDojoUI(true);
            }

        } else {

            if (StringUtil.isNotEmpty(dojoType)) {
                String id = component.getClientId(context);
                instanciateDojoComponent(context, id, dojoType, null, backboneDojoAttributes);
                view.setLoadXspClientDojoUI(true);
            }
        }
        return dojoType;
    }

    // 
    // Renders the dojoType and the associated dojo attributes.
    //
    // First write the dojo type, either as data-dojo-type or as dojoType.
    // Then write the custom dojo attributes, either as data-dojo-props or as plain attributes.
    //
    public static void addDojoHtmlAttributes(FacesContext context, String dojoType, List<DojoAttribute> dojoAttributes, Map<String, String> backboneDojoAttributes) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        // This cast is not checked as in useDojoParser, so the context must be a FacesContextEx.
        if (((FacesContextEx) context).getRequestParameters().isDojoHTML5Attr()) {
            writer.writeAttribute("data-dojo-type", dojoType, "data-dojo-type");
            // Props are written when either source has entries, even if all of them are then
            // skipped for an empty key or value. In that case data-dojo-props is written with
            // empty content.
            if ((dojoAttributes != null && !dojoAttributes.isEmpty()) || (backboneDojoAttributes != null && !backboneDojoAttributes.isEmpty())) {
                // Write the attributes as a string of JSON
                JsonJavaObject json = new JsonJavaObject();
                if (dojoAttributes != null) {
                    for (DojoAttribute att : dojoAttributes) {
                        String key = att.getName();
                        String value = att.getValue();
                        if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                            json.put(key, value);
                        }
                    }
                }

                // Backbone entries are put after the component's own, so in the JSON a backbone
                // key replaces a component attribute with the same name.
                if (backboneDojoAttributes != null) {
                    for (Map.Entry<String, String> entry : backboneDojoAttributes.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                            json.put(key, value);
                        }
                    }
                }
                writeJsonAttributes(context, writer, json);
            }
        } else {
            // Legacy mode writes each pair as its own HTML attribute, in the same order: component
            // attributes first, then backbone ones.
            writer.writeAttribute("dojoType", dojoType, "dojoType");
            if (dojoAttributes != null) {
                for (DojoAttribute att : dojoAttributes) {
                    String key = att.getName();
                    String value = att.getValue();
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                        writer.writeAttribute(key, value, null);
                    }
                }
            }
            if (backboneDojoAttributes != null) {
                for (Map.Entry<String, String> entry : backboneDojoAttributes.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                        writer.writeAttribute(key, value, null);
                    }
                }
            }
        }
    }

    public static void writeDojoHtmlAttributes(FacesContext context, UIComponent comp, String dojoType) throws IOException {
        writeDojoHtmlAttributes(context, comp, dojoType, null);
    }

    /**
     * dojoType is not checked for emptiness here, and the Dojo theme flag is set in both modes.
     */
    public static void writeDojoHtmlAttributes(FacesContext context, UIComponent comp, String dojoType, Map<String, String> backboneDojoAttributes) throws IOException {
        UIViewRootEx view = (UIViewRootEx) context.getViewRoot();
        if (useDojoParser(context)) {
            addDojoHtmlAttributes(context, dojoType, null, backboneDojoAttributes);
            view.setDojoParseOnLoad(true);

        } else {

            String id = comp.getClientId(context);
            instanciateDojoComponent(context, id, dojoType, null, backboneDojoAttributes);
        }
        view.setDojoTheme(true);
    }

    /**
     * A null map writes nothing. No dojo type is written, so the caller is expected to have
     * written it already.
     */
    public static void writeDojoHtmlAttributesMap(FacesContext context, Map<String, String> backboneDojoAttributes) throws IOException {
        if (backboneDojoAttributes != null) {
            ResponseWriter writer = context.getResponseWriter();
            if (((FacesContextEx) context).getRequestParameters().isDojoHTML5Attr()) {
                JsonJavaObject json = new JsonJavaObject();
                for (Map.Entry<String, String> entry : backboneDojoAttributes.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                        json.put(key, value);
                    }
                }
                writeJsonAttributes(context, writer, json);

            } else {
                for (Map.Entry<String, String> entry : backboneDojoAttributes.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                        writer.writeAttribute(key, value, null);
                    }
                }
            }
        }
    }

    // Helper to write Dojo attributes
    private static void writeJsonAttributes(FacesContext context, ResponseWriter writer, Object json) throws IOException {
        try {
            // We do not generate the root attribute of a Json object
            JSStringGenerator s = new JSStringGenerator(JsonJavaFactory.instanceEx, json);
            s.toJson(json);
            // Add the attribute
            writer.writeAttribute("data-dojo-props", s.toString(), "data-dojo-props");
        } catch (JsonException ex) {
            throw new FacesExceptionEx(ex);
        }
    }

    // 
    // Render a Dojo component instantiation
    //
    public static void instanciateDojoComponent(FacesContext context, String componentid, String dojoType, List<DojoAttribute> dojoAttributes, Map<String, String> backboneDojoAttributes)
            throws IOException {

        StringBuilder b = new StringBuilder();
        // Builds an onload script that instantiates the node found by client id. For id "v:b" and
        // type T the shape is dojo.parser.instantiate([dojo.byId("v:b")],{ "dojoType": "T" });
        b.append("\ndojo.parser.instantiate([dojo.byId(");
        JSUtil.addString(b, componentid);
        b.append(")],{");
        addJsonAttr(b, "dojoType", dojoType);

        if (dojoAttributes != null) {
            for (DojoAttribute att : dojoAttributes) {
                String key = att.getName();
                String value = att.getValue();
                if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                    b.append(",");
                    addJsonAttr(b, key, value);
                }
            }
        }

        // Backbone pairs come after the component attributes, so in the created object the later
        // duplicate key wins.
        if (backboneDojoAttributes != null) {
            for (Map.Entry<String, String> entry : backboneDojoAttributes.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                    b.append(",");
                    addJsonAttr(b, key, value);
                }
            }
        }

        b.append("\n});");
        ((UIViewRootEx) context.getViewRoot()).addScriptOnLoad(b.toString());
    }

    /**
     * Writes nothing for an empty key or value; callers append the separating comma only for a
     * non-empty pair.
     */
    private final static void addJsonAttr(StringBuilder b, String key, String value) {
        if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
            b.append("\n  ");
            JSUtil.addString(b, key);
            b.append(": ");
            JSUtil.addString(b, value);
        }
    }

    private static class JSStringGenerator extends JsonGenerator.StringGenerator {
        private Object rootObject;

        public JSStringGenerator(JsonFactory factory, Object rootObject) {
            super(factory, true);
            this.rootObject = rootObject;
        }

        @Override
        public String toString() {
            // b is the inherited output buffer, so this returns what has been generated so far.
            return b.toString();
        }

        public void out(char ch) throws IOException {
            switch (ch) {
                case '\"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\b':
                    b.append("\\b");
                    break;
                case '\f':
                    b.append("\\f");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                case '\'':
                    b.append("\\'");
                    break;
                default:
                    if (ch < ' ' || ch > '~') {
                        b.append("\\u");
                        b.append(StringUtil.toUnsignedHex(ch, 4));
                    } else {
                        b.append(ch);
                    }
            }
        }

        public void out(String s) throws IOException {
            int l = s.length();
            for (int i = 0; i < l; i++) {
                out(s.charAt(i));
            }
        }

        @Override
        protected void startObject(Object object) throws IOException, JsonException {
            // This is an identity check: only the exact root instance loses its braces. Nested
            // objects, even if they are equal to the root, keep theirs.
            if (object != rootObject) {
                super.startObject(object);
            }
        }

        @Override
        protected void endObject(Object object) throws IOException, JsonException {
            if (object != rootObject) {
                super.endObject(object);
            }
        }
    }
}
