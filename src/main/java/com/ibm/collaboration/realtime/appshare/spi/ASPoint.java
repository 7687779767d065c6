package com.ibm.collaboration.realtime.appshare.spi;

/**
 * A point on the screen or in the captured area, in pixels.
 */
public class ASPoint {
	private final int x;
	private final int y;

	public ASPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean equals(Object o) {
		return (o instanceof ASPoint) && ((ASPoint) o).x == x && ((ASPoint) o).y == y;
	}

	public int hashCode() {
		// Agrees with equals; points may share a hash, e.g. (1,2) and (0,33) both give 33.
		return 31 * x + y;
	}
}
