/*
 * Generates the Java source that gives a component property its MethodBinding. assemble dispatches
 * on the persisted value. A complex tag instance is built by AssembleComplexTag and then
 * configured as a binding, and null becomes a null literal. A primitive or binding value is turned
 * into a call to the evaluator's createMethodBinding with the expression, the parameter-name
 * array, the parameter-type array and a source reference ID. Any other value raises
 * IllegalArgumentException. Output goes through the shared MethodCreationInfo's pending buffer (a,
 * get, end) as well as whole statements, so calls must happen in the order written.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.translator.ComplexComputeLoadedValueWrapper;
import com.ibm.xsp.page.translator.ComplexNotLoadedValueWrapper;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;

import javax.faces.el.MethodBinding;

/**
 * Method Binding creation helper.
 */
public class AssembleMethodBinding {

    public static ValueWrapper assemble(Translator translator, MethodCreationInfo method, ValueWrapper objValue,
            FacesInstance parent, FacesMethodBindingProperty property, Object object) {
        // Instance values are checked before the null and item checks, so complex tags never reach
        // the expression path.
        if (PersistUtil.isInstanceValue(object)) {
            return assembleMethodBindingComplex(translator, method, objValue, property, object);
        }
        if (null == object) {
            return new ValueWrapper("null", MethodBinding.class); //$NON-NLS-1$
        }
        // Past this check the value must be a primitive or a binding item.
        if (!PersistUtil.isItemValue(object)) {
            throw createBadValueEx(object);
        }
        String bindExpr;
        ValueWrapper sourceIdValue;
        // A primitive is used as the literal method expression and has no source reference, so the
        // source ID argument is the literal null.
        if (PersistUtil.isPrimitiveValue(object)) {
            FacesPrimitiveInstance exp = PersistUtil.getAsPrimitive(object);
            bindExpr = JavaUtil.toJavaString(exp.getValue());
            sourceIdValue = new ValueWrapper("null", String.class); //$NON-NLS-1$
        } else {
            FacesBindingInstance exp = PersistUtil.getAsBinding(object);
            sourceIdValue = new ValueWrapper(JavaUtil.toJavaString(exp.getSourceReferenceId()), String.class);
            sourceIdValue = method.addVariable(sourceIdValue, "sourceId"); //$NON-NLS-1$
            // A runtime binding passes its raw expression text for the evaluator to turn into a
            // MethodBinding.
            if (!exp.isLoadTime()) {
                bindExpr = JavaUtil.toJavaString(exp.getExpression());
            } else {
                // The property's return type becomes the class argument, giving
                // evaluator.evaluateAsString(component, expr, null, Type.class).
                String cls = method.addImport(property.getReturnType());
                String expr = JavaUtil.toJavaString(exp.getRuntimeExpression());
                ValueWrapper evaluator = method.getVariable("evaluator"); //$NON-NLS-1$
                String exprValue = evaluator.getValueRef();
                // For method bindings we need to launch the binding as a
                // string and have the control transform
                // the text into the binding
                StringBuffer b = new StringBuffer();
                b.append(exprValue).append(".evaluateAsString("); // $NON-NLS-1$
                b.append(objValue.getValueRef()); // $NON-NLS-1$
                b.append(", ").append(expr).append(", null, "); //$NON-NLS-1$ //$NON-NLS-2$
                b.append(cls).append(".class"); //$NON-NLS-1$
                b.append(')');
                bindExpr = b.toString();
            }
        }
        // Generate the array of parameter names
        String[] names_ = property.getParameterNames();
        String names;
        // No parameters gives the literal null; otherwise the array expression is written to the
        // pending buffer and taken back as text with get().
        if (names_.length == 0) {
            names = "null"; //$NON-NLS-1$
        } else {
            appendStringArray(method, names_);
            names = method.get();
        }
        // Generate the array of parameter types
        Class[] cls_ = property.getParameterTypes();
        String cls;
        // Two parameter types give, for example, new Class[]{String.class, Object.class}; an empty
        // list gives null.
        if (cls_.length != 0) {
            String customClassRef = method.addImport(Class.class);
            StringBuffer b = new StringBuffer();
            b.append("new ").append(customClassRef).append("[]{"); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < cls_.length; i++) {
                b.append(method.addImport(cls_[i])).append(".class"); //$NON-NLS-1$
                if (i < cls_.length - 1) {
                    b.append(", "); //$NON-NLS-1$
                }
            }
            b.append("}"); //$NON-NLS-1$
            cls = b.toString();
        } else {
            cls = "null"; //$NON-NLS-1$
        }
        ValueWrapper evaluator = method.getVariable("evaluator"); //$NON-NLS-1$
        String evaluatorValue = evaluator.getValueRef();
        // The start of the createMethodBinding call becomes the initializer of a local named after
        // the property; the remaining arguments follow on continuation lines.
        method.a(evaluatorValue).a(".createMethodBinding("); //$NON-NLS-1$
        method.a(objValue.getValueRef()).a(","); //$NON-NLS-1$
        ValueWrapper methodValue = new ValueWrapper(method.get(), MethodBinding.class);
        methodValue = method.addVariable(methodValue, property.getName(), false);

        // Two indent levels place the continuation arguments under the call, and the two outdents
        // after it restore the level for later statements.
        method.indent();
        method.indent();
        method.content(bindExpr+',' );//$NON-NLS-1$
        method.a(names+',');
        // Only a real array breaks the line: the literal null is four characters, while any
        // generated new String[]{ ... } is longer than five.
        if(names.length()>5) {
            method.end();
        }
        // Closes the call with the types array and the source ID, for example null, sourceId);.
        method.a(cls).a(", ").a(sourceIdValue.getValueRef()).end(");");
        method.outdent();
        method.outdent();
        return methodValue;
    }

    private static IllegalArgumentException createBadValueEx(Object object) {
        // The format arguments are the offending value and the names of the accepted persistence
        // classes.
        Object[] args = { object, FacesMethodBindingProperty.class.getName(), FacesInstance.class.getName(),
                FacesBindingInstance.class.getName(), FacesPrimitiveInstance.class.getName() };
        String msg = ResourceHandler.getString( "AssembleMethodBinding.Thepersistencevalue0isinvalidfora" );//$NON-NLS-1$
        msg = StringUtil.format(msg, args);
        return new IllegalArgumentException(msg);
    }

    private static ValueWrapper assembleMethodBindingComplex(Translator translator, MethodCreationInfo method,
            ValueWrapper objValue, FacesMethodBindingProperty property, Object object) {
        // If here then it's an instance
        FacesInstance instance = PersistUtil.getAsInstance(object);
        // Get definition
        FacesDefinition def = instance.getFacesComplexDefinition();
        // If the method binding is not handled by the definition then this is
        // an error
        if (!isSubstitutableFor(def, MethodBinding.class)) {
            // Thrown when the tag's Java class is not assignable to MethodBinding; the message
            // names the expected type and the tag's id, namespace and class.
            Object[] args = { MethodBinding.class.getName(), def.getId(), def.getNamespaceUri(), def.getJavaClass() };
            String msg = ResourceHandler.getString( "AssembleMethodBinding.Thejavaclassofataginamethodbindin" );//$NON-NLS-1$
            msg = StringUtil.format(msg, args);
            throw new IllegalArgumentException(msg);
        }

        // variables[name] = new(cls)
        ValueWrapper methodBinding = AssembleComplexTag.generate(translator, method,objValue,property.getName(),instance);
        // Extended bindings get the source reference ID set, but only when the wrapper is not a
        // ComplexNotLoadedValueWrapper. setParamNames is emitted only when the property declares
        // parameters.
        if (MethodBindingEx.class.isAssignableFrom(methodBinding.getJavaClass())
                && !(methodBinding instanceof ComplexNotLoadedValueWrapper)) {
            if(property.getParameterNames().length!=0) {
                method.a(methodBinding.getValueRef()).a(".setParamNames(");
                AssembleMethodBinding.appendStringArray(method,property.getParameterNames());
                method.end(");");
            }
            method.a(methodBinding.getValueRef()).a(".setSourceReferenceId(");
            method.a(JavaUtil.toJavaString(instance.getSourceReferenceId()));
            method.end(");");
        }

        // A compute-loaded wrapper gets to close its initialization after the setters above are
        // written.
        if(methodBinding instanceof ComplexComputeLoadedValueWrapper) {
            ((ComplexComputeLoadedValueWrapper)methodBinding).closeInitializationIf(method);
        }
        return methodBinding;
    }

    /**
     * Writes new String[]{ "a", "b" } into the pending buffer without ending a statement; the
     * caller either reads it with get() or finishes it with end().
     */
    private static void appendStringArray(MethodCreationInfo method, String[] paramNames_) {
        String cls_ = method.addImport(String.class);
        method.a("new ").a(cls_).a("[]{ "); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < paramNames_.length; i++) {
            method.a(JavaUtil.toJavaString(paramNames_[i]));
            if (i < paramNames_.length - 1) {
                method.a(", "); //$NON-NLS-1$
            }
        }
        method.a(" }"); //$NON-NLS-1$
    }

    private static boolean isSubstitutableFor(FacesDefinition def, Class<?> cls) {
        // True when the definition's Java class is cls or a subtype of it.
        return cls.isAssignableFrom(def.getJavaClass());
    }
}
