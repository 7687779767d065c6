/*
 * Decides whether two same-sized images differ by sampling pixels along rectangle outlines instead
 * of comparing every pixel. getDifference first checks the four outer border lines. A border
 * change yields an ImageDifference with the changed sides set and adjusted for neighbours. Only
 * when no border changed does it scan inward rings, returning a plain ImageDifference on the first
 * sampled change, or null when none is found.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.ChangeDetector;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;
import com.ibm.collaboration.realtime.appshare.spi.Neighbors;

public class EdgeCompare implements ChangeDetector {

	/**
	 * Each inner ring lies this many pixels inside the previous one on every side.
	 */
	private int innerChangeIncrement = 2;
	/**
	 * Step between sampled pixels on a line, so only every second pixel is compared.
	 */
	private int lineChangeIncrement = 2;
	
	public ImageDifference getDifference(ASImage originalImage,
			ASImage modifiedImage, Neighbors borderChecklist) {
		
		ImageDifference retVal = null;
		retVal = getEdgeDifference(originalImage, modifiedImage, borderChecklist);
		if(retVal == null){
			retVal = getInnerDifference(originalImage, modifiedImage);
		}
		return retVal;
	}

	private ImageDifference getEdgeDifference(
			ASImage originalImage, ASImage modifiedImage, Neighbors borderChecklist) {
		
		// Border lines run from index 1 to size-2, skipping the corner pixels. For a 10x10 image,
		// the north and south rows sample x = 1, 3, 5, 7 and the east and west columns sample y =
		// 1, 3, 5, 7.
		ImageDifference retVal = new ImageDifference();				
		int startX = (0+1);
		int endX = (originalImage.getWidth()-2);
		int startY = (0+1);
		int endY = (originalImage.getHeight()-2);
		
		retVal.setNorthChanged(compareHorizontal(0,startX,endX,originalImage,modifiedImage));
		retVal.setSouthChanged(compareHorizontal((originalImage.getHeight()-1),startX,endX,originalImage,modifiedImage));
		retVal.setEastChanged(compareVerticle((originalImage.getWidth()-1),startY,endY,originalImage,modifiedImage));
		retVal.setWestChanged(compareVerticle(0,startY,endY,originalImage,modifiedImage));
		
		// With no outer change the result is null, so getDifference falls back to the inner scan.
		if(retVal.isOuterChange())
		{
			retVal.adjustForNeighbors(borderChecklist);
		}else {
			retVal = null;
		}
		return retVal;
	}


	private ImageDifference getInnerDifference(
			ASImage originalImage, ASImage modifiedImage) {
		
		boolean changeFound = false;
		ImageDifference retVal = null;
		int startX = (0+1);
		int endX = (originalImage.getWidth()-2);
		int startY = (0+1);
		int endY = (originalImage.getHeight()-2);
		
		// Compare ever smaller rectangles, working inwards from the edges
		while(true){
			
			// Stops once the ring collapses. For 10x10 the rings span 1..8, then 3..6, and then
			// start 5 exceeds end 4 and the loop ends. Images under 3 pixels wide or high end at
			// once.
			if(endX <= startX || endY <= startY)
				break;
					
			if(compareVerticle(endX,startY,endY,originalImage,modifiedImage)){
				changeFound = true;
				break;
			}
			if(compareVerticle(startX,startY,endY,originalImage,modifiedImage)){
				changeFound = true;
				break;
			}			
			if(compareHorizontal(endY,startX,endX,originalImage,modifiedImage)){
				changeFound = true;
				break;
			}							
			if(compareHorizontal(startY,startX,endX,originalImage,modifiedImage)){
				changeFound = true;
				break;
			}						
			startX += innerChangeIncrement;
			startY +=innerChangeIncrement;										
			endX -= innerChangeIncrement;			
			endY -= innerChangeIncrement;
			
			try 
			{
				// Pauses 1 ms between rings; an interrupt is swallowed and the scan continues.
				Thread.sleep(1);
			} catch (InterruptedException e)
			{
			}
		}
		if(changeFound){
			// Inner changes set no side flags, so a non-null result alone signals that something
			// changed.
			retVal = new ImageDifference();
		}
		
		return retVal;
	}
	
	private boolean compareVerticle(int xValue, int startYValue, int stopYValue, ASImage originalImage,
			ASImage modifiedImage) { 

		boolean ret = false;
		// Both bounds are inclusive, but with step 2 the stop value itself is sampled only when
		// its distance from the start is even.
		for(int i=startYValue; i<=stopYValue; i+=lineChangeIncrement){
			if(originalImage.getPixel(xValue,i) !=
				modifiedImage.getPixel(xValue,i)){
					ret = true;
					break;
				
			}
		}
		return ret;
	}

	private boolean compareHorizontal(int yValue, int startXValue, int stopXValue, ASImage originalImage,
			ASImage modifiedImage)
	{ 
		boolean ret = false;
		for(int i=startXValue; i<=stopXValue; i+=lineChangeIncrement) {
			if(originalImage.getPixel(i,yValue) != modifiedImage.getPixel(i,yValue)){
				ret = true;
				break;
			}
		}
		return ret;
	}


}
