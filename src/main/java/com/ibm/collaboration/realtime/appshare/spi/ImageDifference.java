package com.ibm.collaboration.realtime.appshare.spi;

/**
 * This class captures which sections of an image have changed from one frame to the next. It is the implementation's
 * responsibility to provide an algorithm to determine if two images differ based upon the sections.
 * 
 * 
 */
public class ImageDifference {
    /**
     * All four flags start false, so a new instance reports no change until a detector sets one.
     */
    private boolean northChanged = false;

    private boolean eastChanged = false;

    private boolean southChanged = false;

    private boolean westChanged = false;

    /**
     * define all sections as either changed or not
     * 
     * @param changed
     */
    public void setAllChanged(boolean changed) {
        northChanged = changed;
        eastChanged = changed;
        southChanged = changed;
        westChanged = changed;
    }

    public void setEastChanged(boolean changed) {
        eastChanged = changed;
    }

    public void setNorthChanged(boolean changed) {
        northChanged = changed;
    }

    public void setSouthChanged(boolean changed) {
        southChanged = changed;
    }

    public void setWestChanged(boolean changed) {
        westChanged = changed;
    }

    /**
     * True when any one of the four sections changed; false only when all four flags are false.
     */
    public boolean isOuterChange() {
        return northChanged || eastChanged || southChanged || westChanged;
    }

    public boolean isNorthChanged() {
        return northChanged;
    }

    public boolean isEastChanged() {
        return eastChanged;
    }

    public boolean isSouthChanged() {
        return southChanged;
    }

    public boolean isWestChanged() {
        return westChanged;
    }

    /**
     * Interpets the provided neighbors and adjusts the change state accordingly. If the image doesn't have a
     * corresponding neighbor, this method will guarantee that the change state for that section is False. For example,
     * the top most tile in the screen capture region should not have a north neighbor.
     * 
     * @param neighbors
     */
    public void adjustForNeighbors(Neighbors neighbors) {
        // Each flag can only be cleared here, never set, so a section with no neighbor always ends
        // up false.
        setNorthChanged(isNorthChanged() && neighbors.hasNorthernNeighbor());
        setSouthChanged(isSouthChanged() && neighbors.hasSouthernNeighbor());
        setEastChanged(isEastChanged() && neighbors.hasEasternNeighbor());
        setWestChanged(isWestChanged() && neighbors.hasWesternNeighbor());
    }

    /**
     * Overriding the hash method using an integer representation consisting of powers of 2 for each of the sections set
     * &middot; <li>1 Northern section changed</li>
     * &middot; <li>2 Southern section changed</li>
     * &middot; <li>4 Eastern section changed</li>
     * &middot; <li>8 Western section changed</li>
     * 
     * @return Its Hashable representation
     */
    @Override
    public int hashCode() {
        // Each section adds its own power of two, so the result is a 4-bit mask from 0 to 15. For
        // example, north and east changed gives 1 + 4 = 5.
        int value = 0;
        if (northChanged) {
            value++;
        }
        if (southChanged) {
            value += 2;
        }
        if (eastChanged) {
            value += 4;
        }
        if (westChanged) {
            value += 8;
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null && obj instanceof ImageDifference) {
            // Comparing hash codes is exact here, because the hash maps each combination of the
            // four flags to its own value.
            result = obj.hashCode() == this.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "diff: north[" + northChanged + "] east[" + eastChanged + "] south[" + southChanged + "] west["
                + westChanged + "]";
    }
}
