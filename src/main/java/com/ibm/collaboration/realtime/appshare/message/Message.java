package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Class Message class models a basic message. The attributes in the
 * basic message are typical across a conferencing system.
 *
 * The attributes are organized into two containment classes:
 * @li appshare properties (properties)
 * @li child messages (childElements)
 */
public abstract class Message {
  /**
   * static final property names used in the set and get operations.
   */
  public final static String USER_ID = "uid";
  public final static String MESSAGE_TYPE = "type"; 
  public final static String MEETING_ID = "mid";

  /**
   * member class variable that describes the message type.
   */
  public String messageType;

  /**
   * member variable flag which determines if message should be 
   * treated as hybrid.
   */
  public boolean isHybrid = true;

  /**
   * static lookup table matching a Message type with its respective 
   * message class; added to render from a key-value pair set.
   * Placement of entries is dictated by static anonymous block.
   */
  private static final Properties lookupTable; 
  
  /**
   * Content container: properties
   */
  private TypedProperties properties = null;
  
  /**
   * Content container: childElements.
   */
  private Vector<Message> childElements = new Vector<Message>(16);

  /**
   * Content container: bytes.
   */
  private byte [] bytes = null;

  /**
   * Constructor for Message takes in connection information such as 
   * source, meeting and message type.
   */
  protected Message(String source, String meeting, 
    String messageType, boolean ishybrid) {
    // Stored in both the field and the properties; only the property version is encoded and used
    // by getMessageType.
    this.messageType = messageType;
    this.isHybrid = ishybrid;
    setSourceID(source);
    setMeetingID(meeting);
    setMessageType(messageType);
  }

  /**
   * Constructor for Message takes a typed property;
   * TypedProperty is a subclass of Properties.
   */
  public Message(TypedProperties props) {
    // The field is set from the property; a missing type leaves it null.
    messageType = props.getProperty(MESSAGE_TYPE);
    setProperties(props);
  }

  /**
   * setProperties method which Sets the member variable 'properties'
   */
  public final void setProperties(TypedProperties props) {
    // The given object is kept and not copied, so later changes by the caller show through.
    this.properties = props;
  }

  /**
   * getProperties method which returns the member variable 
   * 'properties' object fields
   */
  public final TypedProperties getProperties() {
    // create a TypedProperty object if it's null
    if (null == this.properties) {
      // Lazy creation lets the setters run during construction before any property set exists.
      this.properties = new TypedProperties();
    }
    return this.properties;
  }

  /**
   * setSourceID method
   */
  public final void setSourceID(String id) {
    // Uses put and not setProperty; a null id throws NullPointerException from Properties.
    getProperties().put(USER_ID, id);
  }

  /**
   * getSourceID method which uses USER_ID as the key value to get value
   */
  public final String getSourceID() {
    return getProperties().getProperty(USER_ID);
  }

  /**
   * setMeetingID method which set the MeetingID with the key value 
   * MEETING_ID
   */
  public final void setMeetingID(String id) {
    getProperties().put(MEETING_ID, id);
  }

  /**
   * getMeetingID method which return the meetingID text field
   * associated with the key value MEETING_ID
   */
  public final String getMeetingID() {
    return getProperties().getProperty(MEETING_ID);
  }

  /**
   * setMessageType method which set the value with the key value
   * MESSAGE_TYPE
   */
  public final void setMessageType(String id) {
    getProperties().put(MESSAGE_TYPE, id);
  }

  /**
   * getMessageType method
   */
  public final String getMessageType() {
    return getProperties().getProperty(MESSAGE_TYPE);
  }
  
  /**
   * equals query method. Implementation based on properties
   * and child elements.
   */
  public boolean equals(Object o) {
    boolean rc = false;
    if (o != null) {
      if (o instanceof Message) {
        Message that = (Message)o;

        // compare property values
        if (this.getProperties().equals(that.getProperties())) {
          // Child order matters, because Vector.equals compares element by element.
          if (this.getChildElements().equals(that.getChildElements()))
            rc = true;
        }
      }
    }    
    return rc;
  }

  /**
   * Return hashCode based on properties and child elements.
   */
  public int hashCode() {
    int hash = 17;
    hash = 37 * hash + this.getProperties().hashCode();
    // Hash uses the same two parts as equals, so equal messages hash alike.
    hash = 37 * hash + this.getChildElements().hashCode();
    return hash;
  }
 
  /**
   * Utility method for Message sub-class to be able to get the 
   * current bytes array associated with the Message object.
   */
  public final byte[] getBytes() {
    // The array is shared and not copied; callers changing it change the message.
    return bytes;
  }

  /**
   * Utility method for Message sub-class to be able to set the 
   * current bytes array associated with the Message.
   */
  public final void setBytes(byte[] bytes) {
    this.bytes = bytes;
  }

  /**
   * Add a child message to the current Message, store it in a vector
   * of type Message
   */
  public void add(Message msg) {
    childElements.addElement(msg);
  }

  /**
   * Get the list of elements associated with the current Message.
   */
  public Enumeration<Message> elements() {
    return childElements.elements();
  }

  /**
   * Get the child element
   */
  public Vector<Message> getChildElements() {
    return childElements;
  }

  /**
   * Deliver method not implemented
   */
  public void deliver(Object rcv, String msgID) { }

  /**
   * Declare an abstract function for urlpath
   */
  public abstract String getUrlPath();

  /**
   * URL-encodes a string in UTF-8.
   * Added note: call with null argument causes exception.
   */
  public static String urlEncode(String unencoded) {
    String rc = null;
    try {
      // URLEncoder encodes "/" as %2F already, so only the "+" replacement changes output, e.g. "a
      // b/c" becomes "a%20b%2Fc".
      rc = URLEncoder.encode(unencoded, "UTF-8");
      // spaces are translated to '+' and must be translated to '%20'
      rc = rc.replaceAll("\\+", "%20");
      // forward slashes are translated to '%2F'
      rc = rc.replaceAll("/", "%2F");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported, so this path returns null in name only.
      e.printStackTrace();
    }
    return rc;
  }
  
  /**
   * Static initialization block which is only executed a single
   * time, here to initialize lookupTable.
   */
  static {
    // Keys must match the types ASMessage.deliver dispatches on; imageData is registered for
    // decoding but is not dispatched there.
    lookupTable = new Properties();

    // initialize lookup table with all known subclasses of Message
    lookupTable.put(HostInformationMessage.MESSAGE_TYPE_NAME, 
      HostInformationMessage.class.getName());
    lookupTable.put(LateJoinerRequestMessage.MESSAGE_TYPE_NAME, 
      LateJoinerRequestMessage.class.getName());
    lookupTable.put(MouseUpdateMessage.MESSAGE_TYPE_NAME, 
      MouseUpdateMessage.class.getName());
    lookupTable.put("serverImageUpdate", 
      ServerImageUpdateMessage.class.getName());
    lookupTable.put("startHosting", 
      StartHostingMessage.class.getName());
    lookupTable.put("stopHosting", 
      StopHostingMessage.class.getName());
    lookupTable.put(ImageDataMessage.MESSAGE_TYPE_NAME, 
      ImageDataMessage.class.getName());
  }


  /**
   * Returns the class name corresponding to a type string
   */
  static public String getClassForType(String typewrapper) {
    // Returns null for an unknown or null type, which createMessage turns into
    // MessageFormatException.
    return lookupTable.getProperty(typewrapper);
  }

  /**
   * Implementing getter 
   */
  public boolean getIsHybrid() {
    return isHybrid;
  }
  
  /**
   * Returns the length of the byte content, or 0 if there is none.
   */
  public int getMessageSize() {
    // Counts only the byte content, not the properties or child messages.
    int msgLength = 0;
    if (getBytes() != null) {
      msgLength = getBytes().length;
    }
    return msgLength;
  }   
}
