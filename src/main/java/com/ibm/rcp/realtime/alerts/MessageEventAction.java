package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/**
 * Extends AlertButtonAction to include an instance of MessageEvent. This MessageEvent
 * is posted to the MessageProcessor instance when the run method is called.
 */
public class MessageEventAction extends AlertButtonAction {

	private MessageEvent me = null;
	

	/**
	 * With this constructor, running the action always closes the alert, if one is set.
	 */
	public MessageEventAction(MessageEvent messageEvent, int style) {
		this(messageEvent, style, true);
	}
	
	/**
	 * 
	 * @param messageEvent - the message event this alert action publishes when run
	 * @param style - one of the Action styles (e.g. AS_PUSH_BUTTON)
	 * @param closeAlertOnAction - indicates whether the parent Alert is closed when
	 * 	the associated button is selected
	 */
	public MessageEventAction(MessageEvent messageEvent, int style, boolean closeAlertOnAction){
		// The action has no text; callers such as MessageEventMenuCreator set it later.
		super(null,style,closeAlertOnAction);
		me = messageEvent;
	}
	
	/**
	 * This method is not accessible outside this package. 
	 * @return message event associated with this action or null
	 */
	protected MessageEvent getMessageEvent(){
		return me;
	}
	/**
	 * Closes the alert if required, then posts the MessageEvent instance, if any,
	 * to the default MessageProcessor instance.
	 */
	public void run() {
		// The alert is closed before the event is posted. With a null event the action only closes
		// the alert.
		super.closeAlert();
		if(me != null){
			MessageProcessor.getInstance().postMessageEvent(me);
		}
	}

}
