package com.ibm.jscript;

import java.util.Map;

import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonFactory;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.jscript.engine.IExecutionContext;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSReference;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.Registry;

/**
 * The script engine as the runtime sees it: it parses scripts into expressions and holds the
 * hooks the host installs (property resolver, library initializer, debug facade). Parsing and
 * running are handed on to the Rhino engine.
 */
public class JSContext {

    /** A shared script library: its declarations go to its own object. */
    public interface ILibrary {
        FBSObject getLibraryObject();
    }

    /** Runs the code of a library when the library is first used. */
    public interface LibraryInitializer {
        void evaluateLibrary(ILibrary library, JSExpression jsExpression) throws InterpretException;
    }

    /** Reads and writes the properties of Java objects for scripts, before the bean rules. */
    public interface PropertyResolver {
        IValue getProperty(Object base, String name) throws InterpretException;

        boolean putProperty(Object base, String name, IValue value) throws InterpretException;
    }

    /** What a debugger shows of a running script. */
    public interface DebugFacade {
        Map<String, FBSReference> getGlobals(IExecutionContext context);
    }

    /**
     * One shared context, so hooks set on it apply to every caller that uses getStaticContext.
     */
    private static final JSContext staticContext = new JSContext();

    public static JSContext getStaticContext() {
        return staticContext;
    }

    /** Script debugging is allowed when the "com.ibm.jscript.debug" system property is true. */
    public static boolean isDebugAllowed() {
        // Only the string "true" in any case enables debugging, and the property is read again on
        // every call.
        return Boolean.getBoolean("com.ibm.jscript.debug");
    }

    private LibraryInitializer libraryInitializer;
    private PropertyResolver propertyResolver;
    private DebugFacade debugFacade;
    private ScriptableObject standardObjects;
    private Registry registry;

    public JSExpression getExpression(String text) throws ParseException {
        // Context.exit runs in finally, so the thread leaves the context even when compiling
        // fails.
        Context cx = RhinoBridge.enter();
        try {
            Script script = RhinoBridge.compile(cx, text, "script");
            return new JSExpression(this, text, script);
        } catch (EvaluatorException e) {
            // Rhino's message, line and column are carried into ParseException, so callers see
            // where the syntax fails.
            throw new ParseException(e.details(), e.lineNumber(), e.columnNumber());
        } finally {
            Context.exit();
        }
    }

    public JSExpression createExpression(String text) throws ParseException {
        // Same as getExpression: the text is compiled afresh on each call and nothing is cached.
        return getExpression(text);
    }

    /** Parses a script without running it: its syntax errors and its outline. */
    public ParserResult parseScript(String text, boolean recover) {
        return new ParserResult(text, recover);
    }

    /** Libraries are not kept by name here: a library's code is run where it is added. */
    public boolean hasJSLibrary() {
        return false;
    }

    /** The standard JavaScript objects (Object, Math, Date, JSON, ...), made once and sealed. */
    synchronized ScriptableObject getStandardObjects(Context cx) {
        // The Context is used only on the first call. Passing true seals the objects, so one
        // script cannot change them for the others.
        if (standardObjects == null) {
            standardObjects = cx.initStandardObjects(null, true);
        }
        return standardObjects;
    }

    /** The classes this context offers to the editors, starting with the standard ones. */
    public synchronized Registry getRegistry() {
        if (registry == null) {
            Context cx = RhinoBridge.enter();
            try {
                // An entered Context is needed only if the standard objects do not exist yet. The
                // registry is built once under this context's lock.
                registry = new Registry(this, getStandardObjects(cx));
            } finally {
                Context.exit();
            }
        }
        return registry;
    }

    public LibraryInitializer getLibraryInitializer() {
        return libraryInitializer;
    }

    public void setLibraryInitializer(LibraryInitializer libraryInitializer) {
        this.libraryInitializer = libraryInitializer;
    }

    public PropertyResolver getPropertyResolver() {
        return propertyResolver;
    }

    public void setPropertyResolver(PropertyResolver propertyResolver) {
        this.propertyResolver = propertyResolver;
    }

    public DebugFacade getDebugFacade() {
        return debugFacade;
    }

    public void setDebugFacade(DebugFacade debugFacade) {
        this.debugFacade = debugFacade;
    }

    /** Reads script values (objects, arrays, strings, numbers, booleans) for the JSON generator. */
    public JsonFactory getJsonFactory() {
        // One stateless factory is shared by every context.
        return ScriptJsonFactory.INSTANCE;
    }

    /** The JSON view of script values: each is read as its Java form (objects as maps, arrays as lists). */
    private static final class ScriptJsonFactory extends JsonJavaFactory {
        static final ScriptJsonFactory INSTANCE = new ScriptJsonFactory();

        ScriptJsonFactory() {
            super(true);
        }

        private static Object java(Object v) {
            // Values that are not script values pass through unchanged, so plain Java maps and
            // lists still work.
            return v instanceof FBSValue ? ((FBSValue) v).toJavaObject() : v;
        }

        public Object getProperty(Object parent, String property) throws JsonException {
            // Each override unwraps script values first, so objects and arrays are read through
            // their Java forms.
            return super.getProperty(java(parent), property);
        }

        public boolean isNull(Object value) {
            // Script null and undefined both count as JSON null.
            return super.isNull(java(value)) || value instanceof FBSValue && (((FBSValue) value).isNull() || ((FBSValue) value).isUndefined());
        }

        public boolean isString(Object value) throws JsonException {
            // Null is checked first, so a null or undefined script value is never reported as a
            // string.
            return !isNull(value) && super.isString(java(value));
        }

        public boolean isNumber(Object value) {
            return super.isNumber(java(value));
        }

        public boolean isBoolean(Object value) {
            return super.isBoolean(java(value));
        }

        public boolean isObject(Object value) throws JsonException {
            return super.isObject(java(value));
        }

        public boolean isArray(Object value) {
            return super.isArray(java(value));
        }

        public String getString(Object value) {
            return super.getString(java(value));
        }

        public double getNumber(Object value) {
            return super.getNumber(java(value));
        }

        public boolean getBoolean(Object value) {
            return super.getBoolean(java(value));
        }

        public Iterator<String> iterateObjectProperties(Object object) throws JsonException {
            return super.iterateObjectProperties(java(object));
        }

        public Iterator<Object> iterateArrayValues(Object array) {
            return super.iterateArrayValues(java(array));
        }
    }
}
