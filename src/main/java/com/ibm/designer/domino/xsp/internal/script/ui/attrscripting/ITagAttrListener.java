/*
 * Callback receiving the new attribute model; TagAttributeForm passes null on dispose.
 */
package com.ibm.designer.domino.xsp.internal.script.ui.attrscripting;

public interface ITagAttrListener {
    
    public void modelChanged(TagAttributeModel model);

}
