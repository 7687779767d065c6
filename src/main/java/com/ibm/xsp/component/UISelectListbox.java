/*
 * Chooses at page-load time which concrete listbox class a tag instance becomes, based on its
 * "multiple" attribute.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.component.xp.XspSelectManyListbox;
import com.ibm.xsp.component.xp.XspSelectOneListbox;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.registry.FacesDefinitionClass;

import javax.faces.component.UIComponent;

public class UISelectListbox extends UISelectManyEx implements FacesDefinitionClass {

    @SuppressWarnings("unchecked")
    public Class<? extends UIComponent> getJavaClass(FacesInstance facesTag) {
        // Only a literal "multiple" value is inspected. "true" in any case gives the many-select
        // class; "yes" or a computed value gives single-select.
        if(facesTag.isPrimitive("multiple")) {
            String multiple = facesTag.getPrimitive("multiple").getValue();
            if(Boolean.valueOf(multiple)) {
                return XspSelectManyListbox.class;
            }
            return XspSelectOneListbox.class;
        }
        return XspSelectOneListbox.class;
    }
}
