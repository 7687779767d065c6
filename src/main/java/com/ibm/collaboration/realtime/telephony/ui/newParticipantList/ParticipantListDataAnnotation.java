/*
 * Contract for decorating a participant row with an image: the image and tooltip for a
 * participant, whether the image may be selected, the handler for a selection, and an id.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;

public interface ParticipantListDataAnnotation
{
  public abstract Image getImage(ParticipantInternal p);

  public abstract String getImageTooltip(ParticipantInternal p);

  public abstract boolean shouldAllowSelection();

  public abstract void imageSelected(TypedEvent evt, ParticipantInternal p);

  public abstract String getId();
}
