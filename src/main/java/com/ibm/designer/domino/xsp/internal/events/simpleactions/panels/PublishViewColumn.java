/*
 * Edits the publish-view-column simple action with three fields: a text for the event name
 * ("name"), a text for the column name ("columnName"), and a combo for the published type
 * ("type"). The type combo stores one of the codes string, boolean, number or json, and shows the
 * matching label by array index.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class PublishViewColumn extends SimpleActionPanel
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

    public PublishViewColumn(Composite parent) {
        super(parent);
    }

    protected void createContents(Composite parent) 
    {
        createLabel(ResourceHandler.getString("PublishViewColumn.EventName"), null);
        createDCCompositeText("name");
        createLabel(ResourceHandler.getString("PublishViewColumn.ColumnName"), null);
        createDCCompositeText("columnName");
        createLabel(ResourceHandler.getString("PublishViewColumn.Type"), null);
        // Codes and labels are paired by index, so both arrays must keep the same length and
        // order.
        createDCCompositeCombo("type", new StringLookup(TARGET_CODES, TARGET_LABELS), false, true );
        UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
    
}
