/*
 * Extends the plain text input so that, when the input has an enabled type-ahead child, its tag
 * also carries the Dojo attributes that bind it to that child's client-side store.
 * findTypeAheadChild locates the child both while attributes are written and in isUseDojoEvents.
 * As a result, Dojo events are switched on only for inputs that actually get the type-ahead
 * attributes. The store attribute holds the same JavaScript id that TypeAheadRenderer gives the
 * child's span, and this shared id is how the input and the store are paired in the page.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIInputEx;
import com.ibm.xsp.component.UITypeAhead;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.xp.XspTypeAhead;
import com.ibm.xsp.converter.ListConverter;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;

/**
 * Feature to provide simple filtering of a combo, select, text field or other input field.
 * As the user enters text the dojo widget calls the client side type ahead object 
 * which calls back to the associated store object in order to make it's filtering
 * decision list. By default a text input renderer is used.
 */
public class TypeAheadInputRenderer extends InputTextRenderer {

    /**
     * Default Dojo widget type; when DojoUtil reports this type back, its module is registered
     * with the view root.
     */
    public static final DojoModuleResource DIJIT_TYPE_AHEAD_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.TypeAhead");

    
    // Delegate the the writing of the tag and Html attributes back to the standard method
    // in the InputTextRenderer    
    @Override
    protected void writeTagHtmlAttributes(FacesContext context, UIInput component, ResponseWriter writer, String value) throws IOException {
        // The standard input attributes go out first, and the type-ahead attributes are appended
        // to the same open tag.
        super.writeTagHtmlAttributes(context, component, writer, value);

        // Write the dojo attributes for the type ahead object        
        writeTypeAheadAttributes(context, component, writer, value);        
    }
    
    /**
     * Writes nothing unless a type-ahead child exists and reports itself enabled for this request.
     */
    protected void writeTypeAheadAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String value) throws IOException {
        UITypeAhead xspTypeAheadComponent = findTypeAheadChild(component);
        if(xspTypeAheadComponent == null || !xspTypeAheadComponent.isTypeAheadEnabled(context)) {
            return;
        }              

        XspTypeAhead attrgetter = (xspTypeAheadComponent instanceof XspTypeAhead) ? (XspTypeAhead)xspTypeAheadComponent : null;        
        
        Map attrMap = null;
        // Without the typed XspTypeAhead class, settings are read from the child's attribute map
        // under the property names.
        boolean isMap = attrgetter == null; 
        
        if(isMap) {
            attrMap = TypedUtil.getAttributes(xspTypeAheadComponent);
        }                        
        
        // Make sure the type ahead dojo modules are loaded
        UIViewRootEx root  = (UIViewRootEx)context.getViewRoot();
        // DojoUtil receives the type-ahead module name as the default type, and the module is
        // registered only when that default is the type returned; any other type does not register
        // it here.
        String dojoType = DojoUtil.addDojoAttributes(context, xspTypeAheadComponent, DIJIT_TYPE_AHEAD_MODULE.getName());
        if(StringUtil.equals(dojoType, DIJIT_TYPE_AHEAD_MODULE.getName())) {
            root.addEncodeResource(context, DIJIT_TYPE_AHEAD_MODULE);
        }
      
        {
            // Pass the JavaScript id of the store used for the completion
            writer.writeAttribute("store", TypeAheadRenderer.toJavaScriptId(xspTypeAheadComponent.getClientId(context)),null);
        }

        {        
            double ffrequency;
            String attrval;
            if(isMap) {
                Double frequencyValue = (Double)attrMap.get("frequency");                
                // Double.MIN_VALUE is the smallest positive double, so an unset frequency passes
                // the >= 0 test below and is then filtered out by the inequality check.
                ffrequency = frequencyValue==null ? Double.MIN_VALUE : frequencyValue;
                attrval = (String)attrMap.get("tokens");
            } else {                               
                ffrequency = (double)attrgetter.getFrequency();
                attrval = attrgetter.getTokens();
            }            
            
            // Only write the delay when a frequency is set
            if(ffrequency >= 0) {
                if(ffrequency != Double.MIN_VALUE) {          
                    // Converts seconds to milliseconds: a frequency of 0.5 gives searchDelay 500,
                    // a result of exactly 400 is not written, and a negative frequency writes
                    // nothing.
                    int frequency = ((int) (ffrequency * 1000L));
                    if(400 != frequency) {
                        writer.writeAttribute("searchDelay",Integer.valueOf(frequency),"searchDelay");
                    }
                }
            }

            String separators;
            if(attrval != null) {
                // Tokens that already start like an array literal pass through unchanged;
                // otherwise the whole string becomes a one-element array, so ";" becomes [';'].
                if(!attrval.startsWith("[")) {
                    separators = toJavaScriptArray(attrval);                    
                } else {
                    separators = attrval;
                }
            } else {
                String multipleSeparator;
                
                if(component instanceof UIInputEx) {
                    multipleSeparator = ((UIInputEx)component).getMultipleSeparator();
                } else {
                    multipleSeparator = (String)component.getAttributes().get("multipleSeparator");
                }                
                // With no explicit separator, a ListConverter's delimiter is used, and an empty
                // delimiter falls back to ",".
                if(multipleSeparator == null) {
                    if(component instanceof ValueHolder) {
                        Converter converter = ((ValueHolder)component).getConverter();                        
                        if(converter instanceof ListConverter) {
                             multipleSeparator = ((ListConverter)converter).getDelimiter();
                             if(StringUtil.isEmpty(multipleSeparator)) {
                                 multipleSeparator = ",";
                             }
                        }
                    }                  
                }
                // With no tokens, no separator and no list converter, the separators attribute is
                // left out entirely.
                if(multipleSeparator == null) {
                    separators = null;
                } else {
                    separators = toJavaScriptArray(multipleSeparator);
                }
            }

            if(separators != null) {
                writer.writeAttribute("separators",separators,null);
            }
        }  
    }

    /**
     * Wraps the value in single quotes and brackets as it stands, so ", " becomes [', '].
     */
    private String toJavaScriptArray(String value) {
        return new StringBuilder()
            .append("['")
            .append(value)
            .append("']")
            .toString();
    }

    @Override
    protected boolean isUseDojoEvents(FacesContext context, UIInput component) {
        // Uses the same enablement test as writeTypeAheadAttributes, so Dojo events are used
        // exactly when the type-ahead attributes are written.
        UITypeAhead xspTypeAheadComponent = findTypeAheadChild(component);
        if(xspTypeAheadComponent == null || !xspTypeAheadComponent.isTypeAheadEnabled(context)) {
            return false;
        }              
        return true;
    }

    /**
     * Returns the first direct child that is a UITypeAhead and ignores later matches and deeper
     * descendants; a childless component yields null without building an iterator.
     */
    private UITypeAhead findTypeAheadChild(UIComponent component) {
        if(component.getChildCount() > 0) {
            Iterator<UIComponent> children = TypedUtil.getChildren(component).iterator();
            for(;children.hasNext();) {
                UIComponent child = children.next();
                if(child instanceof UITypeAhead) {
                    return (UITypeAhead)child;
                }
            }
        }
        return null;
    }
}
