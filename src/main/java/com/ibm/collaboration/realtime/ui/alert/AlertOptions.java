package com.ibm.collaboration.realtime.ui.alert;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.Image;

/**
 * The content and display options of an alert, as the alert windows read them.
 */
public interface AlertOptions {

	public String getTitle();

	public void setTitle(String title);

	public String getMessage();

	public void setMessage(String message);

	public Image getIcon();

	public void setIcon(Image icon);

	/**
	 * No setters are declared for the icons or the message image; the implementation decides them.
	 */
	public Image[] getIcons();

	public Image getMessageImage();

	public String getSenderId();

	public void setSenderId(String senderId);

	/**
	 * Goes with getCheckboxSelection, which the alert window reads back after the user acts.
	 */
	public String getCheckboxText();

	public boolean getCheckboxSelection();

	public void setCheckboxSelection(boolean selection);

	/** @return the tool bar of the alert's buttons, or null for none */
	public IToolBarManager getToolBarManager();
}
