/*
 * Listens to community events and, on the first qualifying login, makes the call diagnostics
 * preference page visible in the workbench. Only login events of type 1 are handled; the other
 * three handlers are empty. A static flag, guarded by the class lock, makes the page unfiltering
 * happen at most once while the class is loaded.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.lotus.sametime.core.comparch.STSession;

/**
 * The community adapter will act on events received from the community manager. In particular a login event will
 * trigger call diagnostics preferences to be exposed, provided the user has enabled them via preferences.
 */
public class CommunityAdapter implements CommunityListener {

  /**
   * Set to true once the page is unfiltered and never cleared in this class, so later logins are
   * ignored.
   */
  private static boolean LOGGED_IN = false;

  @Override
  public void handleCommunityLifecycleEvent(CommunityLifecycleEvent communityLifecycleevent) {
  }

  @Override
  public void handleCommunityServiceEvent(CommunityServiceEvent communityserviceevent) {

  }

  @Override
  public void handleCommunityStatusEvent(CommunityStatusEvent communitystatusevent) {

  }

  @Override
  public void handleCommunityLoginEvent(CommunityLoginEvent communityloginevent) {
    if (communityloginevent.getType() == 1) {
      this.handleCommunityLogin(communityloginevent);
    }
  }

  void handleCommunityLogin(CommunityLoginEvent communityloginevent) {
    // Locks on the class because the flag is static and shared by every adapter instance. Two
    // logins arriving together therefore cannot both pass the check.
    synchronized (CommunityAdapter.class) {
      String enabledStr = Activator.getDefault().getPref("enabled");

      // The preference must be exactly the string true. A missing preference or any other value
      // skips the login.
      if (!LOGGED_IN && (enabledStr != null) && "true".equals(enabledStr)) {
        if (PlatformUtil.isSutEnabled()) {
          Community community = CommunityUtil.getCommunity(communityloginevent.getCommunityId());
          Object protocolSession = CommunityUtil.getProtocolSession(community.getId());
          // Only an STSession protocol session qualifies. For any other session the flag stays
          // false, so a later login can still trigger the page.
          if (protocolSession instanceof STSession) {
            LOGGED_IN = true;
            // Queues the workbench change to the display thread instead of running it on the
            // thread that delivered the event.
            DisplayLoop.getDisplay().asyncExec(new Runnable() {

              @Override
              public void run() {
                WorkbenchAdapter.getInstance().unfilterPreferencePage(
                    CallDiagnosticsPreferencePage.class.getName());
              }
            });
          }
        }
      }
    }
  }

}
