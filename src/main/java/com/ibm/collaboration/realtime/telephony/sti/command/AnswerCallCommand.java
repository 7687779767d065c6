package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Pick up the ringing phone.
 * 
 *
 */
public interface AnswerCallCommand extends CallCommand
{
   /**
    * The wire type name for answering a ringing call.
    */
   String TYPE="answer";
}
