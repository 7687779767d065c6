/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

/** A confirmation the page asks for; result holds the answer when no default dialog is used. */
public class ConfirmEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String dialogTitle;
	public String dialogText;
	public boolean useDefaultDialog = true;
	public boolean result;

	public ConfirmEvent(DOMBrowser browser, String dialogTitle, String dialogText) {
		super(browser);
		this.dialogTitle = dialogTitle;
		this.dialogText = dialogText;
	}
}
