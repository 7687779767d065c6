/*
 * Hands out one shared factory that turns a parsed registry node and its XML element into designer
 * metadata. getInstance creates a SwitchingDesignerExtensionFactory on its first call and returns
 * that same object on every later call.
 */
package com.ibm.designer.domino.xsp.registry;

import com.ibm.designer.domino.xsp.registry.impl.SwitchingDesignerExtensionFactory;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public abstract class DesignerExtensionFactory {
    private static DesignerExtensionFactory s_instance;
    public static DesignerExtensionFactory getInstance() {
        if(s_instance==null) {
            s_instance = new SwitchingDesignerExtensionFactory();
        }
        return s_instance;
    }
    
    public abstract DesignerExtension createDesignerExtension(RegistryAnnotaterInfo info, FacesExtensibleNode node, Element regElement);
}
