/*
 * Describes one section of the participant list: its name, a membership test, header and item
 * visibility flags, ordering through Comparable and getDisplayOrder, an item count, and the int id
 * that rows are matched by.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

public interface SectionData extends Comparable<SectionData>
{
  public abstract String getDisplayName();

  public abstract boolean isInSection(Object item);

  public abstract boolean shouldDisplayHeader();

  public abstract boolean shouldDisplayItems();

  public abstract void setShouldDisplayItems(boolean shouldDisplayItems);

  public abstract void setShouldDisplayHeader(boolean shouldDisplayHeader);

  public abstract int getDisplayOrder();

  public abstract void setItemCount(int itemCount);

  public abstract int getItemCount();

  public abstract int getSectionId();
}
