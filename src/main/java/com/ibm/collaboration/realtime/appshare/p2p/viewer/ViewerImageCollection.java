/*
 * Splits a byte buffer of back-to-back image records into ViewerImage objects. Each record is one
 * format byte, a big-endian int data length, and big-endian ints for x, y, width and height,
 * followed by that many data bytes, making a 21-byte header. Parsing runs until the buffer is used
 * up, so an empty buffer gives no images. The static methods fill a given or a new list, and the
 * constructor fills this instance's imageList.
 */
package com.ibm.collaboration.realtime.appshare.p2p.viewer;

import java.util.ArrayList;
import java.util.List;

public class ViewerImageCollection {

    public List<ViewerImage> imageList = new ArrayList<ViewerImage>();
    public int regionId;

    /**
     * Appends to imageList without clearing it first.
     */
    public static void getImageCollection(byte [] buffer, List<ViewerImage> imageList) {
        int len = buffer.length;
        int idx = 0;

        while(idx < len) {
            ViewerImage image = new ViewerImage();
            image.compressionType = buffer[idx++];

            // The masks strip the sign extension Java applies when a byte becomes an int: byte
            // 0xFF shifted by 8 gives 0xFFFFFF00, which the mask turns into 0x0000FF00. Bytes 00
            // 00 01 2C give a length of 300.
            int remainder = (buffer[idx++] << 0x18) & 0xFF000000;
            remainder |= (buffer[idx++] << 0x10) & 0x00FF0000;
            remainder |= (buffer[idx++] << 0x08) & 0x0000FF00;
            remainder |= (buffer[idx++])         & 0x000000FF;
            // Here idx points at x, so idx + 16 is where the data starts. Checking now rejects a
            // short header or short data before the position and size bytes are read.
            checkLength(remainder, len, idx + 16);

            image.xPos = (buffer[idx++] << 0x18) & 0xFF000000;
            image.xPos |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.xPos |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.xPos |= (buffer[idx++])         & 0x000000FF;

            image.yPos = (buffer[idx++] << 0x18) & 0xFF000000;
            image.yPos |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.yPos |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.yPos |= (buffer[idx++])         & 0x000000FF;

            image.width = (buffer[idx++] << 0x18) & 0xFF000000;
            image.width |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.width |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.width |= (buffer[idx++])         & 0x000000FF;

            image.height = (buffer[idx++] << 0x18) & 0xFF000000;
            image.height |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.height |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.height |= (buffer[idx++])         & 0x000000FF;

            image.data = new byte[remainder];
            // checkLength has already ensured that idx + remainder stays within the buffer.
            for(int i=0;i<remainder;i++) image.data[i] = buffer[i+idx];
            idx += remainder;
            imageList.add(image);
        }
    }

    private static void checkLength(int length, int bufferLength, int dataStart) {
        // Compares against bufferLength - dataStart rather than adding dataStart + length, which
        // could overflow int for a large length. dataStart is tested first, so the difference is
        // never negative. For example, with a 31-byte buffer holding one record, dataStart is 21,
        // so a length of 10 passes and 11 throws.
        if (length < 0 || dataStart > bufferLength || length > bufferLength - dataStart) {
            throw new IllegalArgumentException("Invalid image length: " + length);
        }
    }

    public static List<ViewerImage> getImageCollection(byte [] data) {
        List<ViewerImage> imageList = new ArrayList<ViewerImage>();
        getImageCollection(data, imageList);
        return(imageList);
    }

    /**
     * Uses the same record parsing as the static method, filling this collection's imageList.
     */
    public ViewerImageCollection(byte [] buffer) {
        int len = buffer.length;
        int idx = 0;

        while(idx < len) {
            ViewerImage image = new ViewerImage();
            image.compressionType = buffer[idx++];

            int remainder = (buffer[idx++] << 0x18) & 0xFF000000;
            remainder |= (buffer[idx++] << 0x10) & 0x00FF0000;
            remainder |= (buffer[idx++] << 0x08) & 0x0000FF00;
            remainder |= (buffer[idx++])         & 0x000000FF;
            checkLength(remainder, len, idx + 16);

            image.xPos = (buffer[idx++] << 0x18) & 0xFF000000;
            image.xPos |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.xPos |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.xPos |= (buffer[idx++])         & 0x000000FF;

            image.yPos = (buffer[idx++] << 0x18) & 0xFF000000;
            image.yPos |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.yPos |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.yPos |= (buffer[idx++])         & 0x000000FF;

            image.width = (buffer[idx++] << 0x18) & 0xFF000000;
            image.width |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.width |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.width |= (buffer[idx++])         & 0x000000FF;

            image.height = (buffer[idx++] << 0x18) & 0xFF000000;
            image.height |= (buffer[idx++] << 0x10) & 0x00FF0000;
            image.height |= (buffer[idx++] << 0x08) & 0x0000FF00;
            image.height |= (buffer[idx++])         & 0x000000FF;

            image.data = new byte[remainder];
            for(int i=0;i<remainder;i++) image.data[i] = buffer[i+idx];
            idx += remainder;
            imageList.add(image);
        }
    }
}
