package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Destroy a conference
 * 
 */
public interface DestroyConferenceCommand extends CommCommand
{
   /**
    * The wire type name for destroying a conference.
    */
   String TYPE="destroyConferenceCall";
   
   /**
    * @return the Id of the conference being destroyed.
    */
   public String getConferenceId();
}
