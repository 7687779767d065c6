package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

import java.io.IOException;

/**
 * One cell of the grid a region selector lays over the capture area: its place in the grid, its
 * bounds in screen space, its neighbours, the listener told of each comparison and the
 * configuration whose capturer, change detector and compressor it uses.
 */
public abstract class Region {

	/**
	 * Place in the region selector's grid.
	 */
	protected int row;
	protected int column;
	/**
	 * Bounds in screen pixels.
	 */
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected Neighbors neighbors;
	/**
	 * Null until set.
	 */
	protected RegionChangeListener changeListener = null;
	/**
	 * Set through setServiceContainer; null until then.
	 */
	private ClassConfiguration classConfiguration = null;

	protected Region(int row, int column, int x, int y, int width, int height, Neighbors neighbors) {
		this.row = row;
		this.column = column;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.neighbors = neighbors;
	}

	/**
	 * Captures the region and returns the update to send, or null when nothing changed.
	 */
	public abstract Update getUpdate() throws IOException;

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Neighbors getNeighbors() {
		return neighbors;
	}

	public RegionChangeListener getChangeListener() {
		return changeListener;
	}

	public void setChangeListener(RegionChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public ClassConfiguration getClassConfiguration() {
		return classConfiguration;
	}

	/**
	 * Sets what getClassConfiguration returns.
	 */
	public void setServiceContainer(ClassConfiguration classConfiguration) {
		this.classConfiguration = classConfiguration;
	}
}
