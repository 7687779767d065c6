/*
 * Turns Java objects into script values. wrap maps null, strings, characters, numbers and booleans
 * to the matching script types, passes script values through unchanged, and wraps anything else in
 * JavaObject. JavaObject answers reads and writes by asking the context's property resolver first,
 * then treating the object as a map, an array or list, or a JavaBean. It passes each value it
 * reads through wrap again, so nested Java objects also become script values.
 */
package com.ibm.jscript.types;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;

/**
 * Conversions from Java objects to script values.
 */
public class FBSUtility {

    /** As wrap(JSContext, Object), in the static context of the runtime. */
    public static FBSValue wrap(Object o) {
        // Uses the static context, so the wrapped object consults the static context's property
        // resolver.
        return wrap(JSContext.getStaticContext(), o);
    }

    /** The script value for a Java object: null, boolean, number, string, or a wrapped object. */
    public static FBSValue wrap(JSContext context, Object o) {
        if (o == null) {
            // Java null becomes script null, not undefined.
            return FBSNull.nullValue;
        }
        if (o instanceof FBSValue) {
            return (FBSValue) o;
        }
        if (o instanceof String || o instanceof Character) {
            return new FBSString(o.toString());
        }
        if (o instanceof Number) {
            // Every Number widens to double, so a long above 2^53 can lose precision.
            return new FBSNumber(((Number) o).doubleValue());
        }
        if (o instanceof Boolean) {
            // Unboxes onto the shared TRUE and FALSE singletons.
            return FBSBoolean.get((Boolean) o);
        }
        return new JavaObject(context, o);
    }

    /**
     * A Java object seen from scripts: its bean properties, map entries and list or array items
     * are its properties; the page property resolver of the context is asked first.
     */
    public static class JavaObject extends FBSObject {
        private final Object object;

        JavaObject(JSContext context, Object object) {
            super(context);
            this.object = object;
        }

        @Override
        public FBSValue get(String name) throws InterpretException {
            JSContext c = getJSContext();
            if (c != null && c.getPropertyResolver() != null) {
                IValue v = c.getPropertyResolver().getProperty(object, name);
                if (v != null) {
                    // A non-null answer from the resolver takes precedence over the map, array and
                    // bean lookups; the cast needs the resolver to return an FBSValue.
                    return (FBSValue) v;
                }
            }
            if (object instanceof Map) {
                // For a map the property name is the key; a missing key makes get return null,
                // which wrap turns into script null, not undefined.
                return wrap(c, ((Map<?, ?>) object).get(name));
            }
            if ("length".equals(name) && object.getClass().isArray()) {
                // Only length is handled specially for arrays; indexed reads go through get(int).
                return new FBSNumber(Array.getLength(object));
            }
            try {
                // Bean properties are looked up by introspection on every read.
                BeanInfo bi = Introspector.getBeanInfo(object.getClass());
                for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
                    if (pd.getName().equals(name) && pd.getReadMethod() != null) {
                        // The getter's result is wrapped again, so a bean that returns another
                        // bean gives a nested JavaObject.
                        return wrap(c, pd.getReadMethod().invoke(object));
                    }
                }
            } catch (Exception e) {
                // Introspection failures and exceptions thrown by the getter surface as
                // InterpretException, with the cause kept.
                throw new InterpretException(e, "Cannot read the property {0}", name);
            }
            // When no readable property matches, the result is undefined, which hasProperty treats
            // as absent.
            return FBSUndefined.undefinedValue;
        }

        @Override
        public FBSValue get(int index) throws InterpretException {
            if (object instanceof List) {
                List<?> l = (List<?>) object;
                // An index out of range on a list gives undefined rather than an exception.
                return index >= 0 && index < l.size() ? wrap(getJSContext(), l.get(index)) : FBSUndefined.undefinedValue;
            }
            if (object.getClass().isArray()) {
                return index >= 0 && index < Array.getLength(object) ? wrap(getJSContext(), Array.get(object, index))
                        : FBSUndefined.undefinedValue;
            }
            // Other objects take the index as a property name, so index 3 reads property "3".
            return get(Integer.toString(index));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void put(String name, FBSValue value) throws InterpretException {
            JSContext c = getJSContext();
            // If the resolver's putProperty returns true, it has handled the write; if it returns
            // false, the map and bean paths are tried next.
            if (c != null && c.getPropertyResolver() != null && c.getPropertyResolver().putProperty(object, name, value)) {
                return;
            }
            // Map values are stored in Java form through toJavaObject, so a script number 2 is
            // stored as Integer 2.
            if (object instanceof Map) {
                ((Map<Object, Object>) object).put(name, value.toJavaObject());
                return;
            }
            try {
                for (PropertyDescriptor pd : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors()) {
                    if (pd.getName().equals(name) && pd.getWriteMethod() != null) {
                        // The value is converted to the setter's parameter type through
                        // toJavaObject with that class.
                        pd.getWriteMethod().invoke(object, value.toJavaObject(pd.getPropertyType()));
                        return;
                    }
                }
            } catch (InterpretException e) {
                // Rethrown as is, so a conversion error keeps its own message instead of being
                // wrapped again.
                throw e;
            } catch (Exception e) {
                throw new InterpretException(e, "Cannot set the property {0}", name);
            }
            // Reached when no writable bean property has that name.
            throw new InterpretException(null, "Cannot set the property {0}", name);
        }

        @Override
        public boolean hasProperty(String name) {
            try {
                // A property whose value is undefined counts as absent, and so does a read that
                // fails.
                return !get(name).isUndefined();
            } catch (InterpretException e) {
                return false;
            }
        }

        @Override
        public boolean canPut(String name) {
            // Always true, even where put would throw.
            return true;
        }

        @Override
        public boolean isJavaNative() {
            // Marks the value as a Java object; FBSGlobalObject.propCleanNonJSProperties deletes
            // properties holding such values.
            return true;
        }

        @Override
        public String stringValue() {
            return object.toString();
        }

        @Override
        public Object toJavaObject() {
            return object;
        }
    }
}
