package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionSelector;
import com.ibm.collaboration.realtime.appshare.host.SelectorBase;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;

/**
 * A <code>RegionSelector</code> implementation that chooses what 
 * region to select by using a priority system.
 */
public class RasterRegionSelector extends SelectorBase implements RegionSelector
{
	/**
	 * Stores the current priority for the regions.
	 */
	private int[] regionPriorities = null;
	
	/**
	 * Round-robin index used when no region is marked as changed.
	 */
	private int regionIndex = 0;
	
	/**
	 * Unchanged regions return to this value and count down one per idle pick before they are
	 * scraped again.
	 */
	public static final byte STARTING_PRIORITY = 4;
	/**
	 * Marks a neighbour of an edge change; it is scraped before any other region.
	 */
	public final byte TOP_PRIORITY = -1;
	public static final byte CHECKIT = 0; 
	
	/**
	 * Initializes the region selector.
	 * @param classConfig the <code>ClassConfiguration</code> for the scraper.
	 * @param currentArea the current capture area.
	 */
	public void init( ClassConfiguration classConfig, CaptureArea currentArea )
	{
		super.init( classConfig, currentArea );
		this.prepareRegionPriorities();
	}
	
	/**
	 * Cleans up any objects allocated.
	 */
	public void destroy()
	{
	}
	
	/*
	 * @see RegionSelector#reset(CaptureArea)
	 */
	public void reset( CaptureArea currentCaptureArea ) 
	{
		super.reset(currentCaptureArea);
		this.prepareRegionPriorities();
		this.regionIndex = 0;
	}
	
	/**
	 * Gets the <code>Region</code> that may need an 
	 * image capture, using an index made up from a 
	 * priority system set by the <code>Region</code>s
	 * themselves.
	 * @return the <code>Region</code> that may need an image capture.
	 */
	public Region getNextRegion()
	{
		int index = this.getNextIndex();
		return this.getRegion( index );
	}
	
	/**
	 * Get the next region that needs to be captured.
	 * @return the index of the next region.
	 */
	public int getNextIndex()
	{
		int index = this.regionIndex;
		boolean gotIndex = false;
		
		// first we try to find a part of the screen marked as changed.
		for( int i = 0; i < this.getRegionCount(); i++ )
		{
			// The lowest-index region marked TOP_PRIORITY wins; its mark is cleared to CHECKIT
			// when picked.
			if( this.regionPriorities[i] == TOP_PRIORITY )
			{
				this.regionPriorities[i] = CHECKIT;
				index = i;
				gotIndex = true;
				break;
			}
		}
		
		// we could not find any part of the screen marked as changed
		// so choose by region priority.
		if( !gotIndex )
		{
			do
			{
				// count the priority of the current region down to zero
				if( this.regionPriorities[index] != CHECKIT )
				{
					this.regionPriorities[index]--;
					index = ( index + 1 ) % this.getRegionCount();
				}
				else
				{
					gotIndex = true;	
				}
			}
			while( !gotIndex );
			
			// The cursor moves on only in round-robin mode; TOP_PRIORITY picks leave it where it
			// is.
			this.regionIndex = ( index + 1 ) % this.getRegionCount();
		}
		
		return index;
	}
	
	/**
	 * Updates the 'regionPriorities' 'int[]' so the 'Region' priority 
	 * list can be used on the next call to getNextRegion().  
	 * (What part of the screen and how much of it, changed)
	 * 
	 * @param region the 'Region' that has been compared.
	 * @param difference information about the images difference.
	 */
	public void regionCompared( Region region, ImageDifference difference )
	{
		// This local hides the round-robin field of the same name.
		int regionIndex = this.getIndexForRegion( region );
		
		if ( difference != null )
		{
			this.updateRegionPriorities( regionIndex, difference );
		}
		else
		{
			// no change found, reset to the starting priority.
			this.regionPriorities[regionIndex] = STARTING_PRIORITY;
		}
	}
	
	/** Creates the priority array with every region set to CHECKIT. */
	private void prepareRegionPriorities()
	{
		// Every region starts at CHECKIT, so the first cycle scrapes each one.
		this.regionPriorities = new int[this.getRegionCount()];
		
		for( int i = 0; i < this.getRegionCount(); i++ )
		{
			this.regionPriorities[i] = CHECKIT;
		}
	}
	
	/** 
	 * Look at each side to determine whether or not
	 * the adjacent region should be checked.
	 */
	private void updateRegionPriorities( int changedRegionIndex, 
								 		ImageDifference difference )
	{
		// this region changed, so transmit it.
		this.regionPriorities[changedRegionIndex] = CHECKIT;
		
		// neighbours are only marked when the change reaches the edges
		if( difference.isOuterChange() )
		{
			// if there was any change on this side, mark the neighboring 
			// region to be checked first
			if( difference.isNorthChanged() )
			{
				// mark the neighbor above
				this.regionPriorities[changedRegionIndex - this.getColumnCount()] 
				                                           = TOP_PRIORITY;
			}
			if( difference.isEastChanged() )
			{
				// mark the neighbor to the right
				this.regionPriorities[changedRegionIndex + 1] = TOP_PRIORITY;
			}
			if( difference.isSouthChanged() )
			{
				// mark the neighbor below
				this.regionPriorities[changedRegionIndex + this.getColumnCount()] 
				                                           = TOP_PRIORITY;
			}
			if( difference.isWestChanged() )
			{
				// mark the neighbor to the left
				this.regionPriorities[changedRegionIndex - 1] = TOP_PRIORITY;
			}
		} 
	}

	/*
	 * @see RegionSelector#supportsTransactions()
	 */
	public boolean supportsTransactions()
	{
		return false;
	}

	/*
	 * @see RegionSelector#startNewPass()
	 */
	public void startNewPass()
	{
		// do nothing.
	}

	/*
	 * @see RegionSelector#isEndOfPass()
	 */
	public boolean isEndOfPass()
	{
		return false;
	}
	
	/*
	 * @see RegionSelector#isUpdateFoundThisPass()
	 */
	public boolean isUpdateFoundThisPass()
	{
		return true;
	}
}
