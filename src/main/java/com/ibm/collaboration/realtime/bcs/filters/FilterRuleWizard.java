/*
 * Builds the two-page filter rule wizard. The constructor puts the application list, the
 * subscribed community list and the view's filter store into one Hashtable and hands it to
 * setInitParameters. The scope page reads that table back through getInitParameters. The scope
 * page is added before the rule page, and the Next button is wired to flipToNextPage.
 */
package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizard;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FilterRuleWizard extends ICTWizard{
	

	public FilterRuleWizard (Shell shell, BroadcastSuiteUIView paramView)
	{
		super(shell, SWT.NULL);

		// The keys "appList", "commList" and "filterStore" must match the strings
		// FilterRuleWizardPage1.preparePage uses to read this table.
		Hashtable table = new Hashtable();

		table.put("appList", BroadcastSuitePlugIn.getDefault().getApplicationList());
		table.put("commList", BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList());
		table.put("filterStore", paramView.filterStore);

		setInitParameters(table);
		
		setWizardWindowTitle(Messages.productName);
	
		addPage(new FilterRuleWizardPage1());
		addPage(new FilterRuleWizardPage2());
	}
		
	public void buildButtonBar(Composite parent) {
		//creates the bottom button bar
		super.buildButtonBar(parent);
		
		// The listener is attached after super.buildButtonBar, because next is a button of the bar
		// that call builds.
		next.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent paramSelectionEvent)
			{
				flipToNextPage();
			}
		});

	}
}
