package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

/**
 * Class HostMessage is the base class for messages which represent
 * host owned operations.
 */
public abstract class HostMessage extends ASMessage {
  /**
   * Key under which subclasses store the hosting session, so it is part of equality and every
   * encoding.
   */
  public static final String HOSTING_SESSION_ID = "sid";

  protected HostMessage(String source, String meeting, String session,
    String messageType, boolean ishybrid) {
    super(source, meeting, messageType, ishybrid);
    // Must follow super, which is where the property set is filled.
    setHostingSessionID(session);
  }

  /**
   * Constructor HostMessage takes in a Properties object.
   * 
   * Recall, the Properties object is very similar to a hashtable,
   * it is a key-value pair based store, with keys which are strings.
   */
  public HostMessage(TypedProperties props) {
    super(props);
  }

  public final void setHostingSessionID(String sessionID) {
    getProperties().setProperty(HOSTING_SESSION_ID, sessionID);
  }

  public final String getHostingSessionID() {
    return getProperties().getProperty(HOSTING_SESSION_ID);
  }
}
