package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Exception defined to handle errors when formatting outbound messages and parsing inbound messages.
 * 
 * 
 */
public class MessageFormatException extends Exception {

    /**
     * Serialized form has no fields beyond those of Exception, so a fixed version id is enough.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default Constructor
     */
    public MessageFormatException() {
        // A message is optional; this constructor leaves it null.
        super();
    }

    /**
     * Constructor to allow normal definitions of the causes for the exception.
     * 
     * @param message
     */
    public MessageFormatException(String message) {
        super(message);
    }

}
