/*
 * Turns a parsed binding into Java source text for a property value. Bindings not marked load-time
 * become an evaluator.createValueBinding(...) call wrapped as a ValueBinding. Load-time bindings
 * become an evaluator.getBindingValue(...) call wrapped as an UnknownValueWrapper of the
 * property's Java class. Every path reads the variable named evaluator from the method info and
 * declares a sourceId variable holding the binding's source reference id, so the emitted code
 * relies on that evaluator variable being present in the method.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.UnknownValueWrapper;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

import javax.faces.el.ValueBinding;

public class AssembleValueBinding {
	
	public static ValueWrapper generateValueBinding(Translator translator, MethodCreationInfo methodInfo, ValueWrapper component, FacesInstance faces, FacesProperty facesProperty, FacesBindingInstance binding) {
		// The property's own Java class is passed as the class the runtime binding is created for.
		if (!binding.isLoadTime()) {
			return generateRuntimeBinding(translator, methodInfo, component, faces, facesProperty,binding,facesProperty.getJavaClass());
		}else {
			// type used when no simple property type is found
			int type = 40;
			if (facesProperty instanceof FacesSimpleProperty) {
				FacesSimpleProperty simpleProperty = (FacesSimpleProperty) facesProperty;
				type = simpleProperty.getType();
			} else if (facesProperty instanceof FacesContainerProperty) {
				FacesContainerProperty containerProperty = (FacesContainerProperty) facesProperty;
				FacesProperty itemProperty = containerProperty.getItemProperty();
				if (itemProperty instanceof FacesSimpleProperty) {
					type = ((FacesSimpleProperty) itemProperty).getType();
				}
			}

			// The chosen type only selects the helper; both helpers hoist the expression, declare
			// sourceId, import the property class and build the same getBindingValue call shape.
			if (FacesSimpleTypes.isPrimitive(type)) {
				return createLoadTimePrimitive(translator, methodInfo, component, facesProperty, binding, type);
			}else {
				return createLoadTimeBinding(translator, methodInfo, component, facesProperty, binding);
			}
		}
	}
	
	private static ValueWrapper createLoadTimePrimitive(Translator translator, MethodCreationInfo methodInfo, ValueWrapper component, FacesProperty facesProperty,
			FacesBindingInstance binding, int type) {
		String expr = JavaUtil.toJavaString(binding.getRuntimeExpression());
		// The expression's Java literal is inlined when it is 13 characters or shorter. A literal
		// of 14 or more characters is declared as a String variable named from the property name
		// plus Bnd, and the call refers to that variable instead.
		if (expr.length() > 13) {
			ValueWrapper thisObj = new ValueWrapper(expr, String.class);
			expr = methodInfo.addVariable(thisObj, facesProperty.getName() + "Bnd").getValueRef();
		}
		
		// The source reference id is always declared as a variable, so the third argument of the
		// call is a variable reference whatever the literal's length.
		ValueWrapper thisObj = new ValueWrapper(JavaUtil.toJavaString(binding.getSourceReferenceId()), String.class);
		ValueWrapper sourceId = methodInfo.addVariable(thisObj, "sourceId");
		String className = methodInfo.addImport(facesProperty.getJavaClass()); // Notice the primitive rep instead of wrapper
		
		String evaluatorRef = methodInfo.getVariable("evaluator").getValueRef();
		StringBuffer buf = new StringBuffer(evaluatorRef);
		buf.append(".getBindingValue(");
		buf.append(component.getValueRef()).append(", ");
		buf.append(expr).append(", ");
		buf.append(sourceId.getValueRef()).append(", ");
		buf.append(className).append(".class");  //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(")");  //$NON-NLS-1$
		
		// The result is the call expression itself rather than a variable, so the caller decides
		// where the evaluated value is assigned.
		return new UnknownValueWrapper(buf.toString(), facesProperty.getJavaClass());
	}

	private static ValueWrapper createLoadTimeBinding(Translator translator, MethodCreationInfo methodInfo, ValueWrapper component, FacesProperty facesProperty,
			FacesBindingInstance binding) {
		// The binding is assigned to a runtime expression. For a runtime expression we create a variable
		// expr1 = "Browser".toLowerCase();
		String expr = JavaUtil.toJavaString(binding.getRuntimeExpression());
		// Same hoisting rule as for primitives: literals over 13 characters become a variable
		// named from the property name plus Bnd.
		if (expr.length() > 13) {
			ValueWrapper thisObj = new ValueWrapper(expr, String.class);
			expr = methodInfo.addVariable(thisObj, facesProperty.getName() + "Bnd").getValueRef();
		}
		// Since the source reference ID (passed to the creator of the binding) is optional in general,
		// we still have to pass "null" for this parameter. It is possible "null" is a good value, but is it?
		ValueWrapper thisObj = new ValueWrapper(JavaUtil.toJavaString(binding.getSourceReferenceId()), String.class);
		ValueWrapper sourceId = methodInfo.addVariable(thisObj, "sourceId");
		String className = methodInfo.addImport(facesProperty.getJavaClass());

		String evaluatorRef = methodInfo.getVariable("evaluator").getValueRef();
		StringBuffer buf = new StringBuffer(evaluatorRef);
		buf.append(".getBindingValue(");
		buf.append(component.getValueRef());
		buf.append(", ").append(expr).append(", ");
		buf.append(sourceId.getValueRef()).append(", ");
		buf.append(className).append(".class");  //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(")");  //$NON-NLS-1$

		return new UnknownValueWrapper(buf.toString(), facesProperty.getJavaClass());
	}

	/**
	 * Builds evaluator.createValueBinding(component, expr, sourceId,Class.class), with Class being
	 * bindingClass imported into the generated file. The result is typed ValueBinding whatever
	 * bindingClass is.
	 */
	private static ValueWrapper generateRuntimeBinding(Translator translator, MethodCreationInfo methodInfo, ValueWrapper component, FacesInstance faces,
			FacesProperty facesProperty, FacesBindingInstance binding, Class bindingClass) {
		// To generate the binding we need an evaluator
		ValueWrapper thisObj = methodInfo.getVariable("evaluator");

		ValueWrapper sourceIdName = new ValueWrapper(JavaUtil.toJavaString(binding.getSourceReferenceId()), String.class);
		ValueWrapper sourceIdVariable = methodInfo.addVariable(sourceIdName, "sourceId");

		// The binding is assigned to a runtime expression. For a runtime expression we create a variable
		// expr1 = "Browser".toLowerCase();
		String expr = JavaUtil.toJavaString(binding.getRuntimeExpression());
		// Runtime expressions use a lower hoisting threshold: any literal longer than 3
		// characters, for example a 4-character one, becomes a String variable named from the
		// property name plus Expr.
		if (expr.length() > 3) {
			ValueWrapper exprValue = new ValueWrapper(expr, String.class);
			expr = methodInfo.addVariable(exprValue, facesProperty.getName() + "Expr").getValueRef();
		}

		String className = methodInfo.addImport(bindingClass);

		// create the line:
		// evaluator.createValueBinding(component, <expression>, <sourceId>,<class>.class)
		StringBuffer buf = new StringBuffer(thisObj.getValueRef());
		buf.append(".createValueBinding(").append(component.getValueRef()); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append(", ").append(expr).append(", ");
		buf.append(sourceIdVariable.getValueRef()).append(",");
		buf.append(className).append(".class").append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		return new ValueWrapper(buf.toString(), ValueBinding.class);
	}
}
