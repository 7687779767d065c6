package com.ibm.collaboration.realtime.telephony.sti.event;

import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.message.impl.STIMessageFactoryImpl;
import com.lotus.sametime.community.ChannelEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides common functionality for factory classes that create STI events.
 */

public abstract class AbstractEventFactory extends STIMessageFactoryImpl implements STIEventFactory {

	/**
	 * Standard logging object
	 */
	
	protected final static Logger logger = Logger.getLogger(STIService.class.getName());	

    /**
     * Factory to create instances of STIEvent objects
     * 
     * @param channelEvent event received by server
     * @return Object representation of an STIEvent, or null if it could not be read
     */
    public STIEvent createEvent(final ChannelEvent channelEvent) {
    	// Stays null on failure, so the warning always takes the stub branch.
    	STIEventInternal newEvent = null;
    	
    	try {
    		// The stream is read from the channel event's data; a failed read returns null instead
    		// of throwing.
    		newEvent = (STIEventInternal) this.createMessageFromStream(new ByteArrayInputStream(channelEvent.getData()));    				
    	}
    	catch (IOException failure) {
    		if (logger.isLoggable(Level.WARNING)) {
    			if (newEvent != null) {
    				logger.log(Level.WARNING,"Failed to fully create event " + newEvent.getType(),failure);
    			}
    			else {
    				logger.log(Level.WARNING,"Unable to create event stub", failure);
    			}
    		}
    	}
    	
    	return newEvent;
    }
    
    /**
     * Factory to create instances of STIEventInternal objects
     * 
     * @param type type of event to create
     * 
     * @return created event
     */
    
    public STIEventInternal createEvent(String type) {
    	return (STIEventInternal) this.createObject(type);
    }    
}
