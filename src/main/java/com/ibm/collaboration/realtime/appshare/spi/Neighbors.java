package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Neighbors is a helper class identifying whether the tile currently being checked for change has any adjacent
 * neighbors.
 * 
 * 
 */
public class Neighbors {
    private final boolean northernNeighbor;

    private final boolean southernNeighbor;

    private final boolean easternNeighbor;

    private final boolean westernNeighbor;

    /**
     * Create a specification of neighbors based on whether each respective direction neighbor exists.
     * 
     * @param northernNeighbor
     *            A Northern neighbor exists
     * @param southernNeighbor
     *            A Southern neighbor exists
     * @param easternNeighbor
     *            A Eastern neighbor exists
     * @param westernNeighbor
     *            A Western neighbor exists
     */
    public Neighbors(boolean northernNeighbor, boolean southernNeighbor, boolean easternNeighbor, boolean westernNeighbor) {
        this.northernNeighbor = northernNeighbor;
        this.southernNeighbor = southernNeighbor;
        this.easternNeighbor = easternNeighbor;
        this.westernNeighbor = westernNeighbor;
    }

    /**
     * Identifies which neighbors exist for the specified tile and size of the tile grid.
     * 
     * @param row
     *            The 0-based row identifier
     * @param column
     *            The 0-based column identifier
     * @param rowCount
     *            Size of the total tile grid (number of rows)
     * @param columnCount
     *            Size of the total tile grid (number of columns)
     */
    public Neighbors(int row, int column, int rowCount, int columnCount) {
        // A single row or column grid (rowCount or columnCount of 1) gives a tile with neither
        // neighbor on that axis. Indexes outside 0..count-1 are not checked and just count as
        // having both neighbors.
        if (row == 0) {
            this.northernNeighbor = false;
        } else {
            this.northernNeighbor = true;
        }
        if (row == rowCount - 1) {
            this.southernNeighbor = false;
        } else {
            this.southernNeighbor = true;
        }
        if (column == columnCount - 1) {
            this.easternNeighbor = false;
        } else {
            this.easternNeighbor = true;
        }
        if (column == 0) {
            this.westernNeighbor = false;
        } else {
            this.westernNeighbor = true;
        }
    }

    /**
     * @return Identifies whether a Northern neighbor exists.
     */
    public boolean hasNorthernNeighbor() {
        return northernNeighbor;
    }

    /**
     * @return Identifies whether a Southern neighbor exists.
     */
    public boolean hasSouthernNeighbor() {
        return southernNeighbor;
    }

    /**
     * @return Identifies whether a Eastern neighbor exists.
     */
    public boolean hasEasternNeighbor() {
        return easternNeighbor;
    }

    /**
     * @return Identifies whether a Western neighbor exists.
     */
    public boolean hasWesternNeighbor() {
        return westernNeighbor;
    }

    /**
     * @return the encoded byte of the neighbors state: 1 north, 2 south, 4 east, 8 west
     * 
     */
    public byte toByte() {
        // The bit values match ImageDifference.hashCode, so the same mask layout holds for
        // neighbors and changes. For example, a top-left tile in a 3x3 grid has south and east
        // only: 2 + 4 = 6.
        byte result = 0;
        if (hasNorthernNeighbor()) {
            result++;
        }
        if (hasSouthernNeighbor()) {
            result = (byte) (result + 2);
        }
        if (hasEasternNeighbor()) {
            result = (byte) (result + 4);
        }
        if (hasWesternNeighbor()) {
            result = (byte) (result + 8);
        }
        return result;
    }

    @Override
    public String toString() {
        // Leading zeros are dropped, so the value 6 prints as "110" and not as four digits.
        return "byte[" + Integer.toBinaryString(this.toByte()) + "]";
    }

}
