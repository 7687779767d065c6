/*
 * Editable combo listing XPages for navigation rules through an XPagesNavigationRulesLookup, which
 * receives the same-page option through an XPagesNavigationRulePrepender. The lookup is either
 * built by the project constructor or created on the first fill, and it is reused for later fills.
 * getLookup exposes the lookup.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulePrepender;
import com.ibm.designer.domino.ide.resources.util.XPagesNavigationRulesLookup;

import org.eclipse.swt.widgets.Control;

public class NavRulesPagePickerEditor extends GenericComboPickerEditor {
	
    private DesignElementLookup _xpagesLookup = null;
    
    /**
     * Read only when the lookup is built, so it affects only a lookup created after it is set.
     */
    private boolean userSamePageOption = false;

    public NavRulesPagePickerEditor() {
        this(false);
    }

    public NavRulesPagePickerEditor(boolean createSamePageOption) {
        this.userSamePageOption = createSamePageOption;
    }

    public NavRulesPagePickerEditor(IDominoDesignerProject designerProject) {
        _xpagesLookup = new XPagesNavigationRulesLookup(designerProject, 
        				new XPagesNavigationRulePrepender(userSamePageOption));
    }
    
	protected String getPickerMetaModelId() {
		return "metamodel.xpages";
	}

    protected void hookLookup(IDominoDesignerProject designerProject, Control control) {
        // Created once, from the project passed at the first fill; later fills reuse it even when
        // they pass a different project.
        if(_xpagesLookup == null) {
            _xpagesLookup = new XPagesNavigationRulesLookup(designerProject, 
            		new XPagesNavigationRulePrepender(userSamePageOption));
        }
        if(_xpagesLookup != null) {
            setLookup(control, _xpagesLookup);
        }
    }

	public boolean isEditable() {
	    return true;
	}
	
	public ILookup getLookup() {
		return _xpagesLookup;		
	}
}
