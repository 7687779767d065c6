package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Detach from a Comm Adapter
 */
public interface DetachCommCommand extends CommCommand
{
   /**
    * The wire type name for detaching from the adapter.
    */
   String TYPE="detachComm"; 
}
