package com.ibm.collaboration.realtime.appshare.spi;

/**
 * The Interface Capturer allows an implementation to map to a platform specific screen capture implementation.
 * 
 * 
 */
public interface Capturer {
    /**
     * Returns an ASImage, representing a snapshot of the current state of the X/Y/Width/Height rectangle requested.
     * 
     * @param x
     *            Left hand edge of the rectangle on the screen
     * @param y
     *            Top edge of the rectangle on the screen
     * @param width
     *            Width of the rectangle
     * @param height
     *            Height of the rectangle
     * 
     * @return returns the ASImage representing the screen capture
     */
    public ASImage getScreenCapture(int x, int y, int width, int height);

    /**
     * Enables the implementer to perform house keeping such as freeing up any temporary image resources
     * 
     */
    public void cleanupScreenCaptures();

}
