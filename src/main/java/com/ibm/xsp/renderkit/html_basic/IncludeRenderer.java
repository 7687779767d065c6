/*
 * Picks the wrapper for an include panel. With a componentId it uses span instead of div, and with
 * none it always writes a tag. Other components get PanelRenderer's behaviour.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.component.UIInclude;

import javax.faces.component.UIComponent;

public class IncludeRenderer extends PanelRenderer
{
    private static final String SPAN = "span";
    
    @Override
    protected String getTag(UIComponent component) {
        if(component instanceof UIInclude) {
            UIInclude include = (UIInclude)component;
            // forceTag stays false here, so the span appears only if an attribute or setting makes
            // PanelRenderer open a tag.
            if(include.getComponentId()!=null) {
                return SPAN;
            }
        }
        return super.getTag(component);
    }

    @Override
    protected boolean forceTag(UIComponent component) {
        if(component instanceof UIInclude) {
            UIInclude include = (UIInclude)component;
            if(include.getComponentId()==null) {
                return true;
            }
        }
        return super.forceTag(component);
    }
}
