package com.ibm.xsp.page.translator;

import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

/**
 * Helpers that write Java source text for the page translator.
 */
public class JavaUtil {

    /** The string as a Java string literal, quotes included; null gives "null". */
    public static String toJavaString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': b.append("\\\""); break;
            case '\\': b.append("\\\\"); break;
            case '\n': b.append("\\n"); break;
            case '\r': b.append("\\r"); break;
            case '\t': b.append("\\t"); break;
            default:
                if (c < ' ' || c > '~') {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
        }
        return b.append('"').toString();
    }

    public static String getUnableConvertPrimitiveMessage() {
        return ResourceHandler.getString("JavaUtil.Unabletoconvertthevaluetoaprimitive");
    }
    /**
     * Parallel arrays: one index gives a primitive and its box. Index 0 is boolean and index 1 is
     * char.
     */
    private static final Class<?>[] PRIMITIVES = { boolean.class, char.class, byte.class, short.class, int.class, long.class, float.class, double.class };
    private static final Class<?>[] BOXES = { Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class };

    /** True for every class that is not a Java primitive (String and the boxed classes included). */
    public static boolean isObjectClass(Class<?> cls) {
        // Null gives false.
        return cls != null && !cls.isPrimitive();
    }

    /** The raw text of a property as a primitive of the given simple type (FacesSimpleTypes); other types keep String. */
    public static PrimitiveValueWrapper wrapPrimitive(String value, int type) {
        Class<?> cls = String.class;
        // Relies on each type constant in this range equalling the PRIMITIVES index of its class;
        // boolean is mapped to 0 explicitly.
        if (type >= FacesSimpleTypes.TYPE_CHAR && type < FacesSimpleTypes.TYPE_STRING) {
            cls = PRIMITIVES[type == FacesSimpleTypes.TYPE_BOOLEAN ? 0 : type];
        }
        return new PrimitiveValueWrapper(value, cls);
    }

    /** The constant as a Java literal of its primitive class; a String stays a string literal. */
    public static ValueWrapper parsePrimitive(MethodCreationInfo method, PrimitiveValueWrapper value) {
        Class<?> cls = value.getJavaClass();
        String v = value.getNonJavaString();
        String ref;
        try {
            if (cls == boolean.class) {
                // Any text other than "true" in any case gives false; this never fails.
                ref = Boolean.toString(Boolean.parseBoolean(v.trim()));
            } else if (cls == char.class) {
                // A char constant needs exactly one character; "" or "ab" are rejected.
                if (v.length() != 1) {
                    throw new IllegalArgumentException(getUnableConvertPrimitiveMessage());
                }
                String lit = toJavaString(v);
                // A single quote must be escaped inside a char literal but a double quote must
                // not; other characters reuse the string escaping, so a newline gives '\n'.
                ref = "'" + (v.equals("'") ? "\\'" : v.equals("\"") ? "\"" : lit.substring(1, lit.length() - 1)) + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            } else if (cls == byte.class) {
                // Without the cast the literal is an int, which a byte parameter would not accept;
                // the same holds for short.
                ref = "(byte)" + Byte.parseByte(v.trim()); //$NON-NLS-1$
            } else if (cls == short.class) {
                ref = "(short)" + Short.parseShort(v.trim()); //$NON-NLS-1$
            } else if (cls == int.class) {
                ref = Integer.toString(Integer.parseInt(v.trim()));
            } else if (cls == long.class) {
                ref = Long.parseLong(v.trim()) + "L"; //$NON-NLS-1$
            } else if (cls == float.class) {
                float f = Float.parseFloat(v.trim());
                // NaN and the infinities have no Java literal, so they are parsed at run time
                // through the other parsePrimitive.
                ref = Float.isNaN(f) || Float.isInfinite(f) ? parsePrimitive(method, cls, value).getValueRef() : f + "f"; //$NON-NLS-1$
            } else if (cls == double.class) {
                double d = Double.parseDouble(v.trim());
                ref = Double.isNaN(d) || Double.isInfinite(d) ? parsePrimitive(method, cls, value).getValueRef() : d + "d"; //$NON-NLS-1$
            } else {
                // String and any other class return the original wrapper unchanged.
                return value;
            }
        } catch (NumberFormatException e) {
            // Malformed or out-of-range numbers, such as "300" for byte, become
            // IllegalArgumentException with the text appended.
            throw new IllegalArgumentException(getUnableConvertPrimitiveMessage() + ": " + v, e); //$NON-NLS-1$
        }
        return new ValueWrapper(ref, cls);
    }

    /** The constant boxed in its wrapper class (Integer.valueOf(5), Boolean.TRUE); a String stays as it is. */
    public static ValueWrapper toPrimitiveObject(MethodCreationInfo method, PrimitiveValueWrapper value) {
        Class<?> cls = value.getJavaClass();
        if (isObjectClass(cls)) {
            return value;
        }
        Class<?> box = BOXES[indexOf(cls)];
        String ref = parsePrimitive(method, value).getValueRef();
        if (cls == boolean.class) {
            // Booleans use the shared constants: "true" gives Boolean.TRUE. Others use valueOf, so
            // 5 for int gives Integer.valueOf(5).
            ref = method.addImport(box) + (ref.equals("true") ? ".TRUE" : ".FALSE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            ref = method.addImport(box) + ".valueOf(" + ref + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new ValueWrapper(ref, box);
    }

    /** Code that converts a String-valued expression at run time to cls (a primitive or its box); other classes keep the String. */
    public static ValueWrapper parsePrimitive(MethodCreationInfo method, Class<?> cls, ValueWrapper value) {
        int i = indexOf(cls);
        if (i < 0) {
            return value;
        }
        String expr = value.getValueRef();
        String box = method.addImport(BOXES[i]);
        String ref;
        // Index 1 is char: the first character is taken at run time, so an empty string fails
        // there.
        if (i == 1) {
            ref = cls.isPrimitive() ? expr + ".charAt(0)" : box + ".valueOf(" + expr + ".charAt(0))"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else if (cls.isPrimitive()) {
            String n = cls.getName();
            // The parse method comes from the primitive's name: int gives Integer.parseInt(expr),
            // and boolean gives Boolean.parseBoolean(expr).
            ref = box + ".parse" + Character.toUpperCase(n.charAt(0)) + n.substring(1) + "(" + expr + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            // A box class gets valueOf, for example Long.valueOf(expr).
            ref = box + ".valueOf(" + expr + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new ValueWrapper(ref, cls);
    }

    private static int indexOf(Class<?> cls) {
        for (int i = 0; i < PRIMITIVES.length; i++) {
            // A primitive and its box give the same index.
            if (PRIMITIVES[i] == cls || BOXES[i] == cls) {
                return i;
            }
        }
        return -1;
    }
}
