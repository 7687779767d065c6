/*
 * Renders the view root through ViewRootRendererEx2, skipping encodeEnd when the root is not
 * rendered or no response writer exists.
 */
package com.ibm.xsp.rcp.renderers;

import com.ibm.xsp.renderkit.html_basic.ViewRootRendererEx2;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class ViewRootRenderer  extends ViewRootRendererEx2 {

    public final static String JS_BRIDGE_RETURN_ID = "XspBridgeIn";

    public final static String JS_BRIDGE_CMD_ID = "XspBridgeOut";

    private static final String HIDDEN = "hidden";
	
    /**
     * {@inheritDoc}
     */
    public void encodeEnd(FacesContext context, UIComponent component)
           throws IOException {
           
        if (!component.isRendered())
            return;

        // Without a writer there is nowhere to write, so the base end encoding is skipped.
        if (context.getResponseWriter() == null)
                 return;

        super.encodeEnd(context, component);
}



}
