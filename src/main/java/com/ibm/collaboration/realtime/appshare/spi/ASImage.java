package com.ibm.collaboration.realtime.appshare.spi;

/**
 * An Image abstraction for holding captured images of screen areas.
 * 
 * 
 */
public interface ASImage {

    /**
     * Only the accessors are declared here; the pixel encoding and the row order of getPixels are
     * left to each implementation.
     */
    public int getWidth();

    public int getHeight();

    public int getPixel(int x, int y);

    public int[] getPixels();

    public void flush();
}
