/*
 * Preference page for choosing the community server, how chat rooms open, and whether chats use a
 * separate tabbed window. createContents builds the controls in a FormLayout, fills the community
 * combo, and loads current values from the plug-in preference store. performOk writes the two chat
 * settings back to that store. It then compares the chosen server with the stored one and, only
 * when they differ, stores it, saves the plug-in preferences and shows the restart prompt. The
 * combo is filled only when a default community exists, so item 0, when present, is that
 * community; both methods depend on this order.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.UserPreferencesUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class MainPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private static final Logger 	logger			= Logger.getLogger(MainPreferencePage.class.getName());
	
	//Controls
	private Combo cboComm;
	private Button showChatsSeparateWindow;
	private Button chatRoomWindowST;
	private Button chatRoomWindowWeb;
	/**
	 * Set on the first toggle of the checkbox, so the tab-change warning appears at most once for
	 * each page instance.
	 */
	private boolean warnedTabs = false;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Removes Restore Defaults and Apply, so values reach the store only through performOk.
		noDefaultAndApplyButton();
		 
		Composite main = new Composite(parent, SWT.NONE);
		// INHERIT_FORCE makes child controls take main's background; the read-only Text widgets
		// below also copy it explicitly.
		main.setBackgroundMode(SWT.INHERIT_FORCE);	    	
    	 		
		//create controls
		Label lblServerTitle = new Label(main, SWT.NONE);
		lblServerTitle.setText(Messages.svrUserIdentity);	 
		Label slSpacer1 = new Label(main, SWT.SEPARATOR|SWT.HORIZONTAL|SWT.SHADOW_OUT);
		
		Label slSpacer11 = new Label(main, SWT.SEPARATOR|SWT.HORIZONTAL|SWT.SHADOW_OUT);
		
    	Label slSpacer12 = new Label(main, SWT.SEPARATOR|SWT.HORIZONTAL|SWT.SHADOW_OUT);
		
		Text txtIdentity = new Text(main, SWT.WRAP|SWT.READ_ONLY);
		txtIdentity.setText(Messages.PrefCommIntro);
		txtIdentity.setBackground(main.getBackground());
		
		Label lblCom = new Label(main, SWT.NONE);
		lblCom.setText(Messages.PrefCommPrompt);			
		// READ_ONLY restricts the combo to the items added below, so getText in performOk returns
		// one of those strings.
		cboComm = new Combo(main, SWT.DROP_DOWN|SWT.READ_ONLY);
	 	
		//windows link group
		Label lblTheWindowChatIs = new Label(main, SWT.NONE);
		lblTheWindowChatIs.setText(Messages.chatRoomWindow);
		
		Text txtChatRoomLbl = new Text(main, SWT.WRAP|SWT.READ_ONLY);
		txtChatRoomLbl.setText(Messages.chatRoomWindowLbl);
		txtChatRoomLbl.setBackground(main.getBackground());
		
    	// Both radio buttons share groupRoom as parent, so SWT treats them as one group and
    	// selecting one clears the other.
    	Composite groupRoom = new Composite(main, SWT.NONE);
		chatRoomWindowST = new Button(groupRoom, SWT.RADIO);
		chatRoomWindowST.setText(Messages.chatRoomWindowST);
		chatRoomWindowWeb = new Button(groupRoom, SWT.RADIO);
		chatRoomWindowWeb.setText(Messages.chatRoomWindowWeb);
		
		//show chats in separate window
		showChatsSeparateWindow = new Button(main, SWT.CHECK|SWT.FLAT);
		showChatsSeparateWindow.setText(Messages.showChatsSeparateWindow);
		showChatsSeparateWindow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// widgetSelected fires on every check and uncheck; the flag limits the warning to
				// the first one.
				if(!warnedTabs) {
					warnedTabs = true;
					MessageDialog.openWarning(SwtUtils.getTopmostShell(), com.ibm.collaboration.realtime.chatwindow.strings.Messages.prefs_chat_window, com.ibm.collaboration.realtime.chatwindow.strings.Messages.changesToTabs);
				}
			}
		});
		    	
    	Link linkTabPrefs = new Link(main, SWT.NONE);
    	linkTabPrefs.setText("<a>" + Messages.enableTabbedChats + "</a>");
    	linkTabPrefs.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(SelectionEvent e) {
    			// Defers the page switch to a later turn of the UI event loop, after the link's
    			// selection event has returned.
    			Display.getDefault().asyncExec(new Runnable() {
    				public void run() {
    					IPreferencePageContainer container = getContainer();
    					// Only a FilteredPreferenceDialog container is switched to the chat window
    					// page by id; in any other container the click has no effect.
    					if(container instanceof FilteredPreferenceDialog) {
        					((FilteredPreferenceDialog)container).setCurrentPageId("com.ibm.collaboration.realtime.chatwindow.prefs");
        				}
    				}
    			});
    		}
    	});    	
		 
		//layout controls
		FormLayout layout = new FormLayout();				
		
		main.setLayout(layout);				
		
		FormData layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 8);
		layoutData1.top = new FormAttachment(0, 10);
		lblServerTitle.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 0);
		layoutData1.top = new FormAttachment(lblServerTitle, 10);
		layoutData1.right = new FormAttachment(100, 0);
		slSpacer1.setLayoutData(layoutData1); 
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 8);
		layoutData1.right = new FormAttachment(100, -8);
		layoutData1.top = new FormAttachment(slSpacer1, 8);			  
		// Gives the wrapping text a preferred width of 200 pixels for size computation; the left
		// and right attachments decide its laid-out width.
		layoutData1.width = 200;
		txtIdentity.setLayoutData(layoutData1);
		
		//commm
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 8);
		layoutData1.top = new FormAttachment(txtIdentity, 12);
		lblCom.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(lblCom, 5);
		// The label sits 12 pixels below txtIdentity and the combo 10, so the label text starts 2
		// pixels lower than the combo's top edge.
		layoutData1.top = new FormAttachment(txtIdentity, 10);
		layoutData1.right = new FormAttachment(100, -8);
		layoutData1.width = 200;
		cboComm.setLayoutData(layoutData1);
	
		//room open
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(cboComm, 10);
		layoutData1.left = new FormAttachment(0, 0);
		layoutData1.right = new FormAttachment(100, 0);
		lblTheWindowChatIs.setLayoutData(layoutData1); 
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 0);
		layoutData1.top = new FormAttachment(lblTheWindowChatIs, 10);
		layoutData1.right = new FormAttachment(100, 0);
		slSpacer11.setLayoutData(layoutData1);
		
		//open chat room in window link
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 8);
		layoutData1.right = new FormAttachment(100, -8);
		layoutData1.top = new FormAttachment(slSpacer11, 8);			  
		layoutData1.width = 200;
		txtChatRoomLbl.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 10);
		layoutData1.top = new FormAttachment(txtChatRoomLbl, 10);
		groupRoom.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 8);
		layoutData1.top = new FormAttachment(0,10);
		chatRoomWindowST.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 8);
		layoutData1.top = new FormAttachment(chatRoomWindowST,10);
		chatRoomWindowWeb.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
		layoutData1.left = new FormAttachment(0, 0);
		layoutData1.top = new FormAttachment(groupRoom, 10);
		layoutData1.right = new FormAttachment(100, 0);
		slSpacer12.setLayoutData(layoutData1);
		
		//separate tabs
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(slSpacer12, 10);
		layoutData1.left = new FormAttachment(0, 0);
		showChatsSeparateWindow.setLayoutData(layoutData1);
		
		layoutData1 = new FormData();
    	layoutData1.top = new FormAttachment(showChatsSeparateWindow, 5);
    	layoutData1.left = new FormAttachment(0, 15);
    	linkTabPrefs.setLayoutData(layoutData1);
		
		IPreferenceStore store = BroadcastSuitePlugIn.getDefault().getPreferenceStore();			    
		
  		//default community
    	CommunityInternal defCom = CommunityUtil.getDefaultCommunity();
    	if (defCom != null) {
    		// NLS.bind puts the default host into a message, so item 0 is a labelled string rather
    		// than a bare host; performOk therefore fetches the default host again instead of
    		// reading the combo text.
    		cboComm.add(NLS.bind(Messages.PrefDefComm, 
							defCom.getHost()));
	    	// The default is selected first; the loop below moves the selection when another
	    	// community's host matches the stored server.
	    	cboComm.select(0);

	  		//add other communities    	
	    	Collection<CommunityInternal> allCommunities = CommunityUtil.getAllCommunities();
	    	for (Iterator<CommunityInternal> i = allCommunities.iterator(); i.hasNext();) {
	    		CommunityInternal c = i.next();
	    		
	    		//don't add default community
	    		if (CommunityUtil.isDefaultCommunity(c.getId())) {
	    			continue;
	    		}
	    		
	    		cboComm.add(c.getHost());
	    		
	    		//select this community?
	    		if (store != null) { 
		    		// Exact, case-sensitive match against the stored host. An empty stored value
		    		// matches nothing, so the default stays selected. If several communities share
		    		// a host, the last one added stays selected.
		    		String curServer = store.getString("sametimeCommunityServer");
		    		if (c.getHost().equals(curServer)) {
		    			//select this one
		    			cboComm.select(cboComm.getItemCount()-1);
		    		}
	    		}
	    	}
    	}
		
		if(store!= null) {			
			// When the store is null, the checkbox stays unchecked and neither radio button is
			// selected.
			showChatsSeparateWindow.setSelection(store.getBoolean("separateTabbedWindow"));
			if(store.getBoolean("chatRoomLaunchURLRichClient")) {
				chatRoomWindowST.setSelection(true);					
			} else {
				chatRoomWindowWeb.setSelection(true);					
			}
		}

		return main;		 
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {		 
		// Any exception is logged and the page still closes through super.performOk, so values
		// written before the failure stay in the store.
		try {
			IPreferenceStore store = BroadcastSuitePlugIn.getDefault().getPreferenceStore();			    
			if (store == null) {
				return super.performOk();
			}
			
			//tabs
			if(showChatsSeparateWindow != null) {
				store.setValue("separateTabbedWindow", showChatsSeparateWindow.getSelection());
			}
			
			//room kind
			store.setValue("chatRoomLaunchURLRichClient", chatRoomWindowST.getSelection());
			
			int index = cboComm.getSelectionIndex();
			// -1 when nothing is selected, for example when no default community exists and the
			// combo is empty; the chat settings above are already stored.
			if (index == -1) {	
				return super.performOk();
			}
			
			//get new community
			String newComServer = null;
	    	// Item 0 holds a formatted label, not a host, so the host is taken from CommunityUtil.
	    	if (index == 0) {
		    	//default community
		    	CommunityInternal defCom = CommunityUtil.getDefaultCommunity();
		    	if (defCom != null) {
		    		newComServer = defCom.getHost();
		    	}
			} else {
				// Other items were added as plain host strings, so the combo text is the host
				// itself.
				newComServer = cboComm.getText();
			}
	
			if (newComServer == null) {
				return super.performOk();
			}
			
			//compare to existing server
			String oldComServer = store.getString("sametimeCommunityServer");
			// An empty stored value means the default community is in use. For example, with
			// stored "" and default host "hostA", keeping item 0 gives "hostA" on both sides, so
			// there is no restart prompt.
			if (oldComServer == null || oldComServer.length() == 0) {
				//use default community host name
				CommunityInternal defCom = CommunityUtil.getDefaultCommunity();
		    	if (defCom != null) {
		    		oldComServer = defCom.getHost();
		    	}	    	    	    	
			}
			
			//no change?
	    	if (newComServer.equals(oldComServer)) {
	    		// On this path the server is unchanged; no save or restart prompt happens here.
	    		return super.performOk();
	    	}

	    	//set it
	    	store.setValue("sametimeCommunityServer", newComServer);
	
			// Saves the plug-in preferences before the prompt, so the new server value is already
			// stored if the user restarts.
			BroadcastSuitePlugIn.getDefault().savePluginPreferences();
	
	    	//prompt user for restart since the server changed
			UserPreferencesUtil.showRestartUI();			    	
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				// The message is empty; the logged exception carries the only detail.
				logger.log(Level.WARNING, "", e);
			}
		}
      		
 		return super.performOk();
	}

	/**
	 * Nothing is needed from the workbench.
	 */
	public void init(IWorkbench workbench) {
	}
}
