/*
 * Draws nothing itself, but forwards each attribute update to the parent style before its own
 * update, so the parent's rendering picks up changes in this child.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.etools.xve.renderer.style.XMLStyle;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleNone;

public class XFStyleNotifyParent extends HTMLStyleNone{
    @Override
    protected int doUpdateAttr(boolean checkChanges) {
        XMLStyle parent = getParentStyle();
        if (parent != null){
            parent.update(checkChanges);
        }
        return super.doUpdateAttr(checkChanges);
    }
}
