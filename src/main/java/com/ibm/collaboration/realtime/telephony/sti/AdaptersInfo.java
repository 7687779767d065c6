package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Status holder for the communications adapter and the presence service. Both values stay null
 * until they are set.
 */
public class AdaptersInfo {
    
    private String _communicationsReady = null;
    private String _presenceReady = null;
    
    /**
     * Gets the Communications Adapter status.
     */
    public String getCommunicationsReady () {
        return _communicationsReady;
    }
    
    /**
     * Sets the Communications Adapter status.
     */
    public void setCommunicationsReady (String communicationsReady) {
        _communicationsReady = communicationsReady;
    }
    
    /**
     * Gets the Presence Service status.
     */
    public String getPresenceReady () {
        return _presenceReady;
    }
    
    /**
     * Sets the Presence Service status.
     */
    public void setPresenceReady (String presenceReady) {
        _presenceReady = presenceReady;
    }
}
