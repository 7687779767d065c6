package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

/**
 * A common {@link SectionData} that contains all the users that are
 * to be displayed in a single list.
 *
 */
public class AllUsersSection extends AbstractSectionData {
	
	private int displayOrder = 1000;
	
	/**
	 * A single catch-all list has no header.
	 */
	public AllUsersSection() {
		setShouldDisplayHeader(false);
		setShouldDisplayItems(true);
	}
	
	@Override
	public int getSectionId() {
		return 1000;
	}

	@Override
	public String getDisplayName() {
		return "";
	}

	@Override
	public boolean isInSection(Object item) {
		// Every item belongs here, so this section can serve as the only one.
		return true;
	}

	@Override
	public boolean shouldDisplayHeader() {
		return shouldDisplayHeader;
	}

	@Override
	public boolean shouldDisplayItems() {
		return shouldDisplayItems;
	}

	@Override
	public int compareTo(SectionData sectionToCompare) {	
		// Plain subtraction; it is correct only while display orders stay far enough from the int
		// limits to avoid overflow.
		return displayOrder - sectionToCompare.getDisplayOrder();
	}

	@Override
	public int getDisplayOrder() {
		return displayOrder;
	}
}
