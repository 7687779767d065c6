/*
 * Variant of the date-time converter that builds, caches and applies java.text date formats
 * instead of ICU ones. It keeps the inherited lookup, parse fallbacks and state handling and
 * overrides only the hooks. The cache key takes the java.util time zone id directly, and formats
 * live in a separate cache, so ICU and non-ICU instances share no entries.
 */
package com.ibm.xsp.convert;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.SystemCache;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.context.FacesContext;

public class DateTimeConverterNonICU extends DateTimeConverter {
	/**
	 * Lazily created, shared by all instances of this class, and separate from the ICU cache.
	 */
	private static SystemCache dateFormats;
	
	public static SystemCache getDateFormats() {
		if(dateFormats==null) {
			dateFormats = new SystemCache("Non-ICU Date Formats",200,"ibm.datefmt.cachesize");
		}
		return dateFormats;
	}
    public DateTimeConverterNonICU() {
    }
	
    @Override
	protected Object findDateFormat(FacesContext context, boolean dtype, boolean ttype){
		// Delegates unchanged; the inherited logic then calls the overridden hooks below.
		return super.findDateFormat(context,dtype,ttype);
    }

    @Override
	protected String createFormatKey(boolean dtype, boolean ttype) {
    	// Same layout as the inherited key, for example "!medium!short!en_US!UTC", but the zone id
    	// comes from getTimeZone without ICU conversion.
    	StringBuilder key = new StringBuilder();
		String datePattern = getPattern();
		if(StringUtil.isNotEmpty(datePattern)) {
			key.append('!').append(datePattern);
		} else {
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
		TimeZone tz = getTimeZone();
		key.append('!').append(tz!=null?tz.getID():"");
		return key.toString();
    }
    @Override
	protected Object getCachedFormat(String key) {
    	return getDateFormats().get(key);
    }
    @Override
	protected void putCachedFormat( String key, Object format ) {
    	getDateFormats().put(key,format);
    }
    
    @Override
	protected String toPattern(Object fmt) {
    	if(fmt instanceof SimpleDateFormat) {
    		return ((SimpleDateFormat)fmt).toPattern();
    	}
        return "";
    }
    
    @Override
	protected Object createDateOnlyFormat(Locale locale, int dateStyle) {
		return DateFormat.getDateInstance( dateStyle, locale );
    }
    @Override
	protected Object createTimeOnlyFormat(Locale locale, int timeStyle) {
		return DateFormat.getTimeInstance( timeStyle, locale );
    }
    @Override
	protected Object createDateTimeFormat(Locale locale, int dateStyle, int timeStyle) {
		return DateFormat.getDateTimeInstance( dateStyle, timeStyle, locale );
    }
    @Override
	protected Object createPatternFormat(Locale locale, String pattern) {
		return new SimpleDateFormat( pattern, locale );
    }
    @Override
	protected void initFormat( Object fmt ) {
		// Same setup as the parent: the effective java.util zone and non-lenient parsing, applied
		// once before the format is cached.
		DateFormat df = (DateFormat)fmt;
		TimeZone tz = getTimeZone();
		if(tz!=null){
	   		df.setTimeZone(tz);
		}
		df.setLenient(false);
    }
    
    @Override
	protected Date parse(Object fmt, String value) throws ParseException {
    	return ((DateFormat)fmt).parse(value);
    }
    @Override
	protected String format(Object fmt, Date d) {
    	return ((DateFormat)fmt).format(d);
    }
}
