/*
 * Plain holder for one decoded image record: a format code, position, size and raw bytes. The
 * format constants run from 16 to 20 and fit the byte field.
 */
package com.ibm.collaboration.realtime.appshare.p2p.viewer;

public class ViewerImage {

    public final static int BMP_FORMAT   = 16;
    public final static int ZLIB_FORMAT  = 17;
    public final static int JPEG_FORMAT  = 18;
    public final static int PNG_FORMAT   = 19;
    public final static int GIF_FORMAT   = 20;

    public byte compressionType;
    public int xPos, yPos;
    public int width, height;
    public byte [] data;
}
