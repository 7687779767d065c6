/*
 * Handles Date, Locale and TimeZone values written as strings. isHandled tells whether a class is
 * one of the three. isValid checks a string and returns a localized error message, or null when
 * the value is acceptable. wrapPrimitiveObject turns the string into Java source text that builds
 * the value. Wrapping does no validation of its own and throws for any other class.
 */
package com.ibm.xsp.registry;

import com.ibm.commons.xml.util.XMIConverter;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.ValueWrapper;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FacesPrimitiveObjectsFactory {

    public static String getInvalidDateMessage() {
        return ResourceHandler
                .getString("str_FacesPrimitiveObjectFactory_not_valid_date_1"); //$NLX-FacesPrimitiveObjectsFactory-str_FacesPrimitiveObjectFactory_not_valid_date_1-1$
    }

    public static String getInvalidLocaleMessage() {
        return ResourceHandler
                .getString("str_FacesPrimitiveObjectFactory_not_valid_locale_1"); //$NLX-FacesPrimitiveObjectsFactory-str_FacesPrimitiveObjectFactory_not_valid_locale_1-1$
    }

    public static String getInvalidTimeZoneMessage() {
        return ResourceHandler
                .getString("str_FacesPrimitiveObjectFactory_not_valid_timezone_1"); //$NLX-FacesPrimitiveObjectsFactory-str_FacesPrimitiveObjectFactory_not_valid_timezone_1-1$
    }

    public static boolean isHandled(Class<?> value) {
        // Classes are compared with equals, so a subclass of one of the three is not handled.
        if ((value.equals(Date.class) || value.equals(Locale.class) || value
                .equals(TimeZone.class))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null both for valid input and for any class other than the three handled ones.
     */
    public static String isValid(Class<?> cls, String value) {
        if (cls.equals(Date.class)) {
            if (XMIConverter.parseUtilDate(value) == null) {
                return getInvalidDateMessage();
            }
        } else if (cls.equals(Locale.class)) {
            // Locale strings are read by position: two language letters, an underscore at index 2,
            // a country at indexes 3 and 4, and an underscore at index 5 before any variant.
            if (value.length() < 2) {
                return getInvalidLocaleMessage();
            }
            boolean languageFound = false;
            // Country starts as found, so a bare language such as en passes the country test. So
            // does a string whose third character is not an underscore, such as en-US.
            boolean countryFound = true;
            boolean separatorsOK = true;

            String[] languages = java.util.Locale.getISOLanguages();
            String test = value.substring(0, 2);
            for (String language : languages) {
                // Matching is case-sensitive against the lowercase ISO language list, so en passes
                // and EN fails.
                if (language.compareTo(test) == 0) {
                    languageFound = true;
                    break;
                }
            }
            if (value.length() >= 5) {
                if (value.charAt(2) == '_') {
                    countryFound = false;
                    String[] countries = java.util.Locale.getISOCountries();
                    test = value.substring(3, 5);
                    for (String country : countries) {
                        if (country.compareTo(test) == 0) {
                            countryFound = true;
                            break;
                        }
                    }
                }
            }
            // en_US_WIN passes all checks, and en_US passes without a separator check. en_USX
            // fails because index 5 is not an underscore.
            if (value.length() > 5)
                separatorsOK = (value.charAt(5) == '_');
            if (!countryFound || !languageFound || !separatorsOK) {
                return getInvalidLocaleMessage();
            }
        } else if (cls.equals(TimeZone.class)) {
            String[] timeZones = java.util.TimeZone.getAvailableIDs();
            // Time zone ids are matched with regard to case, as the generated lookup is.
            for (String timeZone : timeZones)
                if (timeZone.compareTo(value) == 0) {
                    return null;
                }
            return getInvalidTimeZoneMessage();
        }
        return null;
    }

    // Wrap the object for generation in Java
    public static ValueWrapper wrapPrimitiveObject(String value,
            Class<?> cls, String clsStr) {
        ValueWrapper ret;
        if (cls.equals(Date.class)) {
            // The generated Date expression parses the string when the generated code runs.
            StringBuffer sbufValue = new StringBuffer(
                    "com.ibm.commons.xml.util.XMIConverter.parseUtilDate("); //$NON-NLS-1$
            sbufValue.append(JavaUtil.toJavaString(value)).append(")"); //$NON-NLS-1$
            ret = new ValueWrapper(sbufValue.toString(), cls);
        } else if (cls.equals(Locale.class)) {
            StringBuffer sbufValue = new StringBuffer("new "); //$NON-NLS-1$
            sbufValue.append(clsStr).append("("); //$NON-NLS-1$
            sbufValue
                    .append(JavaUtil.toJavaString(value.substring(0, 2)));
            // Arguments come from the same positions that isValid checks. With clsStr set to
            // java.util.Locale, en_US_WIN yields new java.util.Locale("en","US","WIN"). A value of
            // length 6 adds no variant.
            if (value.length() >= 5) {
                sbufValue.append(",").append( //$NON-NLS-1$
                        JavaUtil.toJavaString(value.substring(3, 5)));
            }
            if (value.length() >= 7) {
                sbufValue.append(",").append( //$NON-NLS-1$
                        JavaUtil.toJavaString(value.substring(6,
                                value.length())));
            }
            sbufValue.append(")"); //$NON-NLS-1$
            ret = new ValueWrapper(sbufValue.toString(), cls);
        } else if (cls.equals(TimeZone.class)) {
            // Produces a static getTimeZone call on the class named by clsStr, with the id as a
            // Java string literal.
            StringBuffer sbufValue = new StringBuffer(clsStr);
            sbufValue.append(".getTimeZone(") //$NON-NLS-1$
                    .append(JavaUtil.toJavaString(value));
            sbufValue.append(")"); //$NON-NLS-1$
            ret = new ValueWrapper(sbufValue.toString(), cls);
        } else {
            // Programming error
            throw new IllegalArgumentException(JavaUtil.getUnableConvertPrimitiveMessage());
        }
        return ret;
    }

}
