package com.ibm.collaboration.realtime.appshare.message;

import com.ibm.collaboration.realtime.appshare.util.TypedProperties;

/**
 * Class ASMessage is the base class for application-sharing 
 * messages.
 */
public abstract class ASMessage extends Message {
  /**
   * Constructor for ASMessage takes in connection information 
   * such as source, meeting and message type.
   */
  protected ASMessage(String source, String meeting,
    String messageType, boolean ishybrid) {
    // Message stores source, meeting and type in the property set, so they travel with every
    // encoding.
    super(source, meeting, messageType, ishybrid);
  }

  /**
   * Constructor for ASMessage takes a typed property;
   * TypedProperty is a subclass of Properties.
   */
  public ASMessage(TypedProperties props) {
    super(props);
  }

  /**
   * Receivers that are not MessageListeners are ignored silently. Each branch casts this to the
   * class registered for the same type string in Message's lookup table, so the two lists must
   * stay in step.
   */
  public void deliver(Object rcv, String msgID) {
    if (rcv instanceof MessageListener) {
      MessageListener listener = (MessageListener)rcv;

      if (getMessageType().equals(HostInformationMessage.
        MESSAGE_TYPE_NAME))
      {
        listener.onHostInformation((HostInformationMessage)this, msgID);
      } else if (getMessageType().equals(LateJoinerRequestMessage.
        MESSAGE_TYPE_NAME))
      {
        listener.onLateJoinerRequest((LateJoinerRequestMessage)this, 
          msgID);
      } else if (getMessageType().equals(MouseUpdateMessage.
        MESSAGE_TYPE_NAME))
      { 
        listener.onMouseUpdate((MouseUpdateMessage)this, msgID);
      } else if (getMessageType().equals("serverImageUpdate"))
      {
        listener.onServerImageUpdate((ServerImageUpdateMessage)this, 
          msgID);
      } else if (getMessageType().equals("startHosting"))
      {
        listener.onStartHosting((StartHostingMessage)this, msgID);
      } else if (getMessageType().equals("stopHosting"))
      {
        listener.onStopHosting((StopHostingMessage)this, msgID);
      } else {
        // Types registered in Message but not listed here, such as imageData, fail here.
        throw new IllegalArgumentException("unknown message[" 
          + getMessageType() + ']');
      }
    }
  }
}
