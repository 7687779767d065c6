package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UITabbedPanel;
import com.ibm.xsp.component.xp.XspTabPanel;
import com.ibm.xsp.util.FacesUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renderer of a tabbed panel: a button for each rendered tab, which submits the tab's id under the panel's client id,
 * then the selected tab's contents. A submitted tab becomes the selected one ({@link UITabbedPanel.TabChangeEvent}).
 */
public class TabbedPanelRenderer extends Renderer {

    @Override
    public void decode(FacesContext context, UIComponent component) {
        // Every tab button carries the panel's client id as its name, so this parameter holds the
        // id of the button that was clicked.
        String tabId = (String) context.getExternalContext().getRequestParameterMap().get(component.getClientId(context));
        if (StringUtil.isNotEmpty(tabId)) {
            // The selection is not changed here; the queued event changes it when it is processed.
            // A missing or empty parameter queues nothing.
            component.queueEvent(new UITabbedPanel.TabChangeEvent((UITabbedPanel) component, tabId));
        }
    }

    @Override
    public boolean getRendersChildren() {
        // The panel renders its children itself, so only the selected tab's contents are written.
        return true;
    }

    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        UITabbedPanel tabbed = (UITabbedPanel) component;
        String clientId = tabbed.getClientId(context);
        XspTabPanel selected = tabbed.getSelectedTabPanel();
        ResponseWriter w = context.getResponseWriter();
        w.startElement("div", tabbed); //$NON-NLS-1$
        w.writeAttribute("id", clientId, "id"); //$NON-NLS-1$ //$NON-NLS-2$
        // The tab list has no component of its own.
        w.startElement("div", null); //$NON-NLS-1$
        w.writeAttribute("role", "tablist", null); //$NON-NLS-1$ //$NON-NLS-2$
        for (Object child : tabbed.getChildren()) {
            // Children that are not tab panels, and tabs not rendered, get no button and their
            // contents are never written here.
            if (child instanceof XspTabPanel && ((XspTabPanel) child).isRendered()) {
                XspTabPanel tab = (XspTabPanel) child;
                w.startElement("button", tab); //$NON-NLS-1$
                w.writeAttribute("type", "submit", null); //$NON-NLS-1$ //$NON-NLS-2$
                w.writeAttribute("role", "tab", null); //$NON-NLS-1$ //$NON-NLS-2$
                w.writeAttribute("name", clientId, null); //$NON-NLS-1$
                w.writeAttribute("value", tab.getId(), null); //$NON-NLS-1$
                // Compared by reference: only the object returned by getSelectedTabPanel counts as
                // selected.
                w.writeAttribute("aria-selected", String.valueOf(tab == selected), null); //$NON-NLS-1$
                // A tab without a label shows its id.
                w.writeText(tab.getLabel() != null ? tab.getLabel() : tab.getId(), null);
                w.endElement("button"); //$NON-NLS-1$
            }
        }
        w.endElement("div"); //$NON-NLS-1$
        // With no selected tab, only the tab list is written.
        if (selected != null) {
            w.startElement("div", selected); //$NON-NLS-1$
            w.writeAttribute("id", selected.getClientId(context), "id"); //$NON-NLS-1$ //$NON-NLS-2$
            w.writeAttribute("role", "tabpanel", null); //$NON-NLS-1$ //$NON-NLS-2$
            FacesUtil.renderChildren(context, selected);
            w.endElement("div"); //$NON-NLS-1$
        }
        w.endElement("div"); //$NON-NLS-1$
    }
}
