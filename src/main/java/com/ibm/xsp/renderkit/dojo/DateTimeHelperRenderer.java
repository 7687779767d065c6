/*
 * Renders a text input whose converter is a DateTimeConverter as a Dojo date, time or date-time
 * text box, but only when the input has a date-time helper child and Dojo is enabled; in every
 * other case it falls back to the plain text-input rendering. On encode, getCurrentValue turns the
 * bound value (a Date or an XML result) into a zone-less ISO-style string, shifted between the
 * default and converter time zones. It also stores the value type as an encode parameter.
 * writeDateTimeAttributes then reads that parameter to pick the widget module, icon class and
 * constraints, so the current value has to be computed before the attributes are written. On
 * decode, getConvertedValue parses the submitted string back into a Date, applying the opposite
 * shift so that values round-trip.
 */
package com.ibm.xsp.renderkit.dojo;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.commons.xml.util.XMIConverter;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.UIDateTimeHelper;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.component.xp.XspDateTimeHelper;
import com.ibm.xsp.component.xp.XspInputText;
import com.ibm.xsp.convert.DateTimeConverter;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.html_basic.InputTextRenderer;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DateTimeHelperRenderer extends InputTextRenderer {

	public static final DojoModuleResource DATE_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.DateTextBox"); //$NON-NLS-1$
	public static final DojoModuleResource TIME_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.TimeTextBox"); //$NON-NLS-1$
	public static final DojoModuleResource TIMESTAMP_MODULE = new DojoModuleResource("ibm.xsp.widget.layout.DateTimeTextBox"); //$NON-NLS-1$

	private static final int TYPE_DATE = 0;
	private static final int TYPE_TIME = 1;
	private static final int TYPE_TIMESTAMP = 2;

	/**
	 * Indexed by position, not by the TYPE_ constants: index 0 is the date-time icon, 1 the date
	 * icon and 2 the time icon, and writeDateTimeAttributes picks them by these literal indexes.
	 */
	private static final String [] ICON_STYLE_CLASSES = new String [] {
		"xspInputFieldDateTimePickerIcon",	// TYPE_TIMESTAMP	//$NON-NLS-1$
		"xspInputFieldDatePickerIcon",		// TYPE_DATE		//$NON-NLS-1$
		"xspInputFieldTimePickerIcon",		// TYPE_TIME		//$NON-NLS-1$
	};

	public DateTimeHelperRenderer() {
    }

	@Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
		UIInput input = (component instanceof UIInput) ? ((UIInput)component) : null;
		String xmiValue = (value instanceof String) ? ((String)value) : null;

		// The submitted string is tried first as an XMI date, and a successful parse is returned
		// as is.
		Object xmiDate = _getConvertedValue(input, xmiValue);
		if(xmiDate!=null) {
			return xmiDate;
		}

		// Get the js date value
		DateTimeConverter conv = (DateTimeConverter)input.getConverter();
		// When the string is not XMI, the converter parses it in its own format. The result is
		// rewritten as an ISO string for the value type and parsed again through
		// _getConvertedValue, so both paths get the same time-zone shift.
		Date jsValueAsDate = (Date)(conv.getAsObject(context, component, xmiValue));
		if(jsValueAsDate!=null) {
			int typeInt = getValueType(input);
			String iso = formatValueAsType(jsValueAsDate, typeInt);
			return _getConvertedValue(input, iso);
		}

		// Keep null null as empty
		return null;
    }

	/**
	 * Returns null for a null or empty string, and also when parsing fails; the XMLException is
	 * then only logged at debug level. The value must be a String and the converter a
	 * DateTimeConverter, because both are cast.
	 */
	private Object _getConvertedValue(UIInput input, Object value) {
		Converter conv = input.getConverter();
		String xmiDate = (String)value;
		if(!StringUtil.isEmpty(xmiDate)) {
			try {
				TimeZone timeZone = ((DateTimeConverter)conv).getTimeZone();

				// A time-only value gets today's date in the converter time zone
				if(xmiDate.startsWith("T")) {
					// A time-only value such as "T10:30:00" gets today's date, formatted in the
					// converter time zone, put in front of it before the XMI parse.
					SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
					iso.setTimeZone(timeZone);
					String today = iso.format(new Date());
					xmiDate = today+xmiDate;
				}

				// Read the XMI date and return a UTC date
				// Note, this raises an exception if the date is invalid
				long utcJavaDate = XMIConverter.readXMIDateStrict(xmiDate, false, true);

				// Shift the date by the difference between the default time zone
				// and the converter time zone
				long offset = 0;
				// Worked example: default zone UTC+1 (3600000 ms) and converter zone UTC-5
				// (-18000000 ms) give offset = 3600000 - (-18000000) = 21600000, so six hours are
				// added. Both offsets are the ones in force now, not at the parsed instant.
				TimeZone timeZone0 = timeZone;
				TimeZone timeZone1 = TimeZone.getDefault();
				if(!timeZone1.equals(timeZone0)) {
					Date d0 = new Date(); // now
					Date d1 = Calendar.getInstance(timeZone0).getTime();
					offset = timeZone1.getOffset(d0.getTime()) - timeZone0.getOffset(d1.getTime());
				}
				return new java.util.Date(utcJavaDate+offset);
			} catch (XMLException ex) {
				if(ExtsnLogger.COMPONENTS.isTraceDebugEnabled()) {
					ExtsnLogger.COMPONENTS.traceDebugp(this, "getConvertedValue", ex, "Could not read the XMI date {0}", new Object[]{(String)value}); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return null;
	}

	@Override
	protected String getCurrentValue(FacesContext context, UIInput component) {
		// Only inputs that output the date-time helper get the custom value; all others use the
		// superclass string.
		if (isOutputDateTimeHelper(context, component)) {
			// Custom converter
			DateTimeConverter conv = (DateTimeConverter)component.getConverter();
			int dateTimeTypeInt = getValueType(component);
			// Saved so that writeDateTimeAttributes can later choose the module, icon and
			// constraints without reading the converter again.
			HtmlUtil.storeEncodeParameter(context, component, ".dateTimeTypeInt", dateTimeTypeInt); //$NON-NLS-1$
			// Get the iso date, if this is a date
			Object value = FacesUtil.getValue(context, component);
			if (value instanceof XResult) {
				// Read the date value from the XML result
				XResult r = (XResult) value;
				// Result types handled: 0 becomes null, and 3 is read as milliseconds since the
				// epoch. Any other type is read as an XMI string, where an empty string becomes
				// null. Every XMLException is rethrown wrapped in a FacesExceptionEx.
				switch (r.getValueType()) {
				case 0: // empty
					value = null;
					break;
				case 3: { // number
					try {
						double d = r.getNumberValue();
						value = new Date((long) d);
					} catch (XMLException ex) {
						throw new FacesExceptionEx(ex);
					}
					break;
				}
				default:
					String xmiDate;
					try {
						xmiDate = r.getStringValue();
					} catch (XMLException ex) {
						throw new FacesExceptionEx(ex);
					}
					if (StringUtil.isNotEmpty(xmiDate)) {
						try {
							long utcJavaDate = XMIConverter.readXMIDateStrict(xmiDate, false);
							value = new Date(utcJavaDate);
						} catch (XMLException ex) {
							throw new FacesExceptionEx(ex);
						}
					}else{
						value = null;
					}
					break;
				}
			}
			// Now, from a low level UTC java date, we have to transform this into a local time date string
			if(value instanceof Date) {
				Date date = (Date)value;
				// Convert the date to the local time zone
				// We have to unshift the date relative to the
				// default time zone and the converter time zone
				long offset = 0;
				// The inverse of the decode shift: with the same zones as in the decode example
				// the offset is again 21600000, but here it is subtracted, so a value decoded and
				// then re-encoded shows the same wall-clock text.
				TimeZone timeZone0 = TimeZone.getDefault();
				TimeZone timeZone1 = conv.getTimeZone();
				if(!timeZone0.equals(timeZone1)) {
					Date d0 = new Date(); // now
					Date d1 = Calendar.getInstance(timeZone1).getTime();
					offset = timeZone0.getOffset(d0.getTime()) - timeZone1.getOffset(d1.getTime());
				}
				// Don't modify the binding date, we just expect to get it
				Date localTimeDate = new Date(date.getTime()-offset);

				// The string carries no zone and is formatted in the JVM default zone by the
				// static format helpers.
				String jsValue = formatValueAsType(localTimeDate, dateTimeTypeInt);
				return jsValue;
			}
		}
		return super.getCurrentValue(context, component);
	}

	/**
	 * Maps the converter type "date" to TYPE_DATE and "time" to TYPE_TIME, case-sensitively; a
	 * null, empty or any other type yields TYPE_TIMESTAMP.
	 */
	private int getValueType(UIInput component) {
		DateTimeConverter conv = (DateTimeConverter)component.getConverter();
		String type = conv.getType();
		int dateTimeTypeInt = TYPE_TIMESTAMP;
		if(StringUtil.isNotEmpty(type)){
		    if(type.equals("date")) {
			    dateTimeTypeInt = TYPE_DATE;
		    }else if(type.equals("time")) {
			    dateTimeTypeInt = TYPE_TIME;
		    }
		}
		return dateTimeTypeInt;
	}

	/**
	 * Any type value other than TYPE_DATE or TYPE_TIME is formatted as a full date and time.
	 */
	private String formatValueAsType(Date value, int dateTimeTypeInt) {
		if(dateTimeTypeInt==TYPE_DATE) {
			return formatDateAsISODate(value);
		}
		if(dateTimeTypeInt==TYPE_TIME) {
			return formatTimeAsISOTime(value);
		}
		return formatDateAsISODateTime(value);
	}

	/**
	 * The answer is cached per component as an encode parameter. The first call returns true only
	 * for a UIInput that has a DateTimeConverter, a UIDateTimeHelper direct child and Dojo
	 * enabled. A false result is stored too, so later calls in the same encode skip the child
	 * scan.
	 */
	protected boolean isOutputDateTimeHelper(FacesContext context, UIComponent component) {
		Boolean outDateTimeHelper = (Boolean)HtmlUtil.readEncodeParameter(context, component, ".outputDateTimeHelper", false); //$NON-NLS-1$
		if (outDateTimeHelper != null) {
			return outDateTimeHelper;
		}
		boolean outputDateTimeHelper = false;
		if (component instanceof UIInput) {
			UIInput inputComp = (UIInput) component;
			if(inputComp.getConverter() instanceof DateTimeConverter) {
				// Now, we output a date time helper only if a date helper exists
				UIDateTimeHelper dtPicker = findDateTimePickerChild(inputComp);
				if(dtPicker!=null) {
					if(DojoUtil.isDojoEnabled(context)) {
						outputDateTimeHelper = true;
					}
				}
			}
		}
		HtmlUtil.storeEncodeParameter(context, component, ".outputDateTimeHelper", outputDateTimeHelper); //$NON-NLS-1$
		return outputDateTimeHelper;
	}

	@Override
    protected void writeTagHtmlAttributes(FacesContext context, UIInput component, ResponseWriter writer, String dojoType) throws IOException {
		// Superclass attributes go first, then the date/time attributes are added to the same open
		// tag.
		super.writeTagHtmlAttributes(context, component, writer, dojoType);
		writeDateTimeAttributes(context, component, writer, dojoType);
	}

	/**
	 * Dojo events are used exactly when the date-time helper is rendered.
	 */
	@Override
    protected boolean isUseDojoEvents(FacesContext context, UIInput component) {
		// For the dojo event, when a date helper is specified
		return isOutputDateTimeHelper(context, component);
	}

	/**
	 * Looks only at the first "MSIE" token. "MSIE 9.0;" gives the version string "9.0", which
	 * parses to 9.0 and returns true, while "MSIE 10.0" gives 10.0 and returns false.
	 */
	private boolean isMSIE9(String ua) {
        int pos = ua.indexOf("MSIE");
        if (pos >= 0) {
            String verStr = parseVersion(ua, pos+4);
            if (StringUtil.isNotEmpty(verStr)) {
                double ver = parseNumber(verStr);
                if (ver == 9.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops everything from a second dot on, so "9.0.1" parses as 9.0; an empty or unparsable
     * string yields 0.0 because the exception is swallowed.
     */
    private double parseNumber(String verStr) {
        if (StringUtil.isNotEmpty(verStr)) {
            try {
                int p = verStr.indexOf('.');
                if (p >= 0) {
                    int q = verStr.indexOf('.', p+1);
                    if (q >= 0) {
                        verStr = verStr.substring(0, q);
                    }
                }
                return Double.parseDouble(verStr);
            } catch (Exception e) {
            }
        }
        return 0.0;
    }

    /**
     * Returns "" when pos is out of range. If pos is on a letter, it first skips to the next space
     * or slash. It then skips the spaces and slashes and collects digits and dots, so "Foo/1.2 x"
     * from index 0 yields "1.2".
     */
    private String parseVersion(String ua, int pos) {
        int count = ua.length();
        if (pos < 0 || pos >= count) {
            return "";
        }
        if (Character.isLetter(ua.charAt(pos))) {
            while (pos < count && !isLeadVersionChar(ua.charAt(pos))) {
                pos++;
            }
        }
        while (pos < count && isLeadVersionChar(ua.charAt(pos))) {
            pos++;
        }
        int start = pos;
        while (pos < count && isVersionChar(ua.charAt(pos))) {
            pos++;
        }
        return ua.substring(start, pos);
    }

    private static boolean isLeadVersionChar(char ch) {
        if (ch == ' ' || ch == '/') {
            return true;
        }
        return false;
    }

    private static boolean isVersionChar(char ch) {
        if (ch == '.' || Character.isDigit(ch)) {
            return true;
        }
        return false;
    }

    protected void writeDateTimeAttributes(FacesContext context, UIComponent component, ResponseWriter writer, String dojoType) throws IOException {
    	HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
    	HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
    	// The compatibility header is set before the helper check, so an IE9 request gets it even
    	// when no date-time helper is output.
    	if (request != null && response != null) {
    		String ua = request.getHeader("User-Agent");
    		if (StringUtil.isNotEmpty(ua)) {
    			if (isMSIE9(ua)) {
    				// MSIE9: ask the browser to emulate IE8
    	            response.setHeader("X-UA-Compatible", "IE=EmulateIE8");
    			}
    		}
    	}
    	
		boolean outputDateTimeHelper = isOutputDateTimeHelper(context, component);
		// Removing the cached flag here makes the next encode of this component decide again.
		HtmlUtil.removeEncodeParameter(context, component, ".outputDateTimeHelper"); //$NON-NLS-1$
		if(!outputDateTimeHelper) {
			return;
		}

		 // Custom converter
		DateTimeConverter conv = (DateTimeConverter)((UIInput)component).getConverter();

		// The date helper
		UIDateTimeHelper dtPicker = findDateTimePickerChild(component);
		// Helper options come from the typed getters of XspDateTimeHelper, or from the attribute
		// map under the same names for any other helper class.
		XspDateTimeHelper xspDtPicker = (dtPicker instanceof XspDateTimeHelper) ? ((XspDateTimeHelper)dtPicker) : null;

		// The options
		int dateTimeTypeInt = (Integer)HtmlUtil.readEncodeParameter(context, component, ".dateTimeTypeInt"); //$NON-NLS-1$
		String timeVisibleRange = null;
		String timeVisibleIncrement = null;
		String timeClickableIncrement = null;
		if(xspDtPicker!=null) {
			timeVisibleRange = xspDtPicker.getTimeVisibleRange();
			timeVisibleIncrement = xspDtPicker.getTimeVisibleIncrement();
			timeClickableIncrement = xspDtPicker.getTimeClickableIncrement();
		}else{
			timeVisibleRange = (String)dtPicker.getAttributes().get("timeVisibleRange");
			timeVisibleIncrement = (String)dtPicker.getAttributes().get("timeVisibleIncrement");
			timeClickableIncrement = (String)dtPicker.getAttributes().get("timeClickableIncrement");
		}

		// Add the require module
		UIViewRootEx viewRoot = (UIViewRootEx)context.getViewRoot();
		String image;
		DojoModuleResource rc;
		// Each branch does three things: it tags the helper with the widget module's Dojo
		// attributes, it remembers that module to register with the view root, and it picks the
		// matching icon class.
		if(dateTimeTypeInt==TYPE_DATE) {
			DojoUtil.addDojoAttributes(context, dtPicker, DATE_MODULE.getName());
			rc = DATE_MODULE;
			image = ICON_STYLE_CLASSES[1];
		}
		else if(dateTimeTypeInt==TYPE_TIME) {
			DojoUtil.addDojoAttributes(context, dtPicker, TIME_MODULE.getName());
			rc = TIME_MODULE;
			image = ICON_STYLE_CLASSES[2];
		}
		else {
			DojoUtil.addDojoAttributes(context, dtPicker, TIMESTAMP_MODULE.getName());
			rc = TIMESTAMP_MODULE;
			image = ICON_STYLE_CLASSES[0];
		}
		viewRoot.addEncodeResource(context, rc);

		// Add the icon style class
		writer.writeAttribute("iconStyleClass", image, null); //$NON-NLS-1$

		{
			boolean isRequired = false;
			// The required flag comes from the typed getter, or from a Boolean "required"
			// attribute where a missing value counts as false.
			XspInputText inputText = (component instanceof XspInputText) ? (XspInputText)component : null;
			if (inputText != null) {
				isRequired = inputText.isRequired();
			} else {
			    // not a subclass of XspInputText, read the Boolean attribute
			    Boolean value = (Boolean)component.getAttributes().get("required");
			    isRequired = value != null && value.booleanValue();
			}
			if (isRequired) {
				writer.writeAttribute("required", "true", "required"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		if(ReadOnlyAdapterRenderer.isReadOnly(context, component)) {
			writer.writeAttribute("readOnly", "true", "readonly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// Write some date/time patterns and options as the form field constraints
		StringBuilder constraints = new StringBuilder();
		// Date and timestamp types use the explicit date pattern when one is set. Otherwise, when
		// a date style is set, they use both the date and the time pattern.
		if(dateTimeTypeInt==TYPE_DATE || dateTimeTypeInt==TYPE_TIMESTAMP) {
			boolean datePatternSet = conv.isDatePatternSet();
			String dateStyle = conv.getDateStyle();
			if(datePatternSet) {
				// If one pattern set, get the date one
				String datePattern = conv.getDatePattern(context);
				if(StringUtil.isNotEmpty(datePattern)) {
					addStringConstraint(constraints, "datePattern", datePattern);
				}
			}
			else if(StringUtil.isNotEmpty(dateStyle)) {
				addStringConstraint(constraints, "datePattern", conv.getBothDatePattern(context));
				addStringConstraint(constraints, "timePattern", conv.getBothTimePattern(context));
			}
		}
		// The time pattern, visibleRange and visibleIncrement are written only for the time type,
		// but clickableIncrement below is written for any type.
		if(dateTimeTypeInt==TYPE_TIME) {
			String timePattern = conv.getTimePattern(context);
			if(StringUtil.isNotEmpty(timePattern)) {
				addStringConstraint(constraints, "timePattern", timePattern);
			}
			if(timeVisibleRange!=null) {
				// visibleRange and visibleIncrement are written as quoted JavaScript strings,
				// so the attribute values are given in the ISO time string form.
				addStringConstraint(constraints, "visibleRange", timeVisibleRange);
			}
			if(timeVisibleIncrement!=null) {
				addStringConstraint(constraints, "visibleIncrement", timeVisibleIncrement);
			}
		}
		if(timeClickableIncrement!=null) {
			addStringConstraint(constraints, "clickableIncrement", timeClickableIncrement);
		}
		// Only the date and time types get a selector; a timestamp widget is left without one.
		if(dateTimeTypeInt==TYPE_DATE) {
			addStringConstraint(constraints, "selector", "date");
		}
		else if(dateTimeTypeInt==TYPE_TIME) {
			addStringConstraint(constraints, "selector", "time");
		}
		// The attribute is written only when at least one constraint exists, as name:value pairs
		// joined by commas inside braces.
		if(constraints.length()>0) {
			writer.writeAttribute("constraints", "{"+constraints.toString()+"}", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    }

    /**
     * Adds a comma only when text is already present, so the first pair has no leading separator;
     * each value is quoted as a JavaScript string.
     */
    private void addStringConstraint(StringBuilder sb, String name, String value) {
    	if(sb.length()>0) {
    		sb.append(',');
    	}
    	sb.append(name);
    	sb.append(':');
    	JavaScriptUtil.addString(sb, value);
    }

    private void addConstraint(StringBuilder sb, String name, String value) {
    	if(sb.length()>0) {
    		sb.append(',');
    	}
    	sb.append(name);
    	sb.append(':');
    	sb.append(value);
    }

    /**
     * Searches direct children only and returns the first UIDateTimeHelper found, or null when
     * there is none.
     */
    private UIDateTimeHelper findDateTimePickerChild(UIComponent component) {
		if(component.getChildCount()>0) {
			for(Iterator<UIComponent> it = TypedUtil.getChildren(component).iterator(); it.hasNext(); ) {
				UIComponent c = it.next();
				if(c instanceof UIDateTimeHelper) {
					return (UIDateTimeHelper)c;
				}
			}
		}
		return null;
	}

	/**
	 * Format the js date
	 */
	public static String formatDateAsISODate(Date v) {
		// An ISO date, without time zone
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
		// No zone is set on the formatter, so it formats in the JVM default zone; a new formatter
		// is built on every call.
		return iso.format(v);
	}

	/**
	 * Produces a literal T prefix, for example "T14:05:09", which is the same form
	 * _getConvertedValue completes with today's date.
	 */
	public static String formatTimeAsISOTime(Date v) {
		// An ISO time, without time zone
		SimpleDateFormat iso = new SimpleDateFormat("'T'HH:mm:ss");
		return iso.format(v);
	}

	/**
	 * Date and time are joined by a literal T with seconds and no zone, which is the form that
	 * readXMIDateStrict parses on decode.
	 */
	public static String formatDateAsISODateTime(Date v) {
		// An ISO date and time, without time zone
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return iso.format(v);
	}
}
