/*
 * Wraps raw text as a primitive-typed value. The parent receives the text converted by
 * JavaUtil.toJavaString while the raw text is kept, and JavaUtil handles conversion to the
 * primitive or to its object form.
 */
package com.ibm.xsp.page.translator;

/**
 * Wraps string data as a Java primitive.
 * 
 *
 */
public class PrimitiveValueWrapper extends ValueWrapper {
	private String		_nonJavaString;

	public PrimitiveValueWrapper(String value, Class<?> primitiveType) {
		super(JavaUtil.toJavaString(value), primitiveType);
		this._nonJavaString = value;
	}

	public String getNonJavaString() {
		return this._nonJavaString;
	}

	public ValueWrapper toPrimitiveObject(MethodCreationInfo method) {
		return JavaUtil.toPrimitiveObject(method, this);
	}

	public ValueWrapper toPrimitive(MethodCreationInfo method) {
		return JavaUtil.parsePrimitive(method, this);
	}

}
