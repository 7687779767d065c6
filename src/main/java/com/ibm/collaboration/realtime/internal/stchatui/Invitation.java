/*
 * Wraps a received meeting invitation: the inviter, meeting details, invitee count and text, plus
 * the post used to answer it. accept and decline both respond on that post and do nothing when it
 * is null.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.post.Post;

public class Invitation {
  private MeetingInfo m_meetingInfo;

  private STUser m_inviter;

  private String m_inviteText;

  private int _inviteesNum;

  private Post m_post;

  public Invitation(Post post, STUser inviter, MeetingInfo meetingInfo, int inviteesNum,
      String inviteText) {
    super();
    m_inviter = inviter;
    m_meetingInfo = meetingInfo;
    m_inviteText = inviteText;
    _inviteesNum = inviteesNum;
    m_post = post;
  }

  public void accept() {
    if (m_post != null)
      m_post.respond(0, "");
  }

  /**
   * A reason of 0 is the code accept sends, and Inviter reads 0 as an acceptance, so 0 is swapped
   * for the decline-meeting status.
   */
  public void decline(int reason) {
    if (m_post != null) {
      if (reason == 0) {
        reason = ChatConstants.ST_DECLINE_MEETING; // STATUS code
      }
      m_post.respond(reason, "");
    }
  }

  public STUser getInviter() {
    return m_inviter;
  }

  public MeetingInfo getMeetingInfo() {
    return m_meetingInfo;
  }

  public int getNumberOfInvitees() {
    return _inviteesNum;

  }

  public String getInviteMessage() {
    return m_inviteText;
  }

}
