package com.ibm.collaboration.realtime.telephony.sti.command;

import java.util.Properties;

/**
 * Attach to a Comm Adapter
 * 
 */
public interface AttachCommCommand extends CommCommand
{
   String TYPE="attachComm";
   
   /**
    * Client properties sent when attaching to the adapter.
    */
   public Properties getClientInfo();
}
