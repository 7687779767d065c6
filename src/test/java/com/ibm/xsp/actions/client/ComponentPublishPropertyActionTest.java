/*
 * Checks the client script produced by ComponentPublishPropertyAction.generatePublishEvent. The
 * value is coerced to the named property type and written as a JavaScript literal inside an
 * XSP.publishEvent call. The json type serialises script objects and throws FacesExceptionEx for
 * values with no JSON form.
 */
package com.ibm.xsp.actions.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.FBSGlobalObject;
import com.ibm.xsp.FacesExceptionEx;

/** The client publish-property action writes the XSP.publishEvent call, its value coerced to the property type. */
public class ComponentPublishPropertyActionTest {

    /**
     * Always publishes under the name "total" and returns only the text that was appended.
     */
    private static String publish(Object value, String type) {
        StringBuilder b = new StringBuilder();
        ComponentPublishPropertyAction.generatePublishEvent(b, "total", value, type);
        return b.toString();
    }

    @Test
    public void valueIsCoercedToTheType() {
        // "12" becomes the unquoted number 12, while "" and null both become false under
        // "boolean". 2.5 becomes the quoted string "2.5" under "text", and null becomes 0 under
        // "currency.usd".
        assertEquals("XSP.publishEvent(\"total\",12,\"number\")", publish("12", "number"));
        assertEquals("XSP.publishEvent(\"total\",false,\"boolean\")", publish("", "boolean"));
        assertEquals("XSP.publishEvent(\"total\",false,\"boolean\")", publish(null, "boolean"));
        assertEquals("XSP.publishEvent(\"total\",\"2.5\",\"text\")", publish(2.5, "text"));
        assertEquals("XSP.publishEvent(\"total\",0,\"currency.usd\")", publish(null, "currency.usd"));
    }

    /** A script object is written as JSON; a value of no JSON type is refused. */
    @Test
    public void scriptObjectIsWrittenAsJson() throws Exception {
        JSContext context = JSContext.getStaticContext();
        // Evaluates an object literal in the static script context to obtain a real script object.
        Object obj = context.getExpression("({a: 1, b: [true, 'x']})").evaluateValue(new FBSGlobalObject(context), null, null, null);
        // All whitespace is removed before the comparison, so only the JSON structure and values
        // matter.
        assertEquals("XSP.publishEvent(\"total\",{\"a\":1,\"b\":[true,\"x\"]},\"json\")", publish(obj, "json").replaceAll("\\s", ""));
        try {
            publish(new java.util.Date(0), "json");
            // AssertionError is not a FacesExceptionEx, so it escapes the catch and fails the test
            // if the Date is accepted.
            throw new AssertionError("a date is no JSON value");
        } catch (FacesExceptionEx expected) {
        }
    }
}
