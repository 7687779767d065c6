/*
 * Holds one default option (text, tooltip, message event and an optional icon) plus a table of
 * extra menu entries keyed by button text, each with its own tooltip, MessageEvent and close-shell
 * flag. Callers register entries with putMenuEntry and later look them up by the clicked button's
 * text. Lookups of unknown text return null or false instead of failing. A separate object-wide
 * close-shell flag, true by default, is kept apart from the per-entry flags.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import java.util.Hashtable;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

/**
 * 
 * This object can be used to hold the information necessary to put multiple MessageEvents on a single
 * widget instead of a single MessageEvent for that widget alone.  This will result in the widget having
 * a more tool tip that if clicked upon will pop up a context menu of MessageEvents associated with that
 * widget.
 * 
 *
 */
public class MessageEventMenuMap
{
	/**
	 * Keys are button texts; Hashtable rejects null keys, so putMenuEntry with a null buttonText
	 * throws NullPointerException.
	 */
	Hashtable<String, ButtonData> buttonTable = new Hashtable<String, ButtonData>(1);
	String defaultOptionText;
	String defaultOptionToolTipText;
	MessageEvent defaultOptionMessageEvent;
	Image defaultOptionIcon;
	/**
	 * Read only by the no-argument isCloseShellOnAction; changing it does not affect flags stored
	 * with individual entries.
	 */
	private boolean closeShellOnAction = true;
	

	
	private class ButtonData
	{
		String toolTipText;
		MessageEvent msgEvt;
		/**
		 * The initializer is always overwritten, because the only constructor assigns the passed
		 * value.
		 */
		boolean closeShellOnAction =true;
		
		public ButtonData(String toolTipText, MessageEvent msgEvt, boolean closeShellOnAction)
		{
			this.toolTipText = toolTipText;
			this.msgEvt = msgEvt;	
			this.closeShellOnAction = closeShellOnAction;
		}
		
	}
	
	public MessageEventMenuMap(String defaultOptionText, String defaultOptionToolTipText, MessageEvent defaultOptionMessageEvent)
	{
		// Passes a null icon, so getDefaultOptionIcon returns null until setDefaultOptionIcon is
		// called.
		this(defaultOptionText, defaultOptionToolTipText, defaultOptionMessageEvent, null);
	}
	
	public MessageEventMenuMap(String defaultOptionText, String defaultOptionToolTipText, MessageEvent defaultOptionMessageEvent, Image defaultOptionIcon)
	{
		this.defaultOptionMessageEvent = defaultOptionMessageEvent;
		this.defaultOptionText = defaultOptionText;
		this.defaultOptionToolTipText = defaultOptionToolTipText;
		this.defaultOptionIcon = defaultOptionIcon;
	}
	
	public void putMenuEntry(String buttonText, String toolTipText, MessageEvent msgEvt)
	{
		// Entries added this way close the shell on action.
		putMenuEntry(buttonText, toolTipText, msgEvt, true);
	}
	
	public void putMenuEntry(String buttonText, String toolTipText, MessageEvent msgEvt, boolean closeShellOnAction)
	{
		ButtonData bd = new ButtonData(toolTipText, msgEvt, closeShellOnAction);
		// A second entry with the same button text replaces the earlier one.
		buttonTable.put(buttonText, bd);
	}
	
	public MessageEvent getMessageEvent(String buttonClicked)
	{
		ButtonData bdata = buttonTable.get(buttonClicked);
		if (bdata == null) return null;
		
		return bdata.msgEvt;
	}
	
	public String getToolTipText(String buttonClicked)
	{
		ButtonData bdata = buttonTable.get(buttonClicked);
		if (bdata == null) return null;
		return bdata.toolTipText;

	}

	public boolean isCloseShellOnAction(String buttonClicked)
	{
		ButtonData bdata = buttonTable.get(buttonClicked);
		// Unknown button text yields false, even though entries added through the three-argument
		// putMenuEntry default to true.
		if (bdata == null) return false;
		return bdata.closeShellOnAction;

	}

	
	public MessageEvent getDefaultOptionMessageEvent()
	{
		return defaultOptionMessageEvent;
	}
	
	public String getDefaultOptionText()
	{
		return defaultOptionText;
	}
	
	
	public String getDefaultOptionToolTipText()
	{
		return defaultOptionToolTipText;
	}

	
	public boolean hasMultipleEntries()
	{
		return buttonTable.size() > 0;
	}

	
	public Set<String> keySet()
	{
		// The returned set is the table's live key view, so later putMenuEntry calls show up in
		// it, and its iteration order is not insertion order.
		return buttonTable.keySet();
	}


	/* 
	 * Default:
	 * returns null
	 */
	public Image getDefaultOptionIcon() {
		return defaultOptionIcon;
	}

	
	public void setDefaultOptionIcon(Image defaultOptionIcon) {
		this.defaultOptionIcon = defaultOptionIcon;
	}

	public boolean isCloseShellOnAction() {
		return closeShellOnAction;
	}

	public void setCloseShellOnAction(boolean closeShellOnAction) {
		this.closeShellOnAction = closeShellOnAction;
	}



}
