/*
 * Edits the open-page simple action with three controls: a page combo bound to "name", a target
 * combo bound to "target", and a multi-line document id text bound to "documentId". A data node
 * listener watches the target. When the target becomes the first target code, the listener clears
 * the document id in both the text and the node and disables the text; any other target re-enables
 * it. validate accepts a literal page name only if it matches a code from the navigation rules
 * lookup, with or without ".xsp". Computed page names pass unchecked. The listener is added in
 * createContents and removed in dispose, which runs when the parent composite is disposed.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.data.controls.DCCompositeCombo;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulePrepender;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulesLookup;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class OpenPagePanel extends SimpleActionPanel
{
    /**
     * Set in createContents; validate reads this control's value and returns no error while it is
     * still null.
     */
    private DCCompositeCombo _pageName  = null;
    private DCCompositeCombo _actionName = null;
    private DCCompositeText _docIdText = null; 

    /**
     * Reads _actionName and _docIdText directly, so it must only be registered after
     * createContents has built both controls, or it would throw on the first change.
     */
    private DataNodeAdapter adapter = new DataNodeAdapter() 
    {
        public void onValueChanged(DataNode node, int index, Object value, IAttribute attr) 
        {
            // Only changes to the "target" attribute matter here; every other change goes straight
            // to the default handling below.
            if( attr != null && StringUtil.equals(attr.getName(), "target") )
            {
                String target = _actionName.getValue();
                String[] codes = TARGET_CODES;
                // The check relies on TARGET_CODES order: index 0 is "newDocument". For example, a
                // target of "newDocument" clears and disables the id field, while "openDocument"
                // or "editDocument" enables it.
                if( StringUtil.equals(target, codes[0]))
                {
                    // a new document has no id, so clear and disable the document id
                    _docIdText.setValue(null);
                    // Clearing the text alone would leave the old id in the model, so the node's
                    // documentId attribute is also reset when the member exists as an attribute.
                    IMember member = node.getMember("documentId");
                    if( member instanceof IAttribute )
                    {
                        try 
                        {
                            node.setValue((IAttribute)member,null,null);
                        } 
                        catch (NodeException e) 
                        {
                            // A failed reset is only logged; the text is still disabled below.
                            if( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled())
                                DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "onValueChanged", e, ResourceHandler.getLoggingString("err.OpenPagePanel.Failedtoresetthedocumentidattribu"), new Object[0]);
                        }
                    }
                    _docIdText.setEnabled(false);
                }
                else
                {
                    _docIdText.setEnabled(true);                    
                }
            }
            // Runs for every change, after the target handling.
            super.onValueChanged(node, index, value, attr);
        }
    };
    
    public OpenPagePanel(Composite parent) {
        super(parent);
    }

    protected void createContents(Composite parent)
    {
        // Ties this panel's dispose to the parent's, so the data node listener is removed when the
        // dialog goes away.
        parent.addDisposeListener(new DisposeListener()
                {
                    public void widgetDisposed(DisposeEvent e) 
                    {
                        dispose();
                    }
                }
        );
        
    	createLabel(ResourceHandler.getString("OpenPagePanel.Nameofthepagetoopen"), null);
    	_pageName = createFormCombo();
    	// create the action name
    	createLabel(ResourceHandler.getString("OpenPagePanel.Targetdocument"), null);
    	// The labels shown come from TARGET_LABELS and the stored codes from TARGET_CODES, matched
    	// by index.
    	_actionName = createDCCompositeCombo("target", new StringLookup(TARGET_CODES, TARGET_LABELS), true, false );
    	// create the document id
    	createLabel(ResourceHandler.getString("OpenPagePanel.DocumentID"), null);
    	_docIdText = createDCCompositeMultiText("documentId",  3 );
    	// Registered last, after every control the adapter touches has been created.
    	getDataNode().addDataNodeListener(adapter);
        UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }

    @Override
    public String[] validate() 
    {
        // Errors from the base class take priority; this panel's page check runs only when the
        // base class reports none.
        String[]retVal = super.validate();
        if( retVal != null )
            return retVal;
        
        // Empty or computed page names are not checked against the project's pages.
        if( _pageName != null && StringUtil.isNotEmpty(_pageName.getValue()) && !ComputedValueUtils.isStringComputed(_pageName.getValue()) )
        {
            IDominoDesignerProject proj = (IDominoDesignerProject)getExtraData().getDesignerProject();
            // Builds a fresh lookup on each validation, with the same prepender as the combo, so
            // the "$$PreviousPage" and "$$HomePage" codes also pass.
            DesignElementLookup lookup = new XPagesNavigationRulesLookup( proj, new OpenPageNavigationRulesPrepender() );
            String selectedURL = _pageName.getValue();
            int start = 0;
            
            if( lookup.size() > start )
            {
                for( int i = 0; i < lookup.size(); i++ )
                {
                    if( StringUtil.equals(selectedURL, lookup.getCode(i)) )
                    {
                        return null;
                    }
                    // A code of "home" accepts both "home" and "home.xsp".
                    if( StringUtil.equals(selectedURL, lookup.getCode(i)+".xsp") )
                    {
                        return null;
                    }
                }
            }
            // When the lookup is empty or nothing matches, returns a two-element array: the string
            // "2" followed by the localized message.
            return new String[]{String.valueOf( 2 ),ResourceHandler.getString("OpenPagePanel.TheenteredXPagedoesnotexist")}; 
        }
        return null;
    }
    
    protected DCCompositeCombo createFormCombo() 
    {
        IDominoDesignerProject proj = (IDominoDesignerProject)getExtraData().getDesignerProject();
        DesignElementLookup lookup = new XPagesNavigationRulesLookup( proj, new OpenPageNavigationRulesPrepender() );
        // Binds the combo to the "name" attribute, offering project pages plus the prepended
        // entries.
        DCCompositeCombo ctrl = createDCCompositeCombo("name", lookup, false, true);
        return ctrl;
    }

    /**
     * Supplies the two extra entries added to the page lookup; codes and labels are matched by
     * index.
     */
    private class OpenPageNavigationRulesPrepender extends XPagesNavigationRulePrepender
    {
        protected String[] values = { ResourceHandler.getString("OpenPagePanel.PreviousPage"), ResourceHandler.getString("OpenPagePanel.LaunchPage") }; 
        protected String[] codes = {"$$PreviousPage","$$HomePage"}; 
        protected StringLookup lookup = new StringLookup(codes,values);
        
        public String getCodeForLabel(String label) 
        {
            return this.lookup.getLabelFromCode(label);
        }
        
        @Override
        public String getExtraCode(int idx) 
        {
            // An index past the extra entries yields null instead of throwing.
            if( idx < this.lookup.size() )
                return this.lookup.getCode(idx);
            return null;
        }
        
        @Override
        public String getExtraLabel(int idx) 
        {
            if( idx < this.lookup.size() )
                return this.lookup.getLabel(idx);
            return null;
        }
        
        @Override
        public int getSize() 
        {
            return this.lookup.size();
        }
    }

    @Override
    public void dispose() {
        
        // Guards against a panel with no data node, in which case no listener is removed.
        if( getDataNode() != null )
        {
            getDataNode().removeDataNodeListener(adapter);
        }
        super.dispose();
    }
    
    
    
 // names of the codes
    private static final String[] TARGET_CODES = 
    { 
        "newDocument", "openDocument", "editDocument" 
    };
    // names of the labels
    private static final String[] TARGET_LABELS = 
    { 
        ResourceHandler.getString("OpenPagePanel.str.simpleactions.panels.openform.mode.newdoc"), 
        ResourceHandler.getString("OpenPagePanel.str.simpleactions.panels.openform.mode.opendoc"), 
        ResourceHandler.getString("OpenPagePanel.str.simpleactions.panels.openform.mode.editdoc")
    };

}
