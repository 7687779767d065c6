/* Stand-in for the client platform's embedded browser engine (XULRunner; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.browser;

import java.util.EventObject;

/** A value the page prompts for; value holds the answer (null when cancelled). */
public class PromptEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String promptTitle;
	public String promptText;
	public String value;
	public boolean useDefaultDialog = true;

	public PromptEvent(DOMBrowser browser, String promptTitle, String promptText, String value) {
		super(browser);
		this.promptTitle = promptTitle;
		this.promptText = promptText;
		this.value = value;
	}
}
