package com.ibm.collaboration.realtime.appshare.message;

/**
 * MessageSource interface for application-sharing, request 
 * for events and the ability to add/remove MessageListeners.
 */
public interface MessageSource {

  /**
   * Add a new message listener. Can be called repeatedly to
   * add multiple listeners.
   */
  public void addMessageListener(MessageListener listener);

  /**
   * Remove a current message listener. Should be a listener
   * that has already been added to the source.
   */
  public void removeMessageListener(MessageListener listener);
}
