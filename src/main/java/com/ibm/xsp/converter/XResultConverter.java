/*
 * Renders an XResult as its string value for display and passes submitted text through unchanged
 * as the model value.
 */
package com.ibm.xsp.converter;

import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class XResultConverter implements Converter {

    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return value;
    }
    
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        try {
            XResult result = (XResult)value;
            String s = result.getStringValue();
            // A null string value renders as empty text.
            return s!=null?s:"";
        }catch(XMLException ex){
            // A read failure does not propagate: it becomes a message queued against the
            // component, and the output is an empty string.
            FacesUtil.addMessage(context, component,
                    // "Error converting XResult to string"
                    ResourceHandler.getString("XResultConverter.ErrorconvertingXResulttostring"),
                    ex);
            return "";
        }
    }
}
