/*
 * Builds the wizard that sends a broadcast, adding a community-choice page and an
 * application-choice page only for whichever of the two was not supplied directly. The four public
 * constructors all funnel into one private constructor, passing null for the argument forms they
 * don't take. The stored application and community start as the values given, and the setters let
 * other code replace them before the broadcast page reads them through the getters. The button bar
 * is reworked so that a relabelled Next is clicked once and then gives way to a relabelled Finish.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BroadcastWizard extends ICTWizard {

	Application application;
	Community community;
	BCSListModel applicationListModel;
	BCSListModel communityListModel;
	
	public BroadcastWizard(Shell parentShell,Application application,Community community) {
		this(parentShell,application,null,community,null);
	} 
	
	public BroadcastWizard(Shell parentShell,Application application, BCSListModel communityListModel) {
		this(parentShell,application,null,null,communityListModel);
	} 
	
	public BroadcastWizard(Shell parentShell,BCSListModel applicationListModel,Community community) {
		this(parentShell,null,applicationListModel,community,null);
	} 
	
	public BroadcastWizard(Shell parentShell,BCSListModel applicationListModel, BCSListModel communityListModel) {
		this(parentShell,null,applicationListModel,null,communityListModel);
	} 

	/**
	 * For each pair, the public constructors pass either the single object or its list model,
	 * never both; if the community list model is also null, no choice page is added and the
	 * community field stays null until setCommunity is called.
	 */
	private BroadcastWizard(Shell parentShell,Application application,BCSListModel applicationListModel,Community community, BCSListModel communityListModel) {
		super(parentShell,SWT.NONE);
		// Take all the communities and drop moderated-publish ones the user cannot publish to.
		// Only needed when no community was given, so the user has to choose one.
		if (community==null && communityListModel!=null) {
			// The kept communities go into a new model, so the caller's list is not altered.
			BCSListModel cl = new BCSListModel();
			for (Community ce : (Iterable<Community>) communityListModel) {
				// Example: three communities, one of type "moderatedpublish" whose canPublish is
				// false, leave two entries in cl; every other type is always kept.
				if (ce.getCommunityType().equals("moderatedpublish")) {
					if (ce.canPublish()) {
						cl.add(ce);
					}
				} else {
					cl.add(ce);
				}
			}
			addPage(new ChooseCommunityWizardPage(cl));
		}
		if (application==null && applicationListModel!=null) {
			addPage(new ChooseApplicationWizardPage(applicationListModel));
		}
		// Stored after the pages are added; a null here means the value is expected to arrive
		// later through the setter.
		this.community = community;
		this.application = application;
	}

	@Override
	public void handleFinish() {
		super.handleFinish();
	} 
	
	public Application getApplication() {
		return application;
	}
	
	public Community getCommunity() {
		return community;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public void setCommunity(Community community) {
		this.community = community;
	}
	
	@Override
	public void buildButtonBar(Composite parent) {
		super.buildButtonBar(parent);
		next.setText(Messages.open);
		// After one click the wizard flips a single page and Next is replaced by Finish, so Next
		// can lead forward only once.
		next.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				flipToNextPage();
				next.setVisible(false);
				finish.setVisible(true);
			}
		});
		back.setVisible(false);
		finish.setText(Messages.send);
		// Next takes Finish's width and sits 10 pixels left of Cancel at the top, filling the slot
		// Finish will occupy once it is shown.
		FormData data = new FormData();
		data.right = new FormAttachment(cancel, -10);
		data.width = ((FormData) finish.getLayoutData()).width;
		data.top = new FormAttachment(0,0);
		next.setLayoutData(data);
		finish.setVisible(false);
	}
	
	
}
