/*
 * Attaches designer metadata to registry nodes while the registry is parsed. If a node already
 * holds an object under the "designer-extension" key, annotate leaves it in place and logs that
 * fact when info logging is on. Otherwise it asks the shared DesignerExtensionFactory instance to
 * build one from the node and its XML element, and stores the result under that same key, which
 * DesignerExtensionUtil later reads.
 */
package com.ibm.designer.domino.xsp.registry;

import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.parse.RegistryAnnotater;
import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public class DesignerAnnotater implements RegistryAnnotater {
    public DesignerAnnotater() {
    }
    @SuppressWarnings("deprecation")
	public void annotate(RegistryAnnotaterInfo info, FacesExtensibleNode node, Element regElement) {
        if(node==null) {
            return;
        }
    	
        // An existing extension wins and is never replaced, so a node annotated twice keeps its
        // first extension.
        Object ext = node.getExtension("designer-extension");
        if(ext!=null) {
            if(DesignerLoggerAdapter.XPAGES_LOG.isInfoEnabled()) {
                Object[] args = new Object[]{
                    DesignerExtension.class.getName(),
                    node,
                    ext
                };
                String message = ResourceHandler.getLoggingString("info.DesignerExtensionUtil.Notaddinga0toanodebecauseitalread");
                DesignerLoggerAdapter.XPAGES_LOG.info(message, args);
            }
            return;
        }
        DesignerExtension d = DesignerExtensionFactory.getInstance().createDesignerExtension(info,node,regElement);
        // A null result from the factory leaves the node with no designer extension.
        if(d!=null) {
            node.setExtension("designer-extension",d);
        }
    }
}
