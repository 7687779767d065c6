/*
 * Group action that opens the telephony invite dialog for the persons returned by getAllPersons.
 * It is hidden when the plugin hides the telephony UI, and enabled only while the IM service is
 * available and the user may make voice chat or telephony calls. As a menu listener it reloads the
 * buddy-list selection each time a menu is about to show.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class InviteToCallAction extends GroupAction implements IMenuListener {
  private final static Logger logger = Logger.getLogger(InviteToCallAction.class.getName());
  
  public InviteToCallAction() {
    super(Messages.invite_to_call, 1);
  }
  
  public void run() {
    boolean addToExistingChat = false;
    // The dialog is opened with addToExistingChat set to false.
    TelephonyUtil.openTelephonyInviteDialog(getAllPersons(), addToExistingChat);
  }

  public boolean isVisible() {
  	if (TelephonyUIPlugin.isHideTelephonyUI()) {
  		// The hidden state is logged at fine level before returning.
  		logger.fine("***is visible in inviteToCall - hide UI");
  		return false;
  	}
  	else	
  		return super.isVisible();
  }
  
  public boolean isEnabled() {
    // The service check comes first, so a missing IM service disables the action regardless of
    // call permissions.
    if (!CommunityAdapter.isImServiceAvailable())
      return false;
    // valid VOIP or Telephony types and valid privs  
    if (!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony()) {
      // user not allowed to make a call
      return false;
    }
    return true;
  }

  public void menuAboutToShow(IMenuManager manager) {
    setPersons(BuddyListUtil.getSelectedPersons());
    setGroups(BuddyListUtil.getSelectedGroups());
    // Firing ENABLED with null values prompts listeners to re-query isEnabled after the selection
    // was replaced.
    firePropertyChange(ENABLED, null, null);
  }
}
