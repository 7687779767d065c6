package com.ibm.rcp.ca.utils.componentconfig;

/**
 * Receiver for user-facing messages from property tabs; the meaning of the type value is left to
 * the implementer.
 */
public interface IMessageProvider {
	
	/**
	 * Set an error mesage for display to the user
	 * @param errMessage
	 */
	public void setErrorMessage(String errMessage);
	
	/**
	 * set  message for display to the user
	 * 
	 * @param message
	 */
	public void setMessage(String message);
	
	/**
	 * Set a message and a level for the message.
	 * 
	 * @param newMessage
	 * @param newType
	 */
	public void setMessage(String newMessage, int newType);

}
