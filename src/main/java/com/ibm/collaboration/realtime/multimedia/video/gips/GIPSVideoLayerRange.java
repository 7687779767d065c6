package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Plain holder for a low/high pair of DID, QID and TID values. Nothing here enforces low <= high,
 * and every field defaults to 0 until set.
 */
public class GIPSVideoLayerRange {
    /**
     * Fields are package-private, so code in this package, including native code, can read or
     * write them without going through the accessors.
     */
    int DIDlow;
    int QIDlow;
    int TIDlow;
    int DIDhigh;
    int QIDhigh;
    int TIDhigh;

    /**
     * Getter for DIDlow.
     *
     * @return the DIDlow
     */
    public int getDIDlow() {
        return this.DIDlow;
    }

    /**
     * Setter for DIDlow.
     *
     * @param DIDlow the DIDlow to set
     */
    public void setDIDlow(int DIDlow) {
        this.DIDlow = DIDlow;
    }

    /**
     * Getter for QIDlow.
     *
     * @return the QIDlow
     */
    public int getQIDlow() {
        return this.QIDlow;
    }

    /**
     * Setter for QIDlow.
     *
     * @param QIDlow the QIDlow to set
     */
    public void setQIDlow(int QIDlow) {
        this.QIDlow = QIDlow;
    }

    /**
     * Getter for TIDlow.
     *
     * @return the TIDlow
     */
    public int getTIDlow() {
        return this.TIDlow;
    }

    /**
     * Setter for TIDlow.
     *
     * @param TIDlow the TIDlow to set
     */
    public void setTIDlow(int TIDlow) {
        this.TIDlow = TIDlow;
    }

    /**
     * Getter for DIDhigh.
     *
     * @return the DIDhigh
     */
    public int getDIDhigh() {
        return this.DIDhigh;
    }

    /**
     * Setter for DIDhigh.
     *
     * @param DIDhigh the DIDhigh to set
     */
    public void setDIDhigh(int DIDhigh) {
        this.DIDhigh = DIDhigh;
    }

    /**
     * Getter for QIDhigh.
     *
     * @return the QIDhigh
     */
    public int getQIDhigh() {
        return this.QIDhigh;
    }

    /**
     * Setter for QIDhigh.
     *
     * @param QIDhigh the QIDhigh to set
     */
    public void setQIDhigh(int QIDhigh) {
        this.QIDhigh = QIDhigh;
    }

    /**
     * Getter for TIDhigh.
     *
     * @return the TIDhigh
     */
    public int getTIDhigh() {
        return this.TIDhigh;
    }

    /**
     * Setter for TIDhigh.
     *
     * @param TIDhigh the TIDhigh to set
     */
    public void setTIDhigh(int TIDhigh) {
        this.TIDhigh = TIDhigh;
    }
    
}
