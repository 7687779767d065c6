package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

/**
 * Class MouseUpdateMessage is the Hybrid-transmitted message
 * of updated mouse positions.
 */
public class MouseUpdateMessage extends HostMessage {
  public static final String MESSAGE_TYPE_NAME = "mouseUpdate";
  public static final String X_POSITION = "x";
  public static final String Y_POSITION = "y";
  /**
   * Kept outside properties, so it is not encoded or compared and reads 0 after decoding.
   */
  private long cursorImageId = 0;

  /**
   * Constructor takes in connection context
   */
  public MouseUpdateMessage(String source, String meeting,
    String session, int xpos, int ypos, long cursorImageId, byte[] bytes) {
    super(source, meeting, session, MESSAGE_TYPE_NAME, true);
    setXPosition(xpos);
    setYPosition(ypos);
    // Always hybrid; the cursor image bytes go in the byte container, not in properties.
    setBytes(bytes);
    this.cursorImageId = cursorImageId;
  }

  /**
   * Constructor takes in a Properties arg
   */
  public MouseUpdateMessage(TypedProperties props) {
    super(props);
  }

  /**
   * Set the new x position of the mouse.
   */
  public final void setXPosition(int x) {
    getProperties().setIntProperty(X_POSITION, x);
  }

  /**
   * Set the new y position of the mouse.
   */
  public final void setYPosition(int y) {
    getProperties().setIntProperty(Y_POSITION, y);
  }

  /**
   * Method to get the new x position of the mouse.
   */
  public final int getXPosition() {
    return getProperties().getIntProperty(X_POSITION, 0);
  }

  /**
   * Method to get the new y position of the mouse.
   */
  public final int getYPosition() {
    return getProperties().getIntProperty(Y_POSITION, 0);
  }

  public String getUrlPath() {
    StringBuffer urlBuff = new StringBuffer(urlEncode(getMeetingID()));

    // appshare path pieces
    urlBuff.append("/" + urlEncode(getSourceID()));
    urlBuff.append("/" + urlEncode(getHostingSessionID()));

    // information indicating we're a mouse update msg
    urlBuff.append("/cursor");
    // Path takes the form meeting/source/session/cursor/id; after decoding the id is always 0.
    urlBuff.append("/" + cursorImageId);

    return urlBuff.toString();
  }
}
