/*
 * Provides a double-buffered canvas that acts for one data container in the list, passing sizing,
 * painting, selection state and input straight to that container and keeping only its stripe flag.
 * It listens to its parent's focus so it repaints when the list gains or loses focus. When
 * disposed, it removes that listener and disposes any container still attached. Most delegates use
 * the container without a null check, so content is expected to be set before events or painting
 * arrive.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * this control is the access provider to the associated container object.
 *
 */
public class CustomDrawnListItem  extends Canvas implements PaintListener, DisposeListener, FocusListener{

	private CustomDrawnListDataContainer associatedContainer=null;
	
	private boolean isEven = false;
	
	
	/**
	 * 
	 * @param parent the parent table
	 * @param isEvenElement whether the item is drawn as an even row
	 */
	public CustomDrawnListItem(Composite parent, boolean isEvenElement){
		// The focus listener goes on the parent, because focus events reach the list rather than
		// the row; widgetDisposed removes it.
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(this);
		addDisposeListener(this);
		parent.addFocusListener(this);
		isEven=isEvenElement;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int)
	 */
	@Override
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size=null;
		if (associatedContainer!=null){
			size = associatedContainer.computeSize(this, wHint, hHint);	
		}

		if (size==null){
			size=new Point(0,0);
		}

		return size;
	}

	public String getAccessibleDescription() {
		return associatedContainer.getAccessibleDescription();
	}

	public String getAccessibleName() {
		return associatedContainer.getAccessibleName();
	}

	
	/**
	 * Set the associated container which our data should be asked for
	 * @param content
	 */
	public void setContent(CustomDrawnListDataContainer content){
		
		if (this.associatedContainer!=null){
			this.associatedContainer.deRegisterControl(this);
		}
		
		this.associatedContainer=content;
		
		if (this.associatedContainer!=null){
			this.associatedContainer.registerControl(this);
		}
	}

	public CustomDrawnListDataContainer getContent() {
		return associatedContainer;
	}

	
	public void setIsSelected(boolean selected) {
		associatedContainer.setIsSelected(selected);
	}

	public boolean isSelected() {
		return associatedContainer.isSelected();
	}

	public void keyUp(Event e) {
		associatedContainer.keyUp(e);
	}

	public boolean tabPrevious() {
		return associatedContainer.tabPrevious();
	}

	public boolean tabNext() {
		return associatedContainer.tabNext();
	}

	public void keyDown(Event e) {
		associatedContainer.keyDown(e);
	}

	public void doubleClick(MouseEvent e) {
		associatedContainer.doubleClick(e);		
	}

	public boolean mouseUp(MouseEvent e) {
		return associatedContainer.mouseUp(e);		
	}

	public boolean mouseDown(MouseEvent e) {
		return associatedContainer.mouseDown(e);
	}

	public void mouseMove(MouseEvent e) {
		associatedContainer.mouseMove(e);
	}
	
	/**
	 * The container is told first and the row then repaints to show the new focus state, unless it
	 * is already disposed.
	 */
	public void focusGained(FocusEvent e) {
		associatedContainer.focusGained(e);	
		if (!this.isDisposed()){
			redraw();
		}
	}

	public void focusLost(FocusEvent e) {
		associatedContainer.focusLost(e);
		if (!this.isDisposed()){
			redraw();
		}
	}
	
	/**
	 * Disposes the container only if it is still attached, then unhooks from the parent while the
	 * parent is still alive.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (associatedContainer!=null){
			associatedContainer.dispose();
			associatedContainer = null;
		}
		if (getParent()!=null && !getParent().isDisposed()){
			getParent().removeFocusListener(this);
		}
	}

	/**
	 * The container paints the whole row onto this canvas, using the stripe flag for alternate row
	 * styling.
	 */
	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		associatedContainer.paint(this,gc,isEven);
		
	}

	/**
	 * Only stores the flag; the new stripe appears on the next paint.
	 */
	public void setIsEven(boolean isEven) {
		this.isEven = isEven;
	}
}
