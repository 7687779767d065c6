/*
 * Converts between strings and Dates using ICU date formats. The locale and time zone come from
 * explicit settings or, failing those, from the view root locale and the application's user time
 * zone. Formats are built from a pattern or from date and time styles, then configured with the
 * time zone and non-lenient parsing. Each format is cached under a key made of pattern or styles,
 * locale and zone, and callers receive clones. getAsObject tries the cached format first, then
 * DateTime.parseDate, then short-style fallbacks, and it reports type-specific messages on
 * failure.
 */
package com.ibm.xsp.convert;

import com.ibm.commons.util.DateTime;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.SystemCache;
import com.ibm.commons.xml.XResult;
import com.ibm.commons.xml.util.XMIConverter;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * DateTime Converter
 * <p>
 * This converter is based on ICU.
 * </p>
 */
public class DateTimeConverter extends javax.faces.convert.DateTimeConverter implements ClientSideConverter {
	/**
	 * Lazily created cache shared by all instances, constructed with a name, a size of 200 and a
	 * property key.
	 */
	private static SystemCache icuFormats;
	
	public static SystemCache getICUDateFormats() {
		if(icuFormats==null) {
			icuFormats = new SystemCache("ICU Date Formats",200,"ibm.icudatefmt.cachesize");
		}
		return icuFormats;
	}
	public DateTimeConverter() {
    }
	
	//
	// The converter ID
	//
	public static final String CONVERTER_ID = "com.ibm.xsp.DateTime";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_TIME = "time";
	public static final String TYPE_BOTH = "both";
	
    /**
     * Captured once at class load; used when the user time zone is ignored or unavailable.
     */
    private static final TimeZone s_defaultTimeZone = TimeZone.getDefault();
    private boolean _ignoreUserTimeZone;

    /**
     * These flags record which of pattern, locale and time zone were set explicitly, so the
     * getters can fall back to request-derived defaults otherwise.
     */
    private boolean _datePattern_set;
    private boolean _locale_set;
    private boolean _timeZone_set;
    
    
    //
    // Default error messages 
    //
    private static String getMessageDate() {
    	return ResourceHandler.getString("DateTimeConverter.Thisfieldisnotavaliddate");
    }
    private static String getMessageTime() {
    	return ResourceHandler.getString("DateTimeConverter.Thisfieldisnotavalidtime");
    }
    private static String getMessageBoth() {
    	return ResourceHandler.getString("DateTimeConverter.ThisfieldisnotavalidDateTime");
    }
    
	//
	// Retrieve the thread Locale
	//
	public Locale getLocale() {
		// Without an explicit locale, the view root locale is read on every call; this requires a
		// current FacesContext with a view root.
		if(_locale_set) {
			return super.getLocale();
		}
		return getDefaultLocale(); 
	}
    
	protected Locale getDefaultLocale() {
		return FacesContext.getCurrentInstance().getViewRoot().getLocale();
	}

	public void setLocale(Locale locale) {
		// Null is ignored, so it neither clears an earlier value nor sets the explicit flag.
		if(locale!=null) {
			super.setLocale(locale);
	        _locale_set = true;
		}
	}

	public void setPattern(String datePattern) {
		super.setPattern(datePattern);
        _datePattern_set = true;
	}
	
	//
	// Retrieve the thread timezone
	//
	public TimeZone getTimeZone() {
		if(_timeZone_set) {
			return super.getTimeZone();
		}
		return getDefaultTimeZone(); 
	}

	public void setTimeZone(TimeZone tz) {
		if(tz!=null) {
			super.setTimeZone(tz);
			_timeZone_set = true;
		}
	}
	
    /**
     * Converted from the effective java.util zone on each call, so it follows getTimeZone's
     * fallbacks.
     */
    public com.ibm.icu.util.TimeZone getICUTimeZone() {
		TimeZone tz = getTimeZone();
		if(tz!=null) {
			return ICU4JUtil.getICUTimeZone(tz);
		}
		return null; 
	}

    protected TimeZone getDefaultTimeZone() {
        // Unless ignored, the application's per-user zone is preferred. A missing context, a null
        // zone or a NullPointerException during the lookup all fall through to the JVM default
        // captured at class load.
        if (!isIgnoreUserTimeZone()) {
            FacesContext context = FacesContext.getCurrentInstance();
            if(context!=null) {
                try {
                    TimeZone tz = ((ApplicationEx)context.getApplication()).getUserTimeZone(context);
                    if (tz != null) {
                        return tz;
                    }
                } catch(NullPointerException npe) {
                    // ignore and exit
                }
            }
        }
        return s_defaultTimeZone;
    }

    //
    // Date format control
    //
    
    public boolean isDatePatternSet() {
    	return _datePattern_set;
    }
    /**
     * The effective format's pattern; findDateFormat may narrow the date and time flags according
     * to getType.
     */
    public String getDatePattern(FacesContext context) {
		Object fmt = findDateFormat(context,true,true);
    	return toPattern(fmt);
    } 
    public String getTimePattern(FacesContext context) {
		Object fmt = findDateFormat(context,true,true);
    	return toPattern(fmt);
    } 
    /**
     * The date and time parts of a "both" converter are fetched separately by passing a single
     * flag, so findDateFormat builds single-part formats. For example, with short styles the
     * date-part key is "!short!!" followed by the locale and zone.
     */
    public String getBothDatePattern(FacesContext context) {
		Object fmt = findDateFormat(context,true,false);
    	return toPattern(fmt);
    } 
    public String getBothTimePattern(FacesContext context) {
		Object fmt = findDateFormat(context,false,true);
    	return toPattern(fmt);
    } 
    

    
    //
    // Time zone control
    // 
    
    public boolean isIgnoreUserTimeZone() {
        return _ignoreUserTimeZone;
    }

    public void setIgnoreUserTimeZone(boolean ignoreUserTimeZone) {
        _ignoreUserTimeZone = ignoreUserTimeZone;
    }

    //
    // Conversion methods
    //
    
    public String getAsString(FacesContext context, UIComponent component, Object obj) {
    	// XResult values become a Date or null first. Type 0 gives null, and type 3 treats the
    	// number as epoch milliseconds, truncated so that 1500.9 becomes 1500. Any other type
    	// reads its string as an XMI date, and an empty string gives null. Failures here are
    	// wrapped in FacesExceptionEx, not ConverterException.
    	if(obj instanceof XResult) {
    		try {
    			XResult result = (XResult)obj;
				switch(result.getValueType()) {
				case 0: // null value
					obj = null;
					break; // Return empty object
				case 3: // number value
					double d = result.getNumberValue();
					obj = new Date((long)d);
					break; 
				default:
					String s = result.getStringValue();

					if(StringUtil.isNotEmpty(s)) {
						long t = XMIConverter.readXMIDateStrict(s,false);
						obj = new Date(t);
					} else {
						obj = null; // Return empty object
					}
				}
			} catch(Exception ex) {
				throw new FacesExceptionEx(ex);
			}
    	}
    	return formatDateAsString(context, component, obj);
    }
    
    private String formatDateAsString(FacesContext context, UIComponent component, Object value) {
    	try {
	    	// Null gives "", a String passes through unchanged and any other non-Date gives null;
	    	// a Date is formatted with a clone of the cached format.
	    	if(value == null) { // Support (un)converted empty value  
	    		return "";
	    	}
	    	if (value instanceof String) {
	    		return (String)value;
	    	}
	    	if(!(value instanceof Date)) {
	    		return null;
	    	}
	    	Date d = (Date)value;
			Object variant = findDateFormat(context,true,true);
	    	return format(variant,d);
    	} catch (ConverterException ce) {
    		// A ConverterException is rethrown as it is, so only other failures get wrapped.
    		throw ce;
    	} catch(Exception ex) {
    		throw new ConverterException(ex);
    	}
    }

    /**
     * On failure, the exception is replaced by one carrying the type-specific message, with the
     * original as its cause. An empty or unrecognised type rethrows the original.
     */
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
    	try {
    		return _getAsObject(context,component,value);
    	} catch(ConverterException cex) {
    		//if date/time/both specified, then set specific error message
    		String type = this.getType();
            if (StringUtil.isNotEmpty(type)) {
            	if ("date".equals(type)) {
            		throw new ConverterException(new FacesMessage(getMessageDate()),cex);
            	} else if ("time".equals(type)) {
            		throw new ConverterException(new FacesMessage(getMessageTime()),cex);
            	} else if ("both".equals(type)) {
            		throw new ConverterException(new FacesMessage(getMessageBoth()),cex);
            	}
            }
            
    		//otherwise throw default error message
    		throw cex;
    	}
    }
    
    /**
     * Attempts run in order: the cached non-lenient format, then DateTime.parseDate with the
     * configured pattern, zone and locale, then a short/short rebuild. When all of them fail, the
     * first ConverterException is wrapped.
     */
    private Object _getAsObject(FacesContext context, UIComponent component, String value) {
		Object variant;
    	try {
			variant = parseFromString(context,component,value);
		} catch(ConverterException cex) {
			// Fall back to the DateTime parser when the format doesn't match
			String patten = getPattern();
			Locale l = getLocale();
			java.util.TimeZone tz = getTimeZone();
			try {
				// The raw pattern from getPattern is passed through, even when it is empty.
				return DateTime.parseDate(value, patten, tz, l);
			}catch(ParseException pex) {
				try {
					// The rebuild below applies only when the type is null or "both" and both
					// styles map to SHORT.
					int dStyle = getStyle(getDateStyle());
					int tStyle = getStyle(getTimeStyle());
					//
					// This code is a ugly hack for the instances when the converter is used
					// for date/time rather than the date&time.The patterns are required for
					// Greek, Thai and Hebrew language. 
					//
					if ((this.getType() == null || "both".equals(this.getType())) && dStyle == DateFormat.SHORT && tStyle == DateFormat.SHORT) {
						// For Greek, Hebrew and Thai, the patterns come from
						// DateTime.getFormatString, and Thai time is forced to 24-hour HH:mm. The
						// parsed date is then reformatted with the generic date-and-time format
						// and parsed again with the converter's zone and locale.
						if (l.getLanguage().equals( new Locale("el", "", "").getLanguage()) ||
							l.getLanguage().equals( new Locale("he", "", "").getLanguage()) ||
							l.getLanguage().equals( new Locale("th", "", "").getLanguage())  ) {
							String datepat = DateTime.getFormatString("<date>", l);
							String timepat = DateTime.getFormatString("<time>", l);
							if (l.getLanguage().equals( new Locale("th", "", "").getLanguage()))
								timepat = "HH:mm";
							String fmtPattern = StringUtil.format("{0} {1}", new Object[]{datepat,timepat});
							SimpleDateFormat fmt = new SimpleDateFormat(fmtPattern,l);
							//workaround - we reformat the date to get the same pattern as td should be displaying
							if (l.getLanguage().equals( new Locale("el", "", "").getLanguage())) {
								// Replaces the format's AM/PM strings with the two fixed strings
								// shown, before parsing.
								DateFormatSymbols dfSymbols = fmt.getDateFormatSymbols();
								String [] ampmstr = {"\u03c0.\u03bc.","\u03bc.\u03bc."};
								dfSymbols.setAmPmStrings(ampmstr);
								fmt.setDateFormatSymbols(dfSymbols);
							}
							Date dd = parse(fmt,value);
							String fFmtPattern = DateTime.getFormatString("<date and time>");
							String s = DateTime.formatDateTime(dd,fFmtPattern);		
							return DateTime.parseDate(s,fFmtPattern,tz,l);						
						} 
						
						//this code is for the time/date styles to work for the rest of 
						//the languages supported 
						String datepat = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, l)).toPattern();
						// For other languages, the locale's SHORT date and time patterns are
						// joined with a space, the converter's zone is applied and the value is
						// parsed; this format is not cached.
						String timepat = ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.SHORT, l)).toPattern();
						String fmtPattern = StringUtil.format("{0} {1}", new Object[]{datepat, timepat});
						SimpleDateFormat fmt = new SimpleDateFormat(fmtPattern, l);
						fmt.setTimeZone(getICUTimeZone());
						return parse(fmt,value);
					}
					// Any other style or type combination ends here.
					throw new ConverterException(cex);
				}catch(ParseException pexx){
					// throw an exception
					throw new ConverterException(cex);
				}
			}
		}
        return variant;
    }

    private Date parseFromString(FacesContext context, UIComponent component, String value) { 
    	try {
            if (value == null) {
                return null;
            }
            value = value.trim();
            if (StringUtil.isEmpty(value)) {
                return null;
            }
            Object variant = findDateFormat(context,true,true);
            Date res = parse(variant,value);
            return res;
        } catch(Exception ex) {
            throw new ConverterException(ex);
        }
    }
    
    //
    // Caches functions
    //
    
    protected String createFormatKey(boolean dtype, boolean ttype){
    	// The key is "!pattern" or "!dateStyle!timeStyle", with a style left out when its flag is
    	// false, then "!locale!zoneId". For example, medium/short with both flags, en_US and UTC
    	// gives "!medium!short!en_US!UTC"; with only the date flag it gives "!medium!!en_US!UTC".
    	StringBuilder key = new StringBuilder();
		String datePattern = getPattern();
		if(StringUtil.isNotEmpty(datePattern)) {
			key.append('!').append(datePattern);
		}else{
			key.append('!');
			if(dtype){
				key.append(getDateStyle());
			}
			key.append('!');
			if(ttype){
				key.append(getTimeStyle());
			}
		}
		Locale locale = getLocale();
		key.append('!').append(locale!=null?locale.toString():"");
		com.ibm.icu.util.TimeZone tz = getICUTimeZone();
		key.append('!').append(tz!=null?tz.getID():"");
		return key.toString();
    }
    protected Object getCachedFormat(String key){
    	return getICUDateFormats().get(key);
    }
    protected void putCachedFormat( String key, Object format ){
    	getICUDateFormats().put(key,format);
    }
    
    /**
     * With both flags true, the type narrows them: "date" clears the time flag, "time" clears the
     * date flag, and null or "both" keeps both. On a cache miss, a format is built through the
     * factory hooks, configured, stored, and returned as a copy.
     */
    protected Object findDateFormat(FacesContext context, boolean dtype, boolean ttype){
    	String key;
    	if(dtype && ttype){
    		String type = this.getType();
    		dtype = !TYPE_TIME.equals(type);
    		ttype = !TYPE_DATE.equals(type);
    		key = createFormatKey(dtype,ttype);
    	}else {
    		key = createFormatKey(dtype,ttype);    		
    	}
    	// Look into the cache
		Object formatter = getCachedFormat(key);
    	if(formatter!=null) {
    		return copyFormat(formatter);
    	}
		Locale locale = getLocale();
    	// Format of the date time
		String type = getType();
		String datePattern = getPattern();
		if(StringUtil.isNotEmpty(datePattern)) {
			formatter = createPatternFormat(locale,datePattern);
		} else {
			// An explicit pattern overrides both styles and type; otherwise the narrowed flags
			// choose date only, time only or combined.
			if(dtype && (!ttype || TYPE_DATE.equals(type))){
				formatter = createDateOnlyFormat(locale,getStyle(getDateStyle()));				
			}else if(ttype && (!dtype || TYPE_TIME.equals(type))){
				formatter = createTimeOnlyFormat(locale,getStyle(getTimeStyle()));
			}else{
				formatter = createDateTimeFormat(locale,getStyle(getDateStyle()),getStyle(getTimeStyle()));				
			}
		}
		// The time zone and non-lenient parsing are set before caching, so every copy inherits
		// them.
		initFormat(formatter);
		putCachedFormat(key,formatter);
		return copyFormat(formatter);
    }

    /**
     * Any java.text.Format is cloned, so such callers get their own copy; other objects are
     * returned as they are.
     */
    private static Object copyFormat(Object fmt) {
    	if(fmt instanceof java.text.Format) {
    		return ((java.text.Format)fmt).clone();
    	}
    	return fmt;
    }

    //
    // format methods
    //
    
    private int getStyle(String style){

    	// Maps style names to DateFormat constants: "default" and any unrecognised name give
    	// MEDIUM. For example, "short" gives SHORT and "huge" gives MEDIUM.
    	if(style.equals("default"))
    		return DateFormat.MEDIUM;
		if(style.equals("short")) 
			return DateFormat.SHORT;
		if(style.equals("medium")) 
			return DateFormat.MEDIUM;
		if(style.equals("long")) 
			return DateFormat.LONG;
		if(style.equals("full")) 
			return DateFormat.FULL;

		return DateFormat.MEDIUM;
    }

	// State methods
    
    public void restoreState(FacesContext context, Object state) {
    	// The slot order matches saveState: superclass state, then the ignore flag and the three
    	// _set flags.
    	Object states[] = (Object[])state;
    	super.restoreState(context, states[0]);
    	this._ignoreUserTimeZone = (Boolean)states[1];
        this._datePattern_set = (Boolean)states[2];
        this._locale_set = (Boolean)states[3];
        this._timeZone_set = (Boolean)states[4];
    }
    
    public Object saveState(FacesContext context) {
    	Object states[] = new Object[5];
    	states[0] = super.saveState(context);
    	states[1] = _ignoreUserTimeZone;
    	states[2] = _datePattern_set;
    	states[3] = _locale_set;
    	states[4] = _timeZone_set;
        return (Object) states;
    }
    
    ///////////////////////////////////////////////////////////////////////////////////
    // Abstract binding to different date time APIs
    ///////////////////////////////////////////////////////////////////////////////////
    protected String toPattern(Object fmt) {
    	// Any object that is not a SimpleDateFormat yields an empty pattern.
    	if(fmt instanceof SimpleDateFormat) {
    		return ((SimpleDateFormat)fmt).toPattern();
    	}
        return "";
    }
    
    /**
     * Factory hooks that subclasses override to switch the date API; findDateFormat calls them
     * only on a cache miss.
     */
    protected Object createDateOnlyFormat(Locale locale, int dateStyle) {
		return DateFormat.getDateInstance( dateStyle, locale );
    }
    protected Object createTimeOnlyFormat(Locale locale, int timeStyle) {
		return DateFormat.getTimeInstance( timeStyle, locale );
    }
    protected Object createDateTimeFormat(Locale locale, int dateStyle, int timeStyle) {
		return DateFormat.getDateTimeInstance( dateStyle, timeStyle, locale );
    }
    protected Object createPatternFormat(Locale locale, String pattern) {
		return new SimpleDateFormat( pattern, locale );
    }
	/**
	 * Expects a DateFormat from the factories; non-lenient parsing rejects out-of-range fields
	 * such as month 13.
	 */
	protected void initFormat(Object fmt) {
		DateFormat df = (DateFormat)fmt;
		com.ibm.icu.util.TimeZone tz = getICUTimeZone();
		if(tz!=null){
	   		df.setTimeZone(tz);
		}
		df.setLenient(false);
    }
    
    protected Date parse(Object fmt, String value) throws ParseException {
    	return ((DateFormat)fmt).parse(value);
    }
    protected String format(Object fmt, Date d) {
    	return ((DateFormat)fmt).format(d);
    }

    /**
     * An empty or null type gives null, so no client converter is emitted, while an unrecognised
     * non-empty type gives an empty string. Each known type becomes a constructor call with its
     * pattern(s) and message; for example, "both" yields new
     * XSP.DateTimeConverter(datePattern,timePattern,message).
     */
    public String generateClientSideConverter(FacesContext context, UIComponent component) throws IOException {
		String dtype = getType();
		
		if (StringUtil.isNotEmpty(dtype)) {
			StringBuilder sb = new StringBuilder();
			if ("date".equals(dtype)) {
				sb.append("new XSP.DateConverter(");
				JavaScriptUtil.addString(sb,getDatePattern(context));
				sb.append(",");
				JavaScriptUtil.addMessage(sb,getMessageDate());
				sb.append(")");
				
			} else if ("time".equals(dtype)) {
				sb.append("new XSP.TimeConverter(");
				JavaScriptUtil.addString(sb,getTimePattern(context));
				sb.append(",");
				JavaScriptUtil.addMessage(sb,getMessageTime());
				sb.append(")");
				
			} else if ("both".equals(dtype)) {
				sb.append("new XSP.DateTimeConverter(");
				JavaScriptUtil.addString(sb,getBothDatePattern(context));
				sb.append(",");
				JavaScriptUtil.addString(sb,getBothTimePattern(context));
				sb.append(",");
				JavaScriptUtil.addMessage(sb,getMessageBoth());
				sb.append(")");
			}
			return sb.toString();
		}
		return null;
	}

}
