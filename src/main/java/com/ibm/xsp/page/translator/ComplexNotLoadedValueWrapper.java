/*
 * A ValueWrapper whose value reference is the literal "null", keeping only the Java class.
 */
package com.ibm.xsp.page.translator;

public class ComplexNotLoadedValueWrapper extends ValueWrapper {

    public ComplexNotLoadedValueWrapper(Class<?> C) {
        super("null",C);
    }
}
