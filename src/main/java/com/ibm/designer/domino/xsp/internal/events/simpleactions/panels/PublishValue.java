/*
 * Edits the publish-value simple action with three fields: a text for the event name ("name"), a
 * text for the value ("value"), and a combo for the value type ("type"). The type combo stores one
 * of the codes string, boolean, number or json, and shows the matching label by array index.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class PublishValue extends SimpleActionPanel
{    
    // names of the codes
    private static final String[] TARGET_CODES = 
    { 
        "string", "boolean", "number", "json" 
    };
    // names of the labels
    private static final String[] TARGET_LABELS = 
    { 
        "String", "Boolean", "Number", "JSON"
    };

    public PublishValue(Composite parent) {
        super(parent);
    }

    protected void createContents(Composite parent) 
    {
        createLabel(ResourceHandler.getString("PublishValue.EventName"), null);
        createDCCompositeText("name");
        createLabel(ResourceHandler.getString("PublishValue.EventValue"), null);
        createDCCompositeText("value");
        createLabel(ResourceHandler.getString("PublishValue.Type"), null);
        // TARGET_CODES and TARGET_LABELS must stay the same length and order, since the lookup
        // pairs them by index.
        createDCCompositeCombo("type", new StringLookup(TARGET_CODES, TARGET_LABELS), false, true );
        UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
    
}
