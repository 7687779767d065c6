/*
 * Scrolls a ScrolledComposite so that a control which gains focus comes into view. The
 * SCROLL_TO_VIEW style hands the work to FormToolkit.ensureVisible. Any other style moves the
 * origin so the control's top edge, or left edge in horizontal mode, sits at the viewport edge
 * when the control is partly hidden. With nesting enabled it then repeats the check once for the
 * nearest enclosing ScrolledComposite. Positions come from summing control locations up the parent
 * chain.
 */
package com.ibm.designer.domino.scripting.internal;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScriptingFocusListener implements FocusListener {
	/**
	 * Only SCROLL_TO_VIEW is tested, so any other style value behaves as scroll-to-top.
	 */
	public static int SCROLL_TO_TOP  = 1;
	public static int SCROLL_TO_VIEW = 2;
	
	private ScrolledComposite _scrolledComp;
	private int               _style;
	private boolean 		  _horizontal = false;
	/**
	 * When true, the next outer ScrolledComposite is scrolled as well as the given one.
	 */
	private boolean 		  _bCheckNested;	

	//
	//constructor
	//
	public ScriptingFocusListener(ScrolledComposite scrolledComp) {
		_scrolledComp = scrolledComp;
		_style        = SCROLL_TO_TOP;
		_bCheckNested = false;
	}

	public ScriptingFocusListener(ScrolledComposite scrolledComp, boolean bCheckNested) {
		_scrolledComp = scrolledComp;
		_style        = SCROLL_TO_TOP;
		_bCheckNested = bCheckNested;
	}
	
	public ScriptingFocusListener(ScrolledComposite scrolledComp, boolean bCheckNested, boolean horizontal) {
		_scrolledComp = scrolledComp;
		_style        = SCROLL_TO_TOP;
		_bCheckNested = bCheckNested;
		_horizontal = horizontal;
	}
	
	public ScriptingFocusListener(ScrolledComposite scrolledComp, int style) {
		_scrolledComp = scrolledComp;
		_style        = style;
		_bCheckNested = false;
	}
	
	public ScriptingFocusListener(ScrolledComposite scrolledComp, int style, boolean bCheckNested) {
		_scrolledComp = scrolledComp;
		_style        = style;
		_bCheckNested = bCheckNested;
	}

	//
	//focusGained()
	//
	//called when a control gains focus
	//
	public void focusGained( FocusEvent focusEvent ) {

		// With no scrolled composite the event is ignored.
		if ( _scrolledComp != null ) {
			focusGained(focusEvent, _scrolledComp);
		}
		return;
	}
	
	//
	//focusLost()
	//
	//called when a control loses control focus
	//
	public void focusLost( FocusEvent focusEvent )  {
		return;
	}
	
	//
	//scrolls the given composite so that the focused control is shown
	//
	protected void focusGained(FocusEvent focusEvent, ScrolledComposite scrolledComp)  {
		int 	scrollBarHeight		= 0;
		int     scrollBarWidth      = 0;
		
		// The event source is cast to Control, so this listener must be registered only on
		// controls.
		Control newFocusControl = (Control)focusEvent.getSource();
		
		if ( _style == SCROLL_TO_VIEW ) {
			FormToolkit.ensureVisible(newFocusControl);
		} else {
			if (!_horizontal){
				int relY = getRelativeYCoord(newFocusControl);
				int height = newFocusControl.getBounds().height;
				
			  //need to allow for horizontal scrollbar as well
				int scrollHeight = scrolledComp.getSize().y;
				ScrollBar hBar = scrolledComp.getHorizontalBar();
				if (hBar != null && hBar.isVisible()) {
	            	scrollBarHeight = hBar.getSize().y;
				}
				int extent = height + scrollBarHeight;
				// Example: viewport height 200, no visible horizontal bar, control at relY 180
				// with height 40. Since 220 > 200, the origin moves down by 180, and relY becomes
				// 0 because the control now sits at the inner viewport's top.
				if ( (relY + extent > scrollHeight - scrollBarHeight)  || (relY < 0) ) {
					scrolledComp.setOrigin(0,scrolledComp.getOrigin().y + relY);
					relY = 0;
				}
				if (_bCheckNested) {
					ScrolledComposite bigSC = getParentSC(scrolledComp); 
					if (bigSC != null){
						// The control's offset inside the outer composite is its position within
						// the inner viewport plus the inner composite's own offset.
						int yPos = relY + getRelativeYCoord(scrolledComp);
						int BscrollHeight = bigSC.getSize().y;
						hBar = bigSC.getHorizontalBar();
						
						if (hBar != null && hBar.isVisible())
							scrollBarHeight = hBar.getSize().y;
						
						if ( (yPos + extent > BscrollHeight - scrollBarHeight) || ( yPos < 0 )) {
							bigSC.setOrigin(0,bigSC.getOrigin().y + yPos);
						}
					} 
				}				
			} else {
				int relX = getRelativeXCoord(newFocusControl);
				int width = newFocusControl.getBounds().width;
				
				int scrollWidth = scrolledComp.getSize().x;
				ScrollBar vBar = scrolledComp.getVerticalBar();
				
				if (vBar != null && vBar.isVisible()) {
					scrollBarWidth = vBar.getSize().x;
				}
				int extent = width + scrollBarWidth;
				if ( (relX + extent > scrollWidth - scrollBarWidth) || (relX < 0) ) {
					// Mirrors the vertical case, using widths and the vertical scrollbar's width.
					scrolledComp.setOrigin(scrolledComp.getOrigin().x + relX,0);
					relX = 0;
				}
				if (_bCheckNested) {
					ScrolledComposite bigSC = getParentSC(scrolledComp); 
					if (bigSC != null){
						int xPos = relX + getRelativeXCoord(scrolledComp);
						int BscrollWidth = bigSC.getSize().x;
						vBar = bigSC.getVerticalBar();
						
						if (vBar != null && vBar.isVisible())
							scrollBarWidth = vBar.getSize().x;
						
						if ( (xPos + extent > BscrollWidth - scrollBarWidth) || (xPos < 0) ) {
							bigSC.setOrigin(bigSC.getOrigin().x + xPos,0);
						}
					} 
				}				
			}
		}
		
    	return;
    }
	/**
	 * Adds each ancestor's y location up to, but not including, the first ScrolledComposite. The
	 * content's location is negative by the current scroll origin, so the sum is relative to the
	 * visible viewport. For example, content at y -100 and control at 150 give 50.
	 */
	private int getRelativeYCoord(Control control) {
		Composite parent = control.getParent();
		if ((parent != null) && (!(parent instanceof ScrolledComposite))) {
			return getRelativeYCoord(parent) + control.getLocation().y;
		} else {
			return control.getLocation().y;
		}
	
	}
	
	private int getRelativeXCoord(Control control) {
		Composite parent = control.getParent();
		if ((parent != null) && (!(parent instanceof ScrolledComposite))) {
			return getRelativeXCoord(parent) + control.getLocation().x;
		} else {
			return control.getLocation().x;
		}
	
	}
	
	/**
	 * Returns the nearest ScrolledComposite ancestor, or null when none exists; called on a
	 * ScrolledComposite itself, it finds the one enclosing it.
	 */
	private ScrolledComposite getParentSC(Control control) {
		Composite parent = control.getParent();
		if ((parent != null) && (!(parent instanceof ScrolledComposite))) {
			return getParentSC(parent);
		} else if (parent != null) {
			return (ScrolledComposite)parent;
		} else return null;
	
	}

}
