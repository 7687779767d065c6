/*
 * Does not override createContents, so the panel uses whatever the inherited class builds, without
 * change.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;

import org.eclipse.swt.widgets.Composite;

public class InvokeWebServicePanel extends SimpleActionPanel {
    public InvokeWebServicePanel(Composite parent) {
        super(parent);
    }
}
