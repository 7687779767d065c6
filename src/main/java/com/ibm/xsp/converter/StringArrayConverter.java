/*
 * Converts between a String array and a delimited string. It splits with StringTokenizer and joins
 * with the delimiter, which defaults to a single space.
 */
package com.ibm.xsp.converter;

import com.ibm.commons.util.StringUtil;

import java.util.StringTokenizer;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class StringArrayConverter implements Converter {

    private String _delimiter = " ";
    
    public String getDelimiter() {
        return _delimiter;
    }
    public void setDelimiter(String newDelimiter) {
        // Avoid seting this to an empty String
        if(!StringUtil.isEmpty(newDelimiter)) {
            this._delimiter = newDelimiter;
        }
    }

    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // StringTokenizer treats each delimiter character as a separator and skips empty tokens,
        // so "a  b" with the space delimiter yields two elements.
        StringTokenizer st = new StringTokenizer(value,_delimiter);
        String[] ar = new String[st.countTokens()];
        for(int i=0; i<ar.length; i++) {
            ar[i] = st.nextToken();
        }
        return ar;
    }
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        if(value instanceof String[]){
            StringBuilder buffer = new StringBuilder();
            String[] ar = (String[])value;
            for(int i=0; i<ar.length; i++) {
                buffer.append(ar[i]);
                if(i+1<ar.length) {
                    buffer.append(_delimiter);
                }            
            }
            return buffer.toString();
        }else{
            // Values that are not String arrays are cast to String, so null passes through as
            // null.
            return (String)value;
        }
    }
}
