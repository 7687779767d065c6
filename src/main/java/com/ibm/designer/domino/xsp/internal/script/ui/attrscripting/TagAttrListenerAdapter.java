/*
 * Ignores every model change; subclasses override modelChanged to react.
 */
package com.ibm.designer.domino.xsp.internal.script.ui.attrscripting;

public class TagAttrListenerAdapter implements ITagAttrListener {

    public void modelChanged(TagAttributeModel model) {
        // no-op
    }
}
