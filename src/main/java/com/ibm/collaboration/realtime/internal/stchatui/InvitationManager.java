/*
 * Receives meeting invitations sent as Sametime posts and hands them to an STInvitationListener.
 * The constructor gets the post and community components from the session, registers the
 * invitation post type and listens to both. The login events keep m_loggedInUser current so that
 * invitations the user sent are dropped. posted decodes the post details with NdrInputStream in a
 * fixed field order into a MeetingInfo and extra values, then builds an Invitation. createInviter
 * gives outgoing invitations the same post service. release detaches both listeners and clears the
 * references, so it must be the last call.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostService;
import com.lotus.sametime.post.PostServiceListener;

import java.io.IOException;
import java.util.logging.Logger;

public class InvitationManager implements PostServiceListener, LoginListener {

  static final int POST_TYPE = 25; // post type for meeting invitations

  static final int POST_DATA_TYPE = 0; // data type used in our posts

  private STInvitationListener m_listener;

  private CommunityService m_community;

  /**
   * Null until a login is seen; posted compares each sender against it.
   */
  private STUser m_loggedInUser;

  private PostService m_postService;

  private static final Logger logger = Logger.getLogger(InvitationManager.class.getPackage()
      .getName());

  public InvitationManager(STSession session, STInvitationListener invListener) {

    // Either component may be missing from the session; with a null post service nothing is
    // registered, and createInviter passes null to Inviter.
    m_postService = (PostService) session.getCompApi("com.lotus.sametime.post.PostComp");

    if (m_postService != null) {
      m_postService.registerPostType(POST_TYPE);
      m_postService.addPostServiceListener(this);
    }

    m_community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
    if (null != m_community) {
      m_community.addLoginListener(this);
      // Picks up the current user if already logged in when built; otherwise loggedIn sets it
      // later.
      Login login = m_community.getLogin();
      if (null != login)
        m_loggedInUser = login.getMyUserInstance();
    }

    m_listener = invListener;
  }

  public Inviter createInviter(InviterListener listener) {
    return new Inviter(m_postService, listener);
  }

  public void posted(PostEvent event) {
    logger.finest("Received a message post..");
    Post post = event.getPost();

    // Posts whose details type is not 0 are ignored before any decoding.
    if (post.getDetailsType() != POST_DATA_TYPE)
      return;

    STUser invitingUser = post.getSenderDetails();

    // ignore invitations sent by the logged-in user
    if (invitingUser.equals(m_loggedInUser))
      return;

    // at this point, post is a valid meet invitation...
    byte[] data = post.getDetails();

    // Fields must be read in exactly the order the sender wrote them; each read moves the stream
    // forward.
    NdrInputStream inputStream = new NdrInputStream(data);

    // read the invitation data
    MeetingInfo _meetingInfo = null;
    boolean singleInvitation = false;

    String name = "";
    String id = "";
    String communityID = "";
    // when set, the inviting user is taken from the stream instead of the post sender
    boolean bogus = true;
    int sslPort = 0;
    String meetingURL = "";
    int numInvitees = 0;

    try {
      inputStream.loadMark();

      // MeetingInfo reads its own fields from the stream first, so the booleans and strings below
      // start where it stops.
      _meetingInfo = new MeetingInfo(inputStream);
      singleInvitation = inputStream.readBoolean();
      bogus = inputStream.readBoolean();

      name = inputStream.readUTF();
      id = inputStream.readUTF();
      communityID = inputStream.readUTF();

      // these fields may not always be present
      if (inputStream.available() != 0) {
        // The optional trailing fields are read only while bytes remain, in a fixed order: port,
        // URL, invitee count, tools. A stream that ends after communityID leaves the port at 0,
        // the URL at "" and the count at 0, and loads no tools.
        sslPort = inputStream.readInt();
      }

      if (inputStream.available() != 0) {
        meetingURL = inputStream.readUTF();
      }
      
      if (inputStream.available() != 0) {
    	  // The short is widened to int, so a value with its high bit set becomes a negative
    	  // count.
    	  numInvitees = inputStream.readShort();
      }
      
      if (inputStream.available() != 0) {
    	  _meetingInfo.loadTools(inputStream);
      }

      inputStream.skipMarks();
    } catch (IOException e) {
      // On any read failure the invitation is dropped and the listener is not told.
      e.printStackTrace();
      return;
    }

    // When the flag is set, the inviter is rebuilt from the name, id and community id in the
    // stream, with an empty third field. The self-sent check above used the post sender, not this
    // rebuilt user.
    if (bogus) {

      STId stId = new STId(id, communityID);
      invitingUser = new STUser(stId, name, "");
    }

    // The post title becomes the display name, and the port and URL are always set, so their
    // defaults of 0 and "" replace whatever MeetingInfo held.
    _meetingInfo.setDisplayName(post.getTitle());
    _meetingInfo.setSSLPort(sslPort);
    _meetingInfo.setURL(meetingURL);
    // create the invitation and notify listeners
    Invitation inv = new Invitation(post, invitingUser, _meetingInfo, numInvitees, post.getMessage());
    // release sets m_listener to null, so posts must not arrive after release.
    m_listener.invitedToMeeting(inv, singleInvitation);
  }

  public void loggedIn(LoginEvent event) {
    // Assumes getLogin is non-null while a login event is being delivered.
    m_loggedInUser = m_community.getLogin().getMyUserInstance();
  }

  public void loggedOut(LoginEvent event) {
    // With null, equals never matches a sender, so no invitation counts as self-sent until the
    // next login.
    m_loggedInUser = null;
  }

  /**
   * Clearing m_postService and m_community also means Inviters created afterwards get a null post
   * service.
   */
  public void release() {
    m_listener = null;
    if (m_community != null)
      m_community.removeLoginListener(this);
    m_community = null;
    if (m_postService != null)
      m_postService.removePostServiceListener(this);
    m_postService = null;
  }

}
