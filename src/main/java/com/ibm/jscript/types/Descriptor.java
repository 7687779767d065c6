/*
 * Describes the members of a script type as plain data: each member carries a name, a type and a
 * static flag, and getMemberType reports which of M_CONSTRUCTOR, M_METHOD or M_FIELD it is.
 * Methods and constructors share BaseMethod, which holds the parameter array and renders a
 * signature, while fields fall back to anyType when no type is given. The JSContext passed to the
 * Method, Constructor and Field constructors is not stored by these classes.
 */
package com.ibm.jscript.types;

import com.ibm.jscript.JSContext;

/**
 * The members a script type offers (methods, constructors, fields), as the editors list them in
 * completion and in the library tree.
 */
public class Descriptor {

    /**
     * The values getMemberType returns, one for each concrete member class: Constructor, Method
     * and Field.
     */
    public static final int M_CONSTRUCTOR = 0;
    public static final int M_METHOD = 1;
    public static final int M_FIELD = 2;

    /** A member: its name, its type (the value type of a field, the return type of a method). */
    public abstract static class Member {
        private final String name;
        private final FBSType type;
        private final boolean isStatic;
        /**
         * The only mutable state of a member; it stays false until setAdvanced is called.
         */
        private boolean advanced;

        protected Member(String name, FBSType type, boolean isStatic) {
            this.name = name;
            this.type = type;
            this.isStatic = isStatic;
        }

        public String getName() {
            return name;
        }

        public FBSType getType() {
            return type;
        }

        public boolean isStatic() {
            return isStatic;
        }

        public boolean isAdvanced() {
            return advanced;
        }

        public void setAdvanced(boolean advanced) {
            this.advanced = advanced;
        }

        public abstract int getMemberType();

        @Override
        public String toString() {
            // A null type prints the bare name; a field x of number type prints "x : number".
            return type != null ? name + " : " + type.getJSName() : name;
        }
    }

    /** A parameter of a method. */
    public static class Parameter {
        private final String name;
        private final FBSType type;

        public Parameter(String name, FBSType type) {
            this.name = name;
            // An undeclared parameter type becomes anyType, so getType never returns null.
            this.type = type != null ? type : FBSType.anyType;
        }

        public String getName() {
            return name;
        }

        public FBSType getType() {
            return type;
        }
    }

    /** A callable member with its parameters. */
    public abstract static class BaseMethod extends Member {
        private final Parameter[] parameters;

        protected BaseMethod(String name, FBSType type, boolean isStatic, Parameter[] parameters) {
            super(name, type, isStatic);
            // A null array becomes an empty one, so getParameterCount gives 0 and the toString
            // loop runs no times; getParameter with an index out of range throws
            // ArrayIndexOutOfBoundsException.
            this.parameters = parameters != null ? parameters : new Parameter[0];
        }

        public int getParameterCount() {
            return parameters.length;
        }

        public Parameter getParameter(int index) {
            return parameters[index];
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(getName()).append('(');
            for (int i = 0; i < parameters.length; i++) {
                b.append(i > 0 ? ", " : "").append(parameters[i].getName());
            }
            b.append(')');
            // For a method add with parameters a and b returning number, this gives "add(a, b) :
            // number"; a null return type, as JavaClassType gives for void, leaves off the " :
            // type" part.
            return getType() != null ? b.append(" : ").append(getType().getJSName()).toString() : b.toString();
        }
    }

    public static class Method extends BaseMethod {
        public Method(JSContext context, String name, FBSType returnType, boolean isStatic, Parameter[] parameters) {
            super(name, returnType, isStatic, parameters);
        }

        @Override
        public int getMemberType() {
            return M_METHOD;
        }
    }

    public static class Constructor extends BaseMethod {
        public Constructor(JSContext context, String name, FBSType type, Parameter[] parameters) {
            // Constructors are always created non-static.
            super(name, type, false, parameters);
        }

        @Override
        public int getMemberType() {
            return M_CONSTRUCTOR;
        }
    }

    public static class Field extends Member {
        public Field(JSContext context, String name, FBSType type, boolean isStatic) {
            // Unlike a Method, a Field never has a null type.
            super(name, type != null ? type : FBSType.anyType, isStatic);
        }

        @Override
        public int getMemberType() {
            return M_FIELD;
        }
    }
}
