/*
 * Lets scripts built on the FBS value types run on Mozilla Rhino, and lets Rhino values flow back
 * to the callers. Callers enter a Context through enter, compile text with compile, and bracket
 * each run with begin and end. begin and end keep a per-thread stack of Execution records, and
 * Scope.call and Scope.construct hand the current record to the script objects they invoke. Values
 * cross the boundary through toRhino and fromRhino, and each wrapper unwraps back to its original
 * object when it crosses again.
 */
package com.ibm.jscript;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.IRFactory;
import org.mozilla.javascript.Interpreter;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.ScriptNode;
import org.mozilla.javascript.ast.TryStatement;
import org.mozilla.javascript.ast.Yield;

import com.ibm.jscript.engine.IExecutionContext;
import com.ibm.jscript.types.FBSBoolean;
import com.ibm.jscript.types.FBSNull;
import com.ibm.jscript.types.FBSNumber;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSReference;
import com.ibm.jscript.types.FBSReferenceByName;
import com.ibm.jscript.types.FBSString;
import com.ibm.jscript.types.FBSUndefined;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Joins the script value types to the Rhino engine: script objects are seen by Rhino as scopes
 * and functions, Rhino objects are seen by the callers as script objects.
 */
final class RhinoBridge {

    private RhinoBridge() {
    }

    /** Java Maps (the scopes, a document's fields) are read and written by property name in script. */
    private static final ContextFactory FACTORY = new ContextFactory() {
        protected boolean hasFeature(Context cx, int feature) {
            // Every context made by this factory gets the map-access feature; all other features
            // keep Rhino's defaults through super.
            return feature == Context.FEATURE_ENABLE_JAVA_MAP_ACCESS || super.hasFeature(cx, feature);
        }
    };

    /**
     * Binds a context to the current thread; each call must be matched by Context.exit() on the
     * same thread, as RhinoObject.call does in its finally block.
     */
    static Context enter() {
        Context cx = FACTORY.enterContext();
        cx.setOptimizationLevel(-1); // interpreted: a compiled script is then also a Function
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /**
     * Compiles a script as Context.compileString does, taking a top-level return (a page's script gives its value
     * with it): the script's body is parsed as a function's, so a return ends it with its value, and its top-level
     * expression statements (not those of a finally block) still give the value of a script that ends without one.
     * Lines are the text's.
     */
    static Script compile(Context cx, String text, String sourceName) {
        CompilerEnvirons env = new CompilerEnvirons();
        env.initFromContext(cx);
        AstRoot ast = new ScriptParser(env).parse(text, sourceName, 1);
        // Marks each expression statement outside nested functions as producing a result, so the
        // interpreter keeps its value as the script's completion value: "x = 1; x + 1" ends with 2
        // even without a return.
        ast.visit(node -> {
            if (node instanceof ExpressionStatement && !inFinally(node)) {
                ((ExpressionStatement) node).setHasResult();
            } else if (node instanceof Yield) {
                // A yield outside any nested function is rejected with Rhino's bad-yield message
                // at its line, because ScriptParser drops the generator mark at the script's own
                // depth.
                throw new EvaluatorException(ScriptRuntime.getMessage0("msg.bad.yield"), sourceName, node.getLineno());
            }
            // Returning false for a function node keeps the visitor out of its body, so a nested
            // function's statements stay unmarked and its yields stay legal.
            return !(node instanceof FunctionNode);
        });
        // The IR transform must run after the visit so that the result flags set above are carried
        // into the tree the interpreter compiles.
        ScriptNode tree = new IRFactory(env, env.getErrorReporter()).transformTree(ast);
        Interpreter interpreter = new Interpreter();
        return interpreter.createScriptObject(interpreter.compile(env, tree, tree.getEncodedSource(), false), null);
    }

    /** Whether the node stands in a finally block, which runs without changing the script's value (a return's too). */
    private static boolean inFinally(AstNode node) {
        AstNode parent = node.getParent();
        // Climbs the parent chain until the root's null parent. For "try { a; } finally { b; }",
        // b's parent is the finally Block, which is the TryStatement's finally block, so b gives
        // true; a's Block is only the try block, so a gives false.
        return parent != null && (parent instanceof TryStatement && ((TryStatement) parent).getFinallyBlock() == node || inFinally(parent));
    }

    /** Rhino's parser, one function deep at the script's top level; what only a real function marks stays its own. */
    private static final class ScriptParser extends Parser {
        /**
         * A nesting of 1 makes the parser treat the script body as already inside a function,
         * which is what lets a top-level return parse.
         */
        ScriptParser(CompilerEnvirons env) {
            super(env, env.getErrorReporter());
            nestingOfFunction = 1;
        }

        protected void checkActivationName(String name, int token) {
            // Only names inside a real nested function (depth 2 and more) are checked; at depth 1
            // the check is skipped, since no function node wraps the script body.
            if (nestingOfFunction > 1) {
                super.checkActivationName(name, token);
            }
        }

        protected void setRequiresActivation() {
            if (nestingOfFunction > 1) {
                super.setRequiresActivation();
            }
        }

        protected void setIsGenerator() {
            if (nestingOfFunction > 1) {
                super.setIsGenerator();
            }
        }
    }

    // ---------------------------------------------------------------- running scripts

    /** The running evaluation of this thread: its local object and innermost scope. */
    static final class Execution implements IExecutionContext {
        final FBSObject local;
        final Scriptable scope;
        final Execution previous;

        Execution(FBSObject local, Scriptable scope, Execution previous) {
            this.local = local;
            this.scope = scope;
            this.previous = previous;
        }

        public FBSObject getLocalObject() {
            return local;
        }

        /**
         * Searches from the innermost scope outward through the parent scopes, and
         * ScriptableObject.hasProperty also looks through each scope's prototypes. The first scope
         * that has the name wins. The base is the wrapped script object when that scope is a
         * Scope, else null. The result is null when no scope defines the name.
         */
        public FBSReference findIdentifier(String name) throws InterpretException {
            for (Scriptable s = scope; s != null; s = s.getParentScope()) {
                if (ScriptableObject.hasProperty(s, name)) {
                    FBSValue v = fromRhino(null, ScriptableObject.getProperty(s, name));
                    FBSObject base = s instanceof Scope ? ((Scope) s).object : null;
                    return new FBSReferenceByName.ResolvedReference(base, name, v);
                }
            }
            return null;
        }
    }

    /**
     * Top of this thread's Execution stack; it is null when no begin is active, and Scope.call and
     * Scope.construct then pass null on.
     */
    private static final ThreadLocal<Execution> current = new ThreadLocal<Execution>();

    /**
     * end must receive this same record, in reverse order of the begin calls, or the stack is
     * restored to the wrong entry.
     */
    static Execution begin(FBSObject local, Scriptable scope) {
        Execution e = new Execution(local, scope, current.get());
        current.set(e);
        return e;
    }

    static void end(Execution e) {
        current.set(e.previous);
    }

    // ---------------------------------------------------------------- conversions

    /** The Rhino view of each script object passed to Rhino, kept while it is reachable so that it stays one object. */
    private static final Map<FBSObject, WeakReference<Scope>> wrappers =
            Collections.synchronizedMap(new WeakHashMap<FBSObject, WeakReference<Scope>>());

    static Scriptable scope(FBSObject o, Scriptable parent, Scriptable prototype) {
        Scope s = new Scope(o);
        s.parent = parent;
        s.prototype = prototype;
        return s;
    }

    /**
     * Order matters. Null and undefined are handled first, then primitives become a Java String,
     * Double or Boolean. A RhinoObject gives back the very Scriptable it wraps, and Java objects
     * are wrapped by Rhino in the top-level scope. Anything left is treated as a script object.
     */
    static Object toRhino(FBSValue v, Scriptable scope) {
        if (v == null || v.isUndefined()) {
            return Undefined.instance;
        }
        if (v.isNull()) {
            return null;
        }
        if (v instanceof FBSString) {
            return v.stringValue();
        }
        if (v instanceof FBSNumber) {
            return Double.valueOf(v.numberValue());
        }
        if (v instanceof FBSBoolean) {
            return Boolean.valueOf(v.booleanValue());
        }
        if (v instanceof RhinoObject) {
            return ((RhinoObject) v).object;
        }
        if (v instanceof FBSUtility.JavaObject) {
            return Context.javaToJS(v.toJavaObject(), ScriptableObject.getTopLevelScope(scope));
        }
        FBSObject o = (FBSObject) v;
        Scriptable top = ScriptableObject.getTopLevelScope(scope);
        WeakReference<Scope> ref = wrappers.get(o);
        Scope s = ref != null ? ref.get() : null;
        // A cached Scope is reused only when its parent is this call's top-level scope; otherwise
        // a new one replaces the cache entry, so an object used alternately from two top-level
        // scopes gets a new Scope on every switch.
        if (s == null || s.parent != top) {
            s = new Scope(o);
            s.parent = top;
            wrappers.put(o, new WeakReference<Scope>(s));
        }
        return s;
    }

    /**
     * NOT_FOUND counts as undefined, so a missing property reads as undefined. ConsString, Rhino's
     * lazy concatenation, is flattened, and any Number becomes a double. A Scope gives back its
     * original object, so a round trip keeps identity. Wrapper is tested before Scriptable because
     * Rhino's Java wrappers are both. Other Scriptables get a new, uncached RhinoObject on each
     * call.
     */
    static FBSValue fromRhino(JSContext context, Object o) {
        if (o == null) {
            return FBSNull.nullValue;
        }
        if (o == Undefined.instance || o == Scriptable.NOT_FOUND) {
            return FBSUndefined.undefinedValue;
        }
        if (o instanceof String || o instanceof ConsString) {
            return new FBSString(o.toString());
        }
        if (o instanceof Number) {
            return new FBSNumber(((Number) o).doubleValue());
        }
        if (o instanceof Boolean) {
            return FBSBoolean.get((Boolean) o);
        }
        if (o instanceof Scope) {
            return ((Scope) o).object;
        }
        if (o instanceof Wrapper) {
            return FBSUtility.wrap(context, ((Wrapper) o).unwrap());
        }
        if (o instanceof Scriptable) {
            return new RhinoObject(context, (Scriptable) o);
        }
        return FBSUtility.wrap(context, o);
    }

    /**
     * The RuntimeException return type lets callers write "throw rethrow(e)" so that each catch
     * path visibly ends.
     */
    private static RuntimeException rethrow(InterpretException e) {
        return Context.throwAsScriptRuntimeEx(e);
    }

    // ---------------------------------------------------------------- script objects seen by Rhino

    /** A script object as a Rhino scope, object and function. */
    static final class Scope implements Function {
        final FBSObject object;
        Scriptable parent;
        Scriptable prototype;

        Scope(FBSObject object) {
            this.object = object;
        }

        public String getClassName() {
            return "Object";
        }

        /**
         * NOT_FOUND, not undefined, tells Rhino that the name is absent, so Rhino goes on to the
         * prototype; start is ignored, and reads always come from the wrapped object.
         */
        public Object get(String name, Scriptable start) {
            if (!object.hasProperty(name)) {
                return NOT_FOUND;
            }
            try {
                return toRhino(object.get(name), this);
            } catch (InterpretException e) {
                throw rethrow(e);
            }
        }

        public Object get(int index, Scriptable start) {
            try {
                FBSValue v = object.get(index);
                // An element that reads as undefined is reported as absent, so an index that holds
                // an explicit undefined looks missing to Rhino.
                return v.isUndefined() ? NOT_FOUND : toRhino(v, this);
            } catch (InterpretException e) {
                throw rethrow(e);
            }
        }

        public boolean has(String name, Scriptable start) {
            return object.hasProperty(name);
        }

        public boolean has(int index, Scriptable start) {
            // An index is checked by its decimal name (3 as "3"), while get(int) reads through the
            // object's int accessor.
            return object.hasProperty(Integer.toString(index));
        }

        /**
         * Values are converted with the wrapped object's own JSContext, and writes always land in
         * the wrapped object whatever start is.
         */
        public void put(String name, Scriptable start, Object value) {
            try {
                object.put(name, fromRhino(object.getJSContext(), value));
            } catch (InterpretException e) {
                throw rethrow(e);
            }
        }

        public void put(int index, Scriptable start, Object value) {
            try {
                object.put(index, fromRhino(object.getJSContext(), value));
            } catch (InterpretException e) {
                throw rethrow(e);
            }
        }

        public void delete(String name) {
            if (object instanceof com.ibm.jscript.types.FBSDefaultObject) {
                ((com.ibm.jscript.types.FBSDefaultObject) object).delete(name);
            }
        }

        public void delete(int index) {
            delete(Integer.toString(index));
        }

        public Scriptable getPrototype() {
            return prototype;
        }

        public void setPrototype(Scriptable prototype) {
            this.prototype = prototype;
        }

        public Scriptable getParentScope() {
            return parent;
        }

        public void setParentScope(Scriptable parent) {
            this.parent = parent;
        }

        /**
         * Only FBSDefaultObject can list its names; any other object reports no ids, so a for-in
         * loop over it runs zero times.
         */
        public Object[] getIds() {
            if (object instanceof com.ibm.jscript.types.FBSDefaultObject) {
                java.util.List<Object> l = new java.util.ArrayList<Object>();
                for (java.util.Iterator<String> it = ((com.ibm.jscript.types.FBSDefaultObject) object).getPropertyNames(); it.hasNext();) {
                    l.add(it.next());
                }
                return l.toArray();
            }
            return new Object[0];
        }

        /**
         * A Number hint gives the number value; every other hint, including null, gives the string
         * value.
         */
        public Object getDefaultValue(Class<?> hint) {
            if (hint == org.mozilla.javascript.ScriptRuntime.NumberClass) {
                return object.numberValue();
            }
            return object.stringValue();
        }

        public boolean hasInstance(Scriptable instance) {
            return object.hasInstance(fromRhino(object.getJSContext(), instance));
        }

        /**
         * A this that does not convert to a script object, such as a primitive, is passed as null.
         * The result is converted in the caller's scope, and an InterpretException becomes a Rhino
         * exception.
         */
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            if (!object.supportCall()) {
                throw Context.reportRuntimeError("The object is not a function");
            }
            Execution e = current.get();
            try {
                FBSValue t = thisObj != null ? fromRhino(object.getJSContext(), thisObj) : null;
                FBSValue r = object.call(e, vector(args), t instanceof FBSObject ? (FBSObject) t : null);
                return toRhino(r, scope);
            } catch (InterpretException ex) {
                throw rethrow(ex);
            }
        }

        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            if (!object.supportConstruct()) {
                throw Context.reportRuntimeError("The object is not a constructor");
            }
            try {
                return (Scriptable) toRhino(object.construct(current.get(), vector(args)), scope);
            } catch (InterpretException ex) {
                throw rethrow(ex);
            }
        }

        private FBSValueVector vector(Object[] args) {
            FBSValueVector v = new FBSValueVector();
            for (Object a : args) {
                v.add(fromRhino(object.getJSContext(), a));
            }
            return v;
        }
    }

    // ---------------------------------------------------------------- Rhino objects seen by the callers

    /** A Rhino object (script object, array or function) as a script object. */
    static final class RhinoObject extends FBSObject {
        final Scriptable object;

        RhinoObject(JSContext context, Scriptable object) {
            super(context);
            this.object = object;
        }

        @Override
        public FBSValue get(String name) {
            return fromRhino(getJSContext(), ScriptableObject.getProperty(object, name));
        }

        @Override
        public FBSValue get(int index) {
            return fromRhino(getJSContext(), ScriptableObject.getProperty(object, index));
        }

        @Override
        public void put(String name, FBSValue value) {
            ScriptableObject.putProperty(object, name, toRhino(value, object));
        }

        @Override
        public void put(int index, FBSValue value) {
            ScriptableObject.putProperty(object, index, toRhino(value, object));
        }

        @Override
        public boolean hasProperty(String name) {
            return ScriptableObject.hasProperty(object, name);
        }

        @Override
        public boolean canPut(String name) {
            return true;
        }

        @Override
        public boolean supportCall() {
            return object instanceof Function;
        }

        @Override
        public FBSValue call(IExecutionContext context, FBSValueVector args, FBSObject thisObject) throws InterpretException {
            if (!(object instanceof Function)) {
                return super.call(context, args, thisObject);
            }
            // A context is entered here because the caller may run outside one; Context.exit in
            // the finally block pairs with it even when the call throws.
            Context cx = enter();
            try {
                Scriptable scope = ScriptableObject.getTopLevelScope(object);
                Object[] a = new Object[args.size()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = toRhino(args.get(i), scope);
                }
                // A null this becomes the function's top-level scope, so the function runs with
                // the global object as this.
                Scriptable t = thisObject != null ? (Scriptable) toRhino(thisObject, scope) : scope;
                return fromRhino(getJSContext(), ((Function) object).call(cx, scope, t, a));
            } catch (org.mozilla.javascript.RhinoException e) {
                throw new InterpretException(e, e.details());
            } finally {
                Context.exit();
            }
        }

        @Override
        public String stringValue() {
            return Context.toString(object);
        }

        @Override
        public double numberValue() {
            return Context.toNumber(object);
        }

        /** Arrays are Java lists and objects Java maps (Rhino's own classes are both). */
        @Override
        public Object toJavaObject() {
            // A function keeps this wrapper as its Java form, so it stays callable through the FBS
            // API; arrays and plain objects give the Rhino object itself.
            return object instanceof NativeArray || !(object instanceof Function) ? object : this;
        }
    }
}
