/*
 * Runs a property's designer-defined validation script against the primitive values set on Faces
 * objects. For each primitive item, the property's designer extension supplies the script. A
 * JScriptValidator, built from the registry, the owner's DOM element and the property name, judges
 * the value text. Each message it collects becomes an error at the value's source location.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.JScriptValidator;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.FacesSharableRegistry;

import org.w3c.dom.Element;

/**
 * Visits the Faces objects.
 */
public class ValidateFormula extends PersistenceTreeBrowser.PersistenceTreeVisitor implements PersistenceTreeBrowser.FacesPropertyItemVisitor {

    public ValidateFormula() {
        super(FacesInstance.class);
    }

    public void visit(PersistenceTreeContent obj, MessageHandler handler) {
        forAllFacesItems(this, handler, PersistUtil.getAsInstance(obj));
    }

    public boolean isVisitItemProp(FacesProperty prop) {
        return !(prop instanceof FacesPropertyType);
    }

    public boolean isVisitItemValue(FacesItemInstance item) {
        // Only primitive values are checked; bindings and other item kinds are skipped.
        return PersistUtil.isPrimitiveValue(item);
    }

    public void visitItem(FacesInstance owner, MessageHandler handler, FacesItemInstance item, FacesProperty prop) {
        PropertyDesignerExtension pde = DesignerExtensionUtil.getPropertyExtension(prop);
        // If we don't have an extension or a validation formula, then no validation is done on the property
        String scriptText = null;
        if (pde != null) {
            scriptText = pde.getValidationFormula();
        }
        if (StringUtil.isEmpty(scriptText)) {
            return;
        }
        // The owner's element gives the script its page context. The location's node is used
        // directly, so createNodeLocation is expected to return one for the owner.
        Element element = (Element)handler.createNodeLocation(owner.getSourceReferenceId()).getNode();
        FacesSharableRegistry registry = handler.getRegistry();
        JScriptValidator validator = new JScriptValidator(registry, element, scriptText,prop.getName());
        // perform the validation
        FacesPrimitiveInstance value = PersistUtil.getAsPrimitive(item);
        String text = value.getValue();
        Messages messages = new Messages();
        // Errors are reported only when isValid returns false, and every error shares the value's
        // location.
        if (!validator.isValid(text, messages)) {
            String sourceId = value.getSourceReferenceId();
            NodeLocation nodeLocation = handler.createNodeLocation(sourceId);
            for (int i=0,l=messages.size(); i<l; i++) {
                handler.handleError(sourceId, nodeLocation, messages.get(i).getMessage());
            }
        }
    }
}
