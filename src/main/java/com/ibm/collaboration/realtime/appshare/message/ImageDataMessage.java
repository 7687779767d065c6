/*
 * Holds one image update as a message: position, grid row and column, image IDs, timestamp and
 * sequence number are stored as typed properties under the key constants, while the raw image
 * bytes live in the inherited byte field. Equality and hashing add those bytes to the property and
 * child comparison done by the base message. The fixed type name ties this class to the lookup
 * table used to rebuild messages from decoded properties.
 */
package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.util.Arrays;

/**
 * Class ImageDataMessage is the Hybrid-transmitted message
 * containing data update events.
 */
public class ImageDataMessage extends ASMessage {
  public static final String MESSAGE_TYPE_NAME = "imageData";
  public static final String ROW = "row";
  public static final String COLUMN = "column";
  public static final String IMAGE_ID = "iid";
  public static final String REPLACED_IMAGE_ID = "old_iid";
  public static final String IMAGE_X_POSITION = "x";
  public static final String IMAGE_Y_POSITION = "y";
  public static final String SEQUENCE_NUMBER = "seq";
  public static final String TIME_STAMP = "time";
  public final static boolean isHybrid = true;

  /**
   * Constructor ImageDataMessage takes in connection context,
   * such as user, meeting and host figures, image data as well as
   * its coordinates.
   */
  public ImageDataMessage(String source, String meeting, 
    int xpos, int ypos, int row, int column, String id, String oldid, 
      long timestamp, int seq, byte[] bytes) 
  {
    // Sets every field, including row and column.
    super(source, meeting, MESSAGE_TYPE_NAME, isHybrid);
    setImageXPosition(xpos);
    setImageYPosition(ypos);
    setRow(row);
    setColumn(column);
    setImageID(id);
    setReplacedImageID(oldid);
    setTimeStamp(timestamp);
    setSequenceNumber(seq);
    // The bytes stay outside the properties, so codecs that encode only the properties do not
    // carry them.
    setBytes(bytes);
  }

  /**
   * Constructor ImageDataMessage takes in connection context,
   * such as user, meeting and host figures, image data as well as
   * its coordinates.
   */
  public ImageDataMessage(String source, String meeting,
    int xpos, int ypos, String id, String oldid, 
      long timestamp, int seq, byte[] bytes) 
  {
    // This constructor never sets row or column, so getRow and getColumn fall back to their
    // default of 0.
    super(source, meeting, MESSAGE_TYPE_NAME, isHybrid);
    setImageXPosition(xpos);
    setImageYPosition(ypos);
    setImageID(id);
    setReplacedImageID(oldid);
    setTimeStamp(timestamp);
    setSequenceNumber(seq);
    setBytes(bytes);
  }

  /**
   * Constructor ImageDataMessage takes in a Properties object.
   * 
   * Recall, the Properties object is very similar to a hashtable,
   * it is a key-value pair based store, with keys which are strings.
   */
  public ImageDataMessage(TypedProperties props) {
    // Field values come only from the given properties; the byte array stays null until setBytes
    // is called.
    super(props);
  }

  public final void setRow(int r) {
    getProperties().setIntProperty(ROW, r);
  }

  public final int getRow() {
    return getProperties().getIntProperty(ROW, 0);
  }

  public final void setColumn(int c) {
    getProperties().setIntProperty(COLUMN, c);
  }

  public final int getColumn() {
    return getProperties().getIntProperty(COLUMN, 0);
  }

  public final void setImageID(String id) {
    getProperties().setProperty(IMAGE_ID, id);
  }

  public final String getImageID() {
    return getProperties().getProperty(IMAGE_ID);
  }

  public final void setReplacedImageID(String oldid) {
    // A null or empty old ID is skipped, so any earlier value is kept, and a message built without
    // one returns null from getReplacedImageID.
    if (oldid != null && !oldid.equals("")) 
      getProperties().setProperty(REPLACED_IMAGE_ID, oldid);
  }

  public final String getReplacedImageID() {
    return getProperties().getProperty(REPLACED_IMAGE_ID);
  }

  public final void setImageXPosition(int x) {
    getProperties().setIntProperty(IMAGE_X_POSITION, x);
  }

  public final int getImageXPosition() {
    return getProperties().getIntProperty(IMAGE_X_POSITION, 0);
  }

  public final void setImageYPosition(int y) {
    getProperties().setIntProperty(IMAGE_Y_POSITION, y);
  }

  public final int getImageYPosition() {
    return getProperties().getIntProperty(IMAGE_Y_POSITION, 0);
  }

  public final void setSequenceNumber(int seq) {
    getProperties().setIntProperty(SEQUENCE_NUMBER, seq);
  }

  public final int getSequenceNumber() {
    return getProperties().getIntProperty(SEQUENCE_NUMBER, 0);
  }

  public final void setTimeStamp(long timestamp) {
    getProperties().setLongProperty(TIME_STAMP, timestamp);
  }

  public final long getTimeStamp() {
    // Returns 0 when no timestamp property is present, as in a message decoded without one.
    return getProperties().getLongProperty(TIME_STAMP, 0l);
  }

  public boolean equals(Object o) {
    boolean equals = false;
    if (super.equals(o)) {
      ASMessage that = (ASMessage)o;
      // Arrays.equals compares content, so two null byte arrays count as equal.
      equals = Arrays.equals(this.getBytes(), that.getBytes());
    }
    return equals;
  }

  public int hashCode() {
    int hash = 17;
    // Only the byte length goes into the hash, so messages with equal bytes always hash alike; for
    // a base hash h and 10 bytes the result is 37 * (629 + h) + 10.
    hash = 37 * hash + super.hashCode();
    if (getBytes() != null)
      hash = 37 * hash + getBytes().length;
    return hash;
  }

  public String getUrlPath() {
    StringBuffer urlBuff = new StringBuffer(urlEncode(getMeetingID()));
    // A constant segment follows the encoded meeting ID, because this message has no per-source
    // path pieces.
    urlBuff.append("/unknownPathForImageDataMessage");
    return urlBuff.toString();
  }
}
