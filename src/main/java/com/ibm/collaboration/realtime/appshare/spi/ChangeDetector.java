package com.ibm.collaboration.realtime.appshare.spi;

/**
 * This is the interface definition allowing for an arbitrary implementation of how two images are checked for
 * differences in order to determine which sub-regions need to be updated during the screen capture process.
 * 
 * 
 */
public interface ChangeDetector {
    /**
     * Identifies if the provided images differ in any of the sections denoted as Northern (top half), Southern (bottom
     * half), Eastern (right half) and Western (left half) sections. The algorithm used should be appropriate to the
     * format and size of the images provided.
     * 
     * @param oldImage
     *            Previous image to be compared
     * @param newImage
     *            Current image to be compared
     * @param neighbors
     *            Provides intelligence about which neighboring sections could be examined so that the detection
     *            algorithm could take advantage of the information.
     * 
     * @return an ImageDifference with flags set for all of the sections that differ
     */
    public ImageDifference getDifference(ASImage oldImage, ASImage newImage, Neighbors neighbors);
}
