package com.ibm.xsp.actions;

/**
 * The action of the page's "ondirtysave" event: saves the data sources of the page, as a save
 * action with no page to go to, so the same page is shown again.
 */
public class DirtySaveAction extends SaveAction {
}
