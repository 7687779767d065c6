/*
 * Converts between Locale objects and their underscore-separated text form.
 */
package com.ibm.xsp.converter;

import com.ibm.commons.util.StringUtil;

import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class LocaleConverter implements Converter {

    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        String str[] = StringUtil.splitString(value,'_');
        // Up to three parts become language, country and variant, each empty when absent; for
        // example, "en_US" gives language en, country US and no variant.
        String l = str!=null&&str.length>0 ? str[0] : "";
        String c = str!=null&&str.length>1 ? str[1] : "";
        String v = str!=null&&str.length>2 ? str[2] : "";
        return new Locale(l,c,v);
    }
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        return ((Locale)value).toString();
    }
}
