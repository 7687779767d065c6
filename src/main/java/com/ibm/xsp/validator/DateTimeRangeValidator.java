/*
 * Checks that a date or time value falls between optional minimum and maximum bounds, on the
 * server and through generated browser script. Bounds come from directly set dates or from value
 * bindings, whose results pass through convertToDate like the submitted value. The component's
 * converter decides what is compared: a DateTimeConverter of type "time" trims everything to a
 * time of day on the first day of 1970, type "date" trims to midnight, and anything else compares
 * full timestamps. The same choice drives the locale-aware format used in error messages and the
 * ISO form sent to the browser.
 */
package com.ibm.xsp.validator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.renderkit.dojo.DateTimeHelperRenderer;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.DateTimeConverter;
import javax.faces.el.ValueBinding;

/**
 * DateTime range validator
 *
 */
public class DateTimeRangeValidator extends AbstractValidator implements ClientSideValidator {
    
    /**
     * One day in milliseconds, 86,400,000. toTimeOnly treats any Date at or below this as already
     * holding only a time.
     */
    private static final int A_DAY = 24 * 60 * 60 * 1000;

    /**
     * Bounds set directly. Null means unset here, so the getters fall back to the "minimum" and
     * "maximum" bindings.
     */
    private Date minimum;
    private Date maximum;
    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.xsp.validator.ClientSideValidator#generateClientSideValidation(javax.faces.context.FacesContext,
     *      javax.faces.component.UIComponent)
     */
    public String generateClientSideValidation(FacesContext context, UIComponent component) throws IOException {
        Date min = getMinimum();
        Date max = getMaximum();
        // The converter is read from getComponent(), which must be a UIInput. At most one of these
        // flags can be true, since both test the same type string.
        boolean timeOnly = isTimeConverterPresent((UIInput)getComponent());
        boolean dateOnly = isDateConverterPresent((UIInput)getComponent());

        StringBuilder b = new StringBuilder();
        b.append("new XSP.DateTimeRangeValidator(");
        // Minimum
        if (min != null) {
            // A missing bound becomes a literal null argument, so the call always has three
            // arguments, for example new XSP.DateTimeRangeValidator(null,max,message) when only a
            // maximum exists.
            JavaScriptUtil.addString(b, formatAsISO(min, timeOnly, dateOnly));
            b.append(',');
        } else {
            b.append("null,");
        }
        // Maximum
        if (max != null) {
            JavaScriptUtil.addString(b, formatAsISO(max, timeOnly, dateOnly));
            b.append(',');
        } else {
            b.append("null,");
        }
        // Message
        JavaScriptUtil.addMessage(b, getInvalidMessage());
        b.append(')');
        return b.toString();
    }

    /**
     * timeOnly takes priority over dateOnly. With neither flag, the full date and time are
     * formatted.
     */
    private String formatAsISO(Date d,boolean timeOnly, boolean dateOnly) {
        String t;
        if (timeOnly) {
            t = DateTimeHelperRenderer.formatTimeAsISOTime(d);
        } else if (dateOnly) {
            t = DateTimeHelperRenderer.formatDateAsISODate(d);
        } else {
            t = DateTimeHelperRenderer.formatDateAsISODateTime(d);
        }
        return t;
    }

    // -----------------------------------------------------------------
    // Properties
    // -----------------------------------------------------------------

    public Date getMinimum() {
        // A directly set minimum wins. A binding may yield a Date, a Long of epoch milliseconds,
        // or a value that convertToDate converts.
        if (minimum != null)
            return minimum;
        ValueBinding vb = getValueBinding("minimum");
        if (vb != null) {
            return convertToDate(vb.getValue(getFacesContext()));
        }
        return null;
    }
    public void setMinimum(Date minimum) {
        this.minimum = minimum;
    }
    
    public Date getMaximum() {
        if (maximum != null)
            return maximum;
        ValueBinding vb = getValueBinding("maximum");
        if (vb != null) {
            return convertToDate(vb.getValue(getFacesContext()));
        }
        return null;
    }
    public void setMaximum(Date maximum) {
        this.maximum = maximum;
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.validator.ClientSideValidator#getInvalidMessage()
     */
    public String getInvalidMessage() {
        // Returns the custom message if one is set. Otherwise it builds one from whichever bounds
        // exist, trimmed and formatted the same way validation does, and returns null when no
        // bound is set.
        String msg = getMessage();
        if (msg == null) {
            Date min = getMinimum();
            Date max = getMaximum();
            if (min != null || max != null) {
                boolean timeOnly=isTimeConverterPresent((UIInput)getComponent());
                boolean dateOnly = isDateConverterPresent((UIInput)getComponent());

                // trim the date ranges accordingly
                if (timeOnly) {
                    min = toTimeOnly(min);
                    max = toTimeOnly(max);
                } else if (dateOnly) {
                    min = toDateOnly(min);
                    max = toDateOnly(max);
                }
                
                DateFormat df = createDateFormat(timeOnly, dateOnly);
                // Both bounds give the out-of-range text naming both ends, while a single bound
                // gives the less-than-minimum or more-than-maximum text.
                if (max != null && min != null) {
                    // print between error..            
                    msg = getOutsideRangeMsg(min,max,df);
                } else if (min != null) {
                    msg = getLessThanMinMsg(min,df);
                    // print less error
                } else if (max != null) {
                    // print more error
                    msg = getMoreThanMaxMsg(max,df);
                }
            }
        }
        return msg;
    }

    private String getOutsideRangeMsg(Date min,Date max,DateFormat df){
        return StringUtil.format( ResourceHandler.getString("ValidationMessage.outsideOfRange"), //$NON-NLS-1$
                        new Object[] { df.format(min),df.format(max)});
    }
    
    // -----------------------------------------------------------------
    // StateHolder
    // -----------------------------------------------------------------

    public Object saveState(FacesContext context) {
        // Slots hold the superclass state, then the maximum, then the minimum, and restoreState
        // must read them in that order.
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = maximum;
        values[2] = minimum;
        return (Object)values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context,values[0]);
        maximum = (Date)values[1];
        minimum = (Date)values[2];
    }

    // -----------------------------------------------------------------
    // Validation
    // -----------------------------------------------------------------

    protected Date convertToDate(Object value) {
        // Conversion order: null stays null, a Date is returned as is, and a Long is read as epoch
        // milliseconds. Anything else goes through its string form to the component's converter
        // or, without one, to the application's Date converter.
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date)value;
        }
        if(value instanceof Long) {
            Long l = (Long)value;
            return new Date( l.longValue() );
        }
        
        FacesContext context = FacesContext.getCurrentInstance();
        Converter cvt = null;
        UIComponent c = getComponent();
        if (c != null && c instanceof ValueHolder) {
            ValueHolder holder = (ValueHolder) c;
            cvt = holder.getConverter();
        }
        if (cvt == null) {
            Application a = context.getApplication();
            cvt = a.createConverter(Date.class);
        }
        if (cvt != null) {
            return (Date) cvt.getAsObject(context, c, value.toString());
        } 
        // Cannot convert a valid string without converter
        throw new IllegalStateException();
    }
    
    public void validate(FacesContext context, UIComponent component, Object value) throws FacesException {
        // A null context or component fails before the null-value check. A null value then passes
        // without any bound being read.
        if (context == null || component == null) {
            throw ConstraintValidator.createNullContextOrComponentEx();
        }
        if (value == null){
            return;
        }
        Date dateValue = convertToDate(value);
        calculateTimeAndPrintErrors(dateValue, context, (UIInput)component);
    }


    protected void calculateTimeAndPrintErrors(Date date, FacesContext context, UIInput component) {
        Date minDate = getMinimum();
        Date maxDate = getMaximum();
        boolean timeOnly=isTimeConverterPresent(component);
        boolean dateOnly = isDateConverterPresent(component);
        
        // trim the date ranges accordingly
        if (timeOnly) {
            // The value is trimmed the same way as the bounds. For a date-only field this means a
            // value at 09:00 on the minimum's day is not rejected against a minimum of 17:00 that
            // day, because both become midnight.
            date = toTimeOnly(date);
            minDate = toTimeOnly(minDate);
            maxDate = toTimeOnly(maxDate);
        } else if (dateOnly) {
            date = toDateOnly(date);
            minDate = toDateOnly(minDate);
            maxDate = toDateOnly(maxDate);
        }
            
        String msg;
        DateFormat df = createDateFormat(timeOnly,dateOnly);
        // Date.before and Date.after are strict, so a value equal to a bound passes. The two
        // checks are independent, and each adds its own error message.
        if (minDate != null && date.before(minDate)){        
            msg = getMessage();
            if (msg == null) {
                msg = getLessThanMinMsg(minDate, df);
            }
            addInputInvalidMessage(context, component, FacesMessage.SEVERITY_ERROR, msg);
        }
        if (maxDate != null && date.after(maxDate)) {
            msg = getMessage();
            if (msg == null) {
                msg = getMoreThanMaxMsg(maxDate, df);
            }
            addInputInvalidMessage(context, component, FacesMessage.SEVERITY_ERROR, msg);    
        }
    }
    
    private DateFormat createDateFormat(boolean timeOnly,boolean dateOnly){
        DateFormat df;
        FacesContext fc = getFacesContext();
        // The locale comes from the request, then the view root, then the JVM default.
        Locale locale = fc.getExternalContext().getRequestLocale();
        if( locale == null ) {
            locale = fc.getViewRoot().getLocale();
            if( locale == null ) {
                locale = Locale.getDefault();
            }
        }
        String lang = locale.getLanguage();
        // Norwegian "nn" and "nb" are rewritten to "no" while keeping country and variant, so
        // nb_NO becomes no_NO.
        if( 'n' == lang.charAt(0) // quicker than comparisons
                &&
            ( "nn".equals(lang) || "nb".equals(lang) ) ) {// map Norwegian Nynorsk/Bokmal to "no"
            
            locale = new Locale( "no", locale.getCountry(), locale.getVariant() );
        }

        // MEDIUM style is used for all three kinds of format.
        if(timeOnly){
            df = DateFormat.getTimeInstance(DateFormat.MEDIUM,locale);
        } else if (dateOnly) {
            df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        } else {
            df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,locale);
        }
        
        return df;
    }
    
    private boolean isTimeConverterPresent(UIInput component) {
        boolean isTimeOnly = false;
        // does a time converter exists
        Converter cvt = component.getConverter();
        // Only a DateTimeConverter counts. Its type is compared ignoring case, so "TIME" also
        // selects time-only.
        if (cvt instanceof DateTimeConverter) {
            isTimeOnly = "time".equalsIgnoreCase( ((DateTimeConverter)cvt).getType());
        }
        return isTimeOnly;
    }
    private boolean isDateConverterPresent(UIInput component) {
        boolean isDateOnly = false;
        // does a date converter exists
        Converter cvt = component.getConverter();
        if (cvt instanceof DateTimeConverter) {
            isDateOnly = "date".equalsIgnoreCase( ((DateTimeConverter)cvt).getType());
        }
        return isDateOnly;
    }

    private String getMoreThanMaxMsg(Date d,DateFormat df){
        return StringUtil.format( ResourceHandler.getString("ValidationMessage.more_than_maximum"), //$NON-NLS-1$
                new Object[] { df.format(d)});
    }

    private String getLessThanMinMsg(Date d,DateFormat df){
        return StringUtil.format( ResourceHandler.getString("ValidationMessage.less_than_minimum"), //$NON-NLS-1$
                new Object[] { df.format(d)});
    }

    
    private Date toTimeOnly(Date d){
        if (d == null){
            return null;
        }
        // if within the first day after 1/1/70 then it's time only...
        long dval = d.getTime();
        // Values within the first day after the epoch are returned unchanged. Later values keep
        // their time of day, in the default time zone, while the year, month and day are replaced.
        if (dval <= A_DAY) {
            return d;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar months start at 0, so this sets the first day of 1970 and leaves hour, minute,
        // second and millisecond as they were; an afternoon value at 14:30 stays 14:30 on that
        // day.
        cal.set(1970, 0, 1);
        return cal.getTime();
    }
    /**
     * Clears hour, minute, second and millisecond in the default time zone.
     */
    private Date toDateOnly(Date d) {
        if (d == null)
            return null;
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }
}
