/*
 * Generates the Java statements that build a pass-through markup tag component for a parsed
 * element. The generated code creates the component, sets its tag name and, when present, its
 * namespace URI, then adds each attribute. Primitive attribute values become literal string
 * arguments. A binding value takes one of two paths: a load-time binding is evaluated once and
 * stored through the evaluator's setValue, while a runtime binding is turned into a ValueBinding
 * object passed to addAttribute. Every helper appends to the same MethodCreationInfo and shares
 * its evaluator variable and the component reference created in the first step.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.component.UIPassThroughTag;
import com.ibm.xsp.page.parse.MarkupAttribute;
import com.ibm.xsp.page.parse.MarkupTagElement;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;

import javax.faces.el.ValueBinding;

/**
 * Generates the creation of markup element tags.
 */
public class AssembleMarkupTag {

    public static ValueWrapper generateCreateComponent(Translator translator, MarkupTagElement tag,
            MethodCreationInfo method) {
        // $content build element tag here
        String tagClassName = method.addImport(UIPassThroughTag.class);
        // The class reference is whatever addImport returns, so the generated new expression uses
        // the name registered for UIPassThroughTag.
        String tagCreate = "new " + tagClassName + "()"; //$NON-NLS-1$ //$NON-NLS-2$
        // The component is held in a local requested as component; later statements use tagRef,
        // the reference that addVariable hands back.
        ValueWrapper tagValue = method.addVariable(new ValueWrapper(tagCreate, UIPassThroughTag.class), "component"); //$NON-NLS-1$
        String tagRef = tagValue.getValueRef();
        method.content(tagRef + ".setTag(" + JavaUtil.toJavaString(tag.getName()) + ");"); //$NON-NLS-1$ //$NON-NLS-2$

        String namespaceUri = tag.getNamespaceUri();
        // Elements without a namespace URI produce no setNamespaceUri statement.
        if (namespaceUri != null) {
            method.content(tagRef + ".setNamespaceUri(" + JavaUtil.toJavaString(namespaceUri) + ");"); //$NON-NLS-1$
        }
        // add in all of its attibutes
        int count = tag.getAttributesCount();
        if (count > 0) {
            // The common prefix of every addAttribute statement is built once and reused by all
            // three helpers.
            String setAttribute = tagRef + ".addAttribute("; //$NON-NLS-1$
            for (int i = 0; i < count; i++) {
                MarkupAttribute a = tag.getAttribute(i);
                FacesItemInstance attrInstance = a.getValue();
                // Attribute values that are neither primitive nor binding produce no statement at
                // all.
                if (attrInstance instanceof FacesPrimitiveInstance) {
                    FacesPrimitiveInstance pv = (FacesPrimitiveInstance) attrInstance;
                    createNormalValue(method, setAttribute, a, pv);
                } else if (attrInstance instanceof FacesBindingInstance) {
                    FacesBindingInstance b = (FacesBindingInstance) attrInstance;
                    // Load-time bindings are resolved once into a plain value; other bindings stay
                    // a ValueBinding for later evaluation.
                    if (b.isLoadTime()) {
                        createLoadTimeValueBinding(method, setAttribute, a, b, tagRef);
                    } else {
                        createRuntimeValueBinding(method, setAttribute, a, b, tagRef);
                    }
                }
            }
        }
        
        return tagValue;
    }

    private static void createNormalValue(MethodCreationInfo method, String setAttribute, MarkupAttribute a,
            FacesPrimitiveInstance val) {
        // Emits, for example, component.addAttribute("class", "box"); with both the name and the
        // value quoted through toJavaString.
        StringBuffer b = new StringBuffer(setAttribute);
        b.append(JavaUtil.toJavaString(a.getName())).append(", "); //$NON-NLS-1$
        b.append(JavaUtil.toJavaString(val.getValue())).append(");"); //$NON-NLS-1$
        method.content(b.toString());
    }

    private static void createRuntimeValueBinding(MethodCreationInfo method, String setAttribute, MarkupAttribute a,
            FacesBindingInstance val, String tagRef) {
        // Relies on an evaluator variable already declared in the generated method, and declares a
        // sourceId local holding the binding's reference ID.
        ValueWrapper evaluator = method.getVariable("evaluator"); //$NON-NLS-1$
        ValueWrapper sourceId = method.addVariable(new ValueWrapper(JavaUtil.toJavaString(val.getSourceReferenceId()),
                String.class), "sourceId"); //$NON-NLS-1$
        String expr = JavaUtil.toJavaString(val.getRuntimeExpression());
        // If the property expression length is greater then three (#,$,{,})
        // then store the property expression in a local variable
        if (expr.length() > 3) {
            ValueWrapper exprValue = new ValueWrapper(expr, String.class);
            // For attribute style, the hoisted expression local is requested as styleExpr; shorter
            // expressions stay inline.
            String exprName = a.getName() + "Expr"; //$NON-NLS-1$
            exprValue = method.addVariable(exprValue, exprName);
            expr = exprValue.getValueRef();
        }
        String cls = method.addImport(Object.class);
        // Produces evaluator.createValueBinding(component, expr, sourceId, Object.class), so the
        // expected type is always Object.
        StringBuffer b = new StringBuffer(evaluator.getValueRef());
        b.append(".createValueBinding(").append(tagRef); //$NON-NLS-1$
        b.append(", ").append(expr).append(", "); //$NON-NLS-1$ //$NON-NLS-2$
        b.append(sourceId.getValueRef()).append(","); //$NON-NLS-1$
        b.append(cls).append(".class").append(")"); //$NON-NLS-1$ //$NON-NLS-2$
        ValueWrapper value = new ValueWrapper(b.toString(), ValueBinding.class);
        value = method.addVariable(value, "value"); //$NON-NLS-1$

        // $content component.addAttribute(attributeName, attributeBinding)
        // You can't set a ValueBinding on a tag
        b = new StringBuffer(setAttribute);
        b.append(JavaUtil.toJavaString(a.getName())).append(", "); //$NON-NLS-1$
        b.append(value.getValueRef()).append(");"); //$NON-NLS-1$
        method.content(b.toString());
    }

    private static void createLoadTimeValueBinding(MethodCreationInfo method, String setAttribute, MarkupAttribute a,
            FacesBindingInstance val, String tagRef) {
        // Properties
        String expr = JavaUtil.toJavaString(val.getRuntimeExpression());
        // Uses the same hoisting as the runtime case, but with a longer cut-off and a Bnd suffix,
        // so attribute title gives titleBnd.
        if (expr.length() > 13) { // #%{bundle.foo}
            ValueWrapper exprValue = new ValueWrapper(expr, String.class);
            String exprName = a.getName() + "Bnd"; //$NON-NLS-1$
            exprValue = method.addVariable(exprValue, exprName);
            expr = exprValue.getValueRef();
        }
        ValueWrapper sourceId = method.addVariable(new ValueWrapper(JavaUtil.toJavaString(val.getSourceReferenceId()),
                String.class), "sourceId"); //$NON-NLS-1$

        String cls = method.addImport(Object.class); // Objects for the moment
        ValueWrapper evaluator = method.getVariable("evaluator"); //$NON-NLS-1$
        String exprValue = evaluator.getValueRef();

        // This call expression is written into the method's pending buffer rather than as a
        // statement; method.get() below reads it back as the initializer of the value local.
        method.a(exprValue).a(".getBindingValue(").a(tagRef).a(", ").a(expr).a(", "); //$NON-NLS-1$ //$NON-NLS-2$
        method.a(sourceId.getValueRef()).a(", ").a(cls).a(".class)"); //$NON-NLS-1$ //$NON-NLS-2$

        ValueWrapper streamSet = new ValueWrapper(method.get(), Object.class);
        streamSet = method.addVariable(streamSet, "value"); //$NON-NLS-1$
        // The resolved value is applied with evaluator.setValue(component, "name", value,
        // Object.class), so the attribute holds a fixed value rather than a binding.
        StringBuffer b = new StringBuffer(exprValue);
        b.append(".setValue("); // $NON-NLS-1$
        b.append(tagRef).append(", "); // $NON-NLS-1$ // $NON-NLS-1$
        b.append(JavaUtil.toJavaString(a.getName())).append(", "); //$NON-NLS-1$
        b.append(streamSet.getValueRef()).append(", "); //$NON-NLS-1$
        b.append(method.addImport(Object.class)).append(".class"); //$NON-NLS-1$
        b.append(");"); //$NON-NLS-1$
        method.content(b.toString());
    }
}
