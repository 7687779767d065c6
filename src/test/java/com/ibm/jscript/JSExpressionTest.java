/*
 * Runs script text through the static JSContext. getExpression parses the text, so syntax errors
 * raise ParseException at that point; evaluateValue then runs the expression against a global
 * object and an optional local scope object. Runtime failures raise InterpretException, which
 * carries the error line and the whole text. The tests share the context, but each one builds its
 * own global object, so definitions made in one test never reach another.
 */
package com.ibm.jscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.BuiltinFunction;
import com.ibm.jscript.types.FBSDefaultObject;
import com.ibm.jscript.types.FBSGlobalObject;
import com.ibm.jscript.types.FBSNumber;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;

public class JSExpressionTest {

    /**
     * Shared by every test; only the global and local objects differ from run to run.
     */
    private final JSContext context = JSContext.getStaticContext();

    /** A library's functions stay in the global object; a script uses them with page variables and a Java function. */
    @Test
    public void evaluatesScriptWithVariablesAndFunctions() throws Exception {
        FBSGlobalObject global = new FBSGlobalObject(context);
        // With a null local scope, the library's function and var land in the global object, where
        // the later scripts find sq and base.
        context.getExpression("function sq(x) { return x * x; } var base = 3;").evaluateValue(global, null, null, null);

        FBSDefaultObject local = new FBSDefaultObject(context);
        local.put("n", FBSUtility.wrap(context, 4));
        local.put("names", FBSUtility.wrap(context, Arrays.asList("a", "b")));
        // Java-side function visible to scripts as twice; it doubles the number value of its first
        // argument.
        local.createProperty("twice", 0, new BuiltinFunction(context, "twice") {
            public FBSValue call(FBSValueVector args, FBSObject scope) {
                return new FBSNumber(args.get(0).numberValue() * 2);
            }
        });
        // Traced: t = sq(4) + 3 = 19, twice(19) = 38, and the wrapped Java list's size() adds 2,
        // giving 40.
        FBSValue v = context.getExpression("var t = sq(n) + base;\ntwice(t) + names.size()").evaluateValue(global, local, null, null);
        assertEquals(40, v.toJavaObject());
        // get(1) on the wrapped list is "b", and + '!' concatenates the strings.
        assertEquals("b!", context.getExpression("names.get(1) + '!'").evaluateValue(global, local, null, null).stringValue());
        // the run's own var stays out of the global object
        assertTrue(!global.hasProperty("t") && global.hasProperty("sq"));
    }

    /** A top-level return ends the script with its value (a finally block's leaves it), one not taken leaves the last statement's; lines stay the text's. */
    @Test
    public void topLevelReturnGivesTheValue() throws Exception {
        FBSGlobalObject global = new FBSGlobalObject(context);
        // The top-level return ends the run with 2 * 3 = 6.
        assertEquals(6, context.getExpression("var x = 2; return x * 3").evaluateValue(global, null, null, null).toJavaObject());
        assertEquals("tryval", context.getExpression("try { return 'tryval' } finally { 'finval' }").evaluateValue(global, null, null, null).stringValue());
        FBSDefaultObject local = new FBSDefaultObject(context);
        local.put("n", FBSUtility.wrap(context, 4));
        String text = "if (n > half()) {\n  return 'big';\n}\nfunction half() { return 2; }\n'small';";
        assertEquals("big", context.getExpression(text).evaluateValue(global, local, null, null).stringValue());
        local.put("n", FBSUtility.wrap(context, 1));
        assertEquals("small", context.getExpression(text).evaluateValue(global, local, null, null).stringValue());
        try {
            // The failing call sits inside the return on the text's second line, and the reported
            // line is 2.
            context.getExpression("var x = 1;\nif (x) return missing(x);").evaluateValue(global, null, null, null);
            fail();
        } catch (InterpretException e) {
            assertEquals(2, e.getErrorLine());
        }
    }

    /** A script object read twice is one object to the script. */
    @Test
    public void anObjectReadTwiceIsTheSameObject() throws Exception {
        FBSDefaultObject local = new FBSDefaultObject(context);
        local.put("o", new FBSDefaultObject(context));
        assertTrue(context.getExpression("o === o").evaluateValue(new FBSGlobalObject(context), local, null, null).booleanValue());
    }

    @Test
    public void syntaxErrorIsAParseException() {
        try {
            // Parsing alone throws here, before anything is evaluated.
            context.getExpression("var a = ;");
            fail();
        } catch (ParseException e) {
            assertEquals(1, e.getLine());
        }
    }

    @Test
    public void runtimeErrorGivesLineAndText() throws Exception {
        String text = "var x = 1;\nmissing(x);";
        try {
            context.getExpression(text).evaluateValue(new FBSGlobalObject(context), null, null, null);
            fail();
        } catch (InterpretException e) {
            assertEquals(2, e.getErrorLine());
            assertEquals(text, e.getExpressionText());
            assertTrue(e.getMessage().contains("missing"));
        }
    }
}
