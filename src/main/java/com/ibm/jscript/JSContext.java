package com.ibm.jscript;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

import com.ibm.jscript.engine.IExecutionContext;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSReference;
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

    private static final JSContext staticContext = new JSContext();

    public static JSContext getStaticContext() {
        return staticContext;
    }

    /** Script debugging is allowed when the "com.ibm.jscript.debug" system property is true. */
    public static boolean isDebugAllowed() {
        return Boolean.getBoolean("com.ibm.jscript.debug");
    }

    private LibraryInitializer libraryInitializer;
    private PropertyResolver propertyResolver;
    private DebugFacade debugFacade;
    private ScriptableObject standardObjects;
    private Registry registry;

    public JSExpression getExpression(String text) throws ParseException {
        Context cx = RhinoBridge.enter();
        try {
            Script script = cx.compileString(text, "script", 1, null);
            return new JSExpression(this, text, script);
        } catch (EvaluatorException e) {
            throw new ParseException(e.details(), e.lineNumber(), e.columnNumber());
        } finally {
            Context.exit();
        }
    }

    public JSExpression createExpression(String text) throws ParseException {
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
}
