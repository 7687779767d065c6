/*
 * Checkbox for a view column header. The constructor fixes its renderer type and sets its id to
 * _hdrcbox, so neither needs to be set by the page.
 */
package com.ibm.xsp.component.internal;

import com.ibm.xsp.component.xp.XspInputCheckbox;

public class UIViewColumnHeaderCheckbox extends XspInputCheckbox {

    static public final String RENDERER_TYPE = "com.ibm.xsp.ViewHeaderCheckbox";

    public UIViewColumnHeaderCheckbox() {
        super();
        setRendererType(RENDERER_TYPE);
        setId("_hdrcbox");
    }
        
    @Override
    public String getStyleKitFamily() {
        return "CheckBox.ViewColumnHeader";
    }
}
