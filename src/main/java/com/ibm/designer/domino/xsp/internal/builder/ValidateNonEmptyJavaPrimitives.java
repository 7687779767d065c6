/*
 * Reports an error for each primitive-typed simple property that is given an empty literal value
 * on a Faces object. Faces instances are walked item by item. The property and value checks select
 * FacesSimpleProperty types that are primitive other than type 9, and only primitive values. A
 * value whose text has zero length is flagged with the property's name.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

public class ValidateNonEmptyJavaPrimitives extends PersistenceTreeBrowser.PersistenceTreeVisitor implements PersistenceTreeBrowser.FacesPropertyItemVisitor {

    public ValidateNonEmptyJavaPrimitives() {
        super(FacesInstance.class);
    }

    public void visit(PersistenceTreeContent obj, MessageHandler handler) {
        forAllFacesItems(this, handler, (FacesInstance) obj);
    }

    public boolean isVisitItemProp(FacesProperty property) {
        if (property instanceof FacesSimpleProperty) {
            // only primitive simple types, type 9 excluded
            int type = ((FacesSimpleProperty) property).getType();
            // Type 9 is excluded even when FacesSimpleTypes counts it as primitive.
            if (type != 9 && FacesSimpleTypes.isPrimitive(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVisitItemValue(FacesItemInstance item) {
        return PersistUtil.isPrimitiveValue(item);
    }

    public void visitItem(FacesInstance owner, MessageHandler handler, FacesItemInstance item, FacesProperty prop) {
        FacesPrimitiveInstance pi = PersistUtil.getAsPrimitive(item);
        // Only an exactly empty string fails, so whitespace such as " " counts as a value.
        if (pi.getValue().length() != 0) {
            return;
        }
        // Define the error message
        String msg = ResourceHandler.getString("XSPDeserialValidationHandler.0cannotcontainanemptyvalue"); //$NON-NLS-1$
        msg = StringUtil.format(msg, new Object[] { prop.getName() });
        // The error is reported against the item's own source id, without a narrowed node
        // location.
        handler.handleError(item.getSourceReferenceId(), msg);
    }

}
