/*
 * Collects a context's script classes by named package, and can fill one package from the engine's
 * standard objects. The second constructor walks the standard scope: each Scriptable whose name
 * starts with a capital letter becomes a StandardClass, and every other function is copied onto a
 * synthetic Global object, which is registered last. registerPackage creates a package once per
 * name, and registerClass appends to that package's list without checking for duplicates.
 * StandardClass reads its members from the engine object on each getMembers call, and getMethods
 * filters and sorts those members for listing.
 */
package com.ibm.jscript.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import com.ibm.jscript.JSContext;

/**
 * The script classes a context offers, grouped in packages, as the library tree and completion
 * list them. A context's registry starts with the package "Standard": the standard JavaScript
 * classes read from the engine's own objects, and "Global" for the global functions.
 */
public class Registry {

    public static final String STANDARD_PACKAGE = "Standard";

    public static class Package {
        private final String name;

        Package(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class JSClass {
        private final Package pkg;
        private final String name;
        private final FBSObject object;

        JSClass(Package pkg, String name, FBSObject object) {
            this.pkg = pkg;
            this.name = name;
            this.object = object;
        }

        public Package getPackage() {
            return pkg;
        }

        public String getName() {
            return name;
        }

        public FBSObject getObject() {
            return object;
        }
    }

    /**
     * Name to package, in registration order; getPackages returns them in that order.
     */
    private final Map<String, Package> packages = new LinkedHashMap<String, Package>();
    /**
     * Each package made by registerPackage gets its list here at the same moment, so the two maps
     * always hold the same packages.
     */
    private final Map<Package, List<JSClass>> classes = new LinkedHashMap<Package, List<JSClass>>();

    public Registry() {
    }

    /** A registry holding the standard classes of the engine's standard objects. */
    public Registry(JSContext context, ScriptableObject standardObjects) {
        Package std = registerPackage(STANDARD_PACKAGE);
        // Its properties are the global functions, so that they show together as one class.
        ScriptableObject global = new ScriptableObject() {
            @Override
            public String getClassName() {
                return "Global";
            }
        };
        // getAllIds also returns non-enumerable ids, which the built-in constructors are; ids that
        // are not strings, such as numeric indexes, are skipped.
        for (Object id : standardObjects.getAllIds()) {
            if (!(id instanceof String)) {
                continue;
            }
            String name = (String) id;
            Object value = standardObjects.get(name, standardObjects);
            // Object, String and Math pass this test as classes; a lower-case function such as
            // parseInt goes to Global; NaN and Infinity, being plain numbers, fall into neither
            // branch and are dropped.
            if (value instanceof Scriptable && Character.isUpperCase(name.charAt(0))) {
                registerClass(std, name, new StandardClass(context, (Scriptable) value));
            } else if (value instanceof Function) {
                // With EMPTY attributes, the copied function is writable, enumerable and deletable
                // on Global.
                global.defineProperty(name, value, ScriptableObject.EMPTY);
            }
        }
        // Registered after the loop, so Global is the last class in the Standard package.
        registerClass(std, "Global", new StandardClass(context, global));
    }

    /**
     * A repeated name returns the existing package, so its classes are kept.
     */
    public synchronized Package registerPackage(String name) {
        Package p = packages.get(name);
        if (p == null) {
            p = new Package(name);
            packages.put(name, p);
            classes.put(p, new ArrayList<JSClass>());
        }
        return p;
    }

    public synchronized JSClass registerClass(Package pkg, String name, FBSObject object) {
        JSClass c = new JSClass(pkg, name, object);
        // The package must come from registerPackage on this registry; any other package has no
        // list, and this line then throws NullPointerException.
        classes.get(pkg).add(c);
        return c;
    }

    /**
     * The returned array is a fresh copy, so callers can keep it while other threads register.
     */
    public synchronized Package[] getPackages() {
        return packages.values().toArray(new Package[packages.size()]);
    }

    public synchronized JSClass[] getRegisteredClasses(Package pkg) {
        List<JSClass> list = classes.get(pkg);
        // An unknown package gives an empty array rather than null.
        return list != null ? list.toArray(new JSClass[list.size()]) : new JSClass[0];
    }

    /** The methods and constructors of an object, sorted by name. */
    public static Descriptor.Member[] getMethods(JSContext context, FBSObject object) {
        List<Descriptor.Member> list = new ArrayList<Descriptor.Member>();
        for (Descriptor.Member m : object.getMembers(context)) {
            // Only members that are Descriptor.BaseMethod are kept.
            if (m instanceof Descriptor.BaseMethod) {
                list.add(m);
            }
        }
        Descriptor.Member[] result = list.toArray(new Descriptor.Member[list.size()]);
        Arrays.sort(result, new Comparator<Descriptor.Member>() {
            public int compare(Descriptor.Member m1, Descriptor.Member m2) {
                return compareString(m1.getName(), m2.getName());
            }
        });
        return result;
    }

    /** Orders names without regard to case first, then with it. */
    public static int compareString(String s1, String s2) {
        // Example: "apply" sorts before "Bind", which sorts before "bind"; case is ignored first,
        // and only names equal without case are split by the case-sensitive order, where upper
        // case comes first.
        int v = s1.compareToIgnoreCase(s2);
        return v != 0 ? v : s1.compareTo(s2);
    }

    /**
     * A standard class: its own functions are its static methods, those of its prototype the
     * instance methods; parameters are named after the function's arity.
     */
    static class StandardClass extends FBSObject {
        private final Scriptable object;

        StandardClass(JSContext context, Scriptable object) {
            super(context);
            this.object = object;
        }

        @Override
        public Descriptor.Member[] getMembers(JSContext context) {
            Context.enter(); // the engine makes some standard members when first read
            // The finally block exits the engine context even when reading throws, so each enter
            // is paired with one exit.
            try {
                return readMembers(context);
            } finally {
                Context.exit();
            }
        }

        private Descriptor.Member[] readMembers(JSContext context) {
            List<Descriptor.Member> list = new ArrayList<Descriptor.Member>();
            if (object instanceof Function) {
                // A Function that is not a BaseFunction gets an empty constructor name.
                String name = object instanceof BaseFunction ? ((BaseFunction) object).getFunctionName() : "";
                list.add(new Descriptor.Constructor(context, name, FBSType.objectType, parameters((Function) object)));
            }
            addMembers(context, object, true, list);
            // A prototype is read only from functions, so Math, a plain object, gets static
            // members alone.
            Object proto = object instanceof Function ? object.get("prototype", object) : null;
            if (proto instanceof ScriptableObject) {
                addMembers(context, (Scriptable) proto, false, list);
            }
            return list.toArray(new Descriptor.Member[list.size()]);
        }

        private static void addMembers(JSContext context, Scriptable o, boolean isStatic, List<Descriptor.Member> list) {
            Object[] ids = o instanceof ScriptableObject ? ((ScriptableObject) o).getAllIds() : o.getIds();
            for (Object id : ids) {
                // prototype and constructor are skipped so that they do not show as fields
                // pointing back at the class.
                if (!(id instanceof String) || "prototype".equals(id) || "constructor".equals(id)) {
                    continue;
                }
                String name = (String) id;
                Object value = o.get(name, o);
                if (value instanceof Function) {
                    // The method's return type is left null.
                    list.add(new Descriptor.Method(context, name, null, isStatic, parameters((Function) value)));
                } else {
                    list.add(new Descriptor.Field(context, name, typeOf(value), isStatic));
                }
            }
        }

        private static Descriptor.Parameter[] parameters(Function f) {
            // The arity is the declared parameter count: a function of arity 2 gets arg0 and arg1,
            // both typed any; any other kind of Function gets no parameters.
            int n = f instanceof BaseFunction ? ((BaseFunction) f).getArity() : 0;
            Descriptor.Parameter[] params = new Descriptor.Parameter[n];
            for (int i = 0; i < n; i++) {
                params[i] = new Descriptor.Parameter("arg" + i, FBSType.anyType);
            }
            return params;
        }

        private static FBSType typeOf(Object value) {
            if (value instanceof Number) {
                return FBSType.numberType;
            }
            if (value instanceof CharSequence) {
                return FBSType.stringType;
            }
            if (value instanceof Boolean) {
                return FBSType.booleanType;
            }
            // Any other Scriptable is typed object; null and unrecognised Java values are typed
            // any.
            return value instanceof Scriptable ? FBSType.objectType : FBSType.anyType;
        }
    }
}
