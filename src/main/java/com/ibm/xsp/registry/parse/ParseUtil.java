/*
 * Static helpers used while parsing configuration: they turn type names from the XML into Class
 * objects, read boolean flags under two different spelling rules, and build prefix:name tag
 * reference strings. getClassForName is the core resolver, with getReturnTypeClass and loadClass
 * as thin entry points over it, and getPrimitiveClass supplies the built-in names it checks before
 * asking the class loader.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.page.parse.types.RendererPropertyInfo;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.RegistryUtil;

import java.lang.reflect.Array;

public class ParseUtil {
    private static final String ARRAY_SUFFIX = "[]";

    /**
     * Resolves a type name by trimming it, stripping one trailing [] pair, matching built-in names
     * against the part after the first colon, and otherwise loading the full name through the
     * loader; for example xp:int[] becomes xp:int, matches int by its short name and returns
     * int[].class. Null or blank input throws ClassNotFoundException, and loader format or
     * definition errors are rethrown as ClassNotFoundException with the error as cause, so callers
     * catch one type.
     */
    @SuppressWarnings("unchecked")
    public static Class<?> getClassForName(FacesClassLoader loader, String className) throws ClassNotFoundException {
        if (className != null) {
            className = className.trim();
        }
        if ((className == null) || (className.length() == 0)) {
            throw new ClassNotFoundException(className);
        }
        boolean lookForArray = className.endsWith(ARRAY_SUFFIX);
        if (lookForArray) {
            className = className.substring(0, className.length() - 2).trim();
        }
        // With no colon, indexOf returns -1 and shortName is the whole string; the prefix is
        // dropped only for the built-in checks, not for the loader call.
        int idx = className.indexOf(':');
        String shortName = className.substring(idx + 1);
        Class clazz = null;
        if (("object".equals(shortName)) || (Object.class.getName().equals(shortName))) {
            clazz = Object.class;
        } else {
            clazz = getPrimitiveClass(shortName);
        }
        if (clazz == null) {
            // This compares the full name, so a prefixed valid is not matched here.
            if ("valid".equals(className)) {
                clazz = Boolean.TYPE;
            } else {
                try {
                    clazz = loader.loadClass(className);
                } catch (ClassFormatError cfe) {
                    if (CoreLogger.CONFIG.isErrorEnabled()) {
                        CoreLogger.CONFIG.errorp(ParseUtil.class, "getClassForName", cfe,
                                ResourceHandler.getLoggingString("err.ParseUtil.FormatErrorReadingTheClass0"),
                                new Object[] { className });
                    }
                    throw new ClassNotFoundException(className, cfe);
                } catch (NoClassDefFoundError ncdfe) {
                    throw new ClassNotFoundException(className, ncdfe);
                }
            }
        }
        // An empty array is created only to obtain its array class, one dimension deep.
        if (lookForArray) {
            clazz = Array.newInstance(clazz, 0).getClass();
        }
        return clazz;
    }

    /**
     * Matches the eight primitive keyword names, such as int or boolean, plus string or
     * java.lang.String for String; anything else, including null and void, gives null.
     */
    public static Class<?> getPrimitiveClass(String shortName) {
        if (shortName == null) {
            return null;
        }
        if (shortName.equals(Character.TYPE.getName())) {
            return Character.TYPE;
        }
        if (shortName.equals(Byte.TYPE.getName())) {
            return Byte.TYPE;
        }
        if (shortName.equals(Short.TYPE.getName())) {
            return Short.TYPE;
        }
        if (shortName.equals(Integer.TYPE.getName())) {
            return Integer.TYPE;
        }
        if (shortName.equals(Long.TYPE.getName())) {
            return Long.TYPE;
        }
        if (shortName.equals(Float.TYPE.getName())) {
            return Float.TYPE;
        }
        if (shortName.equals(Double.TYPE.getName())) {
            return Double.TYPE;
        }
        if (shortName.equals(Boolean.TYPE.getName())) {
            return Boolean.TYPE;
        }
        if ((shortName.equals("string")) || (shortName.equals(String.class.getName()))) {
            return String.class;
        }
        return null;
    }

    /**
     * Boolean.valueOf accepts true in any letter case, so TRUE and True give true, and every other
     * non-empty text, such as yes, gives false.
     */
    public static boolean getBoolean(String stringValue, boolean def) {
        if ((stringValue == null) || (stringValue.length() == 0)) {
            return def;
        }
        return Boolean.valueOf(stringValue).booleanValue();
    }

    /**
     * Only the four exact spellings true, TRUE, yes and YES count as true; True or 1 give false,
     * while null or empty give the default.
     */
    public static boolean getJsfBoolean(String stringValue, boolean def) {
        if ((stringValue == null) || (stringValue.length() == 0)) {
            return def;
        }
        if (("true".equals(stringValue)) || ("TRUE".equals(stringValue)) || ("yes".equals(stringValue))
                || ("YES".equals(stringValue))) {
            return true;
        }
        return false;
    }

    public static boolean isComplex(FacesSimpleProperty property) {
        if ((30 == property.getType()) && (property.isAllowNonBinding())) {
            return true;
        }
        return false;
    }

    /**
     * A missing return type yields the Void wrapper class instead of an exception.
     */
    public static Class<?> getReturnTypeClass(FacesClassLoader loader, String className) throws ClassNotFoundException {
        if (className == null) {
            return Void.class;
        }
        return getClassForName(loader, className);
    }

    public static Class<?> loadClass(ConfigWrapper configWrapper, String className) throws ClassNotFoundException {
        return getClassForName(configWrapper.getClassLoader(), className);
    }

    public static String getTagRef(FacesDefinition def) {
        return getTagRef(def.getId(), RegistryUtil.getDefaultPrefix(def));
    }

    /**
     * Joins prefix and name with a colon, so prefix xp and tag button give xp:button; a null
     * prefix returns the name unchanged.
     */
    public static String getTagRef(String tagName, String prefix) {
        String def = tagName;
        if (prefix != null) {
            def = StringUtil.format("{0}:{1}", new Object[] { prefix, def });
        }
        return def;
    }

    public static String getTagRef(FacesReader.Tag tag) {
        return getTagRef(tag.getName(), tag.getNamespacePrefix());
    }

    /**
     * Joins component id and render kit id with a dot, prefixed when the component has a default
     * prefix: xp, button and HTML_BASIC give xp:button.HTML_BASIC, or button.HTML_BASIC without a
     * prefix.
     */
    public static String getTagRef(RendererPropertyInfo property) {
        FacesComponentDefinition componentDef = property.getComponentDefinition();
        String componentId = componentDef.getId();
        String prefix = RegistryUtil.getDefaultPrefix(componentDef);
        String renderKitId = property.getRenderKitId();
        String def = null;
        if (prefix == null) {
            def = StringUtil.format("{0}.{1}", new Object[] { componentId, renderKitId });
        } else {
            def = StringUtil.format("{0}:{1}.{2}", new Object[] { prefix, componentId, renderKitId });
        }
        return def;
    }
}
