package com.ibm.jscript.debug;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A value a debugger inspects: its children (the properties of a script object) are listed as
 * entries of five lines (kind, name, type, value, id), kind 0 for a simple value, 1 for a script
 * object, 2 for a Java object (held in fJavaObject for the debugger to read).
 */
public class ServerVariable {

    final String name;
    final Object value;
    final Object fJavaObject;
    private final List<ServerVariable> children = new ArrayList<ServerVariable>();

    ServerVariable(String name, Object value) {
        this.name = name;
        this.value = value;
        this.fJavaObject = value instanceof NativeJavaObject ? ((NativeJavaObject) value).unwrap() : value;
    }

    String kind() {
        if (value instanceof NativeJavaObject) {
            return "2";
        }
        return value instanceof Scriptable && !(value instanceof Function) ? "1" : "0";
    }

    String typeName() {
        if (value instanceof NativeJavaObject) {
            return fJavaObject.getClass().getName();
        }
        return value == null ? "null" : value instanceof Undefined ? "undefined" : value instanceof Function ? "function"
                : value instanceof Scriptable ? ((Scriptable) value).getClassName() : value instanceof CharSequence ? "string"
                : value instanceof Boolean ? "boolean" : value instanceof Number ? "number" : value.getClass().getName();
    }

    String text() {
        if (value instanceof Scriptable && !(value instanceof NativeJavaObject)) {
            return value instanceof Function ? "function" : "[" + ((Scriptable) value).getClassName() + "]";
        }
        return String.valueOf(fJavaObject instanceof Double && ((Double) fJavaObject) % 1 == 0 ? (Object) ((Double) fJavaObject).longValue()
                : fJavaObject);
    }

    /** The children of a scope or object, each as five lines. */
    static String list(Scriptable scope, List<ServerVariable> into) {
        into.clear();
        StringBuilder b = new StringBuilder();
        Object[] ids = scope instanceof ScriptableObject ? ((ScriptableObject) scope).getAllIds() : scope.getIds();
        for (Object id : ids) {
            if (!(id instanceof String) || "arguments".equals(id)) {
                continue;
            }
            ServerVariable v = new ServerVariable((String) id, scope.get((String) id, scope));
            into.add(v);
            if (b.length() > 0) {
                b.append('\n');
            }
            b.append(v.kind()).append('\n').append(v.name).append('\n').append(v.typeName()).append('\n').append(v.text())
                    .append('\n').append(into.size() - 1);
        }
        return b.toString();
    }

    public String getVariables() {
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
        return text();
    }

    static Object evaluate(Scriptable scope, String expression) {
        Context cx = Context.getCurrentContext();
        return cx.evaluateString(scope, expression, "watch", 1, null);
    }
}
