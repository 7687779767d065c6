/*
 * Divides a capture area into a row-by-column grid of Region objects and keeps them for selectors
 * built on top of it. init and reset both store a copy of the area, reject a zero width or height,
 * then rebuild the grid. Each region is made by the configured region factory, gets this object as
 * its change listener and gets the configuration as its service container. Regions are stored
 * row-major, so getRegion and getIndexForRegion both use the index row * columns + column.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

public class SelectorBase implements RegionChangeListener {

    /**
     * Set to rows * columns by each grid rebuild.
     */
    protected int regionCount = 0;

    protected RegionSelector regionSelector = null;

    protected ClassConfiguration classes = null;

    /**
     * Row-major grid that stays null until init or reset has run; getRegion reports that case as
     * IllegalArgumentException.
     */
    protected Region[] regions = null;

    protected CaptureArea captureArea;

    public Region getRegion(int region) {
        if (this.regions == null) {
            throw new IllegalArgumentException(
                    "regions[] is null.  Has reset(rows, columns) been called?");
        }
        return this.regions[region];
    }

    public void setRegions(Region[] regions) {
        this.regions = regions;
    }

    public void setRegionSelector(RegionSelector regionSelector) {
        this.regionSelector = regionSelector;
    }

    public void setCaptureArea(CaptureArea captureArea) {
        // Stores a new CaptureArea built from the argument rather than the caller's own instance.
        this.captureArea = new CaptureArea(captureArea);
    }

    public CaptureArea getCaptureArea() {
        return this.captureArea;
    }

    public int getColumnCount() {
        return this.getCaptureArea().getColumns();
    }

    public int getRowCount() {
        return this.getCaptureArea().getRows();
    }

    public void init(ClassConfiguration serviceContainer, CaptureArea initialArea) {

        this.classes = serviceContainer;
        // setupRegions needs the configuration for its region factory, so a null one is rejected
        // before any grid is built.
        if (this.classes == null) {
            throw new IllegalArgumentException(
                    "serviceContainer is null.  Has setServiceConatiner() been called?");
        }

        this.setCaptureArea(initialArea);

        // The area is stored before this check, so a rejected area still replaces the previous
        // one.
        if (initialArea.getWidth() == 0 || initialArea.getHeight() == 0) {
            throw new IllegalArgumentException("capture area has not been set");
        }
        this.regions = this.setupRegions();
    }

    public void reset(CaptureArea newArea) {
        this.setCaptureArea(newArea);

        if (newArea.getWidth() == 0 || newArea.getHeight() == 0) {
            throw new IllegalArgumentException("capture area has not been set");
        }
        this.regions = this.setupRegions();
    }

    /*
     * Splits the capture area into a grid of regions; the last row and column take up
     * whatever remains after the even division.
     */
    private Region[] setupRegions() {
        // The count is fixed first, so it matches the length of the array that setupRegions
        // returns.
        this.regionCount = this.getRowCount() * this.getColumnCount();
        Region[] results = new Region[this.getRowCount() * this.getColumnCount()];

        // Example: a 1000x700 area split into 3 columns and 3 rows gives cells 333 wide and 233
        // high. The last column is 1000 - 666 = 334 wide and the last row is 700 - 466 = 234 high,
        // so the grid covers the area exactly. A zero row or column count makes these divisions
        // throw ArithmeticException.
        int defaultWidth = this.captureArea.getWidth() / this.captureArea.getColumns();
        int defaultHeight = this.captureArea.getHeight() / this.captureArea.getRows();
        int lastWidth = this.captureArea.getWidth() - (defaultWidth * (this.captureArea
                .getColumns() - 1));
        int lastHeight = this.captureArea.getHeight() - (defaultHeight * (this.captureArea.getRows() - 1));
        int x = this.captureArea.getX();
        int y = this.captureArea.getY();
        int currentHeight = defaultHeight;
        for (int r = 0; r < this.getRowCount(); r++) {
            if (r == (this.getRowCount() - 1)) {
                currentHeight = lastHeight;
            }
            int currentWidth = defaultWidth;
            for (int c = 0; c < this.getColumnCount(); c++) {
                if (c == (this.getColumnCount() - 1)) {
                    currentWidth = lastWidth;
                }
                Neighbors neighbors = new Neighbors(r, c, this.getRowCount(), this.getColumnCount());
                Region currentRegion = this.classes.getRegionFactory().createRegion(r, c, x, y,
                                                                                    currentWidth, currentHeight,
                                                                                    neighbors);
                // Each region reports its comparisons back to this object's regionCompared.
                currentRegion.setChangeListener(this);
                currentRegion.setServiceContainer(this.classes);
                results[(r * this.getColumnCount()) + c] = currentRegion;
                x += currentWidth;
            }
            // x returns to the area's left edge for each new row, while y moves down by the height
            // of the row just laid out.
            x = this.captureArea.getX();
            y += currentHeight;
        }
        return results;
    }

    public RegionSelector getRegionSelector() {
        return this.regionSelector;
    }

    protected int getIndexForRegion(Region region) {
        Region current = null;
        int index = 0;
        // Matches on hashCode only. When no region matches, the loop runs out and regions.length
        // is returned, which is not a valid index.
        for (index = 0; index < this.regions.length; index++) {
            current = this.getRegion(index);
            if (current.hashCode() == region.hashCode()) {
                break;
            }
        }
        return index;
    }

    /**
     * Does nothing here; a subclass that needs comparison results overrides it.
     */
    @Override
    public void regionCompared(Region region, ImageDifference difference) {
    }

    public int getRegionCount() {
        return this.regionCount;
    }

    public void setRegionCount(int regionCount) {
        this.regionCount = regionCount;
    }
}
