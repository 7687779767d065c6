/*
 * Sends one meeting invitation as a single post to all invitees and passes the post's callbacks on
 * to its InviterListener. invite writes the meeting into an NDR byte payload, creates the post
 * with it, and registers this object on the post before sending, so that replies and delivery
 * failures come back here.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.NdrOutputStream;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostListener;
import com.lotus.sametime.post.PostService;

import java.io.IOException;

/**
 * inviter sends meeting invitations as posts
 */
public class Inviter implements PostListener {
  private PostService m_postService;

  private InviterListener m_listener;

  protected Inviter(PostService postService, InviterListener listener) {
    m_postService = postService;
    m_listener = listener;
  }

  public void invite(MeetingInfo meetingInfo, String inviteMessage, STUser[] invitees,
      boolean request, boolean response_requested) {

    // The single-invite flag that MeetingInfo.dump writes is set only for a one-element invitee
    // array.
    boolean singleInvite = false;
    if (invitees.length == 1) {
      singleInvite = true;
    }

    // create the NdrOutputStream that will be set when creating the
    // post.
    NdrOutputStream outputStream = new NdrOutputStream();
    try {
      // This mark pairs with dumpMarks below. The field order must match the receiver:
      // MeetingInfo's stream constructor reads type, flag, encryption level, place, password and
      // server in that order.
      outputStream.startMark();

      meetingInfo.dump(outputStream, singleInvite);
      outputStream.writeBoolean(request);
      outputStream.writeBoolean(false);
      outputStream.writeUTF("");
      outputStream.writeUTF("");
      outputStream.writeUTF("");
      outputStream.writeInt(meetingInfo.getSSLPort());
      outputStream.writeUTF(meetingInfo.getURL());

      //Dump the number of invitees
      outputStream.writeShort(invitees.length);
      
      String[] toolsSelected = meetingInfo.getToolsArray();
		// Tools are written only when the list is non-empty. MeetingInfo.loadTools treats a
		// missing count as no tools.
		if(toolsSelected != null && toolsSelected.length > 0)
			meetingInfo.dumpTools(outputStream);
      
      outputStream.dumpMarks();
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }

    // create the post and send it to the determined users
    Post post =
        m_postService.createPost(InvitationManager.POST_TYPE, meetingInfo.getDisplayName(),
            inviteMessage, InvitationManager.POST_DATA_TYPE, outputStream.toByteArray(), invitees,
            response_requested);
    post.addPostListener(this);
    post.send();
  }

  public void sendToUserFailed(PostEvent event) {
    switch (event.getReason()) {
      case 0: // USER_SUCCESS
        break;
      default:
        if (m_listener != null) {
          m_listener.invitationFailed(this, event.getPostedUser(), event.getReason());
        }
        break;
    }
  }

  public void userResponded(PostEvent event) {
    // Reason 0 is an acceptance. Any other reason, including the decline code that Invitation puts
    // in place of 0, counts as a decline.
    if (event.getReason() == 0) {
      m_listener.invitationAccepted(this, event.getPostedUser(), event.getReason());
    } else {
      m_listener.invitationDeclined(this, event.getPostedUser(), event.getReason());
    }

  }

}
