/*
 * Converts numbers between model values and display text for JSF. It extends the standard number
 * converter by recording which attributes were set explicitly, turning XResult values into
 * Doubles, and handling integer-only fields without any formatting. It also adds ICU currency
 * formatting by currency code, and a padding extension taken from the pattern after its last '/'.
 * getAsString and getAsObject first try the integer-only shortcut. Otherwise they call
 * setupSymbols and then choose between the extension encoder or decoder wrapped around the
 * superclass, the currency-code path, and the plain superclass. Locale symbols, pad characters and
 * the currency format are per-instance state shared by these paths, and saveState and restoreState
 * must keep their array slots in the same order.
 */
package com.ibm.xsp.convert;

import com.ibm.commons.util.Converter;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.icu.math.BigDecimal;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.ULocale;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.UIInputEx;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.el.ValueBinding;

/**
 * Each *Set flag records whether the matching setter ran, because the superclass getters return
 * defaults that look the same as explicit values. The flags travel through saveState and
 * restoreState.
 */
public class NumberConverter extends javax.faces.convert.NumberConverter implements ClientSideConverter {
	
	public static final String CONVERTER_ID = "com.ibm.xsp.Number";

	/**
	 * The string setters set their flag only for a non-null, non-empty value, setLocale only for a
	 * non-null one, and the numeric and boolean setters on any call.
	 */
	private boolean currencyCodeSet;
	private boolean currencySymbolSet;
	private boolean localeSet;
	private boolean maxFractionDigitsSet;
	private boolean maxIntegerDigitsSet;
	private boolean minFractionDigitsSet;
	private boolean minIntegerDigitsSet;
	private boolean patternSet;
	private boolean typeSet;
	private boolean integerOnlySet;
	private boolean groupingUsedSet;

    private static final char SEPARATOR = '/';

    /**
     * These start as US-style characters until setupSymbols loads the locale's symbols, once per
     * instance. They are left out of saveState. The extension code overwrites PADCHAR and
     * DECPADCHAR with the extension's characters.
     */
    private transient char DOT = '.';
    private transient char ZERO = '0';
    private transient char THOUSANDSEPARATOR = ',';
    private transient char PADCHAR = '0';
    private transient char DECPADCHAR = '0';
    private transient boolean symbolsSetup;

    /**
     * Cache for findCurrencyFormat, keyed by locale, currency code and integer-only flag joined
     * with '!', for example "en_US!EUR!false".
     */
    private transient String currencyFormatKey;
	private transient NumberFormat currencyFormat;
	
	/**
	 * Formats a value for display. An XResult is first turned into a Double, or into null when it
	 * is empty. The remaining value then goes through the integer shortcut, the pattern extension,
	 * the currency code or the superclass, in that order of precedence.
	 */
	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// Unwrap XResult values into a number
		if (value instanceof XResult) {
			// XML access failures surface as FacesExceptionEx, not as a ConverterException.
			try {
				XResult xr = (XResult)value;
				if (xr.isEmpty()) {
					return null;
				}
				// Only value type 3 is read as a number. Any other type is parsed from its string,
				// so non-numeric text throws NumberFormatException.
				switch (xr.getValueType()) {
	            case 3: { // number value
	                double d = xr.getNumberValue();
	                value = new Double(d);
	                break;
	            }
				default:
					// Else parse its string value
					String s = xr.getStringValue();
					if(StringUtil.isEmpty(s)) {
						// Then this object is empty
						return null;
					}
                    double d = Double.parseDouble(s);
		            value = new Double(d);
					break;
				}
			} catch(XMLException xmlex) {
				throw new FacesExceptionEx(xmlex);
			}
		}
		
        // Integer-only without currency or percent skips all locale formatting. Strings pass
        // through unchanged, and Numbers are truncated by longValue, so 12.9 gives "12" and -12.9
        // gives "-12". Null or any other type gives "".
        if (this.isIntegerOnly() &&
            !this.isCurrencyCodeSet() &&
            !this.isCurrencySymbolSet() &&
            !"percent".equals(this.getType())) {

            if (value != null) {
                if (value instanceof String) {
                    return (String) value;
                }
                if (value instanceof Number) {
                    Number n = (Number) value;
                    return Long.toString(n.longValue());
                }
            }
            return "";
        }

        // Must run before the extension encoder, which reads DOT, ZERO and THOUSANDSEPARATOR.
        this.setupSymbols();
        String s = null;
        // The extension takes precedence over a currency code: the superclass formats with the
        // pattern before '/', and the result is then padded.
        if (this.isPatternExtensionSet()) {
            s = this.encodeExtensionPatternValue(value, super.getAsString(context, component, value));

        } else if (this.isCurrencyCodeSet()) {
            s = this.encodeCurrencyCode(value);

        } else {
            s = super.getAsString(context, component, value);
        }

        // Only editable components get the space swap; output components keep the locale's
        // no-break space.
        if (component instanceof EditableValueHolder) {
            s = s.replace('\u00A0', ' '); // For display, use a normal space instead of a no-break space
        }
        return s;
    }

    /**
     * Parses submitted text. Every ConverterException raised inside is rethrown with a localized
     * integer or number message chosen by the catch block at the end.
     */
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        try {
            if (this.isIntegerOnly() &&
                !this.isCurrencyCodeSet() &&
                !this.isCurrencySymbolSet() &&
                !"percent".equals(this.getType())) {

            	// For an integer field, parse as a double and round up
            	value = StringUtil.replace(value, " ", "");
            	// Spaces are removed first, then the text is parsed as a double and rounded up, so
            	// "12.1" becomes 13.0 and "-12.9" becomes -12.0. The result is boxed as a Double,
            	// and empty input gives null.
            	if(!StringUtil.isEmpty(value)){
            		double d;
            		try {
            			d = Double.parseDouble(value);
            		} catch(NumberFormatException ex) {
            			throw new ConverterException(ex);
            		}
            		return Math.ceil(d);
            	}
            	return null;
            }

            // Must precede the no-break-space check, which compares against the locale's
            // separators.
            this.setupSymbols();

            // If the grouping or decimal symbol is "non-breaking space" we can accept either representation
            if (value.indexOf(' ') > -1 && (THOUSANDSEPARATOR == '\u00A0' || DOT == '\u00A0')) {
                value = value.replace(' ', '\u00A0');
            }
            // Pad characters are stripped before the currency or superclass parser sees the text.
            if (this.isPatternExtensionSet()) {
                value = this.decodeExtensionPatternValue(context, value);
            }

            // The currency path returns at once, skipping both the tolerant fallback and the
            // bound-type coercion below.
            if (this.isCurrencyCodeSet()) {
                return this.decodeCurrencyCode(context, value);
            }

            Object result = null;
            try {
                result = super.getAsObject(context, component, value);
            }
            catch (ConverterException ex) {
                try {
                    // If you FAIL to parse it as a normal number, try the more tolerant parseFloat method.
                    result = Converter.parseFloatWithDecimalSeparatorTolerance(value, this.getLocale());
                }
                catch (Exception ignored) {
                    // but if that fails, ignore it and throw the original exception.
                    throw ex;
                }
            }
            // Coerces the parsed number to the type of the "value" binding. When that type cannot
            // hold the result and is not Object, the application's converter for that type
            // re-parses result.toString(). For example, a Long 12 bound to an Integer property is
            // re-read from "12".
            ValueBinding valueBinding = component.getValueBinding("value");
            if (result != null && valueBinding != null) {
                Class<?> tclazz = valueBinding.getType(context);
                if (tclazz != null && !tclazz.isAssignableFrom(result.getClass()) && tclazz != Object.class) {
                    // A List binding on a UIInputEx with a multiple separator keeps the single
                    // number. Other List bindings fall through to createConverter.
                    if (List.class.isAssignableFrom(tclazz)) {
                        if (component instanceof UIInputEx) {
                            String sep = ((UIInputEx)component).getMultipleSeparator();
                            if (sep != null) {
                                // With a multiple value separator, the value is not converted to a list here
                                return result;
                            }
                        } 
                    }
                    javax.faces.convert.Converter c = this.createConverter(context, tclazz);
                    // Without a converter for the type, the result is returned unchanged.
                    if (c != null) {
                        result = c.getAsObject(context, component, result.toString());
                    }
                }
            }
            return result;
        }
        catch (ConverterException ex) {
            if (this.isCurrencyCodeSet() || this.isCurrencySymbolSet() || !this.isIntegerOnly()) {
                throw new ConverterException(new FacesMessage(getMessageNumber()), ex);
            } else {
                throw new ConverterException(new FacesMessage(getMessageInteger()), ex);
            }
        }
    }

	// =======================================================================
	// Implementation of the ClientSideConverter API
	// =======================================================================
	
	@Override
	public String generateClientSideConverter(FacesContext context, UIComponent component) throws IOException {
		// Emits client-side script only when type is explicitly "number"; null means no client
		// converter. Integer-only produces an XSP.IntConverter. Otherwise an XSP.NumberConverter
		// gets the locale's decimal separator, grouping separator and number message.
		if(!isTypeSet() || !StringUtil.equals(getType(),"number")) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		if(isIntegerOnly()) {
			b.append("new XSP.IntConverter(");
			JavaScriptUtil.addMessage(b,getMessageInteger());
			b.append(")");
		} else {
			// The decimal separator is written raw inside single quotes, while the grouping
			// separator goes through JavaScriptUtil.addString.
			b.append("new XSP.NumberConverter('");
			b.append(getDecimalSeparator());
			b.append("',");
			JavaScriptUtil.addString(b, Character.toString(getThousandSeparator()));
			b.append(",");
			JavaScriptUtil.addMessage(b,getMessageNumber());
			b.append(")");
		}
		return b.toString();
	}
	
	private static String getMessageInteger() {
		return ResourceHandler.getString("NumberConverter.Thisfieldisnotavalidinteger");
	}
	private static String getMessageNumber() {
		return ResourceHandler.getString("NumberConverter.Thisfieldisnotavalidnumber");
	}
	
	/**
	 * Both getters load the symbols first, so they give locale values even before any conversion
	 * has run.
	 */
	protected char getDecimalSeparator() {
		setupSymbols();
		return DOT;
	}
	protected char getThousandSeparator() {
		setupSymbols();
		return THOUSANDSEPARATOR;
	}
	

	/**
	 * Holds the pattern text from the last '/' on, slash included. Index 1 is the integer pad
	 * character and index 2 the fraction pad character.
	 */
	private String patternExtension;
	private boolean patternExtensionSet;

	protected boolean isPatternExtensionSet() {
		return patternExtensionSet;
	}
	public String getPatternExtension() {
		return patternExtension;
	}

	public void setPatternExtension(String patternExtension) {
		this.patternExtension = patternExtension;
		this.patternExtensionSet = true;
	}

	/**
	 * Without an explicit locale, the view root locale of the current FacesContext is used, so a
	 * current context with a view root is required.
	 */
	@Override
	public Locale getLocale() {
		if(isLocaleSet()) {
			return super.getLocale();
		} else {
			return FacesContext.getCurrentInstance().getViewRoot().getLocale();
		}
	}

	@Override
	public void setCurrencyCode(String currencyCode) {
		super.setCurrencyCode(currencyCode);
		this.currencyCodeSet = (currencyCode != null) && (currencyCode.length() > 0);
	}

	@Override
	public void setCurrencySymbol(String currencySymbol) {
		super.setCurrencySymbol(currencySymbol);
		this.currencySymbolSet = (currencySymbol != null) && (currencySymbol.length() > 0);
	}

	@Override
	public void setGroupingUsed(boolean groupingUsed) {
		super.setGroupingUsed(groupingUsed);
		this.groupingUsedSet = true;
	}

	@Override
	public void setIntegerOnly(boolean integerOnly) {
		super.setIntegerOnly(integerOnly);
		this.integerOnlySet = true;
	}

	/**
	 * A null locale leaves the superclass locale as it was but clears the flag, so getLocale falls
	 * back to the view root.
	 */
	@Override
	public void setLocale(Locale locale) {
		if (locale != null) {
			super.setLocale(locale);
		}
		this.localeSet = (locale != null);
	}

	@Override
	public void setMaxFractionDigits(int maxFractionDigits) {
		super.setMaxFractionDigits(maxFractionDigits);
		this.maxFractionDigitsSet = true;
	}

	@Override
	public void setMaxIntegerDigits(int maxIntegerDigits) {
		super.setMaxIntegerDigits(maxIntegerDigits);
		this.maxIntegerDigitsSet = true;
	}

	@Override
	public void setMinFractionDigits(int minFractionDigits) {
		super.setMinFractionDigits(minFractionDigits);
		this.minFractionDigitsSet = true;
	}

	@Override
	public void setMinIntegerDigits(int minIntegerDigits) {
		super.setMinIntegerDigits(minIntegerDigits);
		this.minIntegerDigitsSet = true;
	}

	/**
	 * A padded pattern is split before the superclass stores it. For example, "0,000.00/ -" sets
	 * the extension to "/ -" and the pattern to "0,000.00".
	 */
	@Override
	public void setPattern(String pattern) {
		if (isPaddedPattern(pattern)) {
            setPatternExtension(pattern.substring(pattern.lastIndexOf(SEPARATOR)));
            pattern = pattern.substring(0, pattern.lastIndexOf(SEPARATOR));
        }
		super.setPattern(pattern);
		this.patternSet = (pattern != null) && (pattern.length() > 0);
	}

	@Override
	public void setType(String type) {
		super.setType(type);
		this.typeSet = (type != null) && (type.length() > 0);
	}

	protected boolean isCurrencyCodeSet() {
		return currencyCodeSet;
	}
	protected boolean isCurrencySymbolSet() {
		return currencySymbolSet;
	}
	protected boolean isGroupingUsedSet() {
		return groupingUsedSet;
	}
	protected boolean isIntegerOnlySet() {
		return integerOnlySet;
	}
	protected boolean isLocaleSet() {
		return localeSet;
	}
	protected boolean isMaxFractionDigitsSet() {
		return maxFractionDigitsSet;
	}
	protected boolean isMaxIntegerDigitsSet() {
		return maxIntegerDigitsSet;
	}
	protected boolean isMinFractionDigitsSet() {
		return minFractionDigitsSet;
	}
	protected boolean isMinIntegerDigitsSet() {
		return minIntegerDigitsSet;
	}
	protected boolean isPatternSet() {
		return patternSet;
	}
	protected boolean isTypeSet() {
		return typeSet;
	}

    /**
     * Runs once per instance from java.text symbols for getLocale(), so a later locale change is
     * not picked up. For a German locale, DOT becomes ',' and THOUSANDSEPARATOR '.'. Both pad
     * characters reset to the zero digit.
     */
    private void setupSymbols() {
        if (!this.symbolsSetup) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(this.getLocale());
            this.DOT = symbols.getDecimalSeparator();
            this.ZERO = symbols.getZeroDigit();
            this.PADCHAR = this.ZERO;
            this.DECPADCHAR = this.ZERO;
            this.THOUSANDSEPARATOR = symbols.getGroupingSeparator();
            this.symbolsSetup = true;
        }
    }

    private boolean isPaddedPattern(String pattern) {
        if (pattern != null && pattern.indexOf(ZERO) != -1) {
            int i = 0;
            int idx = 0;
            return (idx = pattern.lastIndexOf(SEPARATOR)) != -1 && pattern.indexOf('\'', idx) == -1;
        }
        return false;
    }

    protected String decodeExtensionPatternValue(FacesContext context, String value) {
        StringBuilder fractionPart = null;
        StringBuilder integerPart = new StringBuilder(value);
        // Splits the input at the locale decimal symbol into integerPart and fractionPart. Leading
        // pad characters are then stripped from integerPart and trailing ones from fractionPart
        // before normal parsing.
        if (value.indexOf(this.DOT) != -1) {
            integerPart = new StringBuilder(value.substring(0, value.indexOf(this.DOT)));
            fractionPart = new StringBuilder(value.substring(value.indexOf(this.DOT) + 1, value.length()));
        }

        // Writes to the same instance fields the encoder uses, so later calls see the extension's
        // pad characters.
        if (getPatternExtension().length() > 1) {
            this.PADCHAR = getPatternExtension().charAt(1);
        }

        if (getPatternExtension().length() > 2) {
            this.DECPADCHAR = getPatternExtension().charAt(2);
        }

        boolean digitFound = false;
        for (int i = 0; i < integerPart.length(); ++i) {
            char c = integerPart.charAt(i);
            if (Character.isDigit(c)) {
                digitFound = true;
                break;
            }

            if (c == this.PADCHAR) {
                integerPart.deleteCharAt(i--);
                continue;
            }

            // For a non-pad, non-digit character that also appears in the pattern, PADCHAR copies
            // are inserted beside it to mirror the pad runs next to that character in the pattern.
            if (this.PADCHAR != '0' && this.getPattern().indexOf(this.PADCHAR) > -1) {
                int ii = this.getPattern().indexOf(c);
                if (ii <= -1) {
                    continue;
                }

                for (int a = ii + 1; a < this.getPattern().length() && this.getPattern().charAt(a) == this.PADCHAR; ++a) {
                    integerPart.insert(integerPart.toString().lastIndexOf(c) + 1, this.PADCHAR);
                    ++i;
                }

                for (int b = ii - 1; b > -1 && this.getPattern().charAt(b) == this.PADCHAR; --b) {
                    integerPart.insert(integerPart.toString().indexOf(c), this.PADCHAR);
                    ++i;
                }
            }
        }

        // The fraction is scanned from its end and trailing DECPADCHAR characters are removed.
        // With fraction pad '-', "12.5-" becomes "12.5".
        if (fractionPart != null) {
            for (int i = fractionPart.length() - 1; i >= 0; --i) {
                char c = fractionPart.charAt(i);
                if (Character.isDigit(c)) {
                    digitFound = true;
                    break;
                }

                if (c == this.DECPADCHAR) {
                    fractionPart.deleteCharAt(i);
                    continue;
                }

                if (this.DECPADCHAR != '0' && this.getPattern().indexOf(this.DECPADCHAR) > -1) {
                    int ii = this.getPattern().indexOf(c);
                    if (ii <= -1) {
                        continue;
                    }

                    for (int a = ii + 1; a < this.getPattern().length() && this.getPattern().charAt(a) == this.PADCHAR; ++a) {
                        fractionPart.insert(fractionPart.toString().lastIndexOf(c) + 1, this.PADCHAR);
                    }

                    for (int b = ii - 1; b > -1 && this.getPattern().charAt(b) == this.PADCHAR; --b) {
                        fractionPart.insert(fractionPart.toString().indexOf(c), this.PADCHAR);
                    }
                }
            }
        }

        String s = integerPart.toString();
        if (fractionPart != null) {
            s += this.DOT;
            s += fractionPart.toString();
        }

        // Since && binds tighter, this fires on an empty result or when no digit appeared at all.
        // For example, "****" returns zero formatted with the base pattern, "0000", using the view
        // root locale.
        if (s != null && s.length() == 0 || !digitFound) {
            java.text.NumberFormat df = java.text.NumberFormat.getInstance(context.getViewRoot().getLocale());
            if (df instanceof DecimalFormat) {
                ((DecimalFormat)df).applyPattern(this.getPattern());
                s = ((DecimalFormat)df).format(0L);
            } else {
                s = "";
            }
        }
        return s;
    }

    /**
     * A failure to create the converter is logged as a warning and yields null, so the caller
     * keeps the parsed number.
     */
    protected javax.faces.convert.Converter createConverter(FacesContext context, Class<?> tclazz) {
        javax.faces.convert.Converter c = null;
        try {
            c = context.getApplication().createConverter(tclazz);
        }
        catch (Exception ex) {
            if (ExtsnLogger.COMPONENTS.isWarnEnabled()) {
                ExtsnLogger.COMPONENTS.warnp(this, "createConverter", ex, ResourceHandler.getLoggingString("warn.NumberConverterEx.ProblemCreatingConverterForType"), new Object[] { tclazz });
            }
        }
        return c;
    }

    /**
     * Formats with the cached ICU currency format and swaps the currency's own symbol for a
     * differing custom currencySymbol. For instance, with USD and symbol "US$", "$1,234.50" would
     * become "US$1,234.50".
     */
    protected String encodeCurrencyCode(Object value) {
        NumberFormat cf = this.findCurrencyFormat();
        String customSymbol = this.getCurrencySymbol();
        String symbol = cf.getCurrency().getSymbol(cf.getLocale(ULocale.ACTUAL_LOCALE));
        boolean useCustom = !StringUtil.isEmpty(customSymbol) && !StringUtil.equals(customSymbol, symbol);
        String result;
        try {
            result = cf.format(value);
        }
        catch (NumberFormatException ex) {
            throw new ConverterException(ex);
        }
        if (useCustom && result.contains(symbol)) {
            result = result.replace(symbol, customSymbol);
        }
        return result;
    }

    /**
     * The cached format is reused only while the key matches and its actual locale is non-null;
     * otherwise a new one is built and cached. An unknown code throws FacesExceptionEx with a
     * localized message.
     */
    private NumberFormat findCurrencyFormat() {
        Locale locale = this.getLocale();
        String code = this.getCurrencyCode();
        boolean integerOnly = this.isIntegerOnly();
        String key = new StringBuilder(locale.toString()).append("!").append(code).append("!").append(integerOnly).toString();
        if (key.equals(this.currencyFormatKey)) {
            if (this.currencyFormat.getLocale(ULocale.ACTUAL_LOCALE) != null) {
                return this.currencyFormat; // Use the cached instance
            }
        }
        NumberFormat cf = NumberFormat.getCurrencyInstance(locale);
        Currency currency;
        try {
            currency = Currency.getInstance(code);
        }
        catch (IllegalArgumentException ex) {
            String msg = StringUtil.format(ResourceHandler.getString("NumberConverter.UnknownCurrencyCode0"), new Object[] { code });
            throw new FacesExceptionEx(msg, ex);
        }
        cf.setCurrency(currency);
        // Parsing is lenient, and integer-only converters parse only the integer part.
        cf.setParseStrict(false); // Lenient parsing of input
        cf.setParseIntegerOnly(integerOnly);
        // Cache this instance
        this.currencyFormat = cf;
        this.currencyFormatKey = key;
        return cf;
    }

    /**
     * Empty input gives null. A custom symbol is mapped back to the currency's symbol, and the
     * symbol is prefixed when missing, so "12.50" is parsed as "$12.50" for USD. ICU BigDecimal
     * results become double; other Number results pass through.
     */
    protected Object decodeCurrencyCode(FacesContext context, String value) {
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        NumberFormat cf = this.findCurrencyFormat();
        String symbol = cf.getCurrency().getSymbol(cf.getLocale(ULocale.ACTUAL_LOCALE));
        String customSymbol = this.getCurrencySymbol();
        boolean useCustom = !StringUtil.isEmpty(customSymbol) && !StringUtil.equals(customSymbol, symbol);
        if (useCustom && value.contains(customSymbol)) {
            value = value.replace(customSymbol, symbol);
        }
        if (!value.contains(symbol)) {
            value = new StringBuilder(symbol).append(value).toString();
        }
        Object result = null;
        try {
            result = cf.parse(value);
        }
        catch (ParseException ex) {
            throw new ConverterException(ex);
        }
        if (result instanceof BigDecimal) {
            return ((BigDecimal)result).doubleValue();
        }
        return result;
    }

    /**
     * Pad characters are read only when no currency code is set, and zeroPadded requires both pad
     * characters to be equal. A String value is parsed with Double.parseDouble; any other value is
     * cast to Number.
     */
    protected String encodeExtensionPatternValue(Object value, String formatted) {
        boolean zeroPadded = false;
        if (!this.isCurrencyCodeSet()) {
            if (getPatternExtension().length() > 1) {
                this.PADCHAR = getPatternExtension().charAt(1);
            }

            if (getPatternExtension().length() > 2) {
                this.DECPADCHAR = getPatternExtension().charAt(2);
                if (this.DECPADCHAR == this.PADCHAR) {
                    zeroPadded = true;
                }
            }
        }

        if (formatted != null && formatted.length() > 0) {
            Double tempNumber = new Double(1.0);
            if (value instanceof String) {
                tempNumber = new Double(Double.parseDouble((String)value));
            } else {
                Number n = (Number)value;
                tempNumber = new Double(n.doubleValue());
            }

            if (tempNumber.doubleValue() == 0.0 && zeroPadded) {
                StringBuilder padded = new StringBuilder(formatted);
                for (int i = 0; i < formatted.length(); ++i) {
                    if (formatted.charAt(i) == this.ZERO || formatted.charAt(i) == this.DOT || formatted.charAt(i) == this.THOUSANDSEPARATOR) {
                        padded.setCharAt(i, this.PADCHAR);
                        continue;
                    }

                    padded.setCharAt(i, formatted.charAt(i));
                }
                return padded.toString();
            }

            String s = formatted;
            StringBuilder integerPart = new StringBuilder(formatted);
            StringBuilder fractionPart = null;
            if (formatted.indexOf(this.DOT) != -1) {
                integerPart = new StringBuilder(formatted.substring(0, formatted.indexOf(this.DOT)));
                if (formatted.indexOf(this.DOT) + 1 <= formatted.length()) {
                    fractionPart = new StringBuilder(formatted.substring(formatted.indexOf(this.DOT) + 1));
                }
            }

            // Pad leading digits
            if (integerPart != null && integerPart.length() > 0) {
                // Leading zeros and grouping separators turn into PADCHAR until the first non-zero
                // digit, while non-digits such as '-' are skipped. With pattern "0,000.00/ -",
                // 12.5 formats as "0,012.50" and the integer part becomes "   12".
                for (int i = 0; i < integerPart.length(); ++i) {
                    char c = integerPart.charAt(i);
                    if (Character.isDigit(c) || c == this.THOUSANDSEPARATOR) {
                        if (c == this.ZERO || c == this.THOUSANDSEPARATOR) {
                            integerPart.setCharAt(i, this.PADCHAR);
                            continue;
                        }
                        break;
                    }
                }
                s = integerPart.toString();
            }

            // Pad trailing digits
            if (fractionPart != null && fractionPart.length() > 0) {
                // Trailing zeros in the fraction turn into DECPADCHAR from the right until the
                // first non-zero digit, so "50" becomes "5-" and the full result is "   12.5-".
                for (int i = fractionPart.length(); i > 0; --i) {
                    char c = fractionPart.charAt(i - 1);
                    if (Character.isDigit(c)) {
                        if (c == this.ZERO) {
                            fractionPart.setCharAt(i - 1, this.DECPADCHAR);
                            continue;
                        }
                        break;
                    }
                }
                s += this.DOT;
                s += fractionPart.toString();
            }
            return s;
        }
        return formatted;
    }

    /**
     * Slot positions must match saveState exactly. Slot 0 carries the superclass state, and the
     * transient symbols and currency cache are rebuilt on demand.
     */
    @Override
    public void restoreState(FacesContext context, Object value) {
        Object[] _values = (Object[])value;
        super.restoreState(context, _values[0]);
        this.currencyCodeSet = (Boolean)_values[1];
        this.currencySymbolSet = (Boolean)_values[2];
        this.localeSet = (Boolean)_values[3];
        this.maxFractionDigitsSet = (Boolean)_values[4];
        this.maxIntegerDigitsSet = (Boolean)_values[5];
        this.minFractionDigitsSet = (Boolean)_values[6];
        this.minIntegerDigitsSet = (Boolean)_values[7];
        this.patternSet = (Boolean)_values[8];
        this.typeSet = (Boolean)_values[9];
        this.integerOnlySet = (Boolean)_values[10];
        this.groupingUsedSet = (Boolean)_values[11];
        this.patternExtension = (String)_values[12];
        this.patternExtensionSet = (Boolean)_values[13];
    }

    /**
     * Fourteen slots: superclass state, the eleven flags, then the extension text and its flag.
     */
    @Override
    public Object saveState(FacesContext context) {
        Object[] _values = new Object[14];
        _values[0] = super.saveState(context);
        _values[1] = this.currencyCodeSet;
        _values[2] = this.currencySymbolSet;
        _values[3] = this.localeSet;
        _values[4] = this.maxFractionDigitsSet;
        _values[5] = this.maxIntegerDigitsSet;
        _values[6] = this.minFractionDigitsSet;
        _values[7] = this.minIntegerDigitsSet;
        _values[8] = this.patternSet;
        _values[9] = this.typeSet;
        _values[10] = this.integerOnlySet;
        _values[11] = this.groupingUsedSet;
        _values[12] = this.patternExtension;
        _values[13] = this.patternExtensionSet;
        return (Object)_values;
    }
}
