package com.ibm.collaboration.realtime.appshare.host.regionselectors;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.Region;
import com.ibm.collaboration.realtime.appshare.host.RegionSelector;
import com.ibm.collaboration.realtime.appshare.host.SelectorBase;
import com.ibm.collaboration.realtime.appshare.spi.ImageDifference;

import java.util.ArrayList;
import java.util.List;

/**
 * A RegionSelector implementation which selects all the regions
 * within a capture area
 */
public class CompletePassRegionSelector extends SelectorBase implements RegionSelector {
	/** Current state of the 'selector' */
	private SelectorState state;

	/**
	 * Change found state
	 */
	private ChangeFoundState changeFoundState = null;

	/**
	 * No change found state
	 */
	private NoChangeFoundState noChangeFoundState = null;

	/**
	 * Whether or not this is the end of the current pass
	 */
	private boolean endOfPass = false;

	/**
	 * Instantiates the selector states and starts in the no change found state.
	 * 
	 * @see RegionSelector#init(ClassConfiguration, CaptureArea)
	 */
	public void init(ClassConfiguration classConfiguration, CaptureArea currentArea) {
		super.init(classConfiguration, currentArea);
		changeFoundState = this.new ChangeFoundState();
		noChangeFoundState = this.new NoChangeFoundState();
		// The first pass starts by cycling through the regions one at a time.
		state = noChangeFoundState;
		// NoChangeFoundState ignores its arguments, so null is allowed here.
		state.init(null, null);
		this.endOfPass = false;
	}

	/**
	 * @see RegionSelector#destroy()
	 */
	public void destroy() {
		// no-op
	}

	/*
	 * @see RegionSelector#reset(CaptureArea)
	 */
	public void reset(CaptureArea currentCaptureArea) {
		super.reset(currentCaptureArea);
		this.state = noChangeFoundState;
		this.state.init(null, null);
		endOfPass = false;
	}

	/**
	 * @return 'true' always
	 */
	public boolean supportsTransactions() {
		return true;
	}

	/**
	 * endOfPass
	 * 
	 * @return endOfPass
	 * @see RegionSelector#isEndOfPass()
	 */
	public boolean isEndOfPass() {
		return this.endOfPass;
	}

	/*
	 * @see RegionSelector#startNewPass()
	 */
	public void startNewPass() {
		this.endOfPass = false;
	}

	/**
	 * getNextRegion
	 * 
	 * @see RegionSelector#getNextRegion()
	 */
	public Region getNextRegion() {
		return this.state.getNextRegion();
	}

	/**
	 * Switches state when the current state reports a transition.
	 */
	public void regionCompared(Region r, ImageDifference difference) {
		// A true result means the current state is done. If the new state's init reports nothing
		// to do, the selector stays in the state it had.
		if (this.state.regionCompared(r, difference)) {
			if (this.state == noChangeFoundState) {
				this.state = changeFoundState;
				// ChangeFoundState.init returns false when the changed edges add no new
				// neighbours; that also ends the pass.
				if (!this.state.init(r, difference)) {
					// if initialiation failed, switch back to other state
					this.state = this.noChangeFoundState;
				}
			} else {
				this.state = this.noChangeFoundState;
				if (!this.state.init(r, difference)) {
					this.state = this.changeFoundState;
				}
			}
		}
	}

	/*
	 * @see RegionSelector#isUpdateFoundThisPass()
	 */
	public boolean isUpdateFoundThisPass() {
		// Always true, so every transactional pass ends with an end-transaction update.
		return true;
	}

	/** 
	 * The interface that defines the behavior of a state which
	 * handles region selection during the scraping process
	 */
	private interface SelectorState {
		public boolean init(Region r, ImageDifference difference);

		/** determine which region to get the image update from */
		public Region getNextRegion();

		/** determine what regions will be returned in the next pass of region selection */
		public boolean regionCompared(Region r, ImageDifference difference);
	}

	/**
	 * State for when no change was found during the previous grabbing of Regions,
	 * this state merely cycles through the list of regions sequentially.
	 */
	private class NoChangeFoundState implements SelectorState {
		/** index of the region returned next */
		private int currentRegion = 0;

		/**
		 * @see SelectorState#init(Region, ImageDifference)
		 */
		public boolean init(Region r, ImageDifference difference) {
			this.currentRegion = 0;
			return true;
		}

		/** @see SelectorState#getNextRegion() */
		public Region getNextRegion() {
			int nextRegion = this.currentRegion;
			// Wraps to 0 after the last region. Example: with regionCount 4 the order is
			// 0,1,2,3,0.
			if (++this.currentRegion == regionCount) {
				this.currentRegion = 0;
			}
			return getRegion(nextRegion);
		}

		/** 
		 * @see SelectorState#regionCompared(Region, ImageDifference)
		 * @return 'true' if there was some amount of change between 'region' and it's previous region
		 */
		public boolean regionCompared(Region r, ImageDifference difference) {
			// i.e. if there was any change then transition to the ChangeFoundState
			//		to determine how the regions along the change edges should be checked

			return (difference != null);
		}
	}

	/**
	 * State for when some amount of change was found between the
	 * current Region and it's previous state. In this state the
	 * neighbouring Regions along the changed edges are checked
	 * until no further changed edges are found.
	 */
	private class ChangeFoundState implements SelectorState {
		/** Initial capacity of the region lists */
		private int regions = getRowCount() * getColumnCount();

		/** A 'List' of Integers representing the 'regionIndex' that will need to be checked during this pass */
		private List<Integer> regionsToCheck = new ArrayList<Integer>(regions);

		/** As 'regionsToCheck' are checked they will be moved into this 'List' */
		private List<Integer> regionsChecked = new ArrayList<Integer>(regions);

		/**
		 * Queues the 'Region's adjacent to the edges where the change was found
		 * @see SelectorState#init(Region, ImageDifference)
		 */
		public boolean init(Region r, ImageDifference difference) {
			this.regionsToCheck.clear();
			this.regionsChecked.clear();
			this.regionsChecked.add(new Integer(getIndexForRegion(r)));
			// queue the neighbours along the changed edges
			this.addEdgeRegionsToToCheckList(getIndexForRegion(r), difference);
			// check to see if there is anything left to check
			boolean result = !this.regionsToCheck.isEmpty();
			if (!result) {
				endOfPass = true;
			}
			return result;
		}

		/** @see SelectorState#getNextRegion() */
		public Region getNextRegion() {
			// init and regionCompared only keep this state while the list is non-empty; a state
			// switch always happens once the list empties.
			int next = this.regionsToCheck.get(0).intValue();
			return getRegion(next);
		}

		/**
		 * @see SelectorState#regionCompared(Region, ImageDifference)
		 */
		public boolean regionCompared(Region r, ImageDifference difference) {
			boolean nextPassDetermined = false;

			if (difference != null) {
				// if this check resulted in an edge needing to be checked place it's 'regionIndex' onto 'regionsToCheck'
				this.addEdgeRegionsToToCheckList(getIndexForRegion(r), difference);
			}
			// move this region out of the 'regionsToChecklist', placing it into the 'regionsChecked' list
			this.moveRegionToCheckedList(getIndexForRegion(r));
			if (this.regionsToCheck.isEmpty()) {
				endOfPass = true;
				nextPassDetermined = true;
			}

			return nextPassDetermined;
		}

		/** For each of the edges that changed, convert it into regionIndex and queue it in N, E, S, W order */
		private void addEdgeRegionsToToCheckList(int index, ImageDifference difference) {
			if (difference.isNorthChanged()) {
				// Neighbour index math assumes row-major numbering. Example: with 5 columns, north
				// of 7 is 2 and south is 12. Edge regions are flagged as changed only where a
				// neighbour exists.
				this.addRegionToToCheckList(index - getColumnCount());
			}
			if (difference.isEastChanged()) {
				this.addRegionToToCheckList(index + 1);
			}
			if (difference.isSouthChanged()) {
				this.addRegionToToCheckList(index + getColumnCount());
			}
			if (difference.isWestChanged()) {
				this.addRegionToToCheckList(index - 1);
			}
		}

		/** add the regionIndex onto regionsToCheck */
		private void addRegionToToCheckList(Integer edgeRegion) {
			// Each index is queued at most once per pass, so the flood of neighbours ends.
			if (!regionsChecked.contains(edgeRegion) && !regionsToCheck.contains(edgeRegion)) {
				this.regionsToCheck.add(edgeRegion);
			}
		}

		/** move the 'edgeRegion' already checked into 'regionsChecked' */
		private void moveRegionToCheckedList(int index) {
			Integer edgeRegion = new Integer(index);
			this.regionsChecked.add(edgeRegion);
			this.regionsToCheck.remove(edgeRegion);
		}
	}
}
