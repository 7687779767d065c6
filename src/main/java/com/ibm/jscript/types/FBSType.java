package com.ibm.jscript.types;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.ibm.jscript.JSContext;

/**
 * The type of a script value, as typeof names it; for the editors also a static type with the
 * members it offers (completion, library tree), the type a member or call gives, and Java classes
 * seen from scripts.
 */
public class FBSType {

    public static final FBSType undefinedType = new FBSType("undefined");
    /**
     * typeof null is "object", so nullType has objectType's name but is a separate instance.
     */
    public static final FBSType nullType = new FBSType("object");
    public static final FBSType booleanType = new FBSType("boolean");
    public static final FBSType numberType = new FBSType("number");
    public static final FBSType stringType = new FBSType("string");
    public static final FBSType objectType = new FBSType("object");
    public static final FBSType functionType = new FBSType("function");
    /** A type the editors cannot tell: it offers no members. */
    public static final FBSType invalidType = new FBSType("invalid");
    /** Any value, for parameters and fields whose type is not declared. */
    public static final FBSType anyType = new FBSType("any");

    private final String name;

    private FBSType(String name) {
        this.name = name;
    }

    /**
     * For subclasses, which name themselves through getJSName; getName returns null for them.
     */
    protected FBSType() {
        this.name = null;
    }

    public String getName() {
        return name;
    }

    public static FBSType getTypeFromValue(JSContext context, FBSValue value) {
        // A null Java reference counts as undefined.
        if (value == null || value.isUndefined()) {
            return undefinedType;
        }
        if (value.isNull()) {
            return nullType;
        }
        if (value instanceof FBSBoolean) {
            return booleanType;
        }
        if (value instanceof FBSNumber) {
            return numberType;
        }
        if (value instanceof FBSString) {
            return stringType;
        }
        // Every other value must be an FBSObject. It is a function when it supports call.
        return ((FBSObject) value).supportCall() ? functionType : objectType;
    }

    public String getJSName() {
        return name;
    }

    public String getDescString() {
        return getJSName();
    }

    public boolean isAdvanced() {
        return false;
    }

    public boolean isMethod() {
        return false;
    }

    public boolean isAssignableFrom(FBSType type) {
        // Identity: a plain type accepts only the same instance.
        return type == this;
    }

    public Class<?> getJavaClass() {
        return null;
    }

    /** The type that calling a value of this type gives. */
    public FBSType getCallType(JSContext context, FBSType[] args) {
        return invalidType;
    }

    /** The type that "new" on a value of this type gives. */
    protected FBSType getNewType(JSContext context, FBSType[] args) {
        return invalidType;
    }

    protected FBSType getInstanceType(JSContext context) {
        return this;
    }

    /** The type of the named member, invalidType when there is none. */
    public FBSType getMemberType(JSContext context, String name) {
        Descriptor.Member[] members = getMembers(context);
        for (int i = 0; i < members.length; i++) {
            if (members[i].getName().equals(name)) {
                // A member without a type gives invalidType, as a missing member does. With
                // overloads, the first member of the name decides.
                return members[i].getType() != null ? members[i].getType() : invalidType;
            }
        }
        return invalidType;
    }

    protected Descriptor.Member[] getTypeMembers(JSContext context) {
        return null;
    }

    /** The members values of this type offer; never null. */
    public Descriptor.Member[] getMembers(JSContext context) {
        Descriptor.Member[] members = getTypeMembers(context);
        // A null from getTypeMembers means no members and becomes an empty array.
        return members != null ? members : new Descriptor.Member[0];
    }

    /** The type a declared type name stands for: a script type, a Java primitive or a Java class. */
    public static FBSType getType(JSContext context, String typeName) {
        if (typeName == null || typeName.length() == 0) {
            // A parameter or field without a declared type takes any value.
            return anyType;
        }
        // Only these names are matched directly. "undefined" and "invalid" go on to the class
        // lookup.
        for (FBSType t : new FBSType[] { stringType, booleanType, numberType, objectType, functionType, anyType }) {
            if (t.name.equals(typeName)) {
                return t;
            }
        }
        if (typeName.equals("char")) {
            return stringType;
        }
        // A full-string match. boolean was already matched by name above.
        if (typeName.matches("int|long|short|byte|double|float")) {
            return numberType;
        }
        try {
            // The name must be fully qualified: "java.util.Date" gives its class type, and
            // "java.lang.String" gives stringType. Unknown names give invalidType.
            return JavaClassType.typeOf(Class.forName(typeName));
        } catch (ClassNotFoundException e) {
            return invalidType;
        }
    }

    public static FBSType getArrayType(FBSType itemType) {
        // A new instance on each call.
        return new ArrayType(itemType);
    }

    @Override
    public String toString() {
        return getJSName();
    }

    /** An array whose items are of one type. */
    public static class ArrayType extends FBSType {
        private final FBSType itemType;

        ArrayType(FBSType itemType) {
            this.itemType = itemType;
        }

        public FBSType getItemType() {
            return itemType;
        }

        @Override
        public String getJSName() {
            // For example, an array of numbers is named "number[]".
            return itemType.getJSName() + "[]";
        }

        @Override
        public FBSType getMemberType(JSContext context, String name) {
            // Every name except length gives the item type, as an index would.
            return "length".equals(name) ? numberType : itemType;
        }
    }

    /** A Java class seen from scripts: its public methods and fields are the members. */
    public static class JavaClassType extends FBSType {
        private final Class<?> javaClass;

        public JavaClassType(Class<?> javaClass) {
            this.javaClass = javaClass;
        }

        @Override
        public Class<?> getJavaClass() {
            return javaClass;
        }

        @Override
        public String getJSName() {
            return javaClass.getName();
        }

        @Override
        public boolean isAssignableFrom(FBSType type) {
            // Only types backed by a Java class can match. Script types such as stringType have
            // none and give false.
            return type != null && type.getJavaClass() != null && javaClass.isAssignableFrom(type.getJavaClass());
        }

        @Override
        protected FBSType getNewType(JSContext context, FBSType[] args) {
            // new on a Java class gives an instance of that class.
            return this;
        }

        @Override
        protected Descriptor.Member[] getTypeMembers(JSContext context) {
            List<Descriptor.Member> list = new ArrayList<Descriptor.Member>();
            for (Method m : javaClass.getMethods()) {
                // Methods declared by Object are left out, but an override declared in the class
                // stays. Synthetic bridge methods are skipped.
                if (m.getDeclaringClass() == Object.class || m.isSynthetic()) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                Descriptor.Parameter[] params = new Descriptor.Parameter[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Reflection gives no parameter names here, so they are called arg0, arg1, and
                    // so on.
                    params[i] = new Descriptor.Parameter("arg" + i, typeOf(types[i]));
                }
                // A void method gets a null type, which getMemberType reports as invalidType. Each
                // overload becomes its own member.
                list.add(new Descriptor.Method(context, m.getName(), m.getReturnType() == void.class ? null : typeOf(m.getReturnType()),
                        Modifier.isStatic(m.getModifiers()), params));
            }
            // Public fields only, inherited ones included.
            for (Field f : javaClass.getFields()) {
                list.add(new Descriptor.Field(context, f.getName(), typeOf(f.getType()), Modifier.isStatic(f.getModifiers())));
            }
            return list.toArray(new Descriptor.Member[list.size()]);
        }

        static FBSType typeOf(Class<?> c) {
            // A char is a one-character string in scripts.
            if (c == String.class || c == char.class || c == Character.class) {
                return stringType;
            }
            if (c == boolean.class || c == Boolean.class) {
                return booleanType;
            }
            // The remaining primitives and Number subclasses such as BigDecimal are numbers. void
            // is primitive too, which is why the method loop handles void before calling this.
            if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
                return numberType;
            }
            // Arrays recurse on the item type, so int[][] gives number[][].
            return c.isArray() ? getArrayType(typeOf(c.getComponentType())) : new JavaClassType(c);
        }
    }

    /** A script class that wraps a Java class (the runtime's host objects). */
    public static class JSWrappedJavaClass extends JavaClassType {
        private final String jsName;

        public JSWrappedJavaClass(String jsName, Class<?> javaClass) {
            super(javaClass);
            this.jsName = jsName;
        }

        @Override
        public String getJSName() {
            // Scripts see the wrapper's own name, while the members still come from the Java
            // class.
            return jsName;
        }
    }

    /** A built-in function: its name and the names of its call parameters. */
    public static class JSBuiltinFunction extends FBSType {
        private final Descriptor.BaseMethod method;

        public JSBuiltinFunction(Descriptor.BaseMethod method) {
            this.method = method;
        }

        @Override
        public String getJSName() {
            return method.getName();
        }

        @Override
        public boolean isMethod() {
            return true;
        }

        public String[] getCallParameters() {
            // One name for each declared parameter, in order.
            String[] names = new String[method.getParameterCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = method.getParameter(i).getName();
            }
            return names;
        }

        @Override
        public FBSType getCallType(JSContext context, FBSType[] args) {
            // A function without a declared result type gives invalidType.
            return method.getType() != null ? method.getType() : invalidType;
        }
    }

    /** A global symbol whose type the host gives (data sources, scoped variables). */
    public abstract static class JSSymbolCallback extends FBSType {
    }
}
