package com.ibm.collaboration.realtime.telephony.ui.endpoint;

/**
 * Event class for notification of endpoint storage changes.
 */
public class EndpointStorageEvent {
    /**
     * Unused by serialization, since this class does not implement Serializable.
     */
    private static final long serialVersionUID = 2246175946626025261L;

    private String fileName = null;

    /**
     * Creates an event.
     * 
     * @param fileName The fully-qualified name (path) and file name of the file that was loaded.
     */
    public EndpointStorageEvent(String fileName) {
        // Holds the path of the loaded file; may be null.
        this.fileName = fileName;
    }

    /**
     * @return The fully-qualified name (path) and file name of the file that was loaded.
     */
    public String getFileName() {
        return fileName;
    }

}
