/*
 * Defines the model object behind each list row. It is told which controls display it, measures
 * and paints itself for a given control, keeps its own selected flag, and receives the key, mouse
 * and focus events its row forwards. Its Comparable ordering decides where its row sits in the
 * list.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public interface CustomDrawnListDataContainer extends Comparable<Object> {

	public void registerControl(Composite newControl);
	public void deRegisterControl(Composite oldControl);
	public String getName();
	public Point computeSize(Composite control, int wHint, int hHint);
	
	public String getAccessibleDescription();
	public String getAccessibleName();
	
	public void setIsSelected(boolean selected);
	public boolean isSelected();
	public void keyUp(Event e);
	public void keyDown(Event e);
	public boolean tabPrevious();
	public boolean tabNext();
	public void doubleClick(MouseEvent e);
	public boolean mouseDown(MouseEvent e);
	public boolean mouseUp(MouseEvent e);
	public void mouseMove(MouseEvent e);
	public void focusGained(FocusEvent e);
	public void focusLost(FocusEvent e);
	
	public void paint(Composite parent, GC gc, boolean isEvenElement);
	public void dispose();
}
