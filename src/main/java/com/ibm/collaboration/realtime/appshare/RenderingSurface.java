package com.ibm.collaboration.realtime.appshare;

/**
 * The Viewer will use a surface to render received images for Appshare
 * 
 */
public interface RenderingSurface {

	/**
	 * Draw the rendering surface image
	 * 
	 * The image is given as a tile, with the location of the origin of the tile.
	 * 
	 * If the image is merged together then the x and y values should be at the top left of the image,
	 * indicating that it is at the origin. 
	 * 
	 * @param data the image data
	 * @param x the start x offset of the tile
	 * @param y the start y offset of the tile
	 * @param timestamp the update timestamp
	 * @param imageType the image type
	 */
	public void drawImage(byte[] data, int x, int y, long timestamp, int imageType); 

	/**
	 * Move the mouse to the given x,y co-ordinates
	 * @param x the x co-ordinate
	 * @param y the y co-ordinate
	 */
	public void moveMouse(int x, int y);
	
	/**
	 * Resize the rendering surface
	 * @param newWidth the new width in pixels
	 * @param newHeight the new height in pixels
	 */
	public void resizeRenderingSurface(int newWidth, int newHeight);

	/**
	 * Repaint
	 * Redraw the current image on the rendering surface
	 */
	public void repaint();

	/**
	 * Repaint images
	 * Display the images that are currently on the rendering surface
	 */
	public void repaintImages();
	
	/**
	 * Repaint this component after receiving the given coordinates. 
	 * 
	 * @param x	X coordinate of image region's top left corner
	 * @param y	Y coordinate of image region's top left corner
	 * @param w	Image region's width 
	 * @param h	Image region's height 
	 */
	public void repaint(int x, int y, int w, int h);
}
