package com.ibm.collaboration.realtime.appshare.message;

/**
 * MessageListener interface for message handling.
 * A MessageListener must be registered with a MessageSource 
 * to receive notification events when messages arrive for delivery.
 */
public interface MessageListener {

   /** 
    * onHostInformation message handle method (call back).
    * Gives the application-sharing part of the client the ability 
    * to process HostInformationMessage received from other peers.
    * 
    * @param m HostInformationMessage message.
    * @param msgID an identifier associated with the message.
    */
   public void onHostInformation(HostInformationMessage m, String msgID);

   /**
    * onMouseUpdate message handle method (call back).
    * Gives the application-sharing part of the client the ability 
    * to process MouseUpdateMessage received from other peers.
    * 
    * @param m MouseUpdateMessage message.
    * @param msgID an identifier associated with the message.
    */
   public void onMouseUpdate(MouseUpdateMessage m, String msgID);

   /** 
    * onServerImageUpdate message handle method (call back).
    * Gives the application-sharing part of the client the ability 
    * to process ServerImageUpdate received from other peers.
    * 
    * @param m ServerImageUpdateMessage message.
    * @param msgID an identifier associated with the message.
    */
   public void onServerImageUpdate(ServerImageUpdateMessage m, String msgID);

   /**
    * onStartHosting message handle method (call back).
    * Gives the application-sharing part of the client the ability 
    * to process StartHostingMessage received from other peers.
    * 
    * @param m StartHostingMessage message.
    * @param msgID an identifier associated with the message.
    */
   public void onStartHosting(StartHostingMessage m, String msgID);

   /**
    * onStopHosting message handle method (call back).
    * Gives the application-sharing part of the client the ability 
    * to process StopHostingMessage received from other peers.
    * 
    * @param m StopHostingMessage message.
    * @param msgID an identifier associated with the message.
    */
   public void onStopHosting(StopHostingMessage m, String msgID);

   /**
    * onLateJoinerRequest message handle method (call back).
    * Gives the application-sharing part of the client the ability 
    * to process LateJoinerRequest received from other peers.
    * 
    * @param m LateJoinerRequestMessage message.
    * @param msgID an identifier associated with the message.
    */
   public void onLateJoinerRequest(LateJoinerRequestMessage m, 
     String msgID);
}
