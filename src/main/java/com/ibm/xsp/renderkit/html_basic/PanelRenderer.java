/*
 * Decides whether a panel gets an HTML element at all, and which one. encodeBegin opens the
 * element lazily: a custom tagName or forceTag opens it up front, otherwise the first attribute
 * that needs one opens getTag's element. An outer style class adds a wrapping span. The choices go
 * into a RenderParam stored with HtmlUtil.storeEncodeParameter, which encodeEnd reads back to
 * close exactly what was opened. Datasources are encoded after the start tag. Subclasses reshape
 * the output by overriding getTag and forceTag.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UIPanelEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.renderkit.FacesRenderer;
import com.ibm.xsp.renderkit.dojo.DojoRenderer;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The base renderer for panels
 */
public class PanelRenderer extends FacesRenderer implements DojoRenderer {
    private static final String TITLE = "title";
    /**
     * Default element name returned by getTag.
     */
    private static final String DIV = "div";
    
    /**
     * Per-component record carried from encodeBegin to encodeEnd: the tag name opened, and whether
     * the inner tag and the outer span were written.
     */
    private static class RenderParam {
        String  tag;
        boolean hasOuterTag;
        boolean hasTag;
    }
    
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Returning before storing a RenderParam works because encodeEnd makes the same check and
        // returns before reading one.
        if (!component.isRendered()) {      
            return;
        }

        UIPanelEx panel = null;
        if (component instanceof UIPanelEx) {
            panel = (UIPanelEx) component;
        }
        
        // When the context is not a FacesContextEx, contextEx stays null and datasource encoding
        // is skipped.
        FacesContextEx contextEx = (context instanceof FacesContextEx) ? (FacesContextEx) context : null;
        
        String outerStyleClass = null;
        if (panel != null) {
            outerStyleClass = panel.getOuterStyleClass();
        } else {
            outerStyleClass = (String) component.getAttributes().get("outerStyleClass");
        }

        RenderParam renderParam = new RenderParam();
        // Stored before any output so encodeEnd can find it. Its fields start as null and false,
        // so a panel that writes no element has nothing to close.
        HtmlUtil.storeEncodeParameter(context, component,renderParam);

        ResponseWriter w = context.getResponseWriter();

        // Should we disable the output of all tags
        boolean disableOutputTag = false;
        Object o = component.getAttributes().get("disableOutputTag");
        if(o!=null) {
            // When true, no span, element or attribute is written, but the datasources below are
            // still encoded.
            disableOutputTag = (Boolean)o;
        }
        
        if(!disableOutputTag) { 
            // Retrieve the tag name
            String tagName  = null;
            if (panel != null) {
                tagName = panel.getTagName();
            } else {
                tagName = (String) component.getAttributes().get("tagName");
            }
            boolean hasCustomTag = StringUtil.isNotEmpty(tagName);

            // If an outer style class is set, wrap the tag in a span
            if (StringUtil.isNotEmpty(outerStyleClass)) {
                // With an outer class the inner element is always opened, even with no other
                // attribute; e.g. outerStyleClass "box" alone gives a span of class box wrapping
                // an empty div.
                w.startElement("span", component);
                w.writeAttribute("class", outerStyleClass, "outerStyleClass");
                renderParam.hasOuterTag = true;
                
                // Write the tag
                renderParam.tag = hasCustomTag ? tagName : getTag(component);
                w.startElement(renderParam.tag, component);
                renderParam.hasTag = true;
            }
            
            // Write the tag if a custom one is set or it is forced
            if (!renderParam.hasTag) {
                // A non-empty tagName is enough to write the element; otherwise forceTag, false by
                // default, decides.
                if (hasCustomTag || forceTag(component)) {
                    renderParam.tag  = hasCustomTag ? tagName : getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
            }

            // Generate a Dojo Declarative type?
            boolean usesArg = false;
            // Only a UIPanelEx can carry a Dojo type; for other components this step is skipped.
            if (panel != null) {
                String dojoType = panel.getDojoType();
                if( StringUtil.isNotEmpty(dojoType)) {
                    if (!renderParam.hasTag) {
                        renderParam.tag = getTag(component);
                        w.startElement(renderParam.tag, component);
                        renderParam.hasTag = true;
                    }
                    // The element must already be open here because the Dojo attributes are
                    // written onto it.
                    DojoUtil.addDojoAttributes(context, panel, dojoType, true,null,true);
                    // Makes the block below write the client id even when the id fails
                    // HtmlUtil.isUserId, so a panel with a Dojo type always gets an id.
                    usesArg=true;
                }
            }
             
            // Render a user defined HTML id.
            String id = component.getId();
            // The full client id is written, not the short component id.
            if (usesArg || HtmlUtil.isUserId(id)) {
                if (!renderParam.hasTag) {
                    renderParam.tag = getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
                String clientId = component.getClientId(context);
                w.writeAttribute("id", clientId, "id");
            }

            // Render the title if specified.
            // If so, always output a tag.
            o = null;
            if (panel != null) {
                o = panel.getTitle();
            } else {
                o = component.getAttributes().get("title");
            }
            // Title, style, class, dir and role all follow one pattern: open the default tag if
            // none is open yet, then write the attribute; a null or empty value writes nothing.
            if (!StringUtil.isEmpty((String) o)) {
                if (!renderParam.hasTag) {
                    renderParam.tag = getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
                w.writeAttribute("title", (String) o, "title");
            }

            // Render the style.
            o = null;
            if (panel != null) {
                o = panel.getStyle();
            } else {
                o = component.getAttributes().get("style");
            }
            if (!StringUtil.isEmpty((String) o)) {
                if (!renderParam.hasTag) {
                    renderParam.tag = getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
                w.writeAttribute("style", (String) o, "style");
            }

            // Render the style class
            o = null;
            if (panel != null) {
                o = panel.getStyleClass();
            } else {
                o = component.getAttributes().get("styleClass");
            }
            if (!StringUtil.isEmpty((String) o)) {
                if (!renderParam.hasTag) {
                    renderParam.tag = getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
                // The styleClass value is written under the HTML name class.
                w.writeAttribute("class", (String) o, "styleClass");
            }

            // Render dir attribute if required
            o = null;
            if (panel != null) {
                o = panel.getDir();
            } else {
                o = component.getAttributes().get("dir");
            }
            if (!StringUtil.isEmpty((String) o)) {
                if (!renderParam.hasTag) {
                    renderParam.tag = getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
                w.writeAttribute("dir", (String) o, "dir");
            }

            // WAI-ARIA support
            o = null;
            if (panel != null) {
                o = panel.getRole();
            } else {
                o = component.getAttributes().get("role");
            }
            if (!StringUtil.isEmpty((String) o)) {
                if (!renderParam.hasTag) {
                    renderParam.tag = getTag(component);
                    w.startElement(renderParam.tag, component);
                    renderParam.hasTag = true;
                }
                w.writeAttribute("role", (String) o, "role");
            }

            // Is this a FacesAttrObject
            if (component instanceof FacesAttrsObject) {
                FacesAttrsObject panelAttrs = (FacesAttrsObject) component;
                List attrs = panelAttrs.getAttrs();
                // An index of -1 means no attr will render, so no tag is opened for attrs alone.
                int index = AttrsUtil.getFirstRenderedAttrIndex(attrs);
                if (-1 != index) {
                    if (!renderParam.hasTag) {
                        renderParam.tag = getTag(component);
                        w.startElement(renderParam.tag, component);
                        renderParam.hasTag = true;
                    }
                    // Encoding starts at the first rendered attr, the same one whose presence just
                    // forced the tag open.
                    AttrsUtil.encodeAttrs(context, w, attrs, index);
                }
            }
            // Finally write a line break after the tag
            if (renderParam.hasTag) {
                // The line break is written only when an element was opened.
                JSUtil.writeln(w);
            }
        }
                
        //
        // Simple datasources declarations are encoded here.
        // This ensures that we have the declaration of the datasources before the rendering of
        // the ui controls that may refer to them.
        //
        if (contextEx != null) {
            // Runs after the start tag and before any child, so data sources are declared before
            // the controls that use them.
            encodeDataSources( contextEx, w, panel );
        }
    }

    /**
     * Simulate the encodeBegin for datasources declared in the renderer.
     */
    protected void encodeDataSources(FacesContextEx context, ResponseWriter w, UIPanelEx panel) throws IOException {
        // Also reached with a null panel when the component is not a UIPanelEx; the panel is
        // passed through unchanged.
        if (context != null) {
            context.getDataPublisher().encodeDatasources(context, panel);
        }
    }

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        // Reads the record stored for this component by encodeBegin in the same render.
        RenderParam renderParam = (RenderParam)HtmlUtil.readEncodeParameter(context, component);
        ResponseWriter w = context.getResponseWriter();
        // The inner element closes before the outer span, the reverse of the order encodeBegin
        // opened them.
        if (renderParam.hasTag) {
            w.endElement(renderParam.tag);
            JSUtil.writeln(w);
        }
        if (renderParam.hasOuterTag) {
            w.endElement("span");
            JSUtil.writeln(w);
        }
    }

    // Override to force the rendering of a tag even if no attribute has been output.
    protected boolean forceTag(UIComponent component){
        // False by default, so a plain panel with no attributes writes no element; IncludeRenderer
        // overrides it.
        return false;
    }
    
    // Override to change the type of the tag to render.
    protected String getTag(UIComponent component){
        // Used whenever no custom tagName is set, both for lazily opened elements and inside the
        // outer span.
        return DIV;
    }
}
