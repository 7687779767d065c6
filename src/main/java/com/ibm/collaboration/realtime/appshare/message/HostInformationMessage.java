package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.util.Properties;
import java.util.Vector;

/**
 * Class HostInformationMessage is the Hybrid-transmitted message
 * containing host information.
 */
public class HostInformationMessage extends HostMessage {
  public static final String MESSAGE_TYPE_NAME = "hostInfo";
  public static final String ROW_COUNT = "rows";
  public static final String COLUMN_COUNT = "columns";
  public static final String SHARE_WIDTH = "width";
  public static final String SHARE_HEIGHT = "height";
  public static final String CURRENT_IMAGES = "images";
  /**
   * Hides Message.isHybrid; passed to the superclass so instances are marked hybrid.
   */
  public final static boolean isHybrid = true;
  
  /**
   * Constructor HostInformationMessage takes in connection context,
   * such as user, meeting and host figures.
   */
  public HostInformationMessage(String source, String meeting,
    String session, int width, int height, int rows, int cols,
      Vector<String> images) {
    // The session ID goes into properties before the counts, so it takes part in equals and
    // hashCode.
    super(source, meeting, session, MESSAGE_TYPE_NAME, isHybrid);
    setRowCount(rows);
    setColumnCount(cols);
    setShareWidth(width);
    setShareHeight(height);
    // A null images vector leaves the property absent instead of storing an empty list.
    setCurrentImages(images);
  }

  /**
   * Constructor HostInformationMessage takes in a Properties object.
   * 
   * Recall, the Properties object is very similar to a hashtable,
   * it is a key-value pair based store, with keys which are strings.
   */
  public HostInformationMessage(TypedProperties props) {
    super(props);
  }

  public final void setRowCount(int rows) {
    getProperties().setIntProperty(ROW_COUNT, rows);
  }

  public final int getRowCount() {
    // Every getter falls back to 0 when the property is absent, such as when a decoded message
    // lacks it.
    return getProperties().getIntProperty(ROW_COUNT, 0);
  }

  public final void setColumnCount(int columns) {
    getProperties().setIntProperty(COLUMN_COUNT, columns);
  }

  public final int getColumnCount() {
    return getProperties().getIntProperty(COLUMN_COUNT, 0);
  }

  public final void setShareWidth(int width) {
    getProperties().setIntProperty(SHARE_WIDTH, width);
  }

  public final int getShareWidth() {
    return getProperties().getIntProperty(SHARE_WIDTH, 0);
  }

  public final void setShareHeight(int height) {
    getProperties().setIntProperty(SHARE_HEIGHT, height);
  }

  public final int getShareHeight() {
    return getProperties().getIntProperty(SHARE_HEIGHT, 0);
  }

  public final void setCurrentImages(Vector<String> images) {
    if (images != null) 
      getProperties().setListProperty(CURRENT_IMAGES, images);
  }

  public final Vector<String> getCurrentImages() {
    return getProperties().getListProperty(CURRENT_IMAGES);
  }
  
  /**
   * Hashcode algorithm: the images property is temporarily removed,
   * so the hash code covers the rest of the message only.
   */
  public int hashCode() {
    Properties props = getProperties();
    // Removing and restoring changes the shared property set for a moment, so this is not safe
    // while another thread reads the same message.
    String images = (String)props.remove(CURRENT_IMAGES);
    int hcode = super.hashCode();
    if (images != null)
      props.put(CURRENT_IMAGES, images);
    return hcode;
  }

  /**
   * Equality algorithm. Overriding hashCode dictated we also 
   * override equals; the images property is ignored here too.
   */
  public boolean equals(Object o) {
    // Both messages lose their images property during the comparison and get it back before
    // returning, so two messages differing only in images compare equal.
    boolean equal = false;
    if (o != null) {
      if (o instanceof HostInformationMessage) {
        HostInformationMessage that = (HostInformationMessage)o;

        Properties props = getProperties();
        String images = (String)props.remove(CURRENT_IMAGES);
        Properties propsThat = that.getProperties();
        String imagesThat = (String)propsThat.remove(CURRENT_IMAGES);

        equal = (super.equals(o) == true);

        if (images != null)
          props.put(CURRENT_IMAGES, images);
        if (imagesThat != null)
          propsThat.put(CURRENT_IMAGES, imagesThat);
      }
    }
    return equal;
  }

  public String getUrlPath() {
    // Path takes the form meeting/source/session, each part URL-encoded; urlEncode needs all three
    // to be non-null.
    StringBuffer urlBuff = new StringBuffer(urlEncode(getMeetingID()));

    // appshare path pieces
    urlBuff.append("/" + urlEncode(getSourceID()));
    urlBuff.append("/" + urlEncode(getHostingSessionID()));

    return urlBuff.toString();
  }
}
