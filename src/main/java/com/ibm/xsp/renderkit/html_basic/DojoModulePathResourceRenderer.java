package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.render.ResourceRenderer;
import com.ibm.xsp.resource.DojoModulePathResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for dojo module path resources. 
 * <p>
 * Generates the javascript for incorporating the provided resource.
 * </p>
 */
public class DojoModulePathResourceRenderer extends ResourceRenderer {

    public DojoModulePathResourceRenderer() {
    }

    @Override
    public void encodeResource(FacesContext facesContext, UIComponent component, Resource resource) throws IOException {
        DojoModulePathResource modulePath = (DojoModulePathResource) resource;
        String prefix = modulePath.getPrefix();
        // With an empty prefix nothing is written and nothing is marked as encoded.
        if (StringUtil.isEmpty(prefix)) {
            return;
        }

        // Check if the resource has already been encoded on this page.
        UIViewRootEx view = (UIViewRootEx) facesContext.getViewRoot();
        // The key is per prefix, so a second resource with the same prefix but another URL is not
        // registered on this page.
        String DOJO_MODULE_PATH_RESOURCE = new StringBuilder("resource_").append(DojoModulePathResource.class.getName()).append(prefix).toString(); //$NON-NLS-1$
        if (view.hasEncodeProperty(DOJO_MODULE_PATH_RESOURCE)) {
            return; // Already encoded
        }

        // Mark this resource as encoded
        view.putEncodeProperty(DOJO_MODULE_PATH_RESOURCE, Boolean.TRUE);

        ResponseWriter writer = facesContext.getResponseWriter();
        writer.startElement("script", null); //$NON-NLS-1$
        writer.writeAttribute("type", "text/javascript", null); //$NON-NLS-1$ //$NON-NLS-2$

        // Get the module path, remove the trailing slash
        String path = modulePath.getUrl();
        path = HtmlRendererUtil.getImageURL(facesContext, path);
        // Only one trailing slash is removed, so "/lib/ext/" becomes "/lib/ext", while "/lib//"
        // becomes "/lib/".
        if (StringUtil.isNotEmpty(path) && path.endsWith("/")) { //$NON-NLS-1$
            path = path.substring(0, path.length() - 1);
        }

        // Generate the code
        StringBuilder b = new StringBuilder();
        b.append("dojo.registerModulePath("); //$NON-NLS-1$
        JSUtil.addString(b, prefix);
        b.append(", "); //$NON-NLS-1$
        JSUtil.addString(b, path);
        b.append(");"); //$NON-NLS-1$

        writer.writeText(b.toString(), null);

        writer.endElement("script"); //$NON-NLS-1$
        JSUtil.writeln(writer);
    }
}
