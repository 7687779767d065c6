/*
 * Defines the base page that gathers a broadcast's text, leaving the controls, the blast text and
 * the finish rule to subclasses. preparePage reads the application and community from the
 * enclosing BroadcastWizard and uses them for the title, subtitle and window icons. getPageResults
 * and getTopic dereference those same fields, so preparePage must run first. The results are
 * packed into a BCSBroadcast whose topic is built from both queue names.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.bcs.wizard.ICTWizardPage;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public abstract class BroadcastWizardPage extends ICTWizardPage {

	String blast;
	String backfire="";
	String payload="";
	String proxy="";
	String topic;

	Application application;
	Community community;
	
	public BroadcastWizardPage() {
		super(Messages.fill_appro_info);
	}

	@Override
	public void createControls() {
		super.createControls();
	}

	public abstract void createControls(Composite area);
	
	@Override
	public void preparePage(Object context) {
	    // The page must be hosted by a BroadcastWizard whose application and community are already
	    // set, or these calls fail.
	    application = ((BroadcastWizard)getWizard()).getApplication();
	    community = ((BroadcastWizard)getWizard()).getCommunity();
	    getWizard().setWizardTitle(application.getDisplayName());
	    // The 48-pixel icon is preferred for the title; the plain icon is the fallback.
	    if (application.getIcon48()!=null) {
		    getWizard().setWizardTitleLeft(application.getIcon48());
	    } else {
		    getWizard().setWizardTitleLeft(application.getIcon());
	    }
	    getWizard().setSubtitle(community.getDisplayName());
		getWizard().setWizardWindowTitle(Messages.productName);
		getWizard().getShell().setImages(new Image[] {application.getIcon16(),application.getIcon32()});  
	}
	
	@Override
	public Object getPageResults() {
		BCSBroadcast r = new BCSBroadcast();
		r.setBlast(getBlast());
		r.setBackfire(getBackfire());
		r.setPayload(getPayload());
		r.setProxy(getProxy());
		// Example: application queue "a" and community queue "c" give "shotgun/a/c", the same
		// string getTopic builds.
		r.setTopic("shotgun/"+application.getIctQueue()+"/"+community.getIctQueue());
		r.setApplicationQueue(application.getIctQueue());
		r.setCommunityQueue(community.getIctQueue());
		return r;
	}

	@Override
	public boolean canGoBack() {
		// Back is offered only when some page precedes this one in the wizard.
		return getWizard().pagesBefore(); 
	}

	@Override
	public boolean canGoNext() {
		// This page is always treated as the last one, so finishing is the only way forward.
		return false;
	}

	abstract public boolean canFinish();
	
	public String getBackfire() {
		return backfire;
	}

	abstract public String getBlast();

	public String getPayload() {
		return payload;
	}
	
	/**
	 * Always returns the fixed pub/sub user id, not the proxy field.
	 */
	public String getProxy() {
		return BCSConstants.PUBSUB_USERID;
	}
	
	public String getTopic() {
		return "shotgun/"+application.getIctQueue()+"/"+community.getIctQueue();
	}

	public Community getCommunity() {
		return community;
	}

}
