/*
 * Generates the Java statements that create a pass-through text component and set its text. The
 * text is first offered to AssembleLocalizedItem with reuse of existing keys turned off, so each
 * text element gets its own locale slot. When localization is unavailable, the text is written as
 * a string literal instead.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.component.UIPassThroughText;
import com.ibm.xsp.page.parse.MarkupTextElement;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;

public class AssembleMarkupText {

    public static ValueWrapper generateCreateComponent(Translator translator, MethodCreationInfo method, MarkupTextElement text) {
        String value;
        int li = AssembleLocalizedItem.addLocalizedString(translator,text.getSourceReferenceId(),false, text.getText());
        if(-1!=li) {
            String var = "_currentLocale["+li+"]";
            value = var;
        } else {
            value = JavaUtil.toJavaString(text.getText());
            // Literals longer than 25 characters are hoisted into a local requested as text rather
            // than inlined in setText.
            if(value.length()>25) {
                ValueWrapper txtValue = new ValueWrapper(value,String.class);
                txtValue = method.addVariable(txtValue,"text");
                value = txtValue.getValueRef();
            }
        }
        String cls = method.addImport(UIPassThroughText.class);
        String create = "new " + cls + "()"; //$NON-NLS-1$ //$NON-NLS-2$
        ValueWrapper component = new ValueWrapper(create, UIPassThroughText.class);
        component = method.addVariable(component, "textComp"); //$NON-NLS-1$
        method.content(component.getValueRef() + ".setText(" + value + ");"); //$NON-NLS-1$ //$NON-NLS-2$
        return component;
    }
}
