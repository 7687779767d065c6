/*
 * Generates Java source that fills an array-valued property from a collection of parsed values.
 * Each entry in the parent's collection for the property becomes one element expression.
 * Primitives are converted to literals of the item class, load-time bindings become an
 * evaluateAsString call converted to that class, and runtime bindings are left out. The
 * expressions are gathered first so the array can be declared with the exact count, then assigned
 * index by index in the generated method.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesValueCollection;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.PrimitiveValueWrapper;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;

import java.util.ArrayList;
import java.util.List;

public class AssemblePrimitiveArray {

    /**
     * Emits an array of the property's class sized to the collected values, then one assignment
     * statement per collected value.
     */
    public static ValueWrapper create(Translator translator, MethodCreationInfo method,
            ValueWrapper parentValue, FacesInstance parent, ValueWrapper var, FacesContainerProperty property) {
        // how many items are there??
        FacesSimpleProperty itemProperty = (FacesSimpleProperty)property.getItemProperty();
        FacesValueCollection vc = parent.getCollection(property.getName());
        // Define it
        Class cls = itemProperty.getJavaClass();
        // primObjs selects boxed literals for object item classes other than String, such as
        // Integer; String and primitive classes use toPrimitive.
        boolean primObjs = !String.class.equals(cls) && JavaUtil.isObjectClass(cls);
        
        // Get all values; bindings that are not load time are skipped
        ValueWrapper evaluator = method.getVariable("evaluator"); //$NON-NLS-1$
        String evaluatorValue = evaluator.getValueRef();
        // The parent component's reference is passed as the first argument of every generated
        // evaluateAsString call.
        ValueWrapper evalClause = parentValue;
        String evalClauseValue = evalClause.getValueRef();     
        List<String> values = new ArrayList<String>(vc.size());
        for (int i = 0; i < vc.size(); i++) {
            if (vc.isBinding(i)) {
                FacesBindingInstance binding = vc.getBinding(i);
                if (binding.isLoadTime()) {
                	StringBuffer b = new StringBuffer(evaluatorValue);
                    b.append(".evaluateAsString(").append(evalClauseValue).append(", "); //$NON-NLS-1$ //$NON-NLS-2$
                    b.append(JavaUtil.toJavaString(binding.getRuntimeExpression()));
                    // The import is requested for the item property's class, the same class as
                    // cls.
                    b.append(", null, ").append(method.addImport(property.getItemProperty().getJavaClass())).append(".class"); //$NON-NLS-1$ //$NON-NLS-2$
                    b.append(')');
                    ValueWrapper aValue = new ValueWrapper(b.toString(),String.class);
                    // parsePrimitive turns the String-typed evaluation into an expression of class
                    // cls, so the array receives values of its element type.
                    aValue = JavaUtil.parsePrimitive(method, cls, aValue);
                    values.add(aValue.getValueRef());
                }
            } else if (vc.isPrimitive(i)) {
                // Wrap the primitive
                PrimitiveValueWrapper pv = JavaUtil.wrapPrimitive(vc.getPrimitive(i).getValue(), itemProperty.getType());
                ValueWrapper aValue;
                if (primObjs) {
                    aValue = pv.toPrimitiveObject(method);
                } else {
                    aValue = pv.toPrimitive(method);
                }
                values.add(aValue.getValueRef());
            } else {
                // A collection entry that is neither a binding nor a primitive stops generation.
                throw new IllegalArgumentException();
            }
        }
        String type = method.addImport(cls);
        StringBuffer b = new StringBuffer();
        b.append("new ").append(type); //$NON-NLS-1$
        // The length is the number of collected values.
        b.append('[').append(values.size()).append(']');
        // Three entries with one runtime binding give new int[2], and the assignments below use
        // indices 0 and 1 over the kept values, not the original positions.
        ValueWrapper varC = new ValueWrapper(b.toString(), property.getJavaClass());
        varC = method.addVariable(varC, property.getName());

        // $content the entries
        for (int i = 0; i < values.size(); i++) {
            String aValue = values.get(i);
            b = new StringBuffer(varC.getValueRef());
            b.append('[').append(i).append("] = "); //$NON-NLS-1$
            b.append(aValue).append(';');
            method.content(b.toString());
        }
        // The returned wrapper carries the array variable's reference typed as the property's
        // class.
        varC = new ValueWrapper(varC.getValueRef(), property.getJavaClass());
        return varC;
    }
}
