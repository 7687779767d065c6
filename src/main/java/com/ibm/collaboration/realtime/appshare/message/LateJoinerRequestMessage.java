package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

/**
 * Class LateJoinerRequestMessage is the message sent
 * for new participants who want to receive a current picture of 
 * the shared data.
 */
public class LateJoinerRequestMessage extends ASMessage {
  public static final String MESSAGE_TYPE_NAME = "lateJoiner";

  /**
   * Constructor LateJoinerRequestMessage takes in connection context,
   * such as user and its meetings.
   */
  public LateJoinerRequestMessage(String source, String meeting) {
    // Late-joiner requests are never hybrid, unlike host and image messages.
    super(source, meeting, MESSAGE_TYPE_NAME, false);
  }

  /**
   * Constructor LateJoinerRequestMessage takes in a Properties object,
   * which contains attributes of the user and its meetings.
   * 
   * Recall, the Properties object is very similar to a hashtable,
   * it is a key-value pair based store, with keys which are strings.
   */
  public LateJoinerRequestMessage(TypedProperties props) {
    super(props);
  }

  public String getUrlPath() {
    StringBuffer urlBuff = new StringBuffer(urlEncode(getMeetingID()));
    // No real path segment exists for this type; only the meeting prefix varies.
    urlBuff.append("/unknownPathForLateJoinerRequestMessage");
    return urlBuff.toString();
  }

}
