/*
 * Quick-find box for communities that gives its text field an accessible name and opens the
 * broadcast wizard for the chosen community.
 */
package com.ibm.collaboration.realtime.bcs.quickfind;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Composite;

public class BCSQuickFindWidget extends QuickFindWidget {

    public BCSQuickFindWidget(Composite parent, int style) {
	super(parent,style);

	// Gives screen readers a localized name for the text box.
	getTextBox().getAccessible().addAccessibleListener(new AccessibleAdapter() {
	    @Override
	    public void getName(AccessibleEvent e) { 
		e.result = Messages.type_to_find_community;
	    } 
	});
    }

    @Override
    public boolean handleSelection(QuickFindResult selection) {
	// The selection data is the BCSCommunity set in BCSQuickFindService.search.
	final BCSCommunity comm = (BCSCommunity) selection.getData();
	BroadcastSuitePlugIn.getDefault().getView().showBroadcastWizard(comm);
	return true;
    }

}
