/*
 * Renders a dojo module resource as a script element that calls dojo.require with the module name,
 * or dojo.requireIf when a condition is set. A key built from the name and the condition is stored
 * as an encode property on the view root, so a later call for the same pair on the same page
 * writes nothing. Before the script element is started, any rendered extension module path found
 * for the name is encoded, so that output comes ahead of the require call.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.DojoModulePathLoader;
import com.ibm.xsp.resource.DojoModulePathResource;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for dojo modules.
 * <p>
 * </p>
 */
public class DojoModuleResourceRenderer extends ResourceRenderer {

    private static final String TEXT_JAVASCRIPT = "text/javascript";
    private static final String SCRIPT = "script";

    public DojoModuleResourceRenderer() {
    }

    @Override
    public void encodeResource(FacesContext facesContext, UIComponent component, Resource resource) throws IOException {
        DojoModuleResource dojoModule = (DojoModuleResource) resource;
        ResponseWriter writer = facesContext.getResponseWriter();

        String name = dojoModule.getName();
        String condition = dojoModule.getCondition();

        // Check if the resource has already been encoded on this page.
        UIViewRootEx view = (UIViewRootEx) facesContext.getViewRoot();
        // With name a.b and a null condition, string concatenation appends the text null after
        // a.b, so a null condition and an empty one give different keys even though both render
        // dojo.require.
        String DOJO_MODULE_RESOURCE = "resource_" + DojoModuleResource.class.getName() + name + condition;
        if (view.hasEncodeProperty(DOJO_MODULE_RESOURCE)) {
            return; // Already encoded
        }

        // Mark this resource as encoded
        view.putEncodeProperty(DOJO_MODULE_RESOURCE, Boolean.TRUE);

        // If this is a module that belongs to an extension, then render
        // the associated resource
        DojoModulePathResource modulePath = DojoModulePathLoader.lookupExtensionModulePath(name);
        if (modulePath != null && modulePath.isRendered()) {
            modulePath.encodeObject(facesContext, component);
        }

        // Generate the code
        writer.startElement(SCRIPT, component);
        {
            writer.writeAttribute("type", TEXT_JAVASCRIPT, null); //$NON-NLS-1$

            if (StringUtil.isEmpty(condition)) {
                StringBuilder b = new StringBuilder();
                b.append("dojo.require("); //$NON-NLS-1$
                JSUtil.addString(b, name);
                b.append(")");
                writer.writeText(b.toString(), null);

            } else {
                StringBuilder b = new StringBuilder();
                b.append("dojo.requireIf("); //$NON-NLS-1$
                // The condition is appended as-is as a JavaScript expression, unlike the name,
                // which goes through JSUtil.addString.
                b.append(condition);
                b.append(",");
                JSUtil.addString(b, name);
                b.append(")");
                writer.writeText(b.toString(), null);
            }
        }
        writer.endElement(SCRIPT);
        JSUtil.writeln(writer);
    }
}
