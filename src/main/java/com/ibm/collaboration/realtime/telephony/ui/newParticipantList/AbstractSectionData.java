package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

/**
 * Base SectionData that holds display flags and an item count as plain mutable fields. Header and
 * items are shown by default, and the count is zero until setItemCount is called.
 */
public abstract class AbstractSectionData implements SectionData {

	protected boolean shouldDisplayHeader = true;
	protected boolean shouldDisplayItems = true;
	/**
	 * Stored as given, never derived here; getItemCount returns the last value set.
	 */
	protected int itemCount = 0;

	@Override
	public boolean shouldDisplayHeader() {
		return shouldDisplayHeader;
	}
	
	@Override
	public boolean shouldDisplayItems() {
		return shouldDisplayItems;
	}
	
	@Override
	public void setShouldDisplayItems(boolean shouldDisplayItems) {
		this.shouldDisplayItems = shouldDisplayItems;
	}
	
	@Override
	public void setShouldDisplayHeader(boolean shouldDisplayHeader) {
		this.shouldDisplayHeader = shouldDisplayHeader;
	}
	
	@Override
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;		
	}
	
	@Override
	public int getItemCount() {
		return itemCount;
	}
}
