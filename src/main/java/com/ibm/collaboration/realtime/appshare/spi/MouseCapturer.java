package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Provides mouse related information needed to map down to a platform specific implementation
 * 
 * 
 */
public interface MouseCapturer {
    /**
     * @return the most recently captured position of the mouse
     */
    public ASPoint getCurrentPosition();

    /**
     * @return an encoded byte array of the mouse pointer's image, otherwise null
     */
    public byte[] getCursorImage(boolean initialUpdate);

    /**
     * @return an identifier of the cursor, which should change when the cursor is changed; otherwise 0
     */
    public long getCursorId();

    /**
     * @return Returns the scale factor applied to the cursor size change when the resolution changes
     */
    public float getCursorScale();
}
