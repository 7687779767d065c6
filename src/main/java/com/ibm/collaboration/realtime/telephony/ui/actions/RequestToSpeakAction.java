package com.ibm.collaboration.realtime.telephony.ui.actions;

/**
 * Placeholder class without behaviour.
 */
public class RequestToSpeakAction 
{
}
