package com.ibm.collaboration.realtime.appshare.message;

/**
 * Abstract base class for implementing a MessageListener.
 * Using this class, a developer may simply implement
 * only the methods desired. Default ignore implementations
 * are provided for all other event methods.
 */
public abstract class MessageAdapter implements MessageListener {

   /**
    * Empty implementation of onHostInformation.
    */
   public void onHostInformation(HostInformationMessage m, String msgID) {}

   /**
    * Empty implementation of onMouseUpdate.
    */
   public void onMouseUpdate(MouseUpdateMessage m, String msgID) {}
   
   /**
    * Empty implementation of onServerImageUpdate.
    */
   public void onServerImageUpdate(ServerImageUpdateMessage m, String msgID) {}

   /**
    * Empty implementation of onStartHosting.
    */
   public void onStartHosting(StartHostingMessage m, String msgID) {}

   /**
    * Empty implementation of onStopHosting.
    */
   public void onStopHosting(StopHostingMessage m, String msgID) {}

   /**
    * Empty implementation of onLateJoinerRequest.
    */
   public void onLateJoinerRequest(LateJoinerRequestMessage m, String msgID) {}
}
