/*
 * Converts between a TimeZone and its ID string; TimeZone.getTimeZone returns GMT for an ID it
 * does not recognize.
 */
package com.ibm.xsp.converter;

import java.util.TimeZone;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public class TimeZoneConverter implements Converter {

    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return TimeZone.getTimeZone(value);
    }
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        return ((TimeZone)value).getID();
    }
}
