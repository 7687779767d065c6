package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.types.STUser;

/**
 * Receives each user's outcome for an Inviter's post, with the post event's reason code.
 */
public interface InviterListener {
  void invitationDeclined(Inviter inv, STUser user, int reason);

  void invitationAccepted(Inviter inv, STUser user, int reason);

  void invitationFailed(Inviter inv, STUser user, int reason);

}
