/*
 * Checks two kinds of call hints: one built from a registry method of the standard package, and
 * one built from a Java class by reflection. Each context-info object pairs the member expression
 * being typed with a script type and computes its hints on demand, returning null when it has
 * none. The Java class type is also checked as the source of completion members and member types.
 */
package com.ibm.jscript.editor.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.junit.Test;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSType;
import com.ibm.jscript.types.Registry;

/**
 * Completion: the call parameters of a built-in function from the engine's registry, and the
 * methods of a Java class matching the member being typed.
 */
public class ScriptCompletionTest {

    /**
     * Searches the first registry package for the named class and returns its member of that name;
     * a missing class or member ends the test with an AssertionError naming both.
     */
    private static Descriptor.BaseMethod standardMethod(String className, String name) {
        JSContext context = new JSContext();
        Registry registry = context.getRegistry();
        Registry.Package std = registry.getPackages()[0];
        for (Registry.JSClass c : registry.getRegisteredClasses(std)) {
            if (c.getName().equals(className)) {
                for (Descriptor.Member m : Registry.getMethods(context, c.getObject())) {
                    if (m.getName().equals(name)) {
                        return (Descriptor.BaseMethod) m;
                    }
                }
            }
        }
        throw new AssertionError(className + "." + name + " not registered");
    }

    @Test
    public void builtinFunctionOffersItsCallParameters() {
        FBSType.JSBuiltinFunction f = new FBSType.JSBuiltinFunction(standardMethod("Math", "max"));
        JavaScriptSourceInfo.MemberExpression typed = new JavaScriptSourceInfo.MemberExpression("Math", "max");
        IContextInformation[] infos = new JSBuiltinFunctionContextInfo(typed, f).computeContentInformation();
        assertEquals(1, infos.length);
        // The information string is the bare parameter list, while the context string adds the
        // name and spaced parentheses, as in max ( arg0,arg1 ) with a trailing space.
        assertEquals("arg0,arg1", infos[0].getInformationDisplayString());
        assertEquals("max ( arg0,arg1 ) ", infos[0].getContextDisplayString());
        // nothing typed yet, or a function without parameters: no hint
        assertNull(new JSBuiltinFunctionContextInfo(new JavaScriptSourceInfo.MemberExpression("Math", null), f).computeContentInformation());
        // random takes no arguments, so even with a typed name there is no hint to offer.
        assertNull(new JSBuiltinFunctionContextInfo(typed, new FBSType.JSBuiltinFunction(standardMethod("Math", "random")))
                .computeContentInformation());
    }

    @Test
    public void javaClassOffersEachOverloadOfTheTypedMethod() {
        FBSType.JSWrappedJavaClass type = new FBSType.JSWrappedJavaClass("String", String.class);
        // The typed member is INDEXOF in capitals, yet both indexOf overloads are returned, so the
        // matching ignores case.
        IContextInformation[] infos = new JSJavaClassContextInfo(new JavaScriptSourceInfo.MemberExpression("s", "INDEXOF"), type)
                .computeContentInformation();
        Set<String> shown = new HashSet<String>();
        for (IContextInformation i : infos) {
            shown.add(i.getContextDisplayString());
        }
        assertTrue(shown.toString(), shown.contains("indexOf( java.lang.String arg0 ) int"));
        assertTrue(shown.toString(), shown.contains("indexOf( int arg0,int arg1 ) int"));
        // the type's members (what the completion list shows) hold the class's methods, not Object's
        Set<String> names = new HashSet<String>();
        for (Descriptor.Member m : type.getMembers(new JSContext())) {
            names.add(m.getName());
        }
        assertTrue(names.contains("indexOf") && names.contains("substring") && !names.contains("wait"));
        // String's length method gives number as its member type, and an unknown name gives the
        // invalid type rather than null.
        assertEquals(FBSType.numberType, type.getMemberType(new JSContext(), "length"));
        assertEquals(FBSType.invalidType, type.getMemberType(new JSContext(), "noSuchMember"));
    }
}
