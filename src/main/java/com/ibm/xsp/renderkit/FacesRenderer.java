/*
 * Base class for renderers, holding shared attribute-name constants and helpers that write an HTML
 * attribute only when it carries a usable value. writeId writes the client id, writeAttribute
 * copies a component attribute, and writeBooleanAttribute writes an on/off attribute. All value
 * checks go through isValidValue, which subclasses may override.
 */
package com.ibm.xsp.renderkit;

import com.ibm.commons.util.StringUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public abstract class FacesRenderer extends Renderer {

    public static final String HTML_BASIC           = "HTML_BASIC"; //$NON-NLS-1$
    public static final String FACTORY              = "javax.faces.render.RenderKitFactory"; //$NON-NLS-1$
    
    public static final String ID                   = "id"; //$NON-NLS-1$
    public static final String VALUE                = "value"; //$NON-NLS-1$
    public static final String TEXT                 = "text"; //$NON-NLS-1$
    
    public static final String LABEL                = "label"; //$NON-NLS-1$
    public static final String FOR                  = "for"; //$NON-NLS-1$
    public static final String CLIENTID             = "clientId"; //$NON-NLS-1$
    public static final String READONLY             = "readonly"; //$NON-NLS-1$
    public static final String DISABLED             = "disabled"; //$NON-NLS-1$
    public static final String INPUT                = "input"; //$NON-NLS-1$
    public static final String TYPE                 = "type"; //$NON-NLS-1$
    public static final String NAME                 = "name"; //$NON-NLS-1$

    public static final String CHECKED              = "checked"; //$NON-NLS-1$


    /**
     * With forceId true, any non-null id is written; with false, an id starting with "_id" is
     * skipped. Either way the written value is the client id from getClientId, not the bare id.
     */
    protected void writeId(ResponseWriter w, FacesContext context, UIComponent component, boolean forceId) throws IOException{
        String id = component.getId();
        if(id!=null && (forceId || !id.startsWith("_id"))){ //$NON-NLS-1$
            String clientId = component.getClientId(context);
            w.writeAttribute(ID, clientId, ID);
        }
    }

    /**
     * Behaves like the four-argument overload with forceId false: a null id or one starting with
     * "_id", such as "_id12", writes nothing.
     */
    protected void writeId(ResponseWriter w, FacesContext context, UIComponent component) throws IOException{
        String id = component.getId();
        if(id!=null && !id.startsWith("_id")){ //$NON-NLS-1$
            String clientId = component.getClientId(context);
            w.writeAttribute(ID, clientId, ID);
        }
    }

    /**
     * The attribute is written under its own name, with that name also passed as the property;
     * null or invalid values write nothing.
     */
    protected void writeAttribute(ResponseWriter w, UIComponent component, String name) throws IOException{
        Object value = component.getAttributes().get(name);
        if(value!=null && isValidValue(value)){
            w.writeAttribute(name, value, name);
        }
    }
    
    /**
     * Writes only non-empty strings, so both null and "" are skipped.
     */
    protected void writeAttribute(ResponseWriter w,String name, String value, String property) throws IOException {
        if(StringUtil.isNotEmpty(value)) {
            w.writeAttribute(name, value, property);
        }
    }

    /**
     * Reads the component attribute under name but writes it as writeName, while passing name as
     * the property.
     */
    protected void writeAttribute(ResponseWriter w, UIComponent component, String name,String writeName) throws IOException{
        Object value = component.getAttributes().get(name);
        if(value!=null && isValidValue(value)) {
            w.writeAttribute(writeName, value, name);
        }
    }

    /**
     * Writes the HTML idiom name="name", for example disabled="disabled", only for Boolean.TRUE;
     * false, null or a non-Boolean value writes nothing.
     */
    protected void writeBooleanAttribute(ResponseWriter w, UIComponent component, String name) throws IOException{
        Object value = component.getAttributes().get(name);
        if(value!=null && value instanceof Boolean && (Boolean)value){
            w.writeAttribute(name,name,name);
        }
    }

    /**
     * Treats the empty string and a wrapper value equal to its type's MIN_VALUE constant as
     * absent; for example an Integer attribute holding Integer.MIN_VALUE is not written. Other
     * types, including Long, always pass.
     */
    protected boolean isValidValue(Object value){
        if(value instanceof String && ((String)value).length()==0) return false;
        if(value instanceof Integer && (Integer)value==Integer.MIN_VALUE) return false;
        if(value instanceof Double && (Double)value==Double.MIN_VALUE) return false;
        if(value instanceof Float && (Float)value==Float.MIN_VALUE) return false;
        if(value instanceof Short && (Short)value==Short.MIN_VALUE) return false;
        if(value instanceof Byte && (Byte)value==Byte.MIN_VALUE) return false;
        if(value instanceof Character && (Character)value==Character.MIN_VALUE) return false;
        return true;
    }
}
