package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.Capturer;
import com.ibm.collaboration.realtime.appshare.spi.ChangeDetector;
import com.ibm.collaboration.realtime.appshare.spi.Compressor;

/**
 * Contains the packaged implementation of the Change Detector, Compressor and a Capturer.
 * 
 */
public interface ServiceContainer
{
    /**
     * The change detector, capturer and compressor are kept together so a selector can reach all
     * three through one object.
     */
    public ChangeDetector getChangeDetector();

    public Capturer getCapturer();

    public Compressor getCompressor();
}
