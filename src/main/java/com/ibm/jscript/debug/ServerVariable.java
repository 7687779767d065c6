package com.ibm.jscript.debug;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A value a debugger inspects: its children (the properties of a script object) are listed as
 * entries of five lines (kind, name, type, value, id), kind 0 for a simple value, 1 for a script
 * object, 2 for a Java object (held in fJavaObject for the debugger to read). The same five are
 * fields (fType, fName, fTypeString, fValueString, fVariablesInfo: the id), which a debugger reads
 * of an evaluated expression. A variable listed from a scope or object (its owner) can be set.
 */
public class ServerVariable {

    final String fName;
    final Object value;
    final Object fJavaObject;
    final int fType;
    final String fTypeString;
    final String fValueString;
    final int fVariablesInfo;
    final List<ServerVariable> children = new ArrayList<ServerVariable>();
    Scriptable owner;

    ServerVariable(String name, Object value, int id) {
        this.fName = name;
        this.value = value;
        // A Java object is kept unwrapped, so the debugger reads the Java value rather than its
        // script wrapper.
        this.fJavaObject = value instanceof NativeJavaObject ? ((NativeJavaObject) value).unwrap() : value;
        // Wrappers are checked first because they are Scriptable too. Functions count as kind 0,
        // so they are never expanded.
        this.fType = value instanceof NativeJavaObject ? 2 : value instanceof Scriptable && !(value instanceof Function) ? 1 : 0;
        this.fTypeString = typeName();
        this.fValueString = text();
        this.fVariablesInfo = id;
    }

    String typeName() {
        if (value instanceof NativeJavaObject) {
            return fJavaObject.getClass().getName();
        }
        // Order matters: null and undefined come first, and functions come before other script
        // objects; any CharSequence counts as a string.
        return value == null ? "null" : value instanceof Undefined ? "undefined" : value instanceof Function ? "function"
                : value instanceof Scriptable ? ((Scriptable) value).getClassName() : value instanceof CharSequence ? "string"
                : value instanceof Boolean ? "boolean" : value instanceof Number ? "number" : value.getClass().getName();
    }

    /** The engine's text of a simple value; an object is shown by its class. */
    String text() {
        if (value instanceof NativeJavaObject) {
            return String.valueOf(fJavaObject);
        }
        if (value instanceof Scriptable) {
            return value instanceof Function ? "function" : "[" + ((Scriptable) value).getClassName() + "]";
        }
        // This uses the engine's conversion, so undefined gives "undefined" and the number 1.0
        // gives "1".
        return Context.toString(value);
    }

    /** The children of a scope or object (an array's elements by their index), each as five lines. */
    static String list(Scriptable scope, List<ServerVariable> into) {
        // The list is rebuilt each time, so an id from an earlier listing may point to a different
        // variable afterwards.
        into.clear();
        StringBuilder b = new StringBuilder();
        // getAllIds also returns non-enumerable properties, so hidden names of a ScriptableObject
        // are listed too.
        Object[] ids = scope instanceof ScriptableObject ? ((ScriptableObject) scope).getAllIds() : scope.getIds();
        for (Object id : ids) {
            // Ids that are neither strings nor integers are skipped, as is the arguments object.
            if (!(id instanceof String || id instanceof Integer) || "arguments".equals(id)) {
                continue;
            }
            // Integer ids read the indexed slot, which is how an array's elements come out by
            // index.
            Object value = id instanceof Integer ? scope.get((Integer) id, scope) : scope.get((String) id, scope);
            // The id is the entry's position in into, and getVariable(index) reads it back from
            // there.
            ServerVariable v = new ServerVariable(String.valueOf(id), value, into.size());
            v.owner = scope;
            into.add(v);
            if (b.length() > 0) {
                b.append('\n');
            }
            // For example, a first entry x = 5 gives "0\nx\nnumber\n5\n0".
            b.append(v.fType).append('\n').append(v.fName).append('\n').append(v.fTypeString).append('\n').append(v.fValueString)
                    .append('\n').append(v.fVariablesInfo);
        }
        return b.toString();
    }

    public String getVariables() {
        // Only script objects have children; listing also refreshes the children that getVariable
        // reads.
        return value instanceof Scriptable ? list((Scriptable) value, children) : "";
    }

    public Object getVariable(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public Object getJavaObject(int index) {
        ServerVariable v = (ServerVariable) getVariable(index);
        return v != null ? v.fJavaObject : null;
    }

    public String getValue() {
        return fValueString;
    }

    /**
     * Sets this variable in its owner to the value of an expression evaluated there; dSet and varName (the name and
     * type the debugger sends) are not needed. False for a value of no owner (an expression's) or a failing expression.
     */
    public boolean setVariableValue(String dSet, String varName, String varValue) {
        if (owner == null) {
            return false;
        }
        try {
            // The new value is evaluated in the owner, so it can use the owner's other names;
            // fValueString keeps the old text.
            ScriptRuntime.setObjectElem(owner, fName, evaluate(owner, varValue), Context.getCurrentContext());
            return true;
        } catch (RhinoException e) {
            return false;
        }
    }

    /** Whether an expression can be compiled as this variable's new value. */
    public boolean verifyVariableValue(String dSet, String varName, String varValue) {
        try {
            // This only compiles the expression, so one that passes may still fail when it is set.
            Context.getCurrentContext().compileString(varValue, "verify", 1, null);
            return true;
        } catch (RhinoException e) {
            return false;
        }
    }

    static Object evaluate(Scriptable scope, String expression) {
        Context cx = Context.getCurrentContext();
        return cx.evaluateString(scope, expression, "watch", 1, null);
    }
}
