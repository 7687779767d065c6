/*
 * Adds the setter for the client-info Properties that AttachCommCommand exposes through
 * getClientInfo.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import java.util.Properties;

/**
 * Attach to a Comm Adapter
 * 
 *
 */
public interface AttachCommCommandInternal extends AttachCommCommand, CommCommandInternal
{
   public void setClientInfo(Properties clientInfo);
}
