package com.ibm.designer.domino.xsp.editor;

/**
 * Tells the page listeners that data from the data palette is being dropped, so that they leave
 * the nodes the drop creates to the drop action.
 */
public class DataPaletteDropActionProxy {

	/**
	 * Starts false and keeps the last value set until it is set again.
	 */
	private boolean droppingData;

	public boolean isDroppingData() {
		return droppingData;
	}

	public void setDroppingData(boolean droppingData) {
		this.droppingData = droppingData;
	}
}
