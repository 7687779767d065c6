package com.ibm.collaboration.realtime.appshare.spi;

import java.io.IOException;

/**
 * The interface defining how images are compressed prior to transmission as well as how new compression formats would
 * be introduced and negotiated.
 * 
 * 
 */
public interface Compressor {
    /**
     * Requests that an image be compressed according to the algorthm's implementation.
     * 
     * @param image
     *            The image to be compressed
     * 
     * @return the compressed result
     * 
     * @throws IOException
     */
    public byte[] compressImage(ASImage image) throws IOException;

    /**
     * Identifies how this sub class encodes the compressed bytes. A key is used to be transmitted to the receiving
     * side, so that the decompression step can be handled the same way.
     * 
     */
    public String getFormat();
}
