package com.ibm.designer.domino.xsp.internal.registry;

import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;
import com.ibm.etools.attrview.sdk.AVData;
import com.ibm.etools.attrview.sdk.AVFolder;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This should appear as an error page to the user when the editor
 * pages have not been set
 */
public class XFacesErrorPage extends XPagesAVPage {

    public XFacesErrorPage(AVFolder parent) {
        super(parent);
    }

    public XFacesErrorPage(AVFolder parent, String name) {
        super(parent, name);
    }

    public XFacesErrorPage(AVFolder parent, String name, Image iconImage) {
        super(parent, name, iconImage);
    }

    /**
     * Only swallows value changes; this page has no backing data to update, so the call is
     * discarded.
     */
    public void fireValueChange(AVData data) {
        // do nothing for error page
    }

    @Override
    protected Control createPanelContents(Composite parent) {
        // Returns no control, so the page shows no editable content; it stands in wherever a real
        // page could not be made.
        return null;
    }
    
}
