/*
 * Shows a vertical, scrollable list in which each CustomDrawnListDataContainer gets one
 * CustomDrawnListItem row in a single-column grid. Rows are kept sorted by the container's
 * compareTo and striped alternately, and at most one row is selected at a time. Keyboard, focus,
 * mouse and accessibility events pass through the inner handler classes to the select methods,
 * which all end in setSelection. setSelection marks the row, scrolls the enclosing
 * ScrolledComposite to it and tells accessibility clients about the change. tableItems mirrors the
 * order of the composite's children, and setSelection uses scrolledParent directly, so
 * setScrolledComposite is expected before any selection change.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class CustomDrawnList extends Composite {
	
	/**
	 * Holds the rows in the same order as getChildren(); sortItem moves a row in both places, so
	 * index-based navigation follows the on-screen order.
	 */
	private ArrayList<CustomDrawnListItem> tableItems=null;
	/**
	 * Set and cleared by FocusHandler; it decides whether accessibility reports the selected row's
	 * description and the list as focused.
	 */
	private boolean isFocused=false;
	
	/**
	 * The single selected row, or null; it is cleared when that row is removed or all rows are
	 * cleared.
	 */
	private CustomDrawnListItem selectedItem=null;
	
	private ScrolledComposite scrolledParent;
	
	/**
	 * Running stripe flag that flips once per row; stripeItems recomputes it from the top.
	 */
	private boolean isEvenElement = false;

	private Cursor handCursor = null;
	
	private String accessibleDescription = null;
	private String accessibleHelp = null;

	private String accessibleListName = null;

	private static Logger logger = Logger.getLogger(CustomDrawnList.class.getName());
	
	public CustomDrawnList(Composite parent, int style) {
		super(parent, style);
		
		// In high contrast the system list background is used, so the list follows the user's
		// colour scheme.
		if (parent.getDisplay().getHighContrast()){
			this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}else{
			this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		
		// Created once per list and disposed by the dispose listener below.
		handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
		
		// Zero margins and spacing make the rows sit edge to edge, so computeSize can sum the row
		// heights directly.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		this.setLayout(gridLayout);
		
		tableItems = new ArrayList<CustomDrawnListItem>(20);
		
		//to stop the scrolledComposite capturing key strokes but passing the selection event to us
		this.addListener(SWT.Traverse, new TraverseHandler());
		
		//capture key down events and handle some ourselves
		this.addListener(SWT.KeyDown, new KeyDownHandler());
		
		//capture key up events and handle some ourselves
		this.addListener(SWT.KeyUp, new KeyUpHandler());
		
		//capture focus events to handle selecting the first element
		this.addFocusListener(new FocusHandler());
		
		this.getAccessible().addAccessibleListener(new AccessibleHandler());
		this.getAccessible().addAccessibleControlListener(new AccessibleControlHandler());
	
		// Drops the row references and releases the cursor when the list is disposed.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				selectedItem=null;
				tableItems.clear();
				handCursor.dispose();
			}
		});
		
	}
		
	/**
	 * Set the scrolled composite the list is within
	 * @param scrolledParent
	 */
	public void setScrolledComposite(ScrolledComposite scrolledParent){
		this.scrolledParent=scrolledParent;
	}

	public void setAccessibleDescription(String accessibleDescription) {
		this.accessibleDescription = accessibleDescription;
	}

	public void setAccessibleHelp(String accessibleHelp) {
		this.accessibleHelp = accessibleHelp;
	}

	public void setAccessibleListName(String accessibleListName) {
		this.accessibleListName = accessibleListName;
	}

	
	private class AccessibleControlHandler implements AccessibleControlListener{

		@Override
		public void getChild(AccessibleControlEvent e) {
		}

		@Override
		public void getChildAtPoint(AccessibleControlEvent e) {
		}

		@Override
		public void getChildCount(AccessibleControlEvent e) {
		}

		@Override
		public void getChildren(AccessibleControlEvent e) {
		}

		/**
		 * Reports the configured help text, or the literal "help" when none is set.
		 */
		@Override
		public void getDefaultAction(AccessibleControlEvent e) {
			if (accessibleHelp!=null){
				e.result = accessibleHelp;
			}else{
				e.result = "help";
			}
		}

		@Override
		public void getFocus(AccessibleControlEvent e) {
			if (isFocused){
				e.childID = ACC.CHILDID_SELF;
			}
		}

		/**
		 * Converts the event point to display coordinates and reports the parent's size, not this
		 * list's size.
		 */
		@Override
		public void getLocation(AccessibleControlEvent e) {
			Rectangle rect = getParent().getBounds();
			Point pt = toDisplay(e.x, e.y);
			e.x = pt.x;
			e.y = pt.y;
			e.width = rect.width;
			e.height = rect.height;
		}

		@Override
		public void getRole(AccessibleControlEvent e) {
			e.detail = ACC.ROLE_LISTITEM;
		}

		@Override
		public void getSelection(AccessibleControlEvent e) {
		}

		/**
		 * Adds the selected state to whatever state bits are already in the event.
		 */
		@Override
		public void getState(AccessibleControlEvent e) {
			e.detail |= ACC.STATE_SELECTED;		
		}

		@Override
		public void getValue(AccessibleControlEvent e) {
		}
	}
	
	private class AccessibleHandler implements AccessibleListener{

		/**
		 * While the list is focused and has a selection, the row's own description is reported;
		 * otherwise the list-level one is used; if both are null the result is left unchanged.
		 */
		@Override
		public void getDescription(AccessibleEvent e) {
			if (isFocused && selectedItem!=null){
				e.result = selectedItem.getAccessibleDescription();
			}else if (accessibleDescription!=null){
				e.result = accessibleDescription;
			}
		}

		@Override
		public void getHelp(AccessibleEvent e) {
		}

		@Override
		public void getKeyboardShortcut(AccessibleEvent e) {
		}

		/**
		 * The selected row's name is reported whether or not the list has focus; the list name is
		 * used only when nothing is selected.
		 */
		@Override
		public void getName(AccessibleEvent e) {
			if (selectedItem!=null){
				e.result = selectedItem.getAccessibleName();
			}else if (accessibleListName!=null){
				e.result = accessibleListName;
			}
		}
	}

	/**
	 * Selects the first row on every call, even when another row was selected, then announces the
	 * change; the returned value comes from forceFocus only.
	 */
	@Override
	public boolean setFocus() {
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CustomDrawnList.class.getName(), "setFocus");
		}
		boolean focused = forceFocus();
		selectFirst();
		this.getAccessible().selectionChanged();
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(CustomDrawnList.class.getName(), "setFocus", focused);
		}
		return focused;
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
		Point newSize=new Point(wHint, 0);
		int total=0;
		int width=0;
		int numItems=tableItems.size();
		for (int i=0; i<numItems; i++){
			CustomDrawnListItem nextItem=tableItems.get(i);
			Point nextSize=nextItem.computeSize(wHint, -1);
			
			total=total+nextSize.y;
			
			if (nextSize.x>width){
				width=nextSize.x;
			}
		}
		
		if (total<hHint){
			total=hHint;
		}
		
		newSize.y=total;
		
		//in high contrast the widest item is used as width hint
		if (!Display.getDefault().getHighContrast()){
			width = wHint;
		}
		
		Point defaultSize = super.computeSize(width,total,changed);
		
		if (defaultSize.x>newSize.x){
			newSize.x=defaultSize.x;
		}
		
		if (hHint==0 || !getVisible()){
			newSize.y=0;
		}
		
		return newSize;
	}

	/*
	 * remove and dispose all items
	 */
	public void clearAllItems(){
		if (logger.isLoggable(Level.FINE)){
			logger.fine("Clear All Items");
		}

		selectedItem=null;
		Iterator<CustomDrawnListItem> i=tableItems.iterator();
		while(i.hasNext()){
			CustomDrawnListItem nextItem=i.next();
			nextItem.dispose();
			i.remove();
		}
		isEvenElement=false;
	}
	
	/**
	 * Matches by reference identity, unlike findItemByContent, which uses equals.
	 */
	public boolean containsItem(CustomDrawnListDataContainer newItem){
		boolean found=false;
		
		Iterator<CustomDrawnListItem> i=tableItems.iterator();
		while(!found && i.hasNext()){
			CustomDrawnListItem nextItem=i.next();
			if (nextItem.getContent()==newItem){
				found=true;
			}
		}
		
		return found;
	}
	
	/*
	 * add and display an item
	 */
	public Control addItem(CustomDrawnListDataContainer newItem){
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Add Item ("+newItem.getName()+")");
		}
		CustomDrawnListItem newControl=new CustomDrawnListItem(this, isEvenElement);
		newControl.setContent(newItem);
		isEvenElement=!isEvenElement;
		ItemMouseHandler handler=new ItemMouseHandler();
		newControl.addMouseListener(handler);
		newControl.addMouseMoveListener(handler);
		GridData newData=new GridData(SWT.FILL, SWT.TOP, true, false);
		newControl.setLayoutData(newData);
		tableItems.add(newControl);
		
		//sort and then restripe
		sortItem(newControl, newItem);
		
		return newControl;
	}
	
	
	/**
	 * Walks the children and stops at the first one whose content is not less than the new item;
	 * the new row is moved above it and reinserted in tableItems at the same index. For example,
	 * with children [A, C, B_new], A compares greater (i becomes 1) and C compares less or equal,
	 * so the walk stops at i=1 and the order becomes [A, B, C]. If nothing stops the walk, the row
	 * stays where it was appended.
	 */
	private void sortItem(CustomDrawnListItem control, CustomDrawnListDataContainer newItem) {
		Control[] children = this.getChildren();
		
		boolean stop=false;
		int i =0;
		CustomDrawnListItem next=null;
		while(!stop && i<children.length){
			next=(CustomDrawnListItem) children[i];
			// Skips the new row itself so it is never compared with its own content.
			if (next!=control){
				if (newItem.compareTo(next.getContent())<=0){
					stop=true;
				}else{
					i++;
				}
			}else{
				i++;
			}
		}
		
		if (stop){
			control.moveAbove(next);
			
			int old = tableItems.indexOf(control);
			tableItems.remove(old);
			tableItems.add(i,control);
		}
		stripeItems();
	}
	
	/**
	 * Restarts at false and alternates in child order, so the stripes stay alternating after a
	 * sort or removal; the first row is always not even.
	 */
	public void stripeItems(){
		isEvenElement=false;
		Control[] children = this.getChildren();
		for (Control control : children) {
			((CustomDrawnListItem) control).setIsEven(isEvenElement);
			isEvenElement=!isEvenElement;
		}
	}

	/*
	 * remove and dispose an item
	 */
	public void removeItem(CustomDrawnListDataContainer newItem){
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Remove Item ("+newItem.getName()+")");
		}
		CustomDrawnListItem existingControl=findItemByContent(newItem);
		
		if (existingControl!=null){
			if (selectedItem==existingControl){
				selectedItem=null;
			}
			existingControl.setContent(null);
			existingControl.dispose();
			tableItems.remove(existingControl);
			layout();
		}
		stripeItems();
	}
	
	/**
	 * Compares every row's content with equals and returns the last match, or null if none
	 * matches.
	 */
	public CustomDrawnListItem findItemByContent(CustomDrawnListDataContainer content){
		CustomDrawnListItem matching=null;
		for (CustomDrawnListItem nextItem:tableItems){
			CustomDrawnListDataContainer nextContent=nextItem.getContent();
			if (nextContent.equals(content)){
				matching=nextItem;
			}
		}
		return matching;
	}
	
	/*
	 * get the currently selected item
	 */
	private CustomDrawnListItem getSelectedItem(){
		return selectedItem;
	}
	
	
	/*
	 * change selection to or from the specified item 
	 */
	public void setSelection(CustomDrawnListItem selectedItem, boolean selected){
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CustomDrawnList.class.getName(), "setSelection", selected);
		}
		selectedItem.setIsSelected(selected);
		if (selectedItem.isSelected()){
			this.selectedItem=selectedItem;
			for (CustomDrawnListItem nextItem:tableItems){
				if (nextItem!=this.selectedItem){
					nextItem.setIsSelected(false);
				}
			}
			
			focusItem(selectedItem);
		}else{
			this.selectedItem=null;
		}
		
		this.getAccessible().selectionChanged();
		
		// In high contrast the width depends on the widest row, so the list is resized and laid
		// out again.
		if (Display.getDefault().getHighContrast()){
			this.setSize(computeSize(-1, -1));
			this.getParent().layout(true);
			layout(true);
		}
		scrolledParent.layout();
		redraw();
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(CustomDrawnList.class.getName(), "setSelection");
		}
	}

	
	/**
	 * Scrolls only when the row's top is above the viewport or its bottom is below it, and then
	 * puts the row's top at the origin. For example, with origin y=100 and a client height of 200
	 * the visible range is 100..300; a row at y=280 with height 40 ends at 320, so the origin
	 * becomes 280.
	 */
	private void focusItem(CustomDrawnListItem item) {
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CustomDrawnList.class.getName(), "focusItem");
		}

		Point origin=scrolledParent.getOrigin();
		Rectangle bounds=item.getBounds();
		Rectangle clientArea=scrolledParent.getClientArea();
		int visibleTop=origin.y;
		int visibleBottom=origin.y+clientArea.height;
		
		if (bounds.y < visibleTop || bounds.y+bounds.height>visibleBottom){
			if (logger.isLoggable(Level.FINER)){
				logger.finer("Setting origin to ("+bounds.x+", "+bounds.y+")");
			}

			scrolledParent.setOrigin(bounds.x, bounds.y);
		}
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(CustomDrawnList.class.getName(), "focusItem");
		}
	}

	/**
	 * Moves the vertical origin by a relative amount and leaves x unchanged.
	 */
	private void scroll(int amount){
		Point origin = scrolledParent.getOrigin();
		scrolledParent.setOrigin(origin.x,origin.y+amount);
	}
	
	private class TraverseHandler implements Listener{

		@Override
		public void handleEvent(Event e) {
			if (logger.isLoggable(Level.FINEST)){
				logger.finest("HandleEvent ("+e.doit+", "+e.detail+")");
			}
			switch(e.detail){
			
			case SWT.TRAVERSE_ESCAPE:
			case SWT.TRAVERSE_PAGE_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
				//allow us to stop the scrolled composite capturing this and
				//allow key down, key press and key up of our children
				e.doit=true;
				break;
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
				e.doit=true;
				break;
			// Return on a selected row is forwarded to it as a key-up and cancels the traversal;
			// with no selection the traversal goes ahead.
			case SWT.TRAVERSE_RETURN:
				
				CustomDrawnListItem selected = getSelectedItem();
				if (selected!=null){
					selected.keyUp(e);
					e.doit=false;
				}
				break;
			}
		}
	}
	
	/**
	 * Arrows, Home and End move the selection; Left and Right move within the selected row; space
	 * is forwarded to the row. Page Up and Page Down only scroll and do not count as a change.
	 * After a change, accessibility focus is set and the selected row's top is always scrolled to
	 * the origin.
	 */
	private class KeyDownHandler implements Listener{
		
		@Override
		public void handleEvent(Event e) {
			
			boolean change=false;
			
			if (e.keyCode==SWT.ARROW_DOWN){
				selectNext();
				change=true;
			}else if (e.keyCode==SWT.ARROW_UP){
				selectPrevious();
				change=true;
			}else if (e.keyCode==SWT.HOME){
				change=true;
				selectFirst();
			}else if (e.keyCode==SWT.END){
				change=true;
				selectLast();
			}else if (e.keyCode==SWT.PAGE_UP){
				selectPageUp();
			}else if (e.keyCode==SWT.PAGE_DOWN){
				selectPageDown();
			}else if (e.keyCode==SWT.ARROW_LEFT){
				CustomDrawnListItem selected = getSelectedItem();
				if (selected!=null){
					selected.tabPrevious();
				}
				change = true;
			}else if (e.keyCode==SWT.ARROW_RIGHT){
				CustomDrawnListItem selected = getSelectedItem();
				if (selected!=null){
					selected.tabNext();
				}
				change = true;
			}else if (e.character==' '){
				CustomDrawnListItem selected = getSelectedItem();
				if (selected!=null){
					selected.keyDown(e);
				}
				change = true;
			}
			

			if (change){
				if (logger.isLoggable(Level.FINER)){
					logger.finer("Item Changed");
				}
				getAccessible().setFocus(ACC.CHILDID_SELF);
				CustomDrawnListItem item = getSelectedItem();
				if (item!=null){
					if (logger.isLoggable(Level.FINER)){
						logger.finer("Item was not null");
					}
					Rectangle bounds = item.getBounds();
					Point p = new Point(bounds.x,bounds.y);
					if (scrolledParent!=null){
						scrolledParent.setOrigin(p);
					}
				}
			}
		}
	}
	
	/**
	 * With no selection it selects the first row; on the last row it returns false and changes
	 * nothing.
	 */
	private boolean selectNext(){
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CustomDrawnList.class.getName(), "selectNext");
		}
		boolean success=true;
		CustomDrawnListItem selection=getSelectedItem();
		if (selection!=null){
			int oldIndex=tableItems.indexOf(selection);
			int newIndex=oldIndex+1;
			if (newIndex<tableItems.size()){
				CustomDrawnListItem newItem=tableItems.get(newIndex);
				setSelection(newItem, true);
			}else{
				success=false;
			}
		}else{
			if (tableItems.size()>0){
				setSelection(tableItems.get(0), true);
			}
		}
		if (logger.isLoggable(Level.FINER)){
			logger.exiting(CustomDrawnList.class.getName(), "selectNext", success);
		}
		return success;
	}
	
	/**
	 * With no selection it selects the last row; on the first row it returns false and changes
	 * nothing.
	 */
	private boolean selectPrevious(){
		boolean success=true;
		CustomDrawnListItem selection=getSelectedItem();
		if (selection!=null){
			int oldIndex=tableItems.indexOf(selection);
			int newIndex=oldIndex-1;
			if (newIndex>=0){
				CustomDrawnListItem newItem=tableItems.get(newIndex);
				setSelection(newItem, true);
			}else{
				success=false;
			}
		}else{
			if (tableItems.size()>0){
				setSelection(tableItems.get(tableItems.size()-1), true);
			}
		}
		return success;
	}
	
	private void selectFirst(){
		if (tableItems.size()>0){
			setSelection(tableItems.get(0), true);
		}
	}
	
	private void selectLast(){
		if (tableItems.size()>0){
			setSelection(tableItems.get(tableItems.size()-1), true);
		}
	}
	
	/**
	 * One page is the parent's height, moved as a relative scroll.
	 */
	private void selectPageUp(){
		scroll(-(this.getParent().getBounds().height));
	}
	
	private void selectPageDown(){
		scroll(this.getParent().getBounds().height);
	}

	/**
	 * Space is forwarded on release to match the key-down forwarding. Shift+F10 needs Shift alone
	 * as the modifier and opens the selected row's menu.
	 */
	private class KeyUpHandler implements Listener{

		@Override
		public void handleEvent(Event e) {
			if (e.character==' '){
				CustomDrawnListItem selected = getSelectedItem();
				if (selected!=null){
					selected.keyUp(e);
				}			
				
			}else if (e.stateMask == SWT.SHIFT && e.keyCode == SWT.F10){
				
				if (logger.isLoggable(Level.FINER)){
					logger.finer("Shift-F10 pressed");
				}
				CustomDrawnListItem item = getSelectedItem();
				
				if (item != null) {
				
					if (logger.isLoggable(Level.FINER)){
						logger.finer("Item found, opening menu");
					}
	
					Menu m = item.getMenu();
					Point p = item.getLocation();
					m.setLocation(item.toDisplay(p));
					m.setVisible(true);
				}else{
					if (logger.isLoggable(Level.FINER)){
						logger.finer("Item not found");
					}
				}
				
			} 
		}
	}
	
	
	/**
	 * A single instance serves one row's clicks and moves, and the row is found from e.widget.
	 */
	private class ItemMouseHandler implements MouseListener, MouseMoveListener{

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			CustomDrawnListItem item = (CustomDrawnListItem)e.widget;
			item.doubleClick(e);
		}

		@Override
		public void mouseDown(MouseEvent e) {
			CustomDrawnListItem item = (CustomDrawnListItem)e.widget;
			item.mouseDown(e);
		}

		@Override
		public void mouseUp(MouseEvent e) {
			CustomDrawnListItem item = (CustomDrawnListItem)e.widget;
			boolean consumed = item.mouseUp(e);
			if (item.isSelected()){
				if (!consumed && e.button != 3){
					setSelection(item, false);	
				}
			}else{
				setSelection(item, true);
			}
		}

		@Override
		public void mouseMove(MouseEvent e) {
			CustomDrawnListItem item = (CustomDrawnListItem)e.widget;
			item.mouseMove(e);
		}
	}

	/**
	 * Selects the first row on focus only when nothing is selected, so a previous selection
	 * survives refocusing.
	 */
	private class FocusHandler implements FocusListener{

		@Override
		public void focusGained(FocusEvent arg0) {
			isFocused=true;
			if (selectedItem==null){
				selectFirst();
			}
		}

		@Override
		public void focusLost(FocusEvent arg0) {
			isFocused=false;
		}
	}
}
